package lanrovex;

import android.app.Activity;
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

    /** The system's permission dialog, for the host package, started for the plug-in activity's result. */
    public void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        Context context = PluginApplication.getAppContext();
        Intent intent = context.getPackageManager().buildRequestPermissionsIntent(permissions);
        activity.startActivityForResult(intent, requestCode);
    }
}
