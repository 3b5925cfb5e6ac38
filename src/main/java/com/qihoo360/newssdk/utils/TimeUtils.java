package com.qihoo360.newssdk.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Time texts of the feed: how long ago a stamp was, and video durations.
 */
public class TimeUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * For a stamp in milliseconds (as text): "刚刚" under a minute, "N分钟前" under an hour,
     * "N小时前" under a day; otherwise, or for a stamp in the future or not a number, the given
     * default text (the caller's formatted date).
     */
    public static String getNewsStampDescription(Context context, String stampMs, String defaultText) {
        long stamp;
        try {
            stamp = Long.parseLong(stampMs.trim());
        } catch (Exception e) {
            return defaultText;
        }
        return getStampDescription(context, stamp, defaultText);
    }

    public static String getStampDescription(Context context, long stampMs, String defaultText) {
        long diff = System.currentTimeMillis() - stampMs;
        if (stampMs <= 0 || diff < 0) {
            return defaultText;
        }
        if (diff < MINUTE) {
            return "刚刚";
        }
        if (diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff < DAY) {
            return (diff / HOUR) + "小时前";
        }
        return defaultText;
    }

    /**
     * Like the above, with each step switched on by its flag (1): minutes, hours, days ("N天前",
     * under a week). Past the steps switched on: "MM-dd" within this year, else "yyyy-MM-dd".
     */
    public static String getStampDescription(Context context, long stampMs, int minute, int hour, int day) {
        long now = System.currentTimeMillis();
        long diff = now - stampMs;
        if (diff >= 0) {
            if (diff < MINUTE && minute == 1) {
                return "刚刚";
            }
            if (diff < HOUR && minute == 1) {
                return (diff / MINUTE) + "分钟前";
            }
            if (diff < DAY && hour == 1) {
                return Math.max(1, diff / HOUR) + "小时前";
            }
            if (diff < 7 * DAY && day == 1) {
                return Math.max(1, diff / DAY) + "天前";
            }
        }
        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR);
        c.setTimeInMillis(stampMs);
        String pattern = c.get(Calendar.YEAR) == thisYear ? "MM-dd" : "yyyy-MM-dd";
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(stampMs));
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from an hour on. */
    public static String transforSecond(int ms) {
        int total = Math.max(0, ms / 1000);
        int h = total / 3600;
        int m = (total % 3600) / 60;
        int s = total % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /** "mm:ss" or "h:mm:ss" (or plain seconds) as seconds; 0 if it can't be read. */
    public static int transforTime(String time) {
        if (time == null) {
            return 0;
        }
        int total = 0;
        try {
            for (String part : time.trim().split(":")) {
                total = total * 60 + Integer.parseInt(part.trim());
            }
        } catch (Exception e) {
            return 0;
        }
        return total;
    }
}
