/*
 * Hands an activity result back to a callback registered under a string key; notifyBack finds it
 * and calls it, and does nothing when the key is unknown or the callback has been collected.
 */
package com.qihoo360.newssdk.page.sync;

import android.os.Bundle;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ActivityResultSync {

    public interface IActivityResult {
        void callback(int requestCode, Bundle data);
    }

    /**
     * Callbacks are held weakly and never removed here; a cleared entry stays until its key is
     * registered again.
     */
    private static HashMap<String, WeakReference<IActivityResult>> mCallbacks = new HashMap<>();

    public static void register(String key, IActivityResult result) {
        if (!TextUtils.isEmpty(key)) {
            mCallbacks.put(key, new WeakReference<>(result));
        }
    }

    public static void notifyBack(String key, int requestCode, Bundle data) {
        WeakReference<IActivityResult> weakReference = mCallbacks.get(key);
        if (weakReference == null) {
            return;
        }

        IActivityResult callback = weakReference.get();
        if (callback == null) {
            return;
        }

        callback.callback(requestCode, data);
    }
}
