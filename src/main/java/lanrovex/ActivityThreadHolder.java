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
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    cachedActivityThread = ActivityThreadRef.currentActivityThread.invoke();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    synchronized (lock) {
                        lock.notify();
                    }
                }
            }
        });
        // Waiting on the main thread itself would deadlock, since the posted runnable could never
        // run; then the result comes only on a later call.
        if (cachedActivityThread == null && Looper.getMainLooper() != Looper.myLooper()) {
            synchronized (lock) {
                try {
                    // The runnable can finish before this wait starts, so the notify is lost and
                    // the full 300 ms timeout is what bounds the wait.
                    lock.wait(300);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
        return cachedActivityThread;
    }
}
