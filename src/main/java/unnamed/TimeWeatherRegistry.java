/*
 * Tracks the current time in a static TimeInfo, refreshed on each minute tick, time change and
 * time-zone change broadcast, and pushes it to TimeDispatcher from the receiver only when
 * TimeInfo.isSimilar reports a difference. init and addListener both refresh first and then notify
 * unconditionally, so listeners get a value straight away.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Calendar;
import java.util.Date;

/**
 * 屏幕时间监听
 */
public class TimeWeatherRegistry {
    private static final String TAG = TimeWeatherRegistry.class.getSimpleName();

    private static Context appContext;

    private static TimeInfo timeData;

    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
            // The refresh runs before notifying so timeData is never null when passed to the
            // dispatcher.
            updateTime();
            registerReceiver();
            TimeDispatcher.notifyTimeChanged(timeData);
        }
    }

    public static void unInit() {
        if (appContext != null) {
            unregisterReceiver();
            appContext = null;
        }
        TimeDispatcher.clearListeners();
    }

    private static void registerReceiver() {
        try {
            appContext.registerReceiver(receiver, makeFilter());
        } catch (Throwable e) {

        }
    }

    private static void unregisterReceiver() {
        try {
            appContext.unregisterReceiver(receiver);
        } catch (Throwable e) {

        }
    }

    private static IntentFilter makeFilter() {
        IntentFilter filter = new IntentFilter();
        // TIME_TICK arrives once a minute, and Android delivers it only to receivers registered at
        // runtime like this one.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        return filter;
    }

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_TIME_TICK) //
                    || action.equals(Intent.ACTION_TIME_CHANGED) //
                    || action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                if (updateTime()) {
                    Logger4.logDebug(TAG, timeData.toJson());
                    TimeDispatcher.notifyTimeChanged(timeData);
                }
            }
        }
    };

    public static void addListener(TimeListener listener) {
        updateTime();

        TimeDispatcher.addListener(listener);
        // notifyTimeChanged reaches every registered listener, so existing listeners also receive
        // the current time again.
        TimeDispatcher.notifyTimeChanged(timeData);
    }

    /**
     * 刷新当前时间,时间有变化时返回true;
     */
    public static boolean updateTime() {
        // Starts true so the first call, which fills an empty timeData, reports a change.
        boolean changed = true;
        TimeInfo newData = new TimeInfo();

        Calendar ca = Calendar.getInstance();
        ca.setTime(new Date(System.currentTimeMillis()));
        newData.minute = ca.get(Calendar.MINUTE);
        // Calendar.HOUR is the 12-hour field, 0 to 11, so 3 PM is stored as 3.
        newData.hour = ca.get(Calendar.HOUR);
        newData.second = ca.get(Calendar.SECOND);
        newData.month = ca.get(Calendar.MONTH);
        newData.day = ca.get(Calendar.DAY_OF_MONTH);
        // Whether a new reading replaces the old one depends only on TimeInfo.isSimilar; when
        // similar, the old object is kept.
        if (timeData == null) {
            timeData = newData;
        } else {
            if (timeData.isSimilar(newData)) {
                changed = false;
            } else {
                timeData = newData;
            }
        }
        return changed;
    }

    public static TimeInfo getTime() {
        if (timeData == null) {
            updateTime();
        }
        return timeData;
    }
}
