package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

public class LogcatController {

    private static final String TAG = LogcatController.class.getSimpleName();

    private static ScreenOnReceiver screenReceiver;

    private static SharedPreferences.OnSharedPreferenceChangeListener prefListener;

    public static void init() {
        if (NetworkUtils5.isCoreServiceProcess()) {
            screenReceiver = new ScreenOnReceiver();
            screenReceiver.register(DockerApplication.getAppContext());
        }
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if (prefs == null || key == null)
                    return;

                if ("logcat_open_state".equals(key)) {
                    setLogcatEnabled(prefs.getBoolean("logcat_open_state", false));
                }
            }
        };
        sp.registerOnSharedPreferenceChangeListener(prefListener);

        if (sp.getBoolean("logcat_open_state", false)) {
            long logcatOpenTime = sp.getLong("logcat_open_time", 0);
            if (Math.abs(System.currentTimeMillis() - logcatOpenTime) < 24 * 60 * 60 * 1000) {
                setLogcatEnabled(true);
            } else {
                disableLogcat();
            }
        }
    }

    public static void release() {
        if (screenReceiver != null) {
            DockerApplication.getAppContext().unregisterReceiver(screenReceiver);
        }
        if (prefListener != null) {
            Pref.getDefaultSharedPreferences().unregisterOnSharedPreferenceChangeListener(prefListener);
            prefListener = null;
        }
    }

    static class ScreenOnReceiver extends BroadcastReceiver {

        private long lastTriggerTime = 0;

        private ScreenOnReceiver() {}

        void register(Context context) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.SCREEN_ON");
            context.registerReceiver(this, intentFilter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isRecentlyTriggered()) {
                if (isLogcatExpired()) {
                    disableLogcat();
                }
            }
        }

        // checks expiry at most once every four hours
        private boolean isRecentlyTriggered() {
            boolean recentlyTriggered;

            long currentTime = System.currentTimeMillis();
            long difference = currentTime - lastTriggerTime;

            if ((0 < difference) && (difference < 1000 * 60 * 60 * 4)) {
                recentlyTriggered = true;
            } else {
                lastTriggerTime = currentTime;
                recentlyTriggered = false;
            }
            return recentlyTriggered;
        }

    }

    private static boolean isLogcatExpired() {
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        if (sp.getBoolean("logcat_open_state", false)) {
            long logcatOpenTime = sp.getLong("logcat_open_time", 0);
            return Math.abs(System.currentTimeMillis() - logcatOpenTime) >= 24 * 60 * 60 * 1000;
        }
        return false;
    }

    public static void disableLogcat() {
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        sp.edit().putBoolean("logcat_open_state", false).apply();

        setLogcatEnabled(false);
    }

    private static void setLogcatEnabled(boolean enable) {
        Environment2.setDebug(enable);
        Log.setDebugLog(enable);
        Log.setsFileLog(enable);
    }

    public static void enableLogcat(Context context) {
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        if (!sp.getBoolean("logcat_open_state", false)) {
            sp.edit()
                    .putBoolean("logcat_open_state", true)
                    .putLong("logcat_open_time", System.currentTimeMillis())
                    .apply();

            setLogcatEnabled(true);

            Toast.makeText(context, R.string.logcat_has_opened, Toast.LENGTH_SHORT).show();
        } else {
            sp.edit().putLong("logcat_open_time", System.currentTimeMillis()).apply();

            Toast.makeText(context, R.string.logcat_has_opened, Toast.LENGTH_SHORT).show();
        }
    }
}
