/*
 * Lets code outside a scene's page ask it to switch channels or scroll to the top. One map holds
 * weak references under two kinds of key: register uses a scene-level key and registerByChannel a
 * channel-level key. Most lookups use only the scene-level key, while jumpToCurrentChannelInner
 * walks every entry whose key begins with the scene id and prunes dead ones as it goes.
 */
package com.qihoo360.newssdk.page.sync;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SceneStatusSync {
    /**
     * Neither register method checks for an existing entry, so a later registration under the same
     * key replaces the earlier one.
     */
    private final static Map<String, WeakReference<SceneControlInterface>> sceneMap = new HashMap<>();

    public static void register(int scene, int subscene, SceneControlInterface sceneControlInterface) {
        String key = SceneKeyUtil.getSceneId(scene, subscene);
        sceneMap.put(key, new WeakReference<>(sceneControlInterface));
    }

    public static void registerByChannel(int scene, int subscene, String channel, SceneControlInterface sceneControlInterface) {
        String key = SceneKeyUtil.getChannelId(scene, subscene, channel);
        sceneMap.put(key, new WeakReference<>(sceneControlInterface));
    }

    /**
     * Removes the channel-level entry only while it still points at sceneControlInterface, so a
     * newer page registered under the same key stays.
     */
    public static void unregisterByChannel(int scene, int subscene, String channel, SceneControlInterface sceneControlInterface) {
        String key = SceneKeyUtil.getChannelId(scene, subscene, channel);
        WeakReference<SceneControlInterface> ref = sceneMap.get(key);
        if (ref != null && ref.get() == sceneControlInterface) {
            sceneMap.remove(key);
        }
    }

    /**
     * Returns false when no scene-level page is registered or it has been collected; otherwise the
     * page decides.
     */
    public static boolean canJumpToChannel(int scene, int subscene, String channel) {
        WeakReference<SceneControlInterface> ref = sceneMap.get(SceneKeyUtil.getSceneId(scene, subscene));
        if (ref != null) {
            SceneControlInterface sceneControlInterface = ref.get();
            if (sceneControlInterface != null) {
                return sceneControlInterface.canJumpToChannel(channel);
            }
        }
        return false;
    }

    /**
     * Calls jumpToChannelTop with false as its second argument; channel-level registrations are
     * not consulted.
     */
    public static void jumpToChannel(int scene, int subscene, String channel) {
        WeakReference<SceneControlInterface> ref = sceneMap.get(SceneKeyUtil.getSceneId(scene, subscene));
        if (ref != null) {
            SceneControlInterface sceneControlInterface = ref.get();
            if (sceneControlInterface != null) {
                sceneControlInterface.jumpToChannelTop(channel, false);
            }
        }
    }

    /**
     * Same lookup as jumpToChannel, but asks the page to scroll its current channel to the top,
     * smoothly if smoothScroll is set.
     */
    public static void jumpToCurrentChannel(int scene, int subscene, boolean smoothScroll) {
        WeakReference<SceneControlInterface> ref = sceneMap.get(SceneKeyUtil.getSceneId(scene, subscene));
        if (ref != null) {
            SceneControlInterface sceneControlInterface = ref.get();
            if (sceneControlInterface != null) {
                sceneControlInterface.jumpToTop(smoothScroll);
            }
        }
    }

    public static void jumpToCurrentChannelInner(int scene, int subscene, String channel, boolean smoothScroll) {
        String sceneId = SceneKeyUtil.getSceneId(scene, subscene);
        Iterator<Map.Entry<String, WeakReference<SceneControlInterface>>> it = sceneMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WeakReference<SceneControlInterface>> entry = it.next();
            String key = entry.getKey();
            WeakReference<SceneControlInterface> item = entry.getValue();
            // Prefix match on the key string: any key beginning with sceneId counts, and for those
            // keys an entry whose reference is null or cleared is removed through the iterator, so
            // the map shrinks as pages are collected.
            if (!TextUtils.isEmpty(key) && key.startsWith(sceneId)) {
                if (item != null) {
                    SceneControlInterface sceneControlInterface = item.get();
                    if (sceneControlInterface != null) {
                        sceneControlInterface.jumpToTopInner(channel, smoothScroll);
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }
        }
    }

    /**
     * Scene-level lookup like jumpToChannel, but forwards to jumpToChannelInner; nothing happens
     * if the page is missing.
     */
    public static void jumpToChannelInner(int scene, int subscene, String channel) {
        WeakReference<SceneControlInterface> ref = sceneMap.get(SceneKeyUtil.getSceneId(scene, subscene));
        if (ref != null) {
            SceneControlInterface sceneControlInterface = ref.get();
            if (sceneControlInterface != null) {
                sceneControlInterface.jumpToChannelInner(channel, false);
            }
        }
    }
}
