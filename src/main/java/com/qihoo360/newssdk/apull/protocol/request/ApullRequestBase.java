package com.qihoo360.newssdk.apull.protocol.request;

import com.qihoo360.newssdk.export.support.SceneCommData;

/**
 * One ad request: the scene it is for, the user action, the channel, how many ads and from which
 * source (2 SSP, 3 MV, 5 GDT, 6 ADX, 7-9 their splash forms).
 */
public abstract class ApullRequestBase {
    public final SceneCommData sceneCommData;
    public final int action;
    public final String channel;
    public final int count;
    public final int sourceType;

    public ApullRequestBase(SceneCommData sceneCommData, int action, String channel, int count, int sourceType) {
        this.sceneCommData = sceneCommData;
        this.action = action;
        this.channel = channel;
        this.count = count;
        this.sourceType = sourceType;
    }

    public abstract String getURI();

    public abstract String getCookie();
}
