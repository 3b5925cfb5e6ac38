/*
 * Keeps a static registry of view controllers and forwards page events to them: pause, resume,
 * destroy, back press, focus and timer. Each controller is held through a WeakReference under a
 * scene-view id. register and unregister add and drop entries. Every notify method builds a prefix
 * from sceneId and subId with SceneKeyUtil.getSceneId, walks the whole map, and calls the matching
 * callback on each live controller whose key starts with that prefix. Entries whose controller has
 * been garbage collected are pruned during any notify pass, so a view that never unregisters
 * lingers only until the next broadcast.
 */
package com.qihoo360.newssdk.page.sync;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ViewStatusSync {

    /**
     * Keys are full scene-view ids and values are weak, so the map alone never keeps a view alive.
     * HashMap iteration order is unspecified, so the order in which matching controllers receive
     * an event is not defined.
     */
    private static final Map<String, WeakReference<ViewControlInterface>> sceneViewMap = new HashMap<String, WeakReference<ViewControlInterface>>();

    /**
     * A second registration with the same sceneId, subId and keyId replaces the earlier
     * controller, so only the latest one receives events.
     */
    public static void register(int sceneId, int subId, String keyId, ViewControlInterface viewControl) {
        String id = SceneKeyUtil.getSceneViewId(sceneId, subId, keyId);
        sceneViewMap.put(id, new WeakReference<ViewControlInterface>(viewControl));
    }

    /**
     * Removing an id that was never registered does nothing.
     */
    public static void unregister(int sceneId, int subId, String keyId) {
        String id = SceneKeyUtil.getSceneViewId(sceneId, subId, keyId);
        sceneViewMap.remove(id);
    }

    public static void notifyOnPause(int sceneId, int subId) {
        String keyId = SceneKeyUtil.getSceneId(sceneId, subId);
        // Pruning goes through the iterator's remove, because removing through the map while
        // looping makes HashMap throw ConcurrentModificationException. The same exception follows
        // if a callback calls register or unregister during the walk.
        Iterator<Map.Entry<String, WeakReference<ViewControlInterface>>> iter = sceneViewMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<ViewControlInterface>> item = iter.next();
            WeakReference<ViewControlInterface> weakItem = item.getValue();
            if (weakItem != null) {
                final ViewControlInterface viewControl = weakItem.get();
                if (viewControl == null) {
                    iter.remove();
                    continue;
                }
                String curKeyId = item.getKey();
                // A controller matches only if the id made by getSceneViewId begins with the
                // string getSceneId returns for the same sceneId and subId. An empty key never
                // matches.
                if (!TextUtils.isEmpty(curKeyId) && curKeyId.startsWith(keyId)) {
                    viewControl.onPause();
                }
            }
        }
    }

    public static void notifyOnResume(int sceneId, int subId) {
        String keyId = SceneKeyUtil.getSceneId(sceneId, subId);
        Iterator<Map.Entry<String, WeakReference<ViewControlInterface>>> iter = sceneViewMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<ViewControlInterface>> item = iter.next();
            WeakReference<ViewControlInterface> weakItem = item.getValue();
            if (weakItem != null) {
                final ViewControlInterface viewControl = weakItem.get();
                if (viewControl == null) {
                    iter.remove();
                    continue;
                }
                String curKeyId = item.getKey();
                if (!TextUtils.isEmpty(curKeyId) && curKeyId.startsWith(keyId)) {
                    viewControl.onResume();
                }
            }
        }
    }

    /**
     * Destroy does not remove matching entries; they stay until unregister is called or the
     * controller is collected.
     */
    public static void notifyOnDestroy(int sceneId, int subId) {
        String keyId = SceneKeyUtil.getSceneId(sceneId, subId);
        Iterator<Map.Entry<String, WeakReference<ViewControlInterface>>> iter = sceneViewMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<ViewControlInterface>> item = iter.next();
            WeakReference<ViewControlInterface> weakItem = item.getValue();
            if (weakItem != null) {
                final ViewControlInterface viewControl = weakItem.get();
                if (viewControl == null) {
                    iter.remove();
                    continue;
                }
                String curKeyId = item.getKey();
                if (!TextUtils.isEmpty(curKeyId) && curKeyId.startsWith(keyId)) {
                    viewControl.onDestroy();
                }
            }
        }
    }

    /**
     * Offers the back press to matching controllers one at a time and stops at the first one that
     * returns true. Returns false when none match or none handles it. Stale entries after the
     * stopping point are not pruned on this pass.
     */
    public static boolean notifyOnBackPressed(int sceneId, int subId) {
        boolean handled = false;
        String keyId = SceneKeyUtil.getSceneId(sceneId, subId);
        Iterator<Map.Entry<String, WeakReference<ViewControlInterface>>> iter = sceneViewMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<ViewControlInterface>> item = iter.next();
            WeakReference<ViewControlInterface> weakItem = item.getValue();
            if (weakItem != null) {
                final ViewControlInterface viewControl = weakItem.get();
                if (viewControl == null) {
                    iter.remove();
                    continue;
                }
                String curKeyId = item.getKey();
                if (!TextUtils.isEmpty(curKeyId) && curKeyId.startsWith(keyId)) {
                    // handled is overwritten by each call, but the loop breaks on true, so a true
                    // result always means some controller consumed the event.
                    handled = viewControl.onBackPressed();
                    if (handled) {
                        break;
                    }
                }
            }
        }
        return handled;
    }

    /**
     * hasFocus is passed unchanged to every live matching controller.
     */
    public static void notifyOnFocus(int sceneId, int subId, boolean hasFocus) {
        String keyId = SceneKeyUtil.getSceneId(sceneId, subId);
        Iterator<Map.Entry<String, WeakReference<ViewControlInterface>>> iter = sceneViewMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<ViewControlInterface>> item = iter.next();
            WeakReference<ViewControlInterface> weakItem = item.getValue();
            if (weakItem != null) {
                final ViewControlInterface viewControl = weakItem.get();
                if (viewControl == null) {
                    iter.remove();
                    continue;
                }
                String curKeyId = item.getKey();
                if (!TextUtils.isEmpty(curKeyId) && curKeyId.startsWith(keyId)) {
                    viewControl.onFocus(hasFocus);
                }
            }
        }
    }

    /**
     * Each call delivers one onTimer to every live matching controller; nothing here schedules
     * repeats.
     */
    public static void notifyOnTimer(int sceneId, int subId) {
        String keyId = SceneKeyUtil.getSceneId(sceneId, subId);
        Iterator<Map.Entry<String, WeakReference<ViewControlInterface>>> iter = sceneViewMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, WeakReference<ViewControlInterface>> item = iter.next();
            WeakReference<ViewControlInterface> weakItem = item.getValue();
            if (weakItem != null) {
                final ViewControlInterface viewControl = weakItem.get();
                if (viewControl == null) {
                    iter.remove();
                    continue;
                }
                String curKeyId = item.getKey();
                if (!TextUtils.isEmpty(curKeyId) && curKeyId.startsWith(keyId)) {
                    viewControl.onTimer();
                }
            }
        }
    }
}
