/*
 * A Handler that holds its MessageCallback only through a weak reference, so pending messages do
 * not keep the callback alive.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandlers {
    public static class WeakCallbackHandler<T extends MessageCallback> extends Handler {
        public WeakReference<T> callbackRef;

        public WeakCallbackHandler(T callback) {
            callbackRef = new WeakReference<T>(callback);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the callback has been collected, messages reach only the base handleMessage.
            MessageCallback callback = callbackRef.get();
            if (callback != null) {
                callback.onMessage(msg);
            }
            super.handleMessage(msg);
        }
    }
}
