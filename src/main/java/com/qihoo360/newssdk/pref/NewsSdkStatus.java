/*
 * Holds SDK bookkeeping in the news_sdk_status preference file through PrefWrapper. It stores
 * timestamps of the last channel check and of the sqid, city list, location and scroll report
 * queries, cached channel data with separate update and extra strings, red-dot and guide flags, a
 * media count, and the current sqid, city and location strings. Each value has a plain setter and
 * getter; many of them log the key and value when DEBUG is on. Timestamp getters default to 0.
 * String getters default to null, except the media no-update request, which defaults to "".
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

public class NewsSdkStatus {

    private static final String TAG = "NewsSdkStatus";

    /**
     * Read once when the class is initialized, so changing the SDK debug setting later does not
     * affect logging here.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final String XML_FLIE = "news_sdk_status";
    private static final String LAST_SCROLL_REPORT_TIME = "sdk_status_last_scroll_report_time";
    private static final String LAST_QUERYED_SQID_TIME = "sdk_status_last_queryed_sqid_time";
    private static final String LAST_QUERYED_CITY_LIST_TIME = "sdk_status_last_queryed_city_list_time";
    private static final String LAST_QUERYED_LOCATION_TIME = "sdk_status_last_queryed_location_time";

    // 最后基础数据拉取的时间
    private static final String LAST_CHECK_CHANNEL_TIME = "sdk_status_last_check_channel_time";
    /**
     * Channel data as last stored; the update and extra strings below are saved under their own
     * keys, and nothing in this class keeps the three in step.
     */
    private static final String LAST_QUERYED_CHANNELS = "sdk_status_last_queryed_channels";
    // 最后检查更新情况
    private static final String LAST_QUERYED_CHANNELS_UPDATE = "last_queryed_channels_update";
    // 额外信息
    private static final String LAST_QUERYED_CHANNELS_EXT = "last_queryed_channels_ext";
    // 频道编辑界面"添加"上的红点
    private static final String KEY_SHOW_CHANNEL_EDIT_ADD_RED_DOT = "show_channel_edit_add_red_dot";
    // 频道编辑界面向导显示保存
    private static final String KEY_SHOW_CHANNEL_EDIT_ADD_NEW_CHANNWL_GUIDE = "show_channel_edit_add_new_channel_guide";
    // 首页"媒体"频道,未更新新闻媒体数
    private static final String KEY_CHANNEL_MEDIA_NEW_ADD_NUM = "channel_media_new_add_num";
    //media频道上一次没有新媒体数据请求时间
    private static final String LAST_REQUEST_MEDIA_NO_UPDATE_TIME = "last_request_media_no_update_time";

    private static final String MEDIA_NO_REDDOT_SHOW_CLICKED = "medial_no_reddot_show_clicked";

    //地区信息
    private static final String CURRENT_SQID="sdk_status_current_sqid";
    private static final String CURRENT_CITY = "sdk_status_current_city";//城市信息
    private static final String CURRENT_LOCATION = "sdk_status_current_location";//位置信息


    /**
     * Writes unconditionally; nothing here compares the new time with the one already stored.
     */
    public static void setLastCheckChannelsTime(Context context, long value) {
        if (DEBUG) {
            Log.d(TAG, "setLastCheckChannelsTime ts:" + value);
        }
        PrefWrapper.setLong(context, LAST_CHECK_CHANNEL_TIME, value, XML_FLIE);
    }

    /**
     * Returns 0 when never set, so an elapsed-time check against the current time sees a very
     * large gap on first use.
     */
    public static long getLastCheckChannelsTime(Context context) {
        long value = PrefWrapper.getLong(context, LAST_CHECK_CHANNEL_TIME, 0, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastCheckChannelsTime value:" + value);
        }

        return value;
    }

    public static void setLastQueryedSqidTime(Context context, long value) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueryedSqidTime ts:" + value);
        }
        PrefWrapper.setLong(context, LAST_QUERYED_SQID_TIME, value, XML_FLIE);
    }

    public static long getLastQueryedSqidTime(Context context) {
        long value = PrefWrapper.getLong(context, LAST_QUERYED_SQID_TIME, 0, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueryedSqidTime value:" + value);
        }

        return value;
    }

    /**
     * The string is stored as given, with no parsing or validation.
     */
    public static void setLastQueredChannels(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueredChannels channels:" + value);
        }
        PrefWrapper.setString(context, LAST_QUERYED_CHANNELS, value, XML_FLIE);
    }

    public static void setLastQueredChannelsUpdate(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueredChannelsUpdate channels:" + value);
        }
        PrefWrapper.setString(context, LAST_QUERYED_CHANNELS_UPDATE, value, XML_FLIE);
    }

    public static void setLastQueredChannelsExt(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setLastQueredChannelsExt channels:" + value);
        }
        PrefWrapper.setString(context, LAST_QUERYED_CHANNELS_EXT, value, XML_FLIE);
    }

    /**
     * Returns null when unset, which lets a caller tell missing channel data from an empty stored
     * string.
     */
    public static String getLastQueredChannels(Context context) {
        String value = PrefWrapper.getString(context, LAST_QUERYED_CHANNELS, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueredChannels value:" + value);
        }

        return value;
    }

    public static String getLastQueredChannelsUpdate(Context context) {
        String value = PrefWrapper.getString(context, LAST_QUERYED_CHANNELS_UPDATE, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueredChannelsUpdate value:" + value);
        }

        return value;
    }

    public static String getLastQueredChannelsExt(Context context) {
        String value = PrefWrapper.getString(context, LAST_QUERYED_CHANNELS_EXT, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastQueredChannelsExt value:" + value);
        }

        return value;
    }

    /**
     * Boolean flags for the channel editor's red dot and new-channel guide; both read back as
     * false until set.
     */
    public static void setShowAddRedDot(Context context, boolean value) {
        PrefWrapper.setBoolean(context, KEY_SHOW_CHANNEL_EDIT_ADD_RED_DOT, value, XML_FLIE);
    }

    public static void setShowAddNewChannelGuide(Context context, boolean value) {
        PrefWrapper.setBoolean(context, KEY_SHOW_CHANNEL_EDIT_ADD_NEW_CHANNWL_GUIDE, value, XML_FLIE);
    }

    public static boolean getShowAddNewChannelGuide(Context context, boolean def) {
        return PrefWrapper.getBoolean(context, KEY_SHOW_CHANNEL_EDIT_ADD_NEW_CHANNWL_GUIDE, false, XML_FLIE);
    }

    public static boolean getShowAddRedDot(Context context, boolean def) {
        return PrefWrapper.getBoolean(context, KEY_SHOW_CHANNEL_EDIT_ADD_RED_DOT, false, XML_FLIE);
    }


    /**
     * Location and city list query times have their own keys, separate from the channel check
     * time.
     */
    public static void setLastCheckLocationTime(Context context, long value) {
        if (DEBUG) {
            Log.d(TAG, "setLastCheckLocationTime ts:" + value);
        }
        PrefWrapper.setLong(context, LAST_QUERYED_LOCATION_TIME, value, XML_FLIE);
    }

    public static long getLastCheckLocationTime(Context context) {
        long value = PrefWrapper.getLong(context, LAST_QUERYED_LOCATION_TIME, 0, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastCheckChannelsTime value:" + value);
        }

        return value;
    }

    public static void setLastCheckCityListTime(Context context, long value) {
        if (DEBUG) {
            Log.d(TAG, "setLastCheckChannelsTime ts:" + value);
        }
        PrefWrapper.setLong(context, LAST_QUERYED_CITY_LIST_TIME, value, XML_FLIE);
    }

    public static long getLastCheckCityListTime(Context context) {
        long value = PrefWrapper.getLong(context, LAST_QUERYED_CITY_LIST_TIME, 0, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastCheckChannelsTime value:" + value);
        }

        return value;
    }

    /**
     * Stored as an int, not a string; reads back as 0 when unset.
     */
    public static void setMediaNoAddNum(Context context, int num) {
        PrefWrapper.setInt(context, KEY_CHANNEL_MEDIA_NEW_ADD_NUM, num, XML_FLIE);
    }

    public static int getMediaNoAddNum(Context context) {
        return PrefWrapper.getInt(context, KEY_CHANNEL_MEDIA_NEW_ADD_NUM, 0, XML_FLIE);
    }

    /**
     * Read by getLastScrollReportTime, which returns 0 before the first report time is saved.
     */
    public static void setLastScrollReportTime(Context context, long value) {
        if (DEBUG) {
            Log.d(TAG, "setLastScrollReportTime ts:" + value);
        }
        PrefWrapper.setLong(context, LAST_SCROLL_REPORT_TIME, value, XML_FLIE);
    }

    public static long getLastScrollReportTime(Context context) {
        long value = PrefWrapper.getLong(context, LAST_SCROLL_REPORT_TIME, 0, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "LAST_SCROLL_REPORT_TIME value:" + value);
        }

        return value;
    }

    /**
     * This request time is kept as a string, and its getter returns "" rather than null when
     * unset, so an emptiness check such as TextUtils.isEmpty covers both cases.
     */
    public static void setLastMediaNoUpdateRequest(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setLastMediaNoUpdateRequest ts:" + value);
        }
        PrefWrapper.setString(context, LAST_REQUEST_MEDIA_NO_UPDATE_TIME, value, XML_FLIE);
    }

    public static String getLastMediaNoUpdateRequest(Context context) {
        String value = PrefWrapper.getString(context, LAST_REQUEST_MEDIA_NO_UPDATE_TIME, "", XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getLastMediaNoUpdateRequest value:" + value);
        }
        return value;
    }

    /**
     * 是否点击过媒体频道红点展示
     * @param context
     * @param value
     */
    public static void setMediaNoRedDotClicked(Context context, boolean value) {
        PrefWrapper.setBoolean(context, MEDIA_NO_REDDOT_SHOW_CLICKED, value, XML_FLIE);
    }

    /**
     * Defaults to true, so before any click is recorded the red dot is reported as already
     * clicked.
     */
    public static boolean getMediaNoRedDotClicked(Context context) {
        return PrefWrapper.getBoolean(context, MEDIA_NO_REDDOT_SHOW_CLICKED, true, XML_FLIE);
    }

    /**
     * 保存当前location
     * @param context
     * @param value
     */
    public static void setCurrentLocation(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setCurrentLocation locationStr:" + value);
        }
        PrefWrapper.setString(context, CURRENT_LOCATION, value, XML_FLIE);
    }

    public static String getCurrentLocation(Context context) {
        // Returns null when no location has been saved.
        String value = PrefWrapper.getString(context, CURRENT_LOCATION, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getCurrentLocation value:" + value);
        }
        return value;
    }

    /**
     * 保存当前city
     * @param context
     * @param value
     */
    public static void setCurrentCity(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setCurrentCity locationStr:" + value);
        }
        PrefWrapper.setString(context, CURRENT_CITY, value, XML_FLIE);
    }

    public static String getCurrentCity(Context context) {
        // Returns null when no city has been saved.
        String value = PrefWrapper.getString(context, CURRENT_CITY, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getCurrentCity value:" + value);
        }
        return value;
    }

    /**
     * 保存当前sqid
     * @param context
     * @param value
     */
    public static void setCurrentSqid(Context context, String value) {
        if (DEBUG) {
            Log.d(TAG, "setCurrentSqid sqid:" + value);
        }
        PrefWrapper.setString(context, CURRENT_SQID, value, XML_FLIE);
    }

    public static String getCurrentSqid(Context context) {
        // Returns null when no sqid has been saved, separate from getLastQueryedSqidTime, which
        // tracks only when one was last queried.
        String value = PrefWrapper.getString(context, CURRENT_SQID, null, XML_FLIE);
        if (DEBUG) {
            Log.d(TAG, "getCurrentSqid value:" + value);
        }
        return value;
    }
}
