package com.qihoo360.newssdk.control;

/**
 * Told by GlobalControlManager when the host switches a display option of a scene.
 */
public interface GlobalControlInterface {
    void forceHideIgnoreButtonNotify(boolean state);

    void forceJumpVideoDetailNotify(boolean state);

    void forceShowOnTopNotify(boolean state);

    void forceShowFullscreenNotify(boolean state);

    void enableNoImageModeNotify(boolean state);
}
