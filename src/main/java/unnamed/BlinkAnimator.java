/*
 * Makes a view blink by chaining two AlphaAnimations. start plays a fade-out from 1 to minAlpha,
 * the end of that fade-out starts a fade-in back to 1, and each finished fade-in counts one blink.
 * When the count reaches repeatCount, the FinishListener is told and the chain stops; otherwise
 * another fade-out begins. stop sets a flag that keeps either end callback from starting the next
 * fade, then clears the view's animation and cancels both animations.
 */
package unnamed;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 闪烁动画
 */
public class BlinkAnimator {

    private View view;
    private AlphaAnimation fadeIn, fadeOut;

    private final FinishListener listener;
    /** 动画周期，默认200 */
    private int duration = 200;
    /** 闪烁次数，默认5 */
    private long repeatCount = 5;
    /**
     * Counts the fade-ins completed since the last start; it is compared for equality with
     * repeatCount.
     */
    private int count = 0;
    /** 最小透明 */
    private float minAlpha = 0.0f;
    private boolean stopped = false;

    public BlinkAnimator(View view, FinishListener listener) {
        this.view = view;
        this.listener = listener;
    }

    /**
     * 设置最小 透明
     *
     * @param minAlpha 最小透明度
     */
    public void setMinAlpha(float minAlpha) {
        this.minAlpha = minAlpha;
    }

    /**
     * 闪烁次数
     *
     * @param repeatCount 闪烁次数，每次为一次渐出加一次渐入
     */
    public void setRepeatCount(long repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * 设置闪烁动画周期
     *
     * @param duration 动画周期，默认200
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** 开始动画 */
    public void start() {
        // Both state fields are reset so a restart after stop counts from zero. New animations are
        // built on each start, so setter changes made since the last start take effect.
        stopped = false;
        count = 0;
        fadeIn = new AlphaAnimation(minAlpha, 1.0f);
        fadeIn.setDuration(duration);

        fadeOut = new AlphaAnimation(1.0f, minAlpha);
        fadeOut.setDuration(duration);

        fadeIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                count++;
                // With the defaults, 5 blinks of 200 ms out plus 200 ms in finish after about 2000
                // ms.
                if (count == repeatCount) {
                    if (listener != null) {
                        listener.onFinish();
                    }
                } else {
                    if (!stopped)
                        view.startAnimation(fadeOut);
                }
            }
        });

        fadeOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!stopped)
                    view.startAnimation(fadeIn);
            }
        });
        // The sequence opens with the fade-out, so the view dims first.
        view.startAnimation(fadeOut);
    }

    /** 停止动画 */
    public void stop() {
        stopped = true;
        if (view != null) {
            view.clearAnimation();
        }
        if (fadeIn != null) {
            fadeIn.cancel();
        }
        if (fadeOut != null) {
            fadeOut.cancel();
        }
    }

}
