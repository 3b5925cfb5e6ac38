/*
 * Broadcasts tab selection to every page view registered for a scene. Views are held weakly under
 * keys from SceneKeyUtil.getSceneViewId, and notifyOnTabSelected picks them by key prefix.
 */
package com.qihoo360.newssdk.page.sync;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TabStatusSync {
    private final static Map<String, WeakReference<TabControlInterface>> sceneTabMap = new HashMap<>();

    public static void register(int scene, int subscene, String channel, TabControlInterface tabControlInterface) {
        String key = SceneKeyUtil.getSceneViewId(scene, subscene, channel);
        sceneTabMap.put(key, new WeakReference<>(tabControlInterface));
    }

    /**
     * Removes the key whatever it points to, unlike the pruning of cleared references in
     * notifyOnTabSelected.
     */
    public static void unregister(int scene, int subscene, String channel) {
        String key = SceneKeyUtil.getSceneViewId(scene, subscene, channel);
        sceneTabMap.remove(key);
    }

    public static void notifyOnTabSelected(int scene, int subscene, int oldPosition, String channel) {
        String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
        Iterator<Map.Entry<String, WeakReference<TabControlInterface>>> it = sceneTabMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<TabControlInterface>> entry = it.next();
            WeakReference<TabControlInterface> item = entry.getValue();
            // A cleared reference is removed under any key, not only under keys of this scene;
            // entries whose reference is itself null are left in place.
            if (item != null) {
                TabControlInterface tabControlInterface = item.get();
                if (tabControlInterface != null) {
                    String key = entry.getKey();
                    if (!TextUtils.isEmpty(key)) {
                        // Every live view whose key starts with the scene id gets the same
                        // oldPosition and channel.
                        if (key.startsWith(sceneId)) {
                            tabControlInterface.onTabSelected(oldPosition, channel);
                        }
                    }
                } else {
                    it.remove();
                }
            }
        }
    }
}
