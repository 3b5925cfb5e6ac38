package lanrovex;

import android.os.Handler;
import android.os.Looper;

@Deprecated
public class ActivityThreadHolder {
    private static Object cachedActivityThread;

    /**
     * Caches the first non-null result; a null result is retried on the next call.
     */
    public static synchronized Object getCurrentActivityThread() {
        if (cachedActivityThread == null) {
            cachedActivityThread = ActivityThreadRef.currentActivityThread.invoke();
            if (cachedActivityThread == null) {
                cachedActivityThread = fetchActivityThreadOnMainLooper();
            }
        }
        return cachedActivityThread;
    }

    /**
     * Posts the lookup to the main looper and waits up to 300 ms for it; may still return null on
     * timeout.
     */
    private static Object fetchActivityThreadOnMainLooper() {
        // 回到主looper再去取，并需要等待执行
        Handler handler = new Handler(Looper.getMainLooper());
        final Object lock = new Object();
        final Object[] result = new Object[1];
        handler.post(new Runnable() {
            @Override
            public void run() {
                Object value = null;
                try {
                    value = ActivityThreadRef.currentActivityThread.invoke();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (lock) {
                        result[0] = value;
                        lock.notify();
                    }
                }
            }
        });
        // Waiting on the main thread itself would deadlock, since the posted runnable could never
        // run; then the result comes only on a later call.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            synchronized (lock) {
                try {
                    if (result[0] == null) {
                        lock.wait(300);
                    }
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        synchronized (lock) {
            return result[0];
        }
    }
}
