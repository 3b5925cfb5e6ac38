/*
 * Saves and loads the last splash template string per scene, under the scene key plus "_splash",
 * in a preference file of its own. The getter returns null when no template was saved.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

/**
 * 场景开屏 状态存储
 */
public class SplashStatus {
    private static final String TAG = "SplashStatus";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String XML_FLIE = "news_sdk_splash_status";
    private static final String POSTFIX_SPLASH_TEMPLATE = "_splash";

    public static String getLastSceneSplashTemplate(Context context, String sceneKey) {
        return PrefWrapper.getString(context, sceneKey + POSTFIX_SPLASH_TEMPLATE, null, XML_FLIE);
    }

    /**
     * A later call for the same scene replaces the earlier template.
     */
    public static void setLastSceneSplashTemplate(Context context, String sceneKey, String template) {
        PrefWrapper.setString(context, sceneKey + POSTFIX_SPLASH_TEMPLATE, template, XML_FLIE);
    }
}
