/*
 * Maps an integer type code onto one of five single-view animations and starts it right away on
 * the given ImageView. Each branch builds the matching animation object with a listener whose end
 * callback does nothing, then calls animate(), so the caller gets no completion notice. A null
 * view returns at once, a code outside 1 to 5 matches no case and does nothing, and any Throwable
 * raised while building or starting an animation is swallowed here.
 */
package com.qihoo360.newssdk.ui.animation;

import android.widget.ImageView;

/**
 * Helper class with predefined variant of single animation for view.
 *
 * 扩展：为View提供动画，包括：弹跳，震动，纵向翻转，水平翻转，闪烁
 */
public class AnimationsApply {

    /**
     * Type codes accepted by applySelf; they are private, so callers outside this class pass the
     * literal values 1 to 5.
     */
    private static final int SELF_BOUNCE = 1;
    private static final int SELF_SHAKE = 2;
    private static final int SELF_FLIP_VERTICAL = 3;
    private static final int SELF_FLIP_HORIZONTAL = 4;
    private static final int SELF_BLINK = 5;


    public static void applySelf(int type, final ImageView imageView) {

        if (imageView == null)
            return;

        try {

            switch (type) {
                case SELF_BOUNCE:
                    new SingleAnimationBounce(imageView, new AnimationListener() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    }).animate();
                    break;
                case SELF_SHAKE:
                    new SingleAnimationShake(imageView, new AnimationListener() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    }).animate();
                    break;
                case SELF_FLIP_HORIZONTAL:
                    new SingleAnimationFlipHorizontal(imageView, new AnimationListener() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    }).animate();
                    break;
                case SELF_FLIP_VERTICAL:
                    new SingleAnimationFlipVertical(imageView, new AnimationListener() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    }).animate();
                    break;
                case SELF_BLINK:
                    new SingleAnimationBlink(imageView, new AnimationListener() {
                        @Override
                        public void onAnimationEnd() {

                        }
                    }).animate();
                    break;
            }
        } catch (Throwable ignored) {

        }
    }
}
