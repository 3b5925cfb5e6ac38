package com.qihoo360.newssdk.support.key;

/**
 * Map keys for per-scene state. The scene id is "scene_subscene#"; channel, view and full ids
 * extend it ("scene_subscene#channel", "scene_subscene#view", "scene_subscene#action_channel"),
 * so the sync managers reach every key of a scene by its scene id as a prefix. The closing '#'
 * keeps scene 1/2 from reaching the keys of scene 1/23.
 */
public class SceneKeyUtil {

    public static String getSceneId(int scene, int subscene) {
        return scene + "_" + subscene + "#";
    }

    public static String getChannelId(int scene, int subscene, String channel) {
        return getSceneId(scene, subscene) + channel;
    }

    public static String getSceneViewId(int scene, int subscene, String viewId) {
        return getSceneId(scene, subscene) + viewId;
    }

    public static String getFullId(int scene, int subscene, int action, String channel) {
        return getSceneId(scene, subscene) + action + "_" + channel;
    }
}
