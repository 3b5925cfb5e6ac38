package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands WeatherIconHelper's weather readings to its listeners.
 * Listeners are held weakly, like TimeDispatcher's.
 */
public class WeatherDispatcher {

    private static final List<WeakReference<LifecycleListener>> listeners = new ArrayList<>();

    public static void addListener(LifecycleListener listener) {
        listeners.add(0, new WeakReference<>(listener));
    }

    private static List<LifecycleListener> live() {
        List<LifecycleListener> result = new ArrayList<>();
        Iterator<WeakReference<LifecycleListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            LifecycleListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                result.add(listener);
            }
        }
        return result;
    }

    public static void notifyWeather(WeatherInfo data) {
        for (LifecycleListener listener : live()) {
            listener.onWeatherChanged(data);
        }
    }
}
