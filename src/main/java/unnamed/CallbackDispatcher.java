/*
 * Lazily created singleton that hands each posted string and callback to a fresh thread, one
 * thread per call.
 */
package unnamed;

import java.lang.ref.WeakReference;

public class CallbackDispatcher {
    private static CallbackDispatcher instance;

    private CallbackDispatcher() {

    }

    /**
     * Synchronized so two first callers cannot each build an instance.
     */
    public static synchronized CallbackDispatcher getInstance() {
        if (instance == null) {
            instance = new CallbackDispatcher();
        }
        return instance;
    }

    public void postCallback(String data, TaskCallback callback) {
        new CallbackThread(data, callback).start();
    }

    class CallbackThread extends Thread{
        /**
         * Weak references let the callback and data be collected while the thread is pending, so
         * get() may return null.
         */
        private WeakReference<TaskCallback> callbackRef;
        private WeakReference<String> nameRef;
        public CallbackThread(String name, TaskCallback callback) {
            callbackRef = new WeakReference<TaskCallback>(callback);
            nameRef = new WeakReference<String>(name);
        }

        @Override
        public void run() {
        }

    }


}
