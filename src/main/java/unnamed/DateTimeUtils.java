/*
 * Turns the current time or a given timestamp into display strings: a 24-hour clock in the default
 * zone, month/day and a Chinese weekday label computed in GMT+8, and a timestamp with
 * milliseconds. The month/day, weekday and timestamp methods return a fixed fallback or an empty
 * string instead of throwing.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateTimeUtils {
    private static final String TAG = DateTimeUtils.class.getSimpleName();

    public static String getCurrentTime() {
        // Uses the device's default time zone, for example "09:05" or "21:40".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
    }

    public static String getMonthDay() {
        String month = "10";
        String day = "1";
        try {
            final Calendar instance = Calendar.getInstance();
            instance.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            // Calendar field 2 is MONTH, counted from 0, hence the +1; field 5 is DAY_OF_MONTH.
            // March 7 gives "3/7" with no zero padding, and "10/1" is returned if Calendar throws.
            month = String.valueOf(instance.get(2) + 1);
            day = String.valueOf(instance.get(5));
            final String weekday = String.valueOf(instance.get(7));
            if ("1".equals(weekday)) {}
            else if ("2".equals(weekday)) {}
            else if ("3".equals(weekday)) {}
            else if ("4".equals(weekday)) {}
            else if ("5".equals(weekday)) {}
            else if ("6".equals(weekday)) {}
            else {
                final boolean equals = "7".equals(weekday);
            }
        }
        catch (Throwable t) {}
        return month + "/" + day;
    }

    public static String getChineseWeekday() {
        String s = "一";
        try {
            final Calendar instance = Calendar.getInstance();
            instance.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
            String.valueOf(instance.get(2) + 1);
            String.valueOf(instance.get(5));
            // Field 7 is DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday, and each is mapped to a
            // Chinese numeral; Sunday gives "周日" and the fallback is "周一".
            s = String.valueOf(instance.get(7));
            if ("1".equals(s)) {
                s = "日";
            }
            else if ("2".equals(s)) {
                s = "一";
            }
            else if ("3".equals(s)) {
                s = "二";
            }
            else if ("4".equals(s)) {
                s = "三";
            }
            else if ("5".equals(s)) {
                s = "四";
            }
            else if ("6".equals(s)) {
                s = "五";
            }
            else if ("7".equals(s)) {
                s = "六";
            }
        }
        catch (Throwable t) {}
        return "周" + s;
    }

    public static String formatTimestamp(long timestamp) {
        String format = "";
        try {
            // The long is formatted as epoch milliseconds in the default time zone; on failure the
            // empty string is returned.
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).format(timestamp);
            Logger4.logDebug(TAG, "getTimeWithLong --> [" + format + "]");
        }
        catch (Exception ex) {}
        return format;
    }
}
