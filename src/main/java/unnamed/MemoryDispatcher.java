package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands NewsRegistry's memory readings to its listeners.
 * Listeners are held weakly, like BatteryDispatcher's.
 */
public class MemoryDispatcher {

    private static final List<WeakReference<MessageListener>> listeners = new ArrayList<>();

    public static void addListener(MessageListener listener) {
        listeners.add(0, new WeakReference<>(listener));
    }

    public static void clearListeners() {
        listeners.clear();
    }

    private static List<MessageListener> live() {
        List<MessageListener> result = new ArrayList<>();
        Iterator<WeakReference<MessageListener>> iterator = listeners.iterator();
        while (iterator.hasNext()) {
            MessageListener listener = iterator.next().get();
            if (listener == null) {
                iterator.remove();
            } else {
                result.add(listener);
            }
        }
        return result;
    }

    public static void notifyMemoryChanged(MemoryInfo data) {
        for (MessageListener listener : live()) {
            listener.onMemoryChanged(data);
        }
    }
}
