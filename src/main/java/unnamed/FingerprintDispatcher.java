/*
 * Notifies fingerprint listeners, held through weak references, of a successful authentication,
 * removing entries whose referent was collected during the walk. Both methods lock on the class
 * object, so a clear and a notification never interleave.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FingerprintDispatcher {
    private static final List<WeakReference<FingerprintListener>> listeners = new ArrayList<>();

    public static synchronized void clearListeners() {
        listeners.clear();
    }

    public static void notifySucceeded() {
        // Locks the class while notifying; clearListeners takes the same lock.
        synchronized (FingerprintDispatcher.class) {
            Iterator<WeakReference<FingerprintListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                WeakReference<FingerprintListener> reference = iterator.next();
                // A null entry and a collected referent are treated alike and removed.
                FingerprintListener listener = reference == null ? null : reference.get();
                if (listener == null) {
                    iterator.remove();
                } else {
                    listener.onSucceeded();
                }
            }
        }
    }
}
