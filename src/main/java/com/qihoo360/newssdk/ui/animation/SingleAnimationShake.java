package com.qihoo360.newssdk.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 扩展：这个类实现震动动画
 */
public class SingleAnimationShake extends AnimationSingle {
    private final AnimationListener listener;
    private final long duration = 1000L;

    public SingleAnimationShake(View view, AnimationListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void animate() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, 20f, -20f, 20f, -20f, 10f, -10f, 0f);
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
