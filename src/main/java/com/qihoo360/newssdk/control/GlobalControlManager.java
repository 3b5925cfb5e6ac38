/*
 * Holds process-wide display switches per scene and subscene and pushes each change to registered
 * listeners; the switches are hide ignore button, jump to video detail, show on top, fullscreen
 * and no-image mode. Each setter stores its flag in its own map under the key from
 * SceneKeyUtil.getSceneId, then calls notifyStatusChange. notifyStatusChange walks the listener
 * map and calls the matching notify method on each listener whose key starts with that scene key.
 * Listeners are held through weak references, and cleared entries are pruned during notification.
 * Getters read the stored flag and report false for a scene never set.
 */
package com.qihoo360.newssdk.control;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GlobalControlManager {
    /**
     * One listener is kept per key, so registering again under the same key replaces the earlier
     * listener. Values are weak references, so a registration alone does not keep a listener
     * alive.
     */
    private static final Map<String, WeakReference<GlobalControlInterface>> sGlobalChangeListeners = new HashMap<String, WeakReference<GlobalControlInterface>>();
    private static final Map<String, Boolean> sForceHideIgnoreButtonStatus = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> sForceJumpVideoDetailStatus = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> sForceShowOnTopStatus = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> sForceShowFullscreenStatus = new HashMap<String, Boolean>();
    private static final Map<String, Boolean> sEnableNoImageModeStatus = new HashMap<String, Boolean>();

    //1: force hide ignore button
    private static final int TYPE_FORCE_HIDE_IGNORE_BUTTON = 0x01;
    /**
     * These type codes tell notifyStatusChange which listener callback to call; only their
     * distinctness matters.
     */
    private static final int TYPE_FORCE_JUMP_VIDEO_DETAIL = 0x02;
    private static final int TYPE_FORCE_SHOW_ON_TOP = 0x03;
    private static final int TYPE_FORCE_SHOW_FULLSCREEN = 0x04;
    private static final int TYPE_ENABLE_NO_IMAGE_MODE = 0x05;

    public static void init() {

    }

    public static void uninit() {

    }


    /**
     * The key is built the same way the setters build theirs, so a change for this scene and
     * subscene reaches this listener.
     */
    public static void registerGlobalChange(final int scene, final int subscene, final GlobalControlInterface gci) {
        if (gci != null) {
            String uSceneKey = SceneKeyUtil.getSceneId(scene, subscene);
            sGlobalChangeListeners.put(uSceneKey, new WeakReference<GlobalControlInterface>(gci));
        }
    }
    /**
     * The key comes from SceneKeyUtil.getChannelId. This listener is notified of a scene change
     * only when that key begins with the scene key.
     */
    public static void registerGlobalChangeByChannel(final int scene, final int subscene, final String channelId, final GlobalControlInterface gci) {
        if (gci != null) {
            String uSceneKey = SceneKeyUtil.getChannelId(scene, subscene, channelId);
            sGlobalChangeListeners.put(uSceneKey, new WeakReference<GlobalControlInterface>(gci));
        }
    }

    public static void registerGlobalChangeByUniqueid(final int scene, final int subscene, final String uniqueid, final GlobalControlInterface gci) {
        if (gci != null) {
            String uSceneKey = SceneKeyUtil.getSceneViewId(scene, subscene, uniqueid);
            sGlobalChangeListeners.put(uSceneKey, new WeakReference<GlobalControlInterface>(gci));
        }
    }

    /**
     * Appending "_detail" gives a detail view its own slot, so it does not replace a listener
     * registered with the same uniqueid through registerGlobalChangeByUniqueid.
     */
    public static void registerGlobalChangeByUniqueidInDetail(final int scene, final int subscene, final String uniqueid, final GlobalControlInterface gci) {
        if (gci != null) {
            String uSceneKey = SceneKeyUtil.getSceneViewId(scene, subscene, uniqueid) + "_detail";
            sGlobalChangeListeners.put(uSceneKey, new WeakReference<GlobalControlInterface>(gci));
        }
    }

    /**
     * The flag is stored before notifying, so a listener that calls the getter inside its callback
     * already sees the new value.
     */
    public static void forceHideIgnoreButton(final int scene, final int subscene, final boolean hide) {
        String uSceneKey = SceneKeyUtil.getSceneId(scene, subscene);
        sForceHideIgnoreButtonStatus.put(uSceneKey, hide);
        notifyStatusChange(scene, subscene, hide, TYPE_FORCE_HIDE_IGNORE_BUTTON);
    }

    public static void forceJumpVideoDetail(final int scene, final int subscene, final boolean jump) {
        String uSceneKey = SceneKeyUtil.getSceneId(scene, subscene);
        sForceJumpVideoDetailStatus.put(uSceneKey, jump);
        notifyStatusChange(scene, subscene, jump, TYPE_FORCE_JUMP_VIDEO_DETAIL);
    }

    public static void forceShowOnTop(final int scene, final int subscene, final boolean show) {
        String uSceneKey = SceneKeyUtil.getSceneId(scene, subscene);
        sForceShowOnTopStatus.put(uSceneKey, show);
        notifyStatusChange(scene, subscene, show, TYPE_FORCE_SHOW_ON_TOP);
    }

    public static void forceShowFullscreen(final int scene, final int subscene, final boolean show) {
        String uSceneKey = SceneKeyUtil.getSceneId(scene, subscene);
        sForceShowFullscreenStatus.put(uSceneKey, show);
        notifyStatusChange(scene, subscene, show, TYPE_FORCE_SHOW_FULLSCREEN);
    }

    public static void enableNoImageMode(final int scene, final int subscene, final boolean enable) {
        String uSceneKey = SceneKeyUtil.getSceneId(scene, subscene);
        sEnableNoImageModeStatus.put(uSceneKey, enable);
        notifyStatusChange(scene, subscene, enable, TYPE_ENABLE_NO_IMAGE_MODE);
    }

    /**
     * containsKey guards the unboxing of get, so a scene that was never set reads as false.
     */
    public static boolean getForceHideIgnoreButtonStatus(final int scene, final int subscene) {
        return sForceHideIgnoreButtonStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))
                ? sForceHideIgnoreButtonStatus.get(SceneKeyUtil.getSceneId(scene, subscene)) : false;
    }

    public static boolean getForceJumpVideoDetailStatus(final int scene, final int subscene) {
        return sForceJumpVideoDetailStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))
                ? sForceJumpVideoDetailStatus.get(SceneKeyUtil.getSceneId(scene, subscene)) : false;
    }

    public static boolean getForceShowOnTopStatus(final int scene, final int subscene) {
        return sForceShowOnTopStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))
                ? sForceShowOnTopStatus.get(SceneKeyUtil.getSceneId(scene, subscene)) : false;
    }

    public static boolean getForceShowFullscreenStatus(final int scene, final int subscene) {
        return sForceShowFullscreenStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))
                ? sForceShowFullscreenStatus.get(SceneKeyUtil.getSceneId(scene, subscene)) : false;
    }

    public static boolean getEnableNoImageModeStatus(final int scene, final int subscene) {
        return sEnableNoImageModeStatus.containsKey(SceneKeyUtil.getSceneId(scene, subscene))
                ? sEnableNoImageModeStatus.get(SceneKeyUtil.getSceneId(scene, subscene)) : false;
    }

    /**
     * Matches by prefix: for scene key S, every listener key that begins with S is notified, e.g.
     * both S and S + "_detail". Null or cleared references are removed through the iterator, which
     * is how entries can be dropped while walking the map without a
     * ConcurrentModificationException.
     */
    private static void notifyStatusChange(final int scene, final int subscene, final boolean status, final int type) {
        String uSceneKey = SceneKeyUtil.getSceneId(scene, subscene);

        final Iterator<Map.Entry<String, WeakReference<GlobalControlInterface>>> iterator = sGlobalChangeListeners.entrySet().iterator();
        while (iterator.hasNext()) {
            final Map.Entry<String, WeakReference<GlobalControlInterface>> entry = iterator.next();
            final String key = entry.getKey();
            final WeakReference<GlobalControlInterface> weakReference = entry.getValue();
            // Keys of other scenes are skipped and left in place even when their listener is gone.
            // They are pruned only when their own scene changes.
            if (TextUtils.isEmpty(key) || !key.startsWith(uSceneKey)) {
                continue;
            }

            // null value
            if (weakReference == null) {
                iterator.remove();
                continue;
            }

            // gone listener
            GlobalControlInterface hiai = weakReference.get();
            if (hiai == null) {
                iterator.remove();
                continue;
            }
            // A type code that matches no branch passes over the listener without a call.
            if (type == TYPE_FORCE_HIDE_IGNORE_BUTTON) {
                hiai.forceHideIgnoreButtonNotify(status);
            } else if (type == TYPE_FORCE_JUMP_VIDEO_DETAIL) {
                hiai.forceJumpVideoDetailNotify(status);
            } else if (type == TYPE_FORCE_SHOW_ON_TOP) {
                hiai.forceShowOnTopNotify(status);
            } else if (type == TYPE_FORCE_SHOW_FULLSCREEN) {
                hiai.forceShowFullscreenNotify(status);
            } else if (type == TYPE_ENABLE_NO_IMAGE_MODE) {
                hiai.enableNoImageModeNotify(status);
            }
        }
    }

}
