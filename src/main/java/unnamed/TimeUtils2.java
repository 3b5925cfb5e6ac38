/*
 * Formats timestamps for display and checks whether a timestamp falls on the current calendar day.
 * Both use the device's default time zone.
 */
package unnamed;

import android.text.format.DateUtils;
import android.text.format.Time;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils2 {
    /**
     * Get the formatted time string presentation according to the timestamp.
     */
    public static String formatTime(long timestampMs) {
        String patternString = "MM/dd HH:mm";

        // Timestamps from today show only "HH:mm"; others also show month and day.
        if (DateUtils.isToday(timestampMs))
            patternString = "HH:mm";

        // The formatter uses the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat(patternString);
        return formatter.format(new Date(timestampMs));
    }

    /**
     * 判断是否与今天是同一天
     */
    public static boolean isSameDay(long timestampMs) {
        // One Time object is reused: the timestamp's year, month and day are read first, then it
        // is set to now for the comparison.
        Time t1 = new Time();
        t1.set(timestampMs);
        int year1 = t1.year;
        int month1 = t1.month;
        int day1 = t1.monthDay;
        t1.set(System.currentTimeMillis());
        int year2 = t1.year;
        int month2 = t1.month;
        int day2 = t1.monthDay;
        if (year1 == year2 && month1 == month2 && day1 == day2) {
            return true;
        }
        return false;
    }
}
