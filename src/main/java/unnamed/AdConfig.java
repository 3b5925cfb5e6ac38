/*
 * Holds an ad configuration that the constructor parses from JSON once. It keeps two appKey tables
 * per ad source (high-weight and regular), a table of per-style settings, a shared percentage for
 * high-weight use and a custom-type flag. Each StyleConfig lists the sources configured for one
 * style, that style's stub entries per source, and the splash interval and count. Every lookup
 * keys these tables by the toString() of an ADStyle or MSSource, so it hits only when the JSON
 * keys spell those strings exactly. getSourcesFor combines the style table with the key tables to
 * choose the sources that may serve an ad.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告配置信息
 */
public class AdConfig {

    /**
     * Regular appKeys by source name. parseConfig replaces this map, highKeyMap and styleMap with
     * new maps during construction, so all three are non-null afterwards even when their JSON
     * section is missing.
     */
    private ConcurrentHashMap<String, String> keyMap;
    private ConcurrentHashMap<String, String> highKeyMap; // 高权重appKey
    private ConcurrentHashMap<String, StyleConfig> styleMap;
    /**
     * Static, so the value parsed by the latest AdConfig that had a "priority" section applies to
     * every instance. A config without that section leaves the earlier value in place.
     */
    private static int priorityPercent = 0; // 高权重appKey启用广告百分比
    public boolean customType = false; // 是否为定制类型

    AdConfig(@NonNull JSONObject config) {
        parseConfig(config);
    }

    /**
     * 本地是否已有配置信息
     */
    boolean hasConfig() {
        // True only when at least one appKey table has an entry and at least one style with a
        // source survived parsing.
        return (highKeyMap != null && highKeyMap.size() > 0 || keyMap != null && keyMap.size() > 0)
                && styleMap != null && styleMap.size() > 0;
    }

    /**
     * 获取广告源对应appKey
     *
     * @param source 广告源
     */
    String getSourceKey(@NonNull MSSource source) {
        // A non-empty high-weight key wins, and an empty or missing one falls back to the regular
        // table. For example, high {"x": ""} and regular {"x": "k"} give "k" for source x. The
        // result is null when neither table has the source.
        String key = null;
        // 优先使用高权重appKey
        if (highKeyMap != null && highKeyMap.size() > 0) {
            key = highKeyMap.get(source.toString());
        }
        // 没有时使用常规appKey
        return TextUtils.isEmpty(key) ? keyMap != null && keyMap.size() > 0
                ? keyMap.get(source.toString()) : key : key;
    }

    /**
     * 判断是否存在某个类型的appKey
     *
     * @param source 广告源
     * @param type   相应类型
     * @return { @code true} 表示存在，{ @code false} 表示不存在
     */
    boolean hasKeyOfType(@NonNull MSSource source, int type) {
        // Type 1 checks only the high-weight table and type 2 only the regular one. Any other type
        // accepts a key in either table.
        boolean hasKey = true;
        if (type == 1) { // 高权重
            hasKey = highKeyMap.containsKey(source.toString());
        } else if (type == 2) { // 正常权重
            hasKey = keyMap.containsKey(source.toString());
        } else {
            if (!highKeyMap.containsKey(source.toString())
                    && !keyMap.containsKey(source.toString())) {
                hasKey = false;
            }
        }
        return hasKey;
    }

