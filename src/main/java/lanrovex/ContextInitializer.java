package lanrovex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.helper.Log;

/**
 * Per-process state set at start: the host package, and whether this is the server process, the
 * one the manifest gives CoreService (and with it the plug-in manager).
 */
public class ContextInitializer {
    private static boolean serverProcess;
    private static String hostPackageName;
    private static String opPackageName;

    /** At the host application's onCreate. */
    public static void init(Application app) {
        hostPackageName = app.getPackageName();
    }

    /** At attachBaseContext, once the base context is there. */
    public static void initProcess(Application app, String name) {
        serverProcess = name != null && name.equals(getServerProcessName(app));
    }

    public static boolean isServerProcess() {
        return serverProcess;
    }

    public static void setHostPackageName(String packageName) {
        hostPackageName = packageName;
    }

    public static void setOpPackageName(String packageName) {
        opPackageName = packageName;
    }

    public static void initContext(Context context) {
        initContext(context, context.getPackageName());
    }

    /**
     * A plug-in runs under the host's uid, so its context names the host package (and the op
     * package set here) to the system. The host's own contexts are left alone.
     */
    public static void initContext(Context context, String pluginPackageName) {
        if (hostPackageName == null || hostPackageName.equals(pluginPackageName)) {
            return;
        }
        Context impl = ContextImplRef.getImpl.invoke(context);
        if (impl == null) {
            return;
        }
        try {
            FieldAccess.writeField(impl, "mBasePackageName", hostPackageName);
            FieldAccess.writeField(impl, "mOpPackageName", opPackageName != null ? opPackageName : hostPackageName);
        } catch (Exception e) {
            Log.e("ContextInitializer", "initContext " + pluginPackageName, e);
        }
    }

    private static String getServerProcessName(Context context) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(new ComponentName(context, CoreService.class), 0);
            return info.processName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
