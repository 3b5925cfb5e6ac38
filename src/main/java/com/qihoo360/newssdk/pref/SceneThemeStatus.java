/*
 * Keeps an int theme id per scene key in two separate preference files, a general one and a day
 * one. Each file has the same write and read-all logic. Setters store the id under the bare scene
 * key. The read-all methods walk every key of their own file and return one pair per non-empty
 * key. Writing to one file never touches the other.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 状态存储 -- 页面状态信息存储
 */
public class SceneThemeStatus {
    private static final String TAG = "SceneThemeStatus";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String XML_FLIE = "news_sdk_scene_theme_status";
    private static final String DAY_XML_FLIE = "news_sdk_scene_day_theme_status";

    public static void setSceneTheme(Context context, String sceneKey, int theme) {
        if (DEBUG) Log.d(TAG, "put key:" + sceneKey + " value:" + theme);
        PrefWrapper.setInt(context, sceneKey, theme, XML_FLIE);
    }

    public static List<SceneThemePair> getAllSceneThemes(Context context) {
        List<SceneThemePair> sceneBackgroundPairList = new ArrayList<>();
        String[] keys = PrefWrapper.getKeys(context, XML_FLIE);
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    // No value filter applies here, unlike the background store. Every non-empty
                    // key yields a pair, and 0 is the fallback handed to getInt.
                    int value = PrefWrapper.getInt(context, key, 0, XML_FLIE);
                    sceneBackgroundPairList.add(new SceneThemePair(key, value));
                }
            }
        }
        return sceneBackgroundPairList;
    }


    /**
     * Same as setSceneTheme but writes to DAY_XML_FLIE. The debug log line looks the same for both
     * files.
     */
    public static void setDaySceneTheme(Context context, String sceneKey, int theme) {
        if (DEBUG) Log.d(TAG, "put key:" + sceneKey + " value:" + theme);
        PrefWrapper.setInt(context, sceneKey, theme, DAY_XML_FLIE);
    }

    public static List<SceneThemePair> getAllDaySceneThemes(Context context) {
        List<SceneThemePair> sceneBackgroundPairList = new ArrayList<>();
        String[] keys = PrefWrapper.getKeys(context, DAY_XML_FLIE);
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    // Reads from DAY_XML_FLIE with the same 0 fallback, so the day list and the
                    // general list can hold different ids for one scene.
                    int value = PrefWrapper.getInt(context, key, 0, DAY_XML_FLIE);
                    sceneBackgroundPairList.add(new SceneThemePair(key, value));
                }
            }
        }
        return sceneBackgroundPairList;
    }


    public static class SceneThemePair {
        public final String sceneKey;
        public final int themeId;

        public SceneThemePair(String sceneKey, int themeId) {
            this.sceneKey = sceneKey;
            this.themeId = themeId;
        }
    }
}
