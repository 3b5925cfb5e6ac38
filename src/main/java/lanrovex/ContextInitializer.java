package lanrovex;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.dralerio.droidplugin.CoreService;

/**
 * Per-process state set at start: the host application, this process's name, and whether it is
 * the server process, the one the manifest gives CoreService (and with it the plug-in manager).
 */
public class ContextInitializer {
    private static Application hostApplication;
    private static String processName;
    private static boolean serverProcess;

    /** At the host application's onCreate. */
    public static void init(Application app) {
        hostApplication = app;
    }

    /** At attachBaseContext, once the base context is there. */
    public static void initProcess(Application app, String name) {
        processName = name;
        serverProcess = name != null && name.equals(getServerProcessName(app));
    }

    public static boolean isServerProcess() {
        return serverProcess;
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
