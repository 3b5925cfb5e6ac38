package com.qihoo360.newssdk.export.request;

import android.content.Context;

import com.qihoo360.newssdk.apull.protocol.ApullRequestManager;
import com.qihoo360.newssdk.export.support.SceneCommData;

import org.json.JSONObject;

/** Lets the host ask the SSP for ads of a scene itself (icon and pendant ads). */
public class RequestExport {

    public static void requestApull(Context context, int scene, int subscene, int action, String channel, JSONObject extra, ApullRequestManager.Listener listener) {
        SceneCommData sceneCommData = new SceneCommData();
        sceneCommData.scene = scene;
        sceneCommData.subscene = subscene;
        ApullRequestManager.requestApull(context, sceneCommData, action, channel, 0, 2, extra, listener);
    }
}
