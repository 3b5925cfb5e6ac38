package com.qihoo360.newssdk.ui.animation;

/**
 * Told when a single animation has finished.
 */
public interface AnimationListener {
    void onAnimationEnd();
}
