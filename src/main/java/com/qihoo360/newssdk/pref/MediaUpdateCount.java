/*
 * Keeps per-key media update records in the media_update_count preference file, each stored as a
 * time and a count joined by divider, plus one saved request_htm string. getNum merges the stored
 * record with a fresh time and count, then writes the merged result back. NEW ("-2") marks a link
 * never seen before and CLICK ("-1") marks one already clicked.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;
import com.qihoo360.newssdk.utils.StringUtils;

import java.util.List;

public class MediaUpdateCount {

    private final static String TAG = "MediaUpdateCount";
    private final static boolean DEBUG = NewsSDK.isDebug();
    private static final String XML_FLIE = "media_update_count";
    public final static String NEW = "-2";
    public final static String CLICK = "-1";
    /**
     * getNum splits stored records on this separator and expects exactly two parts back.
     */
    private static String divider = "!@#$%^&*";
    private final static String REQUEST_HTM="request_htm";


    public static String getRequestHtm(Context context){
        return  get(context,REQUEST_HTM);
    }

    public static void putRequestHtm(Context context,String htm){
        if(!TextUtils.isEmpty(htm)){
            put(context,REQUEST_HTM,htm);
        }
    }

    /**
     * For time "200" and num "5", the stored value is "200", then divider, then "5".
     */
    public static void put(Context context, String key, String time, String num) {
        StringBuilder s = new StringBuilder();
        s.append(time).append(divider).append(num);
        put(context, key, s.toString());
    }

    /**
     * Example: stored "100" and "3", with time "200" and num "2". The stored time 100 is not after
     * 200, so num becomes "5" and "200" with "5" is saved. A stored CLICK count gives "0", and a
     * stored NEW stays NEW. A stored time later than time keeps the passed num. Non-numeric parts
     * throw NumberFormatException to the caller.
     */
    public static String getNum(Context context, String key, String time, String num) {
        String value = get(context, key);
        if (!TextUtils.isEmpty(value)) {
            List<String> list = StringUtils.dividerString(value, divider);
            if (list != null && list.size() == 2 ) {
                if(list.get(1).equals(NEW)){
                    num = NEW;
                }else {
                    /**
                     * 如果localTime小于等于requestTime，那么最终显示本地之前保存的num数+后台传过来的num数（已点击则为0）;
                     * 如果localTime大于requestTime，那么最终显示后台传过来的num数
                     */
                    if (Long.parseLong(list.get(0)) <= Long.parseLong(time)) {
                        if(list.get(1).equals(CLICK)){
                            num="0";
                        }else{
                            num = Integer.toString(Integer.parseInt(list.get(1))+Integer.parseInt(num));
                        }

                    }
                }
            }
        }else{
            /**
             * 如果本地没有存储该qid链接中的htm，那么就是新链接，那么显示为红点
             */
            num=NEW;
        }
        // Every path reaches this write, so the record always takes the new time, even when the
        // returned count is NEW or "0".
        put(context, key, time, num);

        return num;
    }

    /**
     * Returns "" when the key is unset, which getNum treats as a new link.
     */
    public static String get(Context context, String key) {
        String value = PrefWrapper.getString(context, key, "", XML_FLIE);
        // value -1 点击 -2 新链接
        if (DEBUG) {
            Log.d(TAG, "get key:" + key + " value:" + value);
        }
        return value;
    }

    public static void put(Context context, String key, String value) {
        if (DEBUG) {
            Log.d(TAG, "put key:" + key + " value:" + value);
        }
        PrefWrapper.setString(context, key, value, XML_FLIE);
    }


}
