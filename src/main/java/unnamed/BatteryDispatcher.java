/*
 * Fans out battery and power events to ScreenEventListener objects held in a static list of weak
 * references. Each notify method walks the list, drops entries whose referent has been collected,
 * and calls the matching callback on the rest; the three methods share the list and take no lock.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BatteryDispatcher {
    private static final List<WeakReference<ScreenEventListener>> listeners = new ArrayList<>();

    public static void addListener(ScreenEventListener listener) {
        // Inserting at index 0 means the most recently added listener is notified first, and
        // holding only a weak reference means a listener stops receiving events once nothing else
        // keeps it alive.
        listeners.add(0, new WeakReference<>(listener));
    }

    public static void clearListeners() {
        listeners.clear();
    }

    public static void notifyBatteryChanged(BatteryInfo data) {
        Iterator<WeakReference<ScreenEventListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ScreenEventListener> reference = iterator.next();
            if (reference == null || reference.get() == null) {
                iterator.remove();
            } else {
                reference.get().onBatteryChanged(data);
            }
        }
    }

    public static void notifyPowerConnected() {
        Iterator<WeakReference<ScreenEventListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ScreenEventListener> reference = iterator.next();
            if (reference == null || reference.get() == null) {
                iterator.remove();
            } else {
                reference.get().onPowerConnected();
            }
        }
    }

    public static void notifyPowerDisconnected() {
        Iterator<WeakReference<ScreenEventListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<ScreenEventListener> reference = iterator.next();
            if (reference == null || reference.get() == null) {
                iterator.remove();
            } else {
                reference.get().onPowerDisconnected();
            }
        }
    }
}
