/*
 * Produces per-channel action numbers from static counters. Pull-down requests get -1, -2, -3 and
 * so on, pull-up requests get 1, 2, 3, and any other action gets firstAction. The counters live in
 * two static maps shared across the process and keyed by SceneKeyUtil.getChannelId. resetAction
 * clears the entries of one scene so its sequences start over.
 */
package com.qihoo360.newssdk.apull.protocol.support;

import android.text.TextUtils;

import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Apull Action 纠正
 */
public class ApullActionCalc {

    public static int firstAction = 0;
    public static final Map<String, Integer> pullDownAction = new HashMap<String, Integer>();
    public static final Map<String, Integer> pullUpAction = new HashMap<String, Integer>();

    /**
     * Drops entries whose key begins with the string from SceneKeyUtil.getSceneId. Removal goes
     * through the iterator because removing from the map inside the loop would throw
     * ConcurrentModificationException.
     */
    public static void resetAction(int docId, int channelId) {
        String sceneId = SceneKeyUtil.getSceneId(docId, channelId);
        Set<Map.Entry<String, Integer>> sets = pullDownAction.entrySet();
        Iterator<Map.Entry<String, Integer>> iterator = sets.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key) && key.startsWith(sceneId)) {
                iterator.remove();
            }
        }

        Set<Map.Entry<String, Integer>> upSets = pullUpAction.entrySet();
        iterator = upSets.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            String key = entry.getKey();
            if (!TextUtils.isEmpty(key) && key.startsWith(sceneId)) {
                iterator.remove();
            }
        }
    }

    /**
     * 纠正或者获取本地存储的action
     */
    public static int getRealApullAction(int docId, int channelId, String channelKey, int action) {
        String realChannelId = SceneKeyUtil.getChannelId(docId, channelId, channelKey);
        int realAction;
        // Returns the stored value, then stores it moved one step further from zero: the first
        // call returns -1 and the next returns -2.
        if (action == 1) {
            Integer pullDown = pullDownAction.get(realChannelId);
            if (pullDown == null) {
                pullDown = -1;
            }
            realAction = pullDown;
            pullDown -= 1;
            pullDownAction.put(realChannelId, pullDown);
        } else if (action == 2) {
            Integer pullUp = pullUpAction.get(realChannelId);
            if (pullUp == null) {
                pullUp = 1;
            }
            realAction = pullUp;
            pullUp += 1;
            pullUpAction.put(realChannelId, pullUp);
        } else {
            // Action values other than 1 and 2 leave both maps untouched.
            realAction = firstAction;
        }
        return realAction;
    }
}
