/*
 * Holds the parsed cloud ad config and decides, per source and style, which stub id to serve,
 * enforcing daily show counts, minimum intervals and time windows. updateCloudConfig must run
 * first. Until a config with a "v" field parses and reports content, adEnabled stays false and
 * lookups return null or false. getAdStubId reads a rotation index from SharedPreferences and
 * returns the first stub that passes the limits; markStubDataLoaded then advances that index and
 * records the show. Per-stub and per-style counters and last-show times live in SharedPreferences,
 * keyed by stub id or style name, and restart on a new day.
 */
package unnamed;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

class AdStubManager {
    /**
     * Captured once when the class loads, so later changes to AdSdkManager.debugMode do not affect
     * the logs guarded by this flag; the other logs read debugMode directly.
     */
    private final static boolean debugLog = AdSdkManager.debugMode;

    /**
     * Replaced on each successful parse; left as it was when a config fails to parse or lacks the
     * "v" field.
     */
    private static AdConfig cloudConfig;
    /**
     * Prefix of the keys that store the next stub index for a source and style; see
     * buildPrefIndexKey.
     */
    private static final String PREF_INDEX_KEY = "Pref_Index_";

    /**
     * Set by parseCloudConfig from the config's hasConfig(); AdSourceRegistry checks it before
     * every lookup.
     */
    static boolean adEnabled = false;

    /**
     * Entry point for a new config string. A string that is not JSON, or lacks "v", leaves the
     * current state untouched.
     */
    static void updateCloudConfig(@NonNull String config) {
        if (debugLog) {
            Log.d("MS_AD_PLUGIN", "setCloudConfigInfo:" + config);
        }
        parseCloudConfig(config);
    }

    static String getSourceKey(@NonNull MSSource sourceTypeInfo) {
        return adEnabled && cloudConfig != null ? cloudConfig.getSourceKey(sourceTypeInfo) : null;
    }

    static boolean isSourceAvailable(@NonNull MSSource sourceTypeInfo, int timeoutMS) {
        return adEnabled && cloudConfig != null && cloudConfig.hasKeyOfType(sourceTypeInfo, timeoutMS);
    }

