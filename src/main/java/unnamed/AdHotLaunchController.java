/*
 * Decides whether an ad may be shown for a given action and records each showing. A lazily created
 * singleton loads its limits from ad_a_filter.json on a background thread. canShow checks those
 * limits against a per-day show count and the last show time, both kept in the "ad_hot_ctl"
 * preferences. Callers ask canShow first and call recordShow once an ad has appeared, because only
 * recordShow moves the counters. The config fields and every check share the instance lock.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.DockerApplication;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>热启应用中启动广告的控制器</p>
 *
 */
public class AdHotLaunchController {

    private static volatile AdHotLaunchController instance = null;
    // 广告请求间隔
    private int intervalMinutes = 0;
    // 广告启动次数，一天
    private int maxCount = 0;
    // 打开广告启动时间
    private String startTime = "08:00";
    // 打开广告结束时间
    private String endTime = "24:00";

    // 广播接收器
    private BroadcastReceiver receiver = null;

    // 广告请求action黑名单
    private ArrayList<String> actionFilter = new ArrayList<String>(0);
    /**
     * Newest config timestamp already applied. Starting at -1 makes the first load run whenever
     * any timestamp is 0 or above.
     */
    private long lastConfigTime = -1L;

    /**
     * Loading is only posted here. Until the background task runs, every limit keeps its default,
     * and a maxCount of 0 makes canShow return false.
     */
    private AdHotLaunchController() {
        // 读取配置文件
        loadConfig();
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to threads
     * that skip the lock.
     */
    public static AdHotLaunchController getInstance() {
        if (instance == null) {
            synchronized (AdHotLaunchController.class) {
                if (instance == null) {
                    instance = new AdHotLaunchController();
                }
            }
        }
        return instance;
    }

    /**
     * Checks run in order and stop at the first false, so the preference reads in the count and
     * interval checks happen only when both switches are on. FeatureFlags.isEnabled returns true
     * for any flag.
     */
    public synchronized boolean canShow(String action) {
        return InjectConfig.getInstance().isEnabled() && FeatureFlags.isEnabled(4)
                && isCountWithinLimit() && isInTimeWindow() && isIntervalElapsed() && !actionFilter.contains(action);
    }

    /**
     * The count must be updated before the show time is saved. updateTodayShowCount compares the
     * previous show time with today to decide whether to reset; saving first would make that test
     * always see today.
     */
    public synchronized void recordShow() {
        // 天级别的每日展示次数更新
        this.updateTodayShowCount();
        // 记录本次展示的时间
        this.saveLastShowTime();
    }

    /**
     * Runs off the calling thread and locks on this instance, so it excludes the synchronized
     * instance methods.
     */
    public void loadConfig() {
        BackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Locking on the outer instance makes a reload atomic with respect to canShow and
                // recordShow, so a check never sees a half-applied config.
                synchronized (AdHotLaunchController.this) {
                    // 判断配置文件时间戳是否有更新
                    if (isConfigUpdated()) {
                        // The timestamp is recorded before reading, so a file that fails to read
                        // or parse is not tried again until its timestamp changes.
                        lastConfigTime = getConfigTimestamp();
                        JSONObject ccJson = readConfigJson();
                        if (ccJson != null) {
                            if (Environment2.debug) {
                                Log.d("AdHotLaunchController", ccJson.toString());
                            }
                            intervalMinutes = ccJson.optInt("interval", 0);
                            maxCount = ccJson.optInt("count", 0);
                            // A missing start or end key falls back to the default bound.
                            startTime = ccJson.optString("start", "08:00");
                            endTime = ccJson.optString("end", "24:00");

                            // Names are only added, and ones already present are skipped, so the
                            // list holds no duplicates and keeps names from earlier loads.
                            JSONArray filters = ccJson.optJSONArray("act_filter");
                            if (filters != null) {
                                for (int i = 0; i < filters.length(); i++) {
                                    if (!actionFilter.contains(filters.optString(i))) {
                                        actionFilter.add(filters.optString(i));
                                    }
                                }
                            }
                        }

                    }
                }
            }
        });
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    private static JSONObject readConfigJson() {
        JSONObject ccJson = null;
        InputStream jsonInS = null;
        try {
            jsonInS = ConfigStreams.openStream(DockerApplication.getAppContext(), "ad_a_filter.json");
            String jsonText = IoUtils4.readText(jsonInS);
            if (TextUtils.isEmpty(jsonText)) {
                return null;
            }
            ccJson = new JSONObject(jsonText);
        } catch (Throwable e) {
            if (Environment2.debug) {
                Log.e("AdHotLaunchController", e.getMessage(), e);
            }
        } finally {
            IoUtils2.closeQuietly(jsonInS);
        }
        return ccJson;
    }

    /**
     * Takes the newer of the stored file timestamp and the bundled asset timestamp, so a change to
     * either counts as an update.
     */
    private long getConfigTimestamp() {
        long timeStamp1 = ConfigStreams.getFileTimestamp(DockerApplication.getAppContext(), "ad_a_filter.json");
        long timeStamp2 = ConfigStreams.getAssetTimestamp(DockerApplication.getAppContext(), "ad_a_filter.json");
        return Math.max(timeStamp1, timeStamp2);
    }

    private boolean isConfigUpdated() {
        return getConfigTimestamp() > lastConfigTime;
    }

    private long getLastShowTime() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            return sp.getLong("last_show_time", 0L);
        }
        return 0L;
    }

    private void saveLastShowTime() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putLong("last_show_time", System.currentTimeMillis()).apply();
        }
    }

    private int getTodayShowCount() {
        SharedPreferences sp = getPreferences();
        if (sp != null) {
            return sp.getInt("today_show_count", 0);
        }
        return 0;
    }

    private void updateTodayShowCount() {
        //同一天内累加上次的展示次数
        int showCount = this.getTodayShowCount();
        // Example: a stored count of 3 with the last show yesterday resets to 0, so this show
        // stores 1; with the last show today it stores 4.
        if (!TimeUtils2.isSameDay(this.getLastShowTime())) {
            showCount = 0;
        }
        showCount++;

        SharedPreferences sp = getPreferences();
        if (sp != null) {
            sp.edit().putInt("today_show_count", showCount).apply();
        }
    }

    private boolean isInTimeWindow() {
        String currentT = TimeUtils2.formatTime(System.currentTimeMillis());
        if (Environment2.debug) {
            Log.d("AdHotLaunchController", "isTimeValid start: = " + startTime + " end = " + endTime + " now = "
                    + currentT);
        }
        // Times compare as text, which orders correctly only when both sides are zero-padded in
        // the same form: "09:30" falls between "08:00" and "24:00", while "9:30" would sort after
        // "24:00".
        return currentT.compareTo(this.startTime) >= 0 && currentT.compareTo(this.endTime) <= 0;

    }

    private boolean isIntervalElapsed() {

        long lastShowTime = this.getLastShowTime();

        // Example: an interval of 30 minutes gives 1,800,000 ms; an interval of 0 lets any nonzero
        // gap pass.
        long internalValid = this.intervalMinutes * 60 * 1000;
        if (Environment2.debug) {
            Log.d("AdHotLaunchController", "isInternalValid interval: = " + internalValid + ", current interval = "
                    + Math.abs(System.currentTimeMillis() - lastShowTime));
        }

        // Math.abs counts a last show time in the future the same as one that far in the past.
        return Math.abs(System.currentTimeMillis() - lastShowTime) > internalValid;
    }

    private boolean isCountWithinLimit() {
        int countValid = this.maxCount;

        int showCount = this.getTodayShowCount();
        if (!TimeUtils2.isSameDay(this.getLastShowTime())) {
            showCount = 0;
        }
        if (Environment2.debug) {
            Log.d("AdHotLaunchController", "isCountValid: maxCount = " + countValid + ", current count = "
                    + (showCount + 1));
        }
        // Example: with a count of 3 and two shows today, 2 < 3 allows a third; after it, 3 < 3
        // blocks until the last show is no longer today. The logged value is the count this show
        // would make.
        return showCount < countValid;
    }

    private SharedPreferences getPreferences() {
        return DockerApplication.getAppContext()
                .getSharedPreferences("ad_hot_ctl", Context.MODE_PRIVATE);
    }
}
