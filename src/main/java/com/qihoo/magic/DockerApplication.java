/*
 * Application class for every process of the app, built on PluginApplication. attachBaseContext
 * sets LanroVex switches before super, then sets up config, the context observer, IPC preferences
 * and the task handler, and starts AppHolder with a KeepLiveService config in the main and core
 * service processes. onCreate configures statistics and crash handling, then installs a stub
 * injector. Its callbacks run in plugin processes: they send notification bundles, report activity
 * entry, bring MainActivity forward for a finished promotion and request a resume ad.
 * Process-specific setup then follows. closeDialogsReceived links the close-system-dialogs
 * broadcast to the next resume-ad check.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.daemon.sdk.core.activity.KeepLiveActivity;
import com.nornezo.hook.handle.PluginInstrumentation;
import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.interfaces.INotificationInterface;
import com.qihoo.magic.service.KeepLiveService;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.mobilesafe.ipcpref.IpcPrefManagerImpl;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.newssdk.R;

import unnamed.ActivityWhitelist;
import unnamed.AccountsConfig;
import unnamed.AppConfig;
import unnamed.AppConfig2;
import unnamed.AppHolder;
import unnamed.ContextObservable;
import unnamed.CityWhitelistManager;
import unnamed.CrashHandler;
import unnamed.Environment2;
import unnamed.FavorUtil;
import unnamed.GpsInfoFetcher;
import unnamed.LogcatController;
import unnamed.MonitorFacade;
import unnamed.NetworkUtils5;
import unnamed.NotifyManager2;
import unnamed.PendantHelper;
import unnamed.PluginInjector;
import unnamed.StatReporter;
import unnamed.SupportUtils;
import unnamed.TaskExecutor;
import unnamed.TrialPromotionPrefs;

public class DockerApplication extends PluginApplication {

    private static final String TAG = DockerApplication.class.getSimpleName();

    protected static V5UpdateReceiver updateReceiver;

    protected static Thread.UncaughtExceptionHandler defaultExceptionHandler;

    private static final Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(final Message msg) {
            int what = msg.what;
        }

    };

    private static GpsInfoFetcher gpsInfoFetcher = null;

    @Override
    public void attachBaseContext(Context base) {
        // These static switches are set first, ahead of super.attachBaseContext and everything
        // else in this process.
        LanroVex.isShareEnabled = true;
        LanroVex.isPreloadWhenBroadcastEnabled = true;
        LanroVex.isMultipleDeviceEnabled = true;
        LanroVex.appVersionName = "DUOKAI_1.3.1.1010";
        super.attachBaseContext(base);
        AppConfig2.initialize("YOUR_APP_ID", "YOUR_APP_KEY", "YOUR_APP_SECRET");
        ContextObservable.init(this);
        // IPC preferences are wired this early because later setup reads Pref; onCreate sets sImpl
        // again if it is still null.
        Pref.sImpl = IpcPrefManagerImpl.getInstance();
        TaskExecutor.setMainHandler(mainHandler);
        LogcatController.init();
        // Only the main and core service processes start AppHolder with a config; plugin processes
        // skip it.
        if (NetworkUtils5.isMainProcess() || NetworkUtils5.isCoreServiceProcess()) {
            AppConfig config =
                    new AppConfig.ConfigBuilder()
                            .setUserId(getResources().getString(R.string.app_name))
                            .setAppSecret(":CoreService")
                            .setAppId(KeepLiveService.class.getName())
                            .setDebug(false)
                            .build();

            AppHolder.start(this, config);
        }
    }

    @Override
    public void onCreate() {
        if (Pref.sImpl == null) {
            Pref.sImpl = IpcPrefManagerImpl.getInstance();
        }
        // Statistics are configured before super.onCreate, so they are ready before any later
        // setup in this method runs.
        QHConfig.setAppkey(getAppContext(), "YOUR_STAT_APP_KEY");
        QHStatAgent.setLoggingEnabled(Environment2.debug);
        QHStatAgent.setChannel(this, String.valueOf(Environment2.getPlatformId(this)));
        super.onCreate();

        CrashHandler.getInstance(this).init();
        // CrashHandler.init runs first, so the handler saved here is whatever is the default after
        // it. onPostApplicationOnCreate later sets that handler back as the default in plugin
        // processes.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(defaultExceptionHandler);

        PluginInstrumentation.setStubInjector(new PluginInstrumentation.StubInjector() {
            @Override
            public void onPreNewApplication(ClassLoader base, String stubClassApplicationName, Context outContext, final int uid) {
            }

            @Override
            public void onPostApplicationOnCreate(final Application app, final int uid) {
                Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
                // Notification reporting is set up only in plugin processes, that is, processes
                // that are neither the core service nor the main process.
                if (!NetworkUtils5.isCoreServiceProcess() && !NetworkUtils5.isMainProcess()) {
                    LanroVex.pluginManager().registerNotificationEvent(new INotificationInterface.Stub() {
                        @Override
                        public boolean isIntercept(String pkg, int id, String tag, Notification notification) {
                            if (!NetworkUtils5.isCoreServiceProcess() && !NetworkUtils5.isMainProcess()) {
                                SharedPreferences preferences = Pref.getDefaultSharedPreferences();
                                if(preferences.getBoolean("notify_switch",true)){
                                    Bundle params = new Bundle();
                                    params.putString("pkg", pkg);
                                    // reports the uid of the plugin application, not the notification's own id
                                    params.putInt("uid", uid);
                                    // "hot" is true for notification reports and false for the
                                    // activity create and resume reports below, which use the same
                                    // three keys.
                                    params.putBoolean("hot", true);
                                    // The same bundle is sent under three separate keys.
                                    NotifyManager2.sendBundle("WT1", params);
                                    NotifyManager2.sendBundle("WT2", params);
                                    NotifyManager2.sendBundle("WT3", params);
                                }
                            }
                            return false;
                        }
                    }, uid);
                }
            }

            @Override
            public void onPreActivityOnCreate(final Activity activity, final int uid) {
            }

            @Override
            public void onPostActivityOnCreate(final Activity activity, final int uid) {
                // Sends the same report as onPostActivityOnResume, with "hot" false, whenever the
                // notify switch is on (it defaults to true).
                if (!NetworkUtils5.isCoreServiceProcess() && !NetworkUtils5.isMainProcess()) {
                    SharedPreferences preferences = Pref.getDefaultSharedPreferences();
                    if(preferences.getBoolean("notify_switch",true)){
                        Bundle params = new Bundle();
                        params.putString("pkg", activity.getPackageName());
                        params.putInt("uid", uid);
                        params.putBoolean("hot", false);
                        NotifyManager2.sendBundle("WT1", params);
                        NotifyManager2.sendBundle("WT2", params);
                        NotifyManager2.sendBundle("WT3", params);
                    }
                }

            }

            @Override
            public void onPostActivityOnStart(final Activity activity, final int uid) {

            }

            @Override
            public void onPostActivityOnResume(final Activity activity, final int uid) {
                if ( !NetworkUtils5.isCoreServiceProcess() && !NetworkUtils5.isMainProcess()) {
                    SharedPreferences preferences = Pref.getDefaultSharedPreferences();
                    if(preferences.getBoolean("notify_switch",true)){
                        Bundle params = new Bundle();
                        params.putString("pkg", activity.getPackageName());
                        params.putInt("uid", uid);
                        params.putBoolean("hot", false);
                        NotifyManager2.sendBundle("WT1", params);
                        NotifyManager2.sendBundle("WT2", params);
                        NotifyManager2.sendBundle("WT3", params);
                    }
                }
                // KeepLiveActivity and JumpBridge resumes are not counted as active entries.
                if (!(activity instanceof KeepLiveActivity)
                        && !(activity instanceof JumpBridge)
                        ) {
                    StatReporter.reportEnterActively();
                }

                // All three must hold: the promotion package and uid match this activity and the
                // promotion is final. MainActivity is then started through mainHandler.
                // FLAG_ACTIVITY_NEW_TASK is required because the start comes from the Application
                // context and not from an Activity.
                if (TrialPromotionPrefs.getPromotionPkg().equals(activity.getPackageName()) && TrialPromotionPrefs.getPromotionUid() == uid && TrialPromotionPrefs.isPromotionFinal()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(DockerApplication.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                            DockerApplication.this.startActivity(intent);
                        }
                    });
                }
                // Runs on every plugin activity resume, after the checks above.
                showResumeAdIfNeeded(activity);
            }

            @Override
            public void onPostActivityOnPause(final Activity activity, final int uid) {

            }

            @Override
            public void onPostActivityOnStop(final Activity activity, final int uid) {

            }

            @Override
            public void onPostActivityOnDestroy(final Activity activity, final int uid) {
            }
        });

        PluginInjector.injectPlugin(this);

        // The persistent notification is shown only in the core service process, and only while
        // "notify_switch" is true.
        if (NetworkUtils5.isCoreServiceProcess() && Pref.getDefaultSharedPreferences().getBoolean("notify_switch",true)) {
            NotifyManager2.show();
        }

        // Every process: the clones' activities resume in their own processes (showResumeAdIfNeeded).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // RECEIVER_NOT_EXPORTED is passed from TIRAMISU on; older releases use the
            // two-argument form.
            registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeDialogsReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
        // Receivers, the update receiver, the pendant, the GPS fetcher and a second
        // AppHolder.start() run only in the core service process.
        if (NetworkUtils5.isCoreServiceProcess()) {
            updateReceiver = new V5UpdateReceiver();
            updateReceiver.register(this);
            PendantHelper.start(this);
            new CoreProcessReceiver().registerReceivers(this);

            gpsInfoFetcher = new GpsInfoFetcher(this);
            AppHolder.start();
        }
        if (NetworkUtils5.isMainProcess()) {

            // The main process also starts AppHolder again without arguments, then sets up local
            // accounts.
            AppHolder.start();

            initHelper();
        }
        if (FavorUtil.hasAppMarket()) {
            if (FavorUtil.checkVersionUpgrade()) {
                FavorUtil.saveActiveTime();
            }
        }

        SharedPreferences prefs = Pref.getDefaultSharedPreferences();
        // Written only when the key is missing, so the first run of any process keeps its time and
        // later runs do not overwrite it.
        if (!prefs.contains("timestamp_installed")) {
            prefs.edit().putLong("timestamp_installed", System.currentTimeMillis()).apply();
        }

        // Whitelist refresh and monitoring run only in the main and core service processes.
        if (NetworkUtils5.isMainProcess() || NetworkUtils5.isCoreServiceProcess()) {
            CityWhitelistManager.getInstance().refresh();
            MonitorFacade.startMonitor();
        }
    }

    private void initHelper() {
        AccountsConfig.useDefaultLocalAccounts();
    }

    @Override
    public void onTerminate() {
        // updateReceiver and gpsInfoFetcher are set only in the core service process, so they are
        // null elsewhere.
        if (updateReceiver != null) {
            unregisterReceiver(updateReceiver);
        }
        PendantHelper.stop(this);
        if (gpsInfoFetcher != null) {
            gpsInfoFetcher.release();
        }
        AppHolder.stop();
        LogcatController.release();
        super.onTerminate();
    }

    private BroadcastReceiver closeDialogsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter holds only ACTION_CLOSE_SYSTEM_DIALOGS, so this branch is taken for every
            // delivered intent.
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                closeDialogsReceived = true;
            }
        }
    };

    /**
     * Set by closeDialogsReceiver and read and cleared by showResumeAdIfNeeded. For example, a
     * close-system-dialogs broadcast before a cloned app's activity resumes sets it; that resume
     * requests the ad and clears it, so the next resume without a new broadcast requests nothing.
     */
    private boolean closeDialogsReceived = false;

    private void showResumeAdIfNeeded(Activity activity) {
        // A whitelisted activity is reported and skipped. The flag is not cleared on this branch,
        // so it carries over to the next resume.
        if (ActivityWhitelist.isWhitelistedActivity(activity.getLocalClassName())) {
            StatReporter.reportMainActivityException(activity.getLocalClassName());
        } else {
            try {
                ComponentName componentName = activity.getComponentName();
                String packageName = getAppContext().getPackageName();
                if (closeDialogsReceived) {
                    if (SupportUtils.isChineseLocale(activity)) {
                        Intent intent = new Intent();
                        intent.setAction("ACTION_SHOW_AVATAR_RESUME_AD");
                        // The ad service is addressed explicitly in the host package, and the
                        // resumed activity's component is passed along as an extra.
                        intent.setComponent(new ComponentName(packageName, "com.qihoo.magic.ad.ADCoreService"));
                        intent.putExtra("EXTRA_COMPONENT_NAME", componentName);
                        startService(intent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flag is cleared after every non-whitelisted resume, even when the locale is not
            // Chinese or startService threw.
            closeDialogsReceived = false;
        }
    }

}
