package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The charge screen's in-process message bus behind GlobalManagerLocal: views register with
 * postEvent, and postMessage hands a message to each of them on the main thread.
 */
public class ScreenMessageBus {

    private static final List<WeakReference<ScreenStateListener>> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatch(msg);
        }
    };

    public static synchronized void postEvent(ScreenStateListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public static void postMessage(Message msg) {
        handler.sendMessage(Message.obtain(msg));
    }

    public static synchronized void reset() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
    }

    private static void dispatch(Message msg) {
        List<ScreenStateListener> targets = new ArrayList<>();
        synchronized (ScreenMessageBus.class) {
            Iterator<WeakReference<ScreenStateListener>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                ScreenStateListener listener = iterator.next().get();
                if (listener == null) {
                    iterator.remove();
                } else {
                    targets.add(listener);
                }
            }
        }
        for (ScreenStateListener listener : targets) {
            listener.handleMessage(msg);
        }
    }
}
