/*
 * Measures named durations in whole seconds. start creates or restarts the timer for an id, and
 * stop removes it and returns the elapsed time, or -1 when no timer exists for that id.
 */
package unnamed;

import android.support.annotation.NonNull;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DurationTracker {

    static class Timer2 {
        Timer2(String id) {
            this.id = id;
        }

        void begin() {
            startTime = System.currentTimeMillis();
            endTime = -1;
        }

        int end() {
            endTime = System.currentTimeMillis();
            // Adding 500 ms rounds to the nearest second: 1499 ms gives 1, and 1500 ms gives 2.
            final long duration = (endTime - startTime + 500);
            return (int) (duration / 1000);
        }

        final String id;
        long startTime = -1;
        long endTime = -1;
    }

    public static void start(@NonNull String id) {
        Timer2 timer = timers.get(id);
        if (timer == null) {
            timer = new Timer2(id);
            timers.put(id, timer);
        }
        timer.begin();
    }

    public static int stop(@NonNull String id) {
        Timer2 timer = timers.remove(id);
        if (timer != null) {
            return timer.end();
        } else {
            return -1;
        }
    }

    private static Map<String, Timer2> timers = new ConcurrentHashMap<>(1);
}
