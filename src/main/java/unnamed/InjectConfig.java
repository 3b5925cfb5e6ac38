/*
 * Holds the ad-display rules, read once from the "apull_ad_config.conf" stream when the singleton
 * is built. The rules are an on/off switch, a start delay in days, a list of blocked channel ids
 * and daily blackout windows. canShowAd combines these with the shared no-ad period from
 * NewsStatsManager. Until JSON is parsed, everything defaults to enabled with no delay, ids or
 * windows, so a missing or unreadable config lets ads through unless another check blocks them.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.Closeable;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("MagicNumber")
public class InjectConfig {
    private static final String TAG = InjectConfig.class.getSimpleName();

    private static InjectConfig instance;

    private boolean enabled;
    private int delayDays;
    private List<Integer> cids;
    private List<BlackTime> blackTimes;
    private long configTime = -1;

    private InjectConfig() {
        enabled = true;
        delayDays = 0;
        cids = new ArrayList<>();
        blackTimes = new ArrayList<>();
        configTime = getConfigTime();
        AdUtils.enableAdIfPluginExists();

        loadConfig();
    }

    /**
     * Synchronized on every call, so the constructor's config read happens only once even under
     * concurrent first calls.
     */
    public static InjectConfig getInstance() {
        synchronized (InjectConfig.class) {
            if (instance == null) {
                instance = new InjectConfig();
            }
            return instance;
        }
    }

    private void loadConfig() {
        JSONObject json = readConfigJson();
        if (json != null) {
            try {
                // getBoolean throws when "enabled" is absent or not boolean. The catch then leaves
                // the default true and skips every other field.
                enabled = json.getBoolean("enabled");
                // Unless "localEnabled" is false, a stored "ad_enable" flag keeps ads on. For
                // example, config false with stored true gives true. Config true with stored false
                // gives true and stores true, so a later config saying false still ends up
                // enabled.
                boolean previousEnabled = json.optBoolean("localEnabled", true);
                if (previousEnabled) {
                    previousEnabled = Pref.getDefaultSharedPreferences().getBoolean("ad_enable", false);
                    enabled = enabled || previousEnabled;
                    if (!previousEnabled && enabled) {
                        Pref.getDefaultSharedPreferences().edit().putBoolean("ad_enable", true).apply();
                    }
                }

                // Delay, ids and windows are parsed only when enabled; otherwise canShowAd returns
                // false before it uses them.
                if (enabled) {
                    delayDays = json.optInt("delay", 0);
                    parseCids(json);
                    parseBlackTimes(json);
                }
            } catch (JSONException e) {
                if (Environment2.debug) Log.w(TAG, "parse ad info failed!!!");
            }
        }
    }

    private static JSONObject readConfigJson() {
        InputStream is = null;
        try {
            is = ConfigStreams.openStream(DockerApplication.getAppContext(), "apull_ad_config.conf");
            String data = IoUtils4.readStreamText(is);
            // Empty text yields null, the same as a read or parse failure.
            if (!TextUtils.isEmpty(data)) {
                return new JSONObject(data);
            }
        } catch (Throwable e) {
            if (Environment2.debug) Log.e(TAG, e.getMessage(), e);
        } finally {
            IoUtils4.closeSilently((Closeable) is);
        }
        return null;
    }

    private void parseCids(@NonNull JSONObject json) {
        JSONArray cidArray = json.optJSONArray("cids");
        if (cidArray != null) {
            JSONObject cidJson;
            int cid;
            for (int i = 0; i < cidArray.length(); i++) {
                cidJson = cidArray.optJSONObject(i);
                if (cidJson != null) {
                    // Entries that are not objects or that lack "cid" are skipped, since -1 marks
                    // a missing value.
                    cid = cidJson.optInt("cid", -1);
                    if (cid != -1) {
                        cids.add(cid);
                    }
                }
            }
        }
    }

    private void parseBlackTimes(@NonNull JSONObject json) {
        JSONArray timesArray = json.optJSONArray("timeZone");
        if (timesArray != null) {
            BlackTime blackTime;
            for (int i = 0; i < timesArray.length(); i++) {
                blackTime = BlackTime.parse(timesArray.optJSONObject(i));
                if (blackTime != null) {
                    blackTimes.add(blackTime);
                }
            }
        }
    }

    private long getConfigTime() {
        // Takes the newer of the modified-file time and the asset timestamp.
        return Math.max(ConfigStreams.getModifiedTime(DockerApplication.getAppContext(), "apull_ad_config.conf"),
                ConfigStreams.getAssetTimestamp(DockerApplication.getAppContext(), "apull_ad_config.conf"));
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean canShowAd() {
        if (!enabled || isNoAdPeriod()) {
            return false;
        }

        // Compares whole days since the epoch against AdUtils.getAppStartTime(). For example,
        // delay 3, start 100 and today 101 give 1 < 3, which blocks ads. abs makes a start value
        // ahead of today count as well.
        if (Math.abs((int) (System.currentTimeMillis() / 86400000L) - AdUtils.getAppStartTime()) < delayDays) {
            return false;
        }

        int cid = Environment2.getPlatformId(DockerApplication.getAppContext());
        // The listed ids act as a deny list: a matching platform id suppresses ads.
        for (int configCid : cids) {
            if (configCid == cid) {
                return false;
            }
        }

        // Milliseconds since local midnight, compared against each window's start and end.
        long currentTime = Math.abs(System.currentTimeMillis() - todayStartMillis());
        for (BlackTime blackTime : blackTimes) {
            // Both ends are exclusive, so a time exactly at start or end is allowed.
            if (currentTime > blackTime.start && currentTime < blackTime.end) {
                return false;
            }
        }

        return true;
    }

    private static long todayStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public boolean isNoAdPeriod() {
        return NewsStatsManager.getInstance().isNoAdPeriod();
    }

    static final class BlackTime {
        private long start;
        private long end;

        private BlackTime(JSONObject json) {
            // A null json leaves both bounds at 0, and no time can fall strictly between them.
            if (json != null) {
                String startTime = json.optString("start", null);
                String endTime = json.optString("end", null);
                start = AdUtils.parseDuration(startTime);
                end = AdUtils.parseDuration(endTime);
            }
        }

        /**
         * Returns null for a null entry, and parseBlackTimes drops it.
         */
        private static BlackTime parse(JSONObject json) {
            try {
                if (json != null) {
                    // keeps the JSONException handler below reachable for the compiler
                    if (false) {
                        throw (JSONException) null;
                    }
                    return new BlackTime(json);
                }
            } catch (JSONException e) {
                if (Environment2.debug) Log.w(TAG, "parse black time failed!!!");
            }
            return null;
        }
    }
}
