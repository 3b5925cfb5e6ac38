/*
 * Stores a string of channel operation info per channel key in one preference file, with single
 * read, single write and read-all-values methods. updateUserKey copies entries whose key starts
 * with "local" onto a new key. It goes through the same getter and setter, so it shares their
 * storage path and debug logging.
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
 * 用户对栏目的操作信息存储，以key为单位
 */
public class UserChannelOperator {
    private static final String TAG = "UserChannelOperator";
    private static final String XML_FLIE = "channel_operator_status";
    private static final boolean DEBUG = NewsSDK.isDebug();

    public static String getUserChannelOperator(Context context, String channel) {
        String list = PrefWrapper.getString(context, channel, null, XML_FLIE);
        if (DEBUG) Log.d(TAG, "getLastSceneChannelTemplateList channel:" + channel + " value:" + list);
        return list;
    }

    public static void setUserChannelOperator(Context context, String channel, String channelInfo) {
        if (DEBUG) Log.d(TAG, "setUserChannelOperator channel:" + channel + " channelInfo:" + channelInfo);
        PrefWrapper.setString(context, channel, channelInfo, XML_FLIE);
    }


    /**
     * Returns values only, without their keys, skipping empty ones. The order follows the array
     * from PrefWrapper.getKeys.
     */
    public static List<String> getAllUserChannelOperators(Context context) {
        List<String> sceneBackgroundPairList = new ArrayList<>();
        String[] keys = PrefWrapper.getKeys(context, XML_FLIE);
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                if (!TextUtils.isEmpty(key)) {
                    String value = PrefWrapper.getString(context, key, null, XML_FLIE);
                    if (!TextUtils.isEmpty(value))
                        sceneBackgroundPairList.add(value);
                }
            }
        }
        return sceneBackgroundPairList;
    }

    //将以"local"开头的key下的数据写到newKey下
    public static void updateUserKey(Context context, String oldKey, String newKey) {
        String[] keys = PrefWrapper.getKeys(context, XML_FLIE);
        if (keys != null && keys.length > 0) {
            for (int i = 0; i < keys.length; i++) {
                String key = keys[i];
                // Each matching key's value is written to newKey in turn, so with keys "local1"
                // and "local2" newKey ends up holding whichever comes later in the array. The
                // "local" entries themselves stay in place.
                if (!TextUtils.isEmpty(key) && key.startsWith("local")) {
                    setUserChannelOperator(context, newKey, getUserChannelOperator(context,key));
                }
            }
        }
    }
}
