package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts tasks to the main thread (BackgroundHandler's counterpart).
 */
public final class UiThreadHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static final boolean post(Runnable task) {
        return handler.post(task);
    }

    public static final boolean postDelayed(Runnable task, long delayMillis) {
        return handler.postDelayed(task, delayMillis);
    }
}
