package com.qihoo360.newssdk.protocol.request;

import com.qihoo360.newssdk.export.support.SceneCommData;

/**
 * A request to the news server: its URI and the cookie it sends (null for none). The scene,
 * action and channel it is for, and the policy source type it fills, ride along so that the
 * answer can be matched back (PolicyApply, TemplateFactory).
 */
public abstract class RequestBase {
    public SceneCommData sceneCommData;
    public int action;
    public String channel;
    public int sourceType;

    public abstract String getURI();

    public abstract String getCookie();
}
