package com.qihoo360.newssdk.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 扩展：这个类实现弹跳动画
 */
public class SingleAnimationBounce extends AnimationSingle {
    private final AnimationListener listener;
    private final long duration = 1000L;

    public SingleAnimationBounce(View view, AnimationListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void animate() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0f, -40f, 0f, -20f, 0f);
        animator.setDuration(duration);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }
}
