package unnamed;

import android.content.Context;

/**
 * Stand-in for the keep-alive SDK's entry point (AppHolder), which can't be had. It keeps the
 * application context and start time, hands the config to KeepAliveManager, and on start()
 * shows the keep-alive activity, watches the screen, schedules the wake-up jobs and starts the
 * daemon service named in the config.
 */
public class AppHolder {

    public static Context context;

    public static long startTime;

    private static boolean started;

    public static void start(Context ctx, AppConfig config) {
        context = ctx;
        startTime = System.currentTimeMillis();
        KeepAliveManager.getInstance().setListener(config);
        ProcessFlags.detectProcess(ctx);
        if (config.policy != null) {
            config.policy.onStart();
        }
    }

    public static void start() {
        if (context == null || started) {
            return;
        }
        started = true;
        KeepAliveManager manager = KeepAliveManager.getInstance();
        manager.startKeepAlive();
        manager.registerScreenReceiver();
        if (ProcessFlags.isPluginProcess) {
            JobSchedulerHelper.enableJobService(context);
            manager.launchDaemon(0);
        }
    }

    public static void stop() {
        if (!started) {
            return;
        }
        started = false;
        KeepAliveManager manager = KeepAliveManager.getInstance();
        manager.unregisterScreenReceiver();
        if (manager.getListener() != null && manager.getListener().policy != null) {
            manager.getListener().policy.onDestroy();
        }
    }
}
