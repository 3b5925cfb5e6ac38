/*
 * Tracks how many seconds a user spends on each page, keyed by URL in one shared static map, and
 * reports that reading time. Callers start the clock with resumeCalc or addCalc, then measure
 * elapsed seconds with pauseCalc, which feeds addTime to add to a per-URL total. Whenever a total
 * reaches two minutes, check reports a 120-second chunk. finish reports whatever is left and drops
 * the entry. The map is a plain HashMap, and no method takes a lock.
 */
package com.qihoo360.newssdk.control;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;

import java.util.HashMap;
import java.util.Map;

public class TimeCalcSecMana {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "TimeCalcSecMana";

    /**
     * One entry per URL; putting another entry with the same URL replaces the first, and a null
     * URL is still a valid HashMap key.
     */
    private static Map<String, TimeSecData> sTimeCalced = new HashMap<String, TimeSecData>();

    public static final int TYPE_PORTAL = 0;
    public static final int TYPE_NEWS_DETAIL = 1;
    public static final int TYPE_IMAGE_DETAIL = 2;
    public static final int TYPE_VIDEO_DETAIL = 3;
    public static final int TYPE_NEWS_NATIVE_DETAIL = 4;
    public static final int TYPE_DUANZI_DETAIL = 5;
    public static final int TYPE_BEAUTY_DETAIL = 6;
    public static final int TYPE_PIC_DETAIL = 7;

    /**
     * The reporting threshold is in seconds (120), not milliseconds.
     */
    public static final int TWO_MINUTE = 2 * 60;

    /**
     * totalTime holds seconds accumulated but not yet reported; lastTs is the wall-clock
     * millisecond at which the current timing interval began.
     */
    public static class TimeSecData {
        public int type;
        public String url;
        public int readTime;
        public int totalTime;
        public long lastTs = 0;

        public TimeSecData(int type, String url, int readTime) {
            super();
            this.type = type;
            this.url = url;
            this.readTime = readTime;

            // Starting the clock at construction means an entry stored by addCalc already has a
            // nonzero lastTs, which finish requires before it reports.
            lastTs = System.currentTimeMillis();
        }
    }

    /**
     * Registers the entry without touching totalTime, so the total starts at 0 until addTime adds
     * to it.
     */
    public static void addCalc(TimeSecData valve) {
        if (valve != null) {
            sTimeCalced.put(valve.url, valve);
        }
    }

    public static void addTime(final SceneCommData valveComm, final TimeSecData valve) {
        if (valveComm != null && valve != null) {
            if (DEBUG) {
                Log.d(TAG, "addTime url:" + valve.url + " time:" + valve.readTime);
            }

            // The first call for a URL stores the caller's own object and seeds its total from
            // readTime; later calls add readTime to the stored entry and restart its interval.
            TimeSecData valv = sTimeCalced.get(valve.url);
            if (valv == null) {
                valve.lastTs = System.currentTimeMillis();
                sTimeCalced.put(valve.url, valve);

                valve.totalTime = valve.readTime;

                if (DEBUG) {
                    Log.d(TAG, "addTime url:" + valve.url + " totalTime:" + valve.totalTime);
                }
            } else {
                valv.totalTime += valve.readTime;
                valv.lastTs = System.currentTimeMillis();

                if (DEBUG) {
                    Log.d(TAG, "addTime url:" + valve.url + " totalTime:" + valv.totalTime);
                }
            }

            // Hands the passed object to check, which reports a two-minute chunk once that
            // object's totalTime is at least 120.
            check(valveComm, valve);
        }

    }

