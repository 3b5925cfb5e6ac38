package lanrovex;

import android.content.Context;

import com.nornezo.hook.handle.PluginInstrumentation;

/**
 * Readies the current process to create a plug-in's components: the ActivityThread must create
 * them through PluginInstrumentation.
 */
public class PluginAdapter {
    private static final PluginAdapter instance = new PluginAdapter();

    /** The arguments may be null; the process-wide adapter is returned. */
    public static PluginAdapter obtain(Context context, String packageName, ClassLoader classLoader) {
        return instance;
    }

    public void install() {
        PluginInstrumentation.getInstance().checkInstrumentation();
    }
}
