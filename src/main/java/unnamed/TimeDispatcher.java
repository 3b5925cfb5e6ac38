package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands TimeWeatherRegistry's time readings to its listeners.
 * Listeners are held weakly, like BatteryDispatcher's.
 */
public class TimeDispatcher {

    private static final List<WeakReference<TimeListener>> listeners = new ArrayList<>();

    public static void addListener(TimeListener listener) {
        listeners.add(0, new WeakReference<>(listener));
    }

    public static void clearListeners() {
        listeners.clear();
    }

    private static List<TimeListener> live() {
        List<TimeListener> result = new ArrayList<>();
        Iterator<WeakReference<TimeListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            TimeListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                result.add(listener);
            }
        }
        return result;
    }

    public static void notifyTimeChanged(TimeInfo data) {
        for (TimeListener listener : live()) {
            listener.onTimeChanged(data);
        }
    }
}