    public static void pauseCalc(final SceneCommData valveComm, final TimeSecData valve) {
        if (valveComm != null && valve != null) {
            TimeSecData valv = sTimeCalced.get(valve.url);
            if (valv == null) {
                // 暂停之前已经调用了finish或是其它原因，忽略
            } else {
                long curr = System.currentTimeMillis();

                // The millisecond difference is cast to int before dividing, and integer division
                // truncates to whole seconds: 125,400 ms since lastTs gives 125.
                int readTime = (int) (curr - valv.lastTs) / 1000;

                if (DEBUG) {
                    Log.d(TAG, "pauseCalc url:" + valve.url + " time:" + (curr - valv.lastTs) / 1000);
                }

                // The measured seconds ride on the caller's object into addTime, which adds them
                // to the stored total and resets lastTs to now.
                valve.readTime = readTime;

                addTime(valveComm, valve);
            }
        }
    }

    public static void resumeCalc(final TimeSecData valve) {
        if (valve != null) {
            if (DEBUG) {
                Log.d(TAG, "resumeCalc url:" + valve.url);
            }

            // Only restarts the interval and counts no time itself, so in a pause then resume
            // sequence the span between the two calls is not counted.
            TimeSecData valv = sTimeCalced.get(valve.url);
            if (valv == null) {
                valve.lastTs = System.currentTimeMillis();
                sTimeCalced.put(valve.url, valve);
            } else {
                valv.lastTs = System.currentTimeMillis();
            }
        }
    }

    public static void finish(final SceneCommData valveComm, final TimeSecData valve) {
        if (valveComm != null && valve != null) {
            TimeSecData valv = sTimeCalced.get(valve.url);
            // Nothing is reported for a URL with no entry, for example after an earlier finish
            // removed it.
            if (valv != null && valv.lastTs != 0) {
                int totalTime = valv.totalTime;

                if (DEBUG) {
                    Log.d(TAG, "finish url:" + valve.url + " totalTime:" + totalTime);
                }

                // Reports the unreported remainder, which can be below 120 or even 0, then removes
                // the entry so a repeated finish for the same URL does nothing.
                report(valveComm, valv, totalTime);

                sTimeCalced.remove(valve.url);
            }
        }
    }

    private static void check(final SceneCommData valveComm, final TimeSecData valve) {
        // Reports at most one chunk per call: a total of 150 reports 120 and keeps 30, while a
        // total of 250 reports 120 and keeps 130 for a later call.
        if (valveComm != null && valve != null && valve.totalTime >= TWO_MINUTE) {
            report(valveComm, valve, TWO_MINUTE);
            valve.totalTime -= TWO_MINUTE;
        }
    }

    private static void report(final SceneCommData valveComm, final TimeSecData valve, int time) {
        if (valveComm != null && valve != null) {
            if (DEBUG) {
                Log.d(TAG, "report scene:" + valveComm.scene + " subscene:" + valveComm.subscene + " type:" + valve.type + " url:" + valve.url + " time:" + time);
            }

            String ftype = "";

            // A type outside 0 to 7 leaves ftype as the empty string, and the report is still
            // sent.
            switch (valve.type) {
                case TYPE_PORTAL:
                    ftype = "list";
                    break;

                case TYPE_NEWS_DETAIL:
                    ftype = "t_detail";
                    break;

                case TYPE_IMAGE_DETAIL:
                    ftype = "p_detail";
                    break;

                case TYPE_VIDEO_DETAIL:
                    ftype = "v_detail";
                    break;

                case TYPE_NEWS_NATIVE_DETAIL:
                    ftype = "native_detail";
                    break;

                case TYPE_DUANZI_DETAIL:
                    ftype = "duanzi_detail";
                    break;

                case TYPE_BEAUTY_DETAIL:
                    ftype = "beauty_detail";
                    break;

                case TYPE_PIC_DETAIL:
                    ftype = "pic_detail";
                    break;
            }

            // The seconds travel in the ext fragment under the readtime action, and the URL
            // identifies the page.
            ReportManager.reportNewsNormalClickBySceneCo(NewsSDK.getContext(), valveComm, "readtime", ftype, "", valve.url, "&ext=" + time);
        }
    }
}
