package lanrovex;

import android.content.Context;
import android.content.Intent;

import com.dralerio.droidplugin.PluginApplication;
import com.nornezo.hook.handle.PluginInstrumentation;

/**
 * Adapts the current process to the plug-ins it runs: the ActivityThread must create their
 * components through PluginInstrumentation, and their permission requests go to the host, under
 * whose uid they run.
 */
public class PluginAdapter {
    private static final PluginAdapter instance = new PluginAdapter();

    /** The arguments may be null; the process-wide adapter is returned. */
    public static PluginAdapter obtain(Context context, String packageName, ClassLoader classLoader) {
        return instance;
    }

    /** The same adapter as obtain. */
    public static PluginAdapter getInstance(Context context, String packageName, ClassLoader classLoader) {
        return obtain(context, packageName, classLoader);
    }

    public void install() {
        PluginInstrumentation.getInstance().checkInstrumentation();
    }

    /** The system's permission dialog, for the host package, in a task of its own. */
    public void requestPermissions(String[] permissions) {
        Context context = PluginApplication.getAppContext();
        Intent intent = context.getPackageManager().buildRequestPermissionsIntent(permissions);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
