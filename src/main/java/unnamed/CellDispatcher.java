package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands TelephonyMonitor's call-state and cell changes to its listeners.
 * Listeners are held weakly, like BatteryDispatcher's.
 */
public class CellDispatcher {

    private static final List<WeakReference<CellListener>> listeners = new ArrayList<>();

    public static void addListener(CellListener listener) {
        listeners.add(0, new WeakReference<>(listener));
    }

    public static void clearListeners() {
        listeners.clear();
    }

    private static List<CellListener> live() {
        List<CellListener> result = new ArrayList<>();
        Iterator<WeakReference<CellListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            CellListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                result.add(listener);
            }
        }
        return result;
    }

    public static void notifyCallState(int state, String number) {
        for (CellListener listener : live()) {
            listener.onCallStateChanged(state, number);
        }
    }

    public static void notifyCellChanged(String type, int lac, int cid) {
        for (CellListener listener : live()) {
            listener.onCellChanged(type, lac, cid);
        }
    }
}
