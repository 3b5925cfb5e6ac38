/*
 * Process-wide toast helper. showToast first lets an optional ToastInterceptor swallow the
 * message, then shows it on the main thread. A single Toast is kept through a weak reference and
 * only its text is replaced, so quick successive messages update that toast instead of stacking
 * new ones.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * Toast 消息统一管理
 *
 */
public class ToastManager {

    private ToastInterceptor interceptor;
    /**
     * Weak, so an unused Toast can be collected; a cleared reference just leads to a new Toast
     * being made.
     */
    private WeakReference<Toast> toastRef;


    private static class ToastManagerHolder {
        private static final ToastManager instance = new ToastManager();
    }


    private ToastManager() { }


    public static ToastManager getInstance() {
        return ToastManagerHolder.instance;
    }


    public void setInterceptor(ToastInterceptor interceptor) {
        this.interceptor = interceptor;
    }


    public void showToast(final Context context, final CharSequence text) {
        if (context == null) return;

        if (interceptor != null) {
            // The interceptor receives the application context, not the caller's.
            boolean intercepted = interceptor.intercept(context.getApplicationContext(), text);
            if (intercepted) return;
        }

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                displayToast(context, text);
            }
        });
    }


    private void displayToast(Context context, CharSequence text) {
        Toast toast = toastRef == null ? null : toastRef.get();
        if (toast == null) {
            Context appContext = context.getApplicationContext();
            toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
            toastRef = new WeakReference<Toast>(toast);
        } else {
            toast.setText(text);
        }
        toast.show();
    }


    private void runOnMainThread(Runnable runnable) {
        Looper looper = Looper.getMainLooper();
        // Off the main thread the runnable is posted, so showToast returns before the toast
        // appears.
        if (looper != null) {
            if (Looper.myLooper() == looper) {
                runnable.run();
            } else {
                Handler mainThread = new Handler(looper);
                mainThread.post(runnable);
            }
        }
    }
}