    /**
     * 获取某一广告类型的广告来源
     *
     * @param style 广告类型
     * @return 广告源列表
     */
    @Nullable
    MSSource[] getSourcesFor(@NonNull ADStyle style, boolean native_draw_ad, int type) {
        // Returns null when the style is not configured. Otherwise it returns an array, possibly
        // empty, that keeps the style's source order.
        String key = style.toString();
        StyleConfig config;
        if (styleMap != null && (config = styleMap.get(key)) != null) {
            ArrayList<MSSource> sources = new ArrayList<>(config.sources.size());
            if (type == 1) { // 按比例决定是否使用高权重appKey
                // A fresh draw in 0..99 is compared with priorityPercent. A percent of 30 picks
                // the high-weight table on about 30 of 100 calls, 0 never picks it, and 100 or
                // more always does.
                int randomResult = new Random().nextInt(100);
                AdLog.debug("randomResult = " + randomResult + ", priPercent = " + priorityPercent);
                if (randomResult < priorityPercent) {
                    for (MSSource source : config.sources) {
                        if (highKeyMap.containsKey(source.toString())) {
                            // With native_draw_ad set, only sources whose isNative() is true are
                            // kept. The same filter repeats in every branch below.
                            if (native_draw_ad) {
                                if (source.isNative()) {
                                    sources.add(source);
                                }
                            } else {
                                sources.add(source);
                            }
                        }
                    }
                } else {
                    // Otherwise only sources that have a regular appKey qualify.
                    for (MSSource source : config.sources) {
                        if (keyMap.containsKey(source.toString())) {
                            if (native_draw_ad) {
                                if (source.isNative()) {
                                    sources.add(source);
                                }
                            } else {
                                sources.add(source);
                            }
                        }
                    }
                }
            } else if (type == 2) {
                // Type 2 always uses the regular table, with no random draw.
                for (MSSource source : config.sources) {
                    if (keyMap.containsKey(source.toString())) {
                        if (native_draw_ad) {
                            if (source.isNative()) {
                                sources.add(source);
                            }
                        } else {
                            sources.add(source);
                        }
                    }
                }
            } else { // 不区分appKey类型
                // Any other type keeps every configured source, whatever appKeys exist.
                for (MSSource source : config.sources) {
                    if (native_draw_ad) {
                        if (source.isNative()) {
                            sources.add(source);
                        }
                    } else {
                        sources.add(source);
                    }
                }
            }
            return sources.toArray(new MSSource[sources.size()]);
        }
        return null;
    }

