package com.qihoo360.newssdk.ui.animation;

import android.view.View;

/**
 * One animation played on one view.
 */
public abstract class AnimationSingle {
    protected View view;

    public abstract void animate();
}
