/*
 * Routes a template removal to the handler registered for the template's channel. register stores
 * that handler weakly under a key built from scene, subscene and channel, and doRemove rebuilds
 * the same key from the template's own fields, so a template only reaches the handler of the
 * channel it came from.
 */
package com.qihoo360.newssdk.page.sync;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 状态同步，删除
 */

public class RemoveSync {
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "RemoveSync";
    private static final Map<String, WeakReference<IRemoveAble>> sceneChannelRemoveMap = new HashMap<>();

    public interface IRemoveAble {
        void remove(TemplateBase tm);
    }

    /**
     * A later registration under the same key replaces the earlier handler.
     */
    public static void register(int scene, int subscene, String channel, IRemoveAble removeAble) {
        String sceneChannelId = SceneKeyUtil.getChannelId(scene, subscene, channel);
        sceneChannelRemoveMap.put(sceneChannelId, new WeakReference<>(removeAble));
    }

    public static void doRemove(TemplateBase tm) {
        // The fields of tm must match the values passed to register; if no handler is found or it
        // was collected, the removal is dropped quietly.
        String sceneChannelId = SceneKeyUtil.getChannelId(tm.scene, tm.subscene, tm.channel);
        if (DEBUG) {
            Log.d(TAG, "removeTemplate channelKey:" + sceneChannelId + " uniqueid:" + tm.uniqueid);
        }
        WeakReference<IRemoveAble> remoteAbleWeakRef = sceneChannelRemoveMap.get(sceneChannelId);
        if (remoteAbleWeakRef != null) {
            IRemoveAble removereble = remoteAbleWeakRef.get();
            if (removereble != null) {
                removereble.remove(tm);
            }
        }
    }
}
