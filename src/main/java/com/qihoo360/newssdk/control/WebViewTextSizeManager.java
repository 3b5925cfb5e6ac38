/*
 * Holds a per-scene text size setting for web pages and pushes each change to the listeners
 * registered for that scene. Listeners sit in a static map under a scene key or a scene-plus-view
 * key, each wrapped in a weak reference. setWebViewTextSize stores the mode, then walks that map.
 * It calls each live listener whose key starts with the scene key and drops entries whose listener
 * has been collected.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WebViewTextSizeManager {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = WebViewTextSizeManager.class.getSimpleName();
    /**
     * Modes run from -2 to 6; MODE_MIN equals MODE_SMALLEST, and MODE_MAX equals MODE_LARGEST (2),
     * so LARGEST2 to LARGEST5 lie above MODE_MAX.
     */
    public static final int MODE_MIN = -2;
    public static final int MODE_SMALLEST = -2;
    public static final int MODE_SMALLER = -1;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LARGER = 1;
    public static final int MODE_LARGEST = 2;
    public static final int MODE_LARGEST2 = MODE_LARGEST + 1;
    public static final int MODE_LARGEST3 = MODE_LARGEST2 + 1;
    public static final int MODE_LARGEST4 = MODE_LARGEST3 + 1;
    public static final int MODE_LARGEST5 = MODE_LARGEST4 + 1;
    public static final int MODE_MAX = MODE_LARGEST;

    /**
     * Weak references let a listener be garbage collected while still registered; registering
     * again under the same key replaces the earlier listener.
     */
    private static final Map<String, WeakReference<IWebViewTextSizeListener>> sWebViewList = new HashMap<String, WeakReference<IWebViewTextSizeListener>>();
    private static final Map<String, Integer> sSetWebViewTextSizeStatus = new HashMap<String, Integer>();

    public static void register(int scene, int subScene, IWebViewTextSizeListener l) {
        if (l != null) {
            sWebViewList.put(SceneKeyUtil.getSceneId(scene, subScene), new WeakReference<IWebViewTextSizeListener>(l));
        }
    }

    /**
     * Uses a scene view key so several listeners can coexist within one scene, each under its own
     * string.
     */
    public static void register(int scene, int subScene, String string, IWebViewTextSizeListener l) {
        if (l != null) {
            sWebViewList.put(SceneKeyUtil.getSceneViewId(scene, subScene, string), new WeakReference<IWebViewTextSizeListener>(l));
        }
    }

    public static void setWebViewTextSize(int scene, int subScene, int mode) {
        String sceneId = SceneKeyUtil.getSceneId(scene, subScene);
        // The mode is stored before listeners are notified, so a listener that calls
        // getWebViewTextSize inside its callback sees the new value.
        sSetWebViewTextSizeStatus.put(sceneId, mode);

        notifyStatusChange(scene, subScene, mode);
    }

    public static int getWebViewTextSize(int scene, int subScene) {
        // Falls back to MODE_NORMAL (0) for a scene that was never set.
        return sSetWebViewTextSizeStatus.containsKey(SceneKeyUtil.getSceneId(scene, subScene)) ? sSetWebViewTextSizeStatus.get(SceneKeyUtil.getSceneId(scene, subScene)) : MODE_NORMAL;
    }

    private static void notifyStatusChange(int scene, int subScene, int mode) {
        if (DEBUG) {
            Log.d(TAG, "notifyStatusChange " + scene + " " + subScene + " " + mode);
        }

        String prefixId = SceneKeyUtil.getSceneId(scene, subScene);

        Iterator<Map.Entry<String, WeakReference<IWebViewTextSizeListener>>> itropen = sWebViewList.entrySet().iterator();
        while (itropen.hasNext()) {
            Map.Entry<String, WeakReference<IWebViewTextSizeListener>> lr = itropen.next();

            String id = lr.getKey();
            WeakReference<IWebViewTextSizeListener> listener = lr.getValue();

            // Matching by prefix reaches the plain scene key and also any key that begins with it.
            if (!TextUtils.isEmpty(id) && id.startsWith(prefixId)) {
                if (listener != null) {
                    IWebViewTextSizeListener lis = listener.get();
                    if (lis != null) {
                        lis.onWebViewTextSizeChanged(scene, subScene, mode);
                    } else {
                        // Removal goes through the iterator, because removing a map entry directly
                        // during the walk would throw ConcurrentModificationException.
                        itropen.remove();
                    }
                } else {
                    itropen.remove();
                }
            }
        }
    }

}
