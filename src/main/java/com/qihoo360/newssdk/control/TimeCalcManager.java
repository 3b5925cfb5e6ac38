/*
 * Accumulates the time spent per scene on the feed list and on news, image and video detail pages,
 * and reports it in one-minute blocks. addSecond picks the map for the page type and adds the
 * seconds under the scene key. check then takes 60 off each entry of that map that holds 60 or
 * more and sends one pagetime report per entry through ReportManager. The maps are static, so time
 * carries over between calls for the life of the process.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class TimeCalcManager {
    private static final String TAG = "TimeCalcManager";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Counts are in seconds, and 60 is the size of one reported block.
     */
    public static final int MINUTE = 60;
    public static final int TYPE_PORTAL = 0;
    public static final int TYPE_NEWS_DETAIL = 1;
    public static final int TYPE_IMAGE_DETAIL = 2;
    public static final int TYPE_VIDEO_DETAIL = 3;

    /**
     * Values are seconds that have been added but not yet reported.
     */
    private static Map<String, Integer> timeCalced4Portal = new HashMap<String, Integer>();
    private static Map<String, Integer> timeCalced4NewsDetail = new HashMap<String, Integer>();
    private static Map<String, Integer> timeCalced4ImageDetail = new HashMap<String, Integer>();
    private static Map<String, Integer> timeCalced4VideoDetail = new HashMap<String, Integer>();

    public static void addSecond(SceneCommData sceneData, int type, int second) {
        if (DEBUG) {
            Log.d(TAG, "addSecond scene:" + sceneData.scene + " suscene:" + sceneData.subscene + " type:" + type + " time:" + second);
        }
        // An unknown type leaves this null, and then add and check do nothing.
        Map<String, Integer> timeCalced4Type = null;
        if (type == TYPE_PORTAL) {
            timeCalced4Type = timeCalced4Portal;
        } else if (type == TYPE_NEWS_DETAIL) {
            timeCalced4Type = timeCalced4NewsDetail;
        } else if (type == TYPE_IMAGE_DETAIL) {
            timeCalced4Type = timeCalced4ImageDetail;
        } else if (type == TYPE_VIDEO_DETAIL) {
            timeCalced4Type = timeCalced4VideoDetail;
        }

        add(sceneData, type, second, timeCalced4Type);
        check(sceneData, type, timeCalced4Type);
    }

    public static void finish(SceneCommData sceneData, int type) {
    }

    private static void add(SceneCommData sceneData, int type, int second, Map<String, Integer> timeCalced4Type) {
        if (sceneData != null) {
            if (timeCalced4Type != null) {
                String key = SceneKeyUtil.getSceneId(sceneData.scene, sceneData.subscene);
                Integer valueTime = timeCalced4Type.get(key);
                if (valueTime != null) {
                    // Example: 45 stored plus a second value of 20 gives 65, which check turns
                    // into 5 and one report.
                    valueTime += second;
                } else {
                    valueTime = second;
                }
                timeCalced4Type.put(key, valueTime);
            }
        }
    }

    private static void check(SceneCommData data, int type, Map<String, Integer> timeCalced4Type) {
        if (data != null) {
            if (timeCalced4Type != null) {
                Set<Entry<String, Integer>> entrySet = timeCalced4Type.entrySet();
                Iterator<Entry<String, Integer>> iterator = entrySet.iterator();
                while (iterator.hasNext()) {
                    Entry<String, Integer> entry = iterator.next();
                    String key = entry.getKey();
                    Integer value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        if (value >= MINUTE) {
                            // Only one block is taken per entry per call, so 130 seconds added at
                            // once leaves 70, which is reported on a later call.
                            entry.setValue(value - MINUTE);
                            report(data, type, MINUTE);
                        }
                    }
                }
            }
        }
    }

    private static void report(SceneCommData data, int type, int minutes) {
        if (DEBUG) {
            Log.d(TAG, "report scene:" + data.scene + " subscene:" + data.subscene + " type:" + type + " time:" + minutes);
        }
        String page = "";
        // Maps the type to the page name sent in the report. An unknown type sends an empty page.
        switch (type) {
            case TYPE_PORTAL:
                page = "list";
                break;
            case TYPE_NEWS_DETAIL:
                page = "t_detail";
                break;
            case TYPE_IMAGE_DETAIL:
                page = "p_detail";
                break;
            case TYPE_VIDEO_DETAIL:
                page = "v_detail";
                break;
            default:
                page = "";
                break;
        }
        // Sends the event pagetime with the page name and "&ext=" plus the passed value, e.g.
        // "&ext=60" for one block.
        ReportManager.reportNewsNormalClickBySceneCo(NewsSDK.getContext(), data, "pagetime", page, "&ext=" + minutes);
    }

}
