/*
 * Singleton that plugs this process into CrashManager through ICrashInterface callbacks. Per
 * process name and crash flag, they decide whether a crash is reported, which collector action to
 * take and where the crash file goes. Limits are reloaded from crash_config.ini on each crash.
 * Counters are kept through Pref under the crash_config name. init creates the crash directory and
 * may register a receiver that sends reports in the background once a connected network is seen.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.hook.HookFactory;
import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.crashreport.interfaces.ICrashInterface;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CrashHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    private String processName = "unknow";
    private static CrashHandler sInstance;
    private final CrashParams mParams = new CrashParams();
	private final String CONFIG_NAME = "crash_config";

	/**
	 * Set while a delayed report thread is pending, so repeated connected broadcasts start only
	 * one thread. It is cleared when that thread ends or when starting it fails.
	 */
	private volatile boolean mNetworkChecking = false;
    private final BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Report crash data once the network is connected.
                Parcelable parcelable = IntentUtils.getParcelable(intent, "networkInfo");
                NetworkInfo info = (parcelable != null) ? (NetworkInfo) parcelable : null;
                // The registered filter holds only the Wi-Fi state action, whose networkInfo extra
                // is read here. A missing extra or any state but CONNECTED does nothing.
                if (info != null && NetworkInfo.State.CONNECTED == info.getState() && !mNetworkChecking) {
                    try {
                        mNetworkChecking = true;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The report waits five seconds; an interrupted sleep is printed
                                // and the report still runs.
                                try {
									// delay 5s
                                    Thread.sleep(5000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
								// report crash info.
                                try {
                                    CrashHandler.getInstance(DockerApplication.getAppContext()).report(null, true);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                mNetworkChecking = false;
                            }
                        }).start();
                    } catch (Exception e) {
                        mNetworkChecking = false;
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                mNetworkChecking = false;
                e.printStackTrace();
            }
        }
    };

	private final Context mContext;
    /**
     * Version and product strings are fixed, reporting is always enabled, and no extra fields are
     * added before or after a crash.
     */
    private final ICrashInterface mCrashInterface = new ICrashInterface() {

        @Override
        public String getVersion() {
            return "DUOKAI_1.3.1.1010";
        }

        @Override
        public String getProductName() {
            return "lanrovex";
        }

        @Override
        public boolean isReportEnabled() {
            return true;
        }

        @Override
        public Map<String, String> getExtrasBeforeCrash(int flag, Thread t, Object o) {
            return new HashMap<>();
        }

        @Override
        public Map<String, String> getExtrasAfterCrash(int flag, Thread t, Object o) {
            return new HashMap<>();
        }

        @Override
        public void onCrash(int flag, Thread t, Object o) {
            // Params are reloaded per crash flag before shouldReport() and chooseAction() read them, so each process and
            // flag pair can have its own limits.
            loadParams(flag);
            printCrash(o);
        }

        @Override
        public void onCrashWritten(int tag, String path, ExceptionAction action, Thread t, Object o) {
            Intent intent = new Intent("com.qihoo.magicmutiple.PACKAGE_EXCEPTION");
            intent.setData(Uri.parse("package:" + DockerApplication.getPluginDefaultPackageName()));
            // Hooks are switched off before the exception broadcast is sent; the intent's data
            // names the plugin default package.
            HookFactory.getInstance().setHookEnable(false);
            mContext.sendBroadcast(intent);
        }

        @Override
        public void onLogSections(int[] types, int[] startLines, int[] endLines) {
        }

        @Override
        public boolean shouldReport(int tag, Thread t, Object o) {
            // 如果崩溃在统计周期内超过mParams.maxCount就不上报
            String maxStr = String.format("%s_maxcount", processName + "_" + tag);
            String timeStr = String.format("%s_timestamp", processName + "_" + tag);
            String popupStr = String.format("%s_popcount", processName + "_" + tag);
            long currentMaxCount = Pref.getSharedPreferences(CONFIG_NAME).getLong(maxStr, 0L);
            // With no stored timestamp the current time is used, so a first crash always falls
            // inside the window.
            long currentTime = Pref.getSharedPreferences(CONFIG_NAME).getLong(timeStr, System.currentTimeMillis());

            // Once the interval has passed since the last reported crash, the popup counter resets
            // and counting restarts from 0. abs also treats a clock moved back by more than the
            // interval as expired.
            if (Math.abs(System.currentTimeMillis() - currentTime) >= mParams.intervalMillis) {
                Pref.getSharedPreferences(CONFIG_NAME).edit().putLong(popupStr, 0L).commit();
                currentMaxCount = 0L;
            }
            // The count rises on every call, reported or not. With the defaults (max 5, one day),
            // calls 1 to 5 in a window return true; the sixth writes 6 and returns false.
            Pref.getSharedPreferences(CONFIG_NAME).edit().putLong(maxStr, currentMaxCount + 1).commit();
            // 达到maxCount次后不上报
            if (currentMaxCount >= mParams.maxCount) {
                return false;
            } else {
                // Only reported crashes move the timestamp, so the window runs from the last
                // reported crash and suppressed crashes do not extend it.
                Pref.getSharedPreferences(CONFIG_NAME).edit().putLong(timeStr, System.currentTimeMillis()).commit();
                return true;
            }
        }

        @Override
        public ExceptionAction chooseAction(int tag, Thread t, Object o) {
            // 如果崩溃在统计周期内超过mParams.popMaxCount就隐藏收集器
            String popupStr = String.format("%s_popcount", processName + "_" + tag);
            // The popup counter rises on every call and is reset only by shouldReport when the
            // window expires. With popMaxCount 5, the first five calls give emCollector and later
            // calls give emHideCollector.
            long popupCount = Pref.getSharedPreferences(CONFIG_NAME).getLong(popupStr, 0L);
            Pref.getSharedPreferences(CONFIG_NAME).edit().putLong(popupStr, popupCount + 1).commit();
            if (popupCount >= mParams.popMaxCount) {
                return ExceptionAction.emHideCollector;
            } else {
                return ExceptionAction.emCollector;
            }
        }

        @Override
        public String getCrashFilePath(int tag, Thread t, Object o) {
            String time = String.valueOf(System.currentTimeMillis());
            String prefix = null;
            // Tag 1 takes the ANR path prefix and every other tag the crash prefix; the current
            // millisecond time is appended to form the file name.
            if (tag == 1) {
                prefix = CrashManager.getInstance(mContext).getAnrPathPrefix();
            } else {
                prefix = CrashManager.getInstance(mContext).getCrashPathPrefix();
            }
            return prefix + time;
        }
    };

    private CrashHandler(Context context) {
        mContext = context;
		DockerApplication.getAppContext();
		processName = PluginApplication.getProcessName();
    }

    public static CrashHandler getInstance(Context context) {
        synchronized (CrashHandler.class) {
            // The first call builds the instance from the application context and registers its
            // callbacks with CrashManager once. Later calls return the same instance and ignore
            // their context.
            if (sInstance == null) {
                sInstance = new CrashHandler(context.getApplicationContext());
                CrashManager.getInstance(context.getApplicationContext()).registerCrashInterface(sInstance.mCrashInterface);
            }
            return sInstance;
        }
    }

    public void init() {
        try {
            // crash cache dir
            String rootPath = CrashManager.getInstance(mContext).getCrashDir();
            // An empty crash dir skips directory creation; every failure in init is swallowed.
            if (!TextUtils.isEmpty(rootPath)) {
                new File(rootPath).mkdirs();
            }
            // The receiver is registered only if the network is available at the moment init runs.
            if (NetworkUtils5.isNetworkAvailable()) {
                registerNetworkReceiver();
            }
        } catch (Exception e) {
        }
    }

    public int report(Map<String, String> params, boolean network) {
        return CrashManager.getInstance(mContext).report(params, network);
    }

    private void loadParams(int flag) {
        try {
            // The key is processName_flag; its value is a JSON string with max, interval in
            // milliseconds, and popmax.
            String configParams = new CrashConfig(mContext).getString(processName + "_" + flag);
            if (!TextUtils.isEmpty(configParams)) {
                JSONObject json = new JSONObject(configParams);
                mParams.maxCount = json.getLong("max");
                mParams.intervalMillis = json.getLong("interval");
                mParams.popMaxCount = json.getLong("popmax");
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults apply when the key is absent or parsing fails part way. For example, if max
        // parses but interval is missing, max is reset to 5. The interval default is 86,400,000
        // ms, one day.
        mParams.maxCount = 5;
        mParams.popMaxCount = 5;
        mParams.intervalMillis = 1000 * 60 * 60 * 24;
    }

    private void printCrash(Object o) {
        Log.e(TAG, "----------Crash Handler Print Begin----------");
        if (o != null && o instanceof Throwable) {
            Throwable e = (Throwable) o;
            if (e.getStackTrace() != null) {
                try {
                    // Prints the throwable, then each cause in turn, stopping at a null cause or
                    // when a cause is the original object again.
                    do {
                        e.printStackTrace();
                        e = e.getCause();
                    } while (e != null && e != o);
                } catch (Exception e1) {
                    Log.e(TAG, "stack trace exception:", e1);
                }
            }
        } else if (o != null && o instanceof String) {
            String str = (String) o;
            if (!TextUtils.isEmpty(str)) {
                Log.e("CrashHandler", str);
            }
        }
        Log.e(TAG, "----------Crash Handler Print End----------");
    }

    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        mContext.registerReceiver(mNetworkReceiver, filter);
    }

    /**
     * Limits read by shouldReport and chooseAction; loadParams rewrites all three on each crash.
     */
    class CrashParams {

        public long maxCount = 5;
        public long intervalMillis = 1000 * 60 * 60 * 24;
        public long popMaxCount = 5;

        private CrashParams() {
        }
    }
}
