/*
 * Spins a view one full turn about its vertical axis over two seconds and reports the end through
 * an optional listener. animate() builds a fresh AnimatorSet on each call and starts it. Before
 * building the set, getAnimatorSet turns off child clipping on every ancestor up to the root so
 * the rotating view can draw past its parent's bounds, then places the pivot from the view's
 * current size.
 */
package com.qihoo360.newssdk.ui.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 扩展：这个类实现水平翻转动画
 */
public class SingleAnimationFlipHorizontal extends AnimationSingle {

    private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    private static final int PIVOT_CENTER = 0;
    private static final int PIVOT_LEFT = 1;
    private static final int PIVOT_RIGHT = 2;
    /**
     * The only constructor fixes this to PIVOT_CENTER, so the switch in getAnimatorSet takes its
     * default branch.
     */
    private final int pivot;
    private final AnimationListener listener;
    private final float degrees;
    private final long duration = 2000L;

    public SingleAnimationFlipHorizontal(View view, AnimationListener listener) {
        this.view = view;
        this.listener = listener;
        this.pivot = PIVOT_CENTER;
        this.degrees = 360f;
    }

    public void animate() {
        getAnimatorSet().start();
    }

    @SuppressLint("NewApi")
    private AnimatorSet getAnimatorSet() {
        // Precondition: the view is attached and every ancestor up to the root is a ViewGroup,
        // because each parent is cast and the loop ends only on reaching the root.
        ViewGroup parent = (ViewGroup) view.getParent();
        ViewGroup root = (ViewGroup) view.getRootView();
        while(parent != root) {
            parent.setClipChildren(false);
            parent = (ViewGroup) parent.getParent();
        }
        root.setClipChildren(false);

        // Size is read at call time, so a view not yet laid out has width and height 0 and the
        // pivot sits at its top-left corner.
        float width = (float) view.getWidth();
        float height = (float) view.getHeight();

        float pivotX;
        float pivotY;
        switch(pivot) {
            case PIVOT_LEFT:
                pivotX = 0f;
                pivotY = height/2;
                break;
            case PIVOT_RIGHT:
                pivotX = width;
                pivotY = height/2;
                break;
            default:
                pivotX = width/2;
                pivotY = height/2;
                break;
        }

        view.setPivotX(pivotX);
        view.setPivotY(pivotY);

        AnimatorSet set = new AnimatorSet();
        // The target is relative to the current angle: a view already at 90 degrees animates to
        // 450, so each call adds another full turn.
        set.play(ObjectAnimator.ofFloat(view, View.ROTATION_Y, view.getRotationY() + degrees));
        set.setInterpolator(interpolator);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });

        return set;
    }
}
