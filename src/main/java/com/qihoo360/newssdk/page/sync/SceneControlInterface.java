package com.qihoo360.newssdk.page.sync;

/**
 * A portal that SceneStatusSync can move to a channel or to the top of its list.
 */
public interface SceneControlInterface {
    boolean canJumpToChannel(String channel);

    void jumpToTop(boolean smoothScroll);

    void jumpToChannelTop(String channel, boolean needRefresh);

    void jumpToTopInner(String channel, boolean smoothScroll);

    void jumpToChannelInner(String channel, boolean needRefresh);
}