    /**
     * With needKeyCheck, keeps only the sources that have an enabled stub for the style. If none
     * qualify, the unfiltered list is kept, unless the config is customType, in which case null is
     * returned. Example: the config gives [GDT, BAIDU] and only BAIDU has an enabled splash stub,
     * so the result is [BAIDU]. If neither has one, a non-custom config still returns [GDT,
     * BAIDU].
     */
    @Nullable
    static MSSource[] getSources(@NonNull ADStyle style, boolean useCloudConfig, boolean needKeyCheck, int timeoutMS) {
        MSSource[] ret = null;
        if (adEnabled && cloudConfig != null) {
            ret = cloudConfig.getSourcesFor(style, useCloudConfig, timeoutMS);
            if (ret != null) {
                if (needKeyCheck) {
                    List<MSSource> newSources = new ArrayList<>();
                    for (MSSource sourceType : ret) {
                        if (cloudConfig.hasEnabledStub(sourceType, style)) {
                            newSources.add(sourceType);
                        }
                    }
                    if (newSources.size() > 0) {
                        ret = newSources.toArray(new MSSource[newSources.size()]);
                    } else if (cloudConfig.customType) {
                        ret = null;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Returns null unless the style is still within its interval and daily count. Otherwise it
     * starts at the stored index for this source and style, or at a random index when none is
     * stored or the stored one is out of range. It returns the first stub that passes the count,
     * interval and time-window checks. Reading does not move the index; markStubDataLoaded does.
     */
    static String getAdStubId(@NonNull MSSource sourceType, @NonNull ADStyle style) {
        String ret = null;
        if (debugLog) {
            Log.d("MS_AD_PLUGIN", "getAdStubId source:" + sourceType.toString() + " style:" + style.toString());
        }
        if (adEnabled && cloudConfig != null && isStyleShowable(style)) {
            ArrayList<AdStubConfig> stubs = cloudConfig.getStubs(style, sourceType);
            if (stubs != null && stubs.size() > 0) {
                SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
                if (sharedPreferences != null) {
                    String indexKey = buildPrefIndexKey(sourceType, style);
                    // -1 means no index is stored yet. An index is out of range when the stub list
                    // is now shorter than when it was stored, or when markStubDataLoaded stored
                    // one past the end on purpose.
                    int startIdx = sharedPreferences.getInt(indexKey, -1);
                    if (startIdx < 0 || startIdx >= stubs.size()) {
                        // Seeded with the current time; the pick is uniform over the stub list.
                        Random random = new Random(System.currentTimeMillis());
                        startIdx = random.nextInt(stubs.size());
                    }
                    int nextIdx = startIdx + 1;
                    AdStubConfig selectedStub = stubs.get(startIdx);
                    if (debugLog) {
                        Log.d("MS_AD_PLUGIN", "getAdStubId id:" + selectedStub.stubId);
                    }
                    AdStubConfig stub = validateStub(selectedStub);
                    if (stub == null) {
                        if (debugLog) {
                            Log.d("MS_AD_PLUGIN", "adStub invalid and start find one in other stubs");
                        }
                        // Scans every stub once, starting just after startIdx and wrapping, so the
                        // start stub is retried last. Example: 3 stubs with startIdx 1 check 2,
                        // then 0, then 1 again; ret stays null if none pass.
                        for (int i = 0; i < stubs.size(); i++) {
                            selectedStub = stubs.get((i + nextIdx) % stubs.size());
                            stub = validateStub(selectedStub);
                            if (stub != null) {
                                ret = stub.stubId;
                                if (debugLog) {
                                    Log.d("MS_AD_PLUGIN", "getAdStubId find stub id:" + ret);
                                }
                                break;
                            }
                        }
                    } else {
                        ret = stub.stubId;
                    }
                    if (debugLog) {
                        if (ret != null) {
                            Log.d("MS_AD_PLUGIN", "adStub valid");
                        } else {
                            Log.d("MS_AD_PLUGIN", "adStub invalid");
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The key is the prefix followed directly by the source name and the style name, with no
     * separator between them.
     */
    private static String buildPrefIndexKey(@NonNull MSSource sourceType, @NonNull ADStyle style) {
        StringBuilder builder = new StringBuilder(PREF_INDEX_KEY);
        builder.append(sourceType.toString());
        builder.append(style.toString());
        return builder.toString();
    }

    /**
     * Only a JSON object with a "v" field replaces cloudConfig. adEnabled then follows whether
     * that config has content, so a new empty config turns ads off. A JSONException keeps the
     * previous config and flag.
     */
    private static void parseCloudConfig(@NonNull String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            if (jsonObject.has("v")) {
                cloudConfig = new AdConfig(jsonObject);
                adEnabled = cloudConfig.hasConfig();
            }
        } catch (JSONException e) {
            if (debugLog) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Advances the stored rotation index for the stub's source and style, and records the show. It
     * does not check adEnabled itself; AdSourceRegistry.markAdStubLoaded does. An unknown stub id,
     * or one whose style and source have no stub list, changes nothing.
     */
    public static void markStubDataLoaded(@NonNull String stubId, boolean showAd) {
        if (cloudConfig == null) {
            return;
        }
        AdStubConfig stub = cloudConfig.findStub(stubId);
        if (stub == null) {
            return;
        }
        ArrayList<AdStubConfig> stubs = cloudConfig.getStubs(stub.style, stub.source);
        if (stubs == null) {
            return;
        }
        int newIndex = 0;
        int length = stubs.size();
        int i = 0;
        // Finds the stub's position by case-insensitive id match. The next index is the following
        // position, or 0 when the stub is last. Example: ids [a, b, c] store 2 when b loaded and 0
        // when c loaded.
        for (; i < length; i++) {
            AdStubConfig adStubInfo = stubs.get(i);
            if (adStubInfo == null || !stubId.equalsIgnoreCase(adStubInfo.stubId)) {
                continue ;
            }
            if (i + 1 < stubs.size()) {
                newIndex = i + 1;
            }
            break;
        }
        // stub not in the list: store an out-of-range index so the next pick is random
        if (i >= length) {
            newIndex = i;
        }
        String indexKey = buildPrefIndexKey(stub.source, stub.style);
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            sharedPreferences.edit().putInt(indexKey, newIndex).apply();
        }
        // The per-stub count and time advance on every load result, but the per-style ones advance
        // only when the ad was shown. So a failed load still counts against the stub's daily limit
        // and interval.
        recordStubShown(stub);
        if (showAd) {
            if (AdSdkManager.debugMode) {
                Log.d("MS_AD_PLUGIN", "markAdStubForDataLoaded show AD:" + stubId);
            }
            recordStyleShown(stub.style);
        } else {
            if (AdSdkManager.debugMode) {
                Log.d("MS_AD_PLUGIN", "markAdStubForDataLoaded not show AD:" + stubId);
            }
        }
    }

    /**
     * Returns the stub only if it is under its daily count, past its interval and inside its time
     * window; otherwise null. The debug logs run each check a second time.
     */
    private static AdStubConfig validateStub(AdStubConfig adStubInfo) {
        if (debugLog) {
            Log.d("MS_AD_PLUGIN", "isStubCountValid(stub) = " + isStubCountValid(adStubInfo));
            Log.d("MS_AD_PLUGIN", "isStubInternalValid(stub) = " + isStubIntervalValid(adStubInfo));
            Log.d("MS_AD_PLUGIN", "isTimeValid(stub) = " + isStubTimeValid(adStubInfo));
        }
        return (isStubCountValid(adStubInfo) && isStubIntervalValid(adStubInfo) && isStubTimeValid(adStubInfo))
                ? adStubInfo : null;
    }

    /**
     * A count left over from an earlier day is dropped before incrementing, so the first show of a
     * day stores 1.
     */
    private static void recordStubShown(AdStubConfig stub) {
        long time = getIdLastShowTime(stub.stubId);
        int count = getIdShowCount(stub.stubId);
        if (!TimeUtils2.isSameDay(time)) {
            count = 0;
        }
        setIdShowCount(stub.stubId, count + 1);
        setIdLastShowTime(stub.stubId, System.currentTimeMillis());
    }

    private static void recordStyleShown(ADStyle style) {
        long time = getStyleLastShowTime(style);
        int count = getStyleShowCount(style);
        if (!TimeUtils2.isSameDay(time)) {
            count = 0;
        }
        setStyleLastShowTime(style, System.currentTimeMillis());
        setStyleShowCount(style, count + 1);
    }

    private static boolean isStyleShowable(ADStyle style) {
        return isStyleIntervalValid(style) &&
                isStyleCountValid(style);
    }

    // assumes start, end and now share the same time format, compared as strings
    private static boolean isStubTimeValid(AdStubConfig adStubInfo) {
        long now = System.currentTimeMillis();
        String start = adStubInfo.startTime;
        String end = adStubInfo.endTime;
        String time = TimeUtils2.formatTime(now);
        if (AdSdkManager.debugMode) Log.d("MS_AD_PLUGIN", "isTimeValid: "
                + "start = " + start + ", end = " + end + ", now = " + time);
        // Both bounds are inclusive: a current time equal to start or end passes.
        if (time.compareTo(start) >= 0 && time.compareTo(end) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * interval is in minutes: 5 gives 300000 ms, and the stub passes only once more than that has
     * elapsed since its last show. A stub never shown has a last time of 0 and passes. Because of
     * Math.abs, it also passes if the clock moved back by more than the interval.
     */
    private static boolean isStubIntervalValid(AdStubConfig adStubInfo) {
        long time = getIdLastShowTime(adStubInfo.stubId);
        long intervalInMs = adStubInfo.interval * 60 * 1000;
        if (AdSdkManager.debugMode) Log.d("MS_AD_PLUGIN", "isStubInternalValid: "
                + "interval = " + intervalInMs + ", current interval = "
                + Math.abs(System.currentTimeMillis() - time));
        if (Math.abs(System.currentTimeMillis() - time) > intervalInMs) {
            return true;
        }
        return false;
    }

    /**
     * Passes while today's count is below count, so a count of 0 blocks the stub entirely.
     * Example: with count 3 and two shows today it passes; after the third it fails until the day
     * changes.
     */
    private static boolean isStubCountValid(AdStubConfig adStubInfo) {
        int maxCount = adStubInfo.count;
        long time = getIdLastShowTime(adStubInfo.stubId);
        int count = getIdShowCount(adStubInfo.stubId);
        if (!TimeUtils2.isSameDay(time)) {
            count = 0;
        }
        if (AdSdkManager.debugMode) Log.d("MS_AD_PLUGIN", "isStubCountValid: "
                + "maxCount = " + maxCount + ", current count = " + count);
        if (count < maxCount) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as the per-stub interval, using the config's minutes for this style. With no
     * config the interval is 0, so any nonzero elapsed time passes.
     */
    private static boolean isStyleIntervalValid(ADStyle style) {
        long time = getStyleLastShowTime(style);
        long intervalInMs = 0;
        if (cloudConfig != null) {
            intervalInMs = cloudConfig.getInterval(style) * 60 * 1000;
            if (AdSdkManager.debugMode) {
                Log.d("MS_AD_PLUGIN", "isStyleInternalValid: "
                        + "interval = " + intervalInMs + ", current interval = "
                        + Math.abs(System.currentTimeMillis() - time));
            }
        }
        if (Math.abs(System.currentTimeMillis() - time) > intervalInMs) {
            return true;
        }
        return false;
    }

    /**
     * Dereferences cloudConfig without a check; its caller getAdStubId has already ensured it is
     * non-null. A count from an earlier day is treated as 0.
     */
    private static boolean isStyleCountValid(ADStyle style) {
        int maxCount = cloudConfig.getCount(style);
        long time = getStyleLastShowTime(style);
        int count = getStyleShowCount(style);
        if (!TimeUtils2.isSameDay(time)) {
            count = 0;
        }
        if (AdSdkManager.debugMode) {
            Log.d("MS_AD_PLUGIN", "isStyleCountValid: "
                    + "maxCount = " + maxCount + ", current count = " + count);
        }
        if (count < maxCount) {
            return true;
        }
        return false;
    }

    /**
     * Keyed by the style's name. An empty name reads as 0, which the interval and count checks
     * treat as never shown.
     */
    private static long getStyleLastShowTime(ADStyle style) {
        long ret = 0;
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String styleName = style.toString();
            if (!TextUtils.isEmpty(styleName)) {
                String key = "ad_last_style_show_time_" + styleName;
                ret = sharedPreferences.getLong(key, 0L);
            }
        }
        return ret;
    }

    /**
     * A style with an empty name is not stored, so its time stays 0.
     */
    private static void setStyleLastShowTime(ADStyle style, long time) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String styleName = style.toString();
            if (!TextUtils.isEmpty(styleName)) {
                String key = "ad_last_style_show_time_" + styleName;
                sharedPreferences.edit().putLong(key, time).apply();
            }
        }
    }

    /**
     * Despite the key prefix, the stored value is the count for the day of the last show; readers
     * compare that last-show time with today to decide whether it still applies.
     */
    private static int getStyleShowCount(ADStyle style) {
        int ret = 0;
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String styleName = style.toString();
            if (!TextUtils.isEmpty(styleName)) {
                String key = "today_show_count_for_style_" + styleName;
                ret = sharedPreferences.getInt(key, 0);
            }
        }
        return ret;
    }

    private static void setStyleShowCount(ADStyle style, int count) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String styleName = style.toString();
            if (!TextUtils.isEmpty(styleName)) {
                String key = "today_show_count_for_style_" + styleName;
                sharedPreferences.edit().putInt(key, count).apply();
            }
        }
    }


    /**
     * Keyed by stub id alone, so the same id used under several sources or styles shares one time
     * and one count.
     */
    private static long getIdLastShowTime(String idKey) {
        long ret = 0;
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String key = "last_show_time_for_id_" + idKey;
            ret = sharedPreferences.getLong(key, 0L);
        }
        return ret;
    }

    private static void setIdLastShowTime(String idKey, long time) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String key = "last_show_time_for_id_" + idKey;
            sharedPreferences.edit().putLong(key, time).apply();
        }
    }

    private static int getIdShowCount(String idKey) {
        int ret = 0;
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String key = "today_show_count_for_id_" + idKey;
            ret = sharedPreferences.getInt(key, 0);
        }
        return ret;
    }

    private static void setIdShowCount(String idKey, int count) {
        SharedPreferences sharedPreferences = SharedPrefsProvider.getSharedPreferences();
        if (sharedPreferences != null) {
            String key =  "today_show_count_for_id_" + idKey;
            sharedPreferences.edit().putInt(key, count).apply();
        }
    }
}
