/*
 * Stores a background string for each scene key in one preference file and reads the whole file
 * back as key/value pairs. setSceneBackground uses the scene key directly as the preference key.
 * getAllSceneBackgrounds lists every key in the same file and pairs each with its stored string.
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
 * channel 映射背景 状态存储
 */
public class SceneBackgroundStatus {
    private static final String TAG = "SceneBackgroundStatus";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String XML_FLIE = "news_sdk_scene_background_status";

    /**
     * A later call with the same scene key overwrites the earlier background.
     */
    public static void setSceneBackground(Context context, String sceneKey, String backgroundStr) {
        if (DEBUG) Log.d(TAG, "put key:" + sceneKey + " value:" + backgroundStr);
        PrefWrapper.setString(context, sceneKey, backgroundStr, XML_FLIE);
    }

    public static List<SceneBackgroundPair> getAllSceneBackgrounds(Context context) {
        List<SceneBackgroundPair> sceneBackgroundPairList = new ArrayList<>();
        // A null or empty key array gives an empty list, never null.
        String[] keys = PrefWrapper.getKeys(context, XML_FLIE);
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    String value = PrefWrapper.getString(context, key, null, XML_FLIE);
                    // Entries whose stored value is null or empty are dropped, so storing an empty
                    // string hides that scene from the result.
                    if (!TextUtils.isEmpty(value)) {
                        sceneBackgroundPairList.add(new SceneBackgroundPair(key, value));
                    }
                }
            }
        }
        return sceneBackgroundPairList;
    }

    /**
     * Immutable result holder that keeps the preference key together with its stored string.
     */
    public static class SceneBackgroundPair {
        public final String sceneKey;
        public final String backgroundStr;

        public SceneBackgroundPair(String sceneKey, String backgroundStr) {
            this.sceneKey = sceneKey;
            this.backgroundStr = backgroundStr;
        }
    }
}
