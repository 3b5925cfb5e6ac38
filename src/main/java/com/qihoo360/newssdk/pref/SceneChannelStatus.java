/*
 * Stores per-scene channel state in one preference file: three timestamps and a template list
 * string. Each value sits under the scene key plus a fixed suffix, so scene "news" uses
 * "news_refresh_time", "news_time", "news_clean_cache_time" and "news_list". Getters and setters
 * come in pairs that share a suffix. The timestamp getters fall back to 0 and the list getter
 * falls back to null when nothing was saved for that scene.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 场景栏目 状态存储
 */
public class SceneChannelStatus {
    private static final String TAG = "SceneChannelStatus";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String XML_FLIE = "scene_channel_status";

    private static final String POSTFIX_REFRESH_TS = "_refresh_time";
    private static final String POSTFIX_ENTER_TS = "_time";
    private static final String POSTFIX_CLEAN_CACHE_TS = "_clean_cache_time";
    private static final String POSTFIX_TEMPLATE_LIST = "_list";

    /**
     * Returns 0 when no refresh time was ever recorded for this scene.
     */
    public static long getLastRefreshSceneChannelTs(Context context, String sceneKey) {
        return PrefWrapper.getLong(context, sceneKey + POSTFIX_REFRESH_TS, 0, XML_FLIE);
    }

    public static void setLastRefreshSceneChannelTs(Context context, String sceneKey, long time) {
        PrefWrapper.setLong(context, sceneKey + POSTFIX_REFRESH_TS, time, XML_FLIE);
    }

    /**
     * Reads the "_time" entry, which is separate from the refresh and clean-cache entries even
     * though their suffixes also end in "_time".
     */
    public static long getLastEnterSceneChannelTs(Context context, String sceneKey) {
        return PrefWrapper.getLong(context, sceneKey + POSTFIX_ENTER_TS, 0, XML_FLIE);
    }

    public static void setLastEnterSceneChannelTs(Context context, String sceneKey, long time) {
        PrefWrapper.setLong(context, sceneKey + POSTFIX_ENTER_TS, time, XML_FLIE);
    }

    public static long getLastCleanCacheTs(Context context, String sceneKey) {
        return PrefWrapper.getLong(context, sceneKey + POSTFIX_CLEAN_CACHE_TS, 0, XML_FLIE);
    }

    public static void setLastCleanCacheTs(Context context, String sceneKey, long time) {
        PrefWrapper.setLong(context, sceneKey + POSTFIX_CLEAN_CACHE_TS, time, XML_FLIE);
    }

    /**
     * Returns null, not an empty string, when no template list has been saved.
     */
    public static String getLastSceneChannelTemplateList(Context context, String sceneKey) {
        return PrefWrapper.getString(context, sceneKey + POSTFIX_TEMPLATE_LIST, null, XML_FLIE);
    }

    public static void setLastSceneChannelTemplateList(Context context, String sceneKey, String templateList) {
        PrefWrapper.setString(context, sceneKey + POSTFIX_TEMPLATE_LIST, templateList, XML_FLIE);
    }
}