    /**
     * 判断广告源广告是否支持插屏展示
     *
     * @param source 广告源
     * @param style  广告类型
     */
    boolean hasEnabledStub(@NonNull MSSource source, @NonNull ADStyle style) {
        // One stub with its "is" flag set is enough for true. No stubs, an unknown style or a
        // source without stubs gives false.
        ArrayList<AdStubConfig> stubs = getStubs(style, source);
        if (stubs != null && stubs.size() > 0) {
            for (AdStubConfig stub : stubs) {
                if (stub.interstitial) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取某一广告类型的开屏显示间隔
     *
     * @param style 广告类型
     * @return 时间间隔
     */
    int getInterval(@NonNull ADStyle style) {
        // Returns 0 for an unknown style. Non-splash styles also report 0, because parseStyle sets
        // interval only for splash.
        String key = style.toString();
        StyleConfig config;
        if (styleMap != null && (config = styleMap.get(key)) != null) {
            return config.interval;
        }
        return 0;
    }

    /**
     * 获取某一广告类型开屏显示间隔次数
     *
     * @param style 广告类型
     * @return 间隔次数
     */
    int getCount(@NonNull ADStyle style) {
        // Returns 0 only for an unknown style. A configured style whose JSON omits "count" reports
        // 10.
        String key = style.toString();
        StyleConfig config;
        if (styleMap != null && (config = styleMap.get(key)) != null) {
            return config.count;
        }
        return 0;
    }

    /**
     * 获取某一广告类型,某一广告源的广告位
     *
     * @param style  广告类型
     * @param source 广告源
     * @return 广告位
     */
    ArrayList<AdStubConfig> getStubs(@NonNull ADStyle style, @NonNull MSSource source) {
        // Null when the style is unknown or when the source had no stub array under that style.
        String key = style.toString();
        StyleConfig config;
        if (styleMap != null && (config = styleMap.get(key)) != null) {
            return config.getStubsFor(source);
        }
        return null;
    }

    /**
     * 根据广告位ID查找广告位
     *
     * @param stubId 广告位ID
     * @return 广告位
     */
    AdStubConfig findStub(String stubId) {
        // Searches every style and every source and compares ids ignoring case. The iteration
        // order of both maps is unspecified, so when two stubs share an id either one may be
        // returned.
        if (styleMap != null) {
            for (String styleKey : styleMap.keySet()) {
                StyleConfig style = styleMap.get(styleKey);
                if (style != null && style.stubMap != null) {
                    for (String sourceKey : style.stubMap.keySet()) {
                        ArrayList<AdStubConfig> stubs = style.stubMap.get(sourceKey);
                        // These lists are non-null because parseStyle stores only non-null lists.
                        for (AdStubConfig stub : stubs) {
                            if (stub.stubId.equalsIgnoreCase(stubId)) {
                                return stub;
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 解析json格式广告配置
     *
     * @param config json格式广告配置
     */
    private void parseConfig(JSONObject config) {
        // 解析“高权重appKey”启用百分比
        JSONObject prioritySection = config.optJSONObject("priority");
        if (prioritySection != null) {
            // optInt yields 0 when the section exists but has no "percent".
            priorityPercent = prioritySection.optInt("percent");
        }
        // 解析“定制”广告类型
        JSONObject typeSection = config.optJSONObject("type");
        if (typeSection != null) {
            customType = typeSection.optBoolean("custom");
        }
        // Each parser below assigns a fresh map before it reads its section, so a missing section
        // gives an empty table.
        parseHighKeys(config); // 解析“高权重appKey”
        parseKeys(config); // 解析常规appKey
        parseStyles(config);
    }

    /**
     * 解析高权重appKey
     *
     * @param config json格式广告配置
     */
    private void parseHighKeys(JSONObject config) {
        highKeyMap = new ConcurrentHashMap<>();
        JSONObject keysSection = config.optJSONObject("high_keys");
        if (keysSection != null) {
            Iterator<String> keys = keysSection.keys();
            for (; keys != null && keys.hasNext(); ) {
                String key = keys.next();
                // Empty key names are skipped.
                if (!TextUtils.isEmpty(key)) {
                    String value = keysSection.optString(key);
                    if (value != null) {
                        highKeyMap.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * 解析广告appKey
     *
     * @param config json格式广告配置
     */
    private void parseKeys(JSONObject config) {
        keyMap = new ConcurrentHashMap<>();
        JSONObject keysSection = config.optJSONObject("keys");
        if (keysSection != null) {
            Iterator<String> keys = keysSection.keys();
            for (; keys != null && keys.hasNext(); ) {
                String key = keys.next();
                if (!TextUtils.isEmpty(key)) {
                    String value = keysSection.optString(key);
                    if (value != null) {
                        AdLog.debug("key = " + key + ", valueStr = " + value);
                        keyMap.put(key, value);
                    }
                }
            }
        }
    }

    /**
     * 解析各广告类型广告信息
     *
     * @param config json格式配置信息
     */
    private void parseStyles(JSONObject config) {
        styleMap = new ConcurrentHashMap<>();
        JSONObject styleSection = config.optJSONObject("styles");
        if (styleSection != null) {
            Iterator<String> typeKeys = styleSection.keys();
            for (; typeKeys != null && typeKeys.hasNext(); ) {
                String typeKey = typeKeys.next();
                if (!TextUtils.isEmpty(typeKey)) {
                    JSONObject typeSection = styleSection.optJSONObject(typeKey);
                    if (typeSection != null) {
                        // A style name that ADStyle cannot resolve never gets sources, so
                        // hasSources() rejects it here and the style is not stored.
                        StyleConfig style = new StyleConfig(typeKey, typeSection);
                        if (style.hasSources()) { // 有广告源才保存
                            styleMap.put(typeKey, style);
                        }
                    }
                }
            }
        }
    }


    /**
     * Settings for one entry of "styles". Only parseStyle fills its fields, so they stay null or 0
     * when the style name is not recognised.
     */
    class StyleConfig {
        private ADStyle style;
        private ArrayList<MSSource> sources;
        /**
         * Keyed by the raw JSON source name. The map is created on the first stub array it meets
         * and stays null when no source has one.
         */
        private HashMap<String, ArrayList<AdStubConfig>> stubMap;
        private int interval; // 开屏显示间隔时间
        private int count; // 开屏显示间隔次数

        /**
         * 广告配置类型
         *
         * @param styleStr    styleType
         * @param styleConfig 广告配置
         */
        StyleConfig(@NonNull String styleStr, @NonNull JSONObject styleConfig) {
            // An unknown name gives a null style, and parsing is skipped.
            style = ADStyle.getStyleForString(styleStr);
            if (style != null) {
                parseStyle(styleConfig);
            }
        }

        /**
         * 解析广告配置
         *
         * @param styleConfig 广告配置
         */
        private void parseStyle(@NonNull JSONObject styleConfig) {
            JSONObject stubSection = styleConfig.optJSONObject("stubs");
            if (stubSection != null) { // 解析广告位
                // The source list exists only when a "stubs" section exists.
                sources = new ArrayList<>();
                Iterator<String> keys = stubSection.keys();
                for (; keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    if (!TextUtils.isEmpty(key)) {
                        // Names that MSSource cannot resolve are dropped: they are neither listed
                        // nor given stubs. A recognised source is listed even when it has no stub
                        // array.
                        MSSource source = MSSource.getSourceFromString(key);
                        if (source != null) {
                            sources.add(source);
                            JSONArray stubArray = stubSection.optJSONArray(key);
                            if (stubArray != null) {
                                if (stubMap == null) {
                                    stubMap = new HashMap<>();
                                }
                                ArrayList<AdStubConfig> stubs = parseStubs(stubArray, source);
                                if (stubs != null) {
                                    stubMap.put(key, stubs);
                                }
                            }
                        }
                    }
                }
            }
            if (style == ADStyle.STYLE_SPLASH) { // 开屏广告，时间间隔
                // Splash only. A positive CounterHolder.getCount() overrides the JSON "interval";
                // otherwise the JSON value is used, defaulting to 0.
                interval = CounterHolder.getCount() > 0
                        ? CounterHolder.getCount()
                        : styleConfig.optInt("interval", 0);
            }
            // Read for every style, with a default of 10.
            count = styleConfig.optInt("count", 10);
        }

        /**
         * 解析广告位配置
         *
         * @param array  广告位数组
         * @param source 来源
         * @return 广告位列表
         */
        private ArrayList<AdStubConfig> parseStubs(@NonNull JSONArray array, @NonNull MSSource source) {
            // Always returns a list, possibly empty. Array entries that are not objects are
            // skipped.
            ArrayList<AdStubConfig> stubs = new ArrayList<>();
            for (int index = 0, size = array.length(); index < size; index++) {
                JSONObject object = array.optJSONObject(index);
                if (object != null) {
                    AdStubConfig stub = new AdStubConfig();
                    // The per-stub defaults are c=5, s "08:00", e "24:00", i 0 and is false.
                    stub.count = object.optInt("c", 5);
                    stub.stubId = object.optString("id");
                    if (stub.stubId != null) {
                        stub.startTime = object.optString("s", "08:00");
                        stub.endTime = object.optString("e", "24:00");
                        stub.interval = object.optInt("i", 0); // 请求广告间隔
                        AdLog.debug("interval = " + stub.interval);
                        stub.interstitial = object.optBoolean("is"); // 广告是否支持插屏展示
                        // Each stub carries its own source and style, so a stub found by id alone
                        // still tells where it belongs.
                        stub.source = source;
                        stub.style = style;
                        stubs.add(stub);
                    }
                }
            }
            return stubs;
        }

        /**
         * 是否有广告源
         *
         * @return true/false
         */
        boolean hasSources() {
            return sources != null && sources.size() > 0;
        }

        /**
         * Looks up by source.toString(), so it matches only JSON keys equal to that string. It
         * returns null when the style had no stub arrays.
         */
        synchronized ArrayList<AdStubConfig> getStubsFor(@NonNull MSSource source) {
            if (stubMap != null) {
                String key = source.toString();
                if (key != null) {
                    return stubMap.get(key);
                }
            }
            return null;
        }
    }
}
