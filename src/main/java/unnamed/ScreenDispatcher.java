package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands ScreenRegistry's screen events to its listeners.
 * Listeners are held weakly, like BatteryDispatcher's.
 */
public class ScreenDispatcher {

    private static final List<WeakReference<ScreenStateCallback>> listeners = new ArrayList<>();

    public static void addListener(ScreenStateCallback listener) {
        listeners.add(0, new WeakReference<>(listener));
    }

    public static void clearListeners() {
        listeners.clear();
    }

    private static List<ScreenStateCallback> live() {
        List<ScreenStateCallback> result = new ArrayList<>();
        Iterator<WeakReference<ScreenStateCallback>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            ScreenStateCallback listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                result.add(listener);
            }
        }
        return result;
    }

    public static void notifyScreenOn() {
        for (ScreenStateCallback listener : live()) {
            listener.onScreenOn();
        }
    }

    public static void notifyScreenOff() {
        for (ScreenStateCallback listener : live()) {
            listener.onScreenOff();
        }
    }

    public static void notifyUserPresent() {
        for (ScreenStateCallback listener : live()) {
            listener.onUserPresent();
        }
    }

    public static void notifyDismiss() {
        for (ScreenStateCallback listener : live()) {
            listener.onScreenFinish();
        }
    }

    public static void notifyStateRefresh() {
        for (ScreenStateCallback listener : live()) {
            listener.onScreenResume();
        }
    }
}
