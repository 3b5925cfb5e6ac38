/*
 * Runs tasks on one shared background HandlerThread: post and postDelayed first call
 * ensureHandler, which starts the thread and builds its Handler only once, then queue the task
 * there.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

public final class BackgroundHandler {
    private static Object lock = new Object();
    private static Handler handler;

    public static final boolean post(Runnable task) {
        ensureHandler();
        return handler.post(task);
    }

    public static final boolean postDelayed(Runnable task, long delayMillis) {
        ensureHandler();
        return handler.postDelayed(task, delayMillis);
    }

    private static final void ensureHandler() {
        // The lock makes concurrent first calls create a single thread.
        synchronized (lock) {
            if (handler == null) {
                HandlerThread thread = new HandlerThread("ad-handler-thread");
                thread.start();
                handler = new Handler(thread.getLooper());
            }
        }
    }

}
