/*
 * Sets up the charge-screen feature and reacts to screen and power events. Construction starts a
 * worker thread that runs init and then migrates old settings. init initializes the SDKs once per
 * process and may change the stored open state from the feature switch and the city whitelist. It
 * then either starts the monitor or calls SharedPrefsStore.registerMonitor. startMonitor registers
 * this object with ScreenRegistry and BatteryRegistry from a thread with its own Looper, and those
 * registries drive the callbacks below. The open state read from ChargeScreenSettings drives most
 * decisions, with 0 and values above 2 as the handled cases.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.newssdk.control.policy.PolicyConfig;

public class ChargeScreenController implements      ScreenEventListener, ScreenStateCallback {
    private static final String TAG = ChargeScreenController.class.getSimpleName();
    private Context context;
    private ApkDownloadManager monitor;
    /**
     * Volatile because the monitor thread writes it while later startMonitor callers on other
     * threads read it.
     */
    private volatile Looper monitorLooper;

    /**
     * Static flags shared by every instance: once set, init and startMonitor return without work
     * on any instance, and neither check is locked.
     */
    private static boolean inited = false;
    private static boolean isMonitorOpened = false;

    public ChargeScreenController() {
        if (PluginGuard.isGuarded()) {
            return;
        }
        // Setup runs off the caller's thread. The two try blocks are separate so a throwing init
        // still lets the settings migration run.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {

                try {
                    init();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                try {
                    OldSettingsMigrator.migrateOldSettings();
                } catch (Throwable e) {
                    e.printStackTrace();
                }

            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * States 0 and 4 are rechecked against the city whitelist. Example: state 4 with a city the
     * whitelist rejects is written back to 0, and the re-read below then takes the state-0 branch.
     * State 0 with an allowed city reports an event only when the legacy update check returns
     * true.
     */
    public void init() {
        Logger4.logDebug(TAG, "init");
        if (!inited) {
            inited = true;
            context = DockerApplication.getAppContext();
            SdkInitializer.init(this.context);
            NewsSdkInitializer.startNewsSdk(context);
            NewsConfigLoader.getInstance().init(context, context);
            PolicyConfig.init(context);

            if (FeatureConfigManager.getInstance().isChargeScreenEnabled() && !PluginGuard.isGuarded()) {
                int openStatus = ChargeScreenSettings.getSettingOpen(context);
                if (openStatus == 0 || openStatus == 4) {
                    String city = null;
                    SdkListener listener = SecurityAppManager.getSdkListener();
                    // Without an SDK listener the city stays null, and isCityAllowed decides on
                    // null.
                    if (listener != null) {
                        city = listener.getCityCode();
                    }
                    if (CityWhitelistManager.getInstance().isCityAllowed(city)) {
                        if (openStatus == 0 && SecurityAppManager.handleUpdateCheckLegacy(context)) {
                            StatReporter.reportEventForPackage("chargescreen_cloud_open");
                        }
                    } else if (openStatus == 4) {
                        ChargeScreenSettings.setSettingOpen(context, 0, true);
                    }
                }
            }

            // Read again instead of reusing openStatus, because the block above may have changed
            // it.
            if (ChargeScreenSettings.getSettingOpen(context) > 2 ) {
                startMonitor();
            } else if (ChargeScreenSettings.getSettingOpen(context) == 0) {
                Logger4.logDebug(TAG, "toolboxContent --> [init]");
				/* 若已安装则启动默认全开 */
                if (ChargeScreenSettings.isToolboxChargeScreenInstalled(context)) {
                    // 6 passes the greater-than-2 test above, so a later process start goes
                    // straight to startMonitor.
                    ChargeScreenSettings.setSettingOpen(context, 6, true);
                    ChargeScreenSettings.setSettingAlert(context, 1);
                    ChargeScreenSettings.setSettingNews(context, 1);
                    ChargeScreenSettings.setSettingAds(context, 1);
                    startMonitor();
                } else { // 未安装启动监听
                    SharedPrefsStore.registerMonitor(context);
                }
            }
        }
    }

    /**
     * Does work only while isMonitorOpened is false. The monitorLooper check chooses between
     * posting to the existing Looper thread and starting the first one.
     */
    public void startMonitor() {

        Logger4.logDebug(TAG, "startMonitor");
        if (!isMonitorOpened) {
            isMonitorOpened = true;
            Runnable runnable = new Runnable() {

                @Override
                public void run() {

                    // This thread gets its own Looper, so the registries and NotifyManager created
                    // here can post to it. Looper.loop() blocks for the thread's lifetime. A later
                    // start runs this again on the same thread instead of starting another one.
                    boolean first = Looper.myLooper() == null;
                    if (first) {
                        Looper.prepare();
                        monitorLooper = Looper.myLooper();
                    }

                    ScreenRegistry.init(context);
                    ScreenRegistry.addListener(ChargeScreenController.this);
                    BatteryRegistry.init(context);
                    BatteryRegistry.addListener(ChargeScreenController.this);

                    // Created once per instance and kept across stop and restart.
                    if (monitor == null) {
                        monitor = new ApkDownloadManager(context);
                    }

                    NotifyManager.init(context);

                    if (first) {
                        Looper.loop();
                    }
                }
            };
            if (monitorLooper != null) {
                new Handler(monitorLooper).post(runnable);
            } else {
                (new Thread(runnable)).start();
            }
        }
    }


    /**
     * Unregisters both registries and releases the SDKs, but leaves the Looper thread and the
     * monitor object in place for a later startMonitor.
     */
    public void stopMonitor() {

        Logger4.logDebug(TAG, "stopMonitor");

        if (isMonitorOpened) {

            ScreenRegistry.unInit();
            BatteryRegistry.unInit();
            SdkInitializer.release();
            NewsSdkInitializer.uninitNewsSdk();

            isMonitorOpened = false;
        }
    }

    /**
     * Battery updates need no action here, and the other empty callbacks below exist only to meet
     * the interfaces.
     */
    @Override
    public void onBatteryChanged(BatteryInfo batteryInfo) {

    }

    /**
     * Acts only while the default launcher is in front. State 0 offers the guide, and states of 3
     * or more start the charge screen.
     */
    @Override
    public void onPowerConnected() {
        if (LauncherUtils.isLauncherDefault(context)) {

            Logger4.logDebug(TAG, "onPowerConnected is Launcher Now");

            if (ChargeScreenSettings.getSettingOpen(context) == 0) {
                ChargeScreenHelper.showGuideIfNeeded(context, false);
            } else {
                if (ChargeScreenSettings.getSettingOpen(context) >= 3) {
                    ChargeScreenHelper.startChargeScreen(context, false);
                }
            }
        } else {
            Logger4.logDebug(TAG, "onPowerConnected is not Launcher Now");
        }
        // Reported on every connection, whether or not the launcher is in front.
        StatisticsReporter.reportEvent(19, 1);
    }

    @Override
    public void onPowerDisconnected() {
        StatisticsReporter.reportEvent(26, 1);
    }

    @Override
    public void onScreenOn() {
        StatisticsReporter.reportDeviceStatus();
        // monitor stays null until the monitor thread creates it, so an early screen-on only
        // reports device status.
        if (monitor != null) {
            monitor.pullIfDue();
        }
    }

    @Override
    public void onScreenOff() {
        if (ChargeScreenHelper.isGoodTimeToCharge(context)) {
            ChargeScreenHelper.startChargeScreen(context, false);
        }
    }

    @Override
    public void onScreenFinish() {

    }

    @Override
    public void onUserPresent() {

    }

    @Override
    public void onScreenResume() {

    }

}
