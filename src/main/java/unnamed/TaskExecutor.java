package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work on the main thread (execute, through the handler the application sets) or on a pool (executeAsync). */
public class TaskExecutor {

    private static Handler mainHandler;

    private static final ExecutorService pool = Executors.newCachedThreadPool();

    public static void setMainHandler(Handler handler) {
        mainHandler = handler;
    }

    public static void execute(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    public static void executeAsync(Runnable runnable) {
        pool.execute(runnable);
    }
}
