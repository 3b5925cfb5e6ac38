/*
 * Shakes a view by rotating it right, left, right and back to zero. It repeats that pass
 * shakeCount times and then calls the FinishListener. start builds a new AnimatorSet on each call
 * and turns off child clipping on every ancestor from the view's parent up to the root, so the
 * rotated view is not cut off. The end listener restarts the same set until the count is reached.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 左右摇摆效果
 */

public class ShakeAnimator {

    /** 摇摆幅度 */
    private final float amplitude = 5;
    /** 来回摇摆次数 */
    private final int shakeCount = 3;
    /** 摇摆完的次数 */
    private int completedShakes = 0;
    private final TimeInterpolator interpolator = new AccelerateDecelerateInterpolator();
    /** 周期 */
    private final long duration = 200;
    private final FinishListener listener;
    private View view;
    private AnimatorSet animatorSet;

    public ShakeAnimator(View view, FinishListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public void start() {
        // Integer division gives 200 / (3 × 2) = 33 ms. setDuration on the set applies that to
        // each of the four steps, so one pass takes about 132 ms and three passes take about 396
        // ms. The guard keeps the step at least 1 ms.
        long cycleDuration = duration / (shakeCount * 2);
        cycleDuration = cycleDuration == 0 ? 1 : cycleDuration;

        completedShakes = 0;
        animatorSet = new AnimatorSet();

        // Each ObjectAnimator has only an end value, so it rotates from the current angle;
        // amplitude is in degrees.
        animatorSet.playSequentially(
                ObjectAnimator.ofFloat(view, View.ROTATION, amplitude),
                ObjectAnimator.ofFloat(view, View.ROTATION, -amplitude),
                ObjectAnimator.ofFloat(view, View.ROTATION, amplitude),
                ObjectAnimator.ofFloat(view, View.ROTATION, 0)
        );
        animatorSet.setInterpolator(interpolator);
        animatorSet.setDuration(cycleDuration);

        ViewGroup parent = (ViewGroup) view.getParent();
        final ViewGroup rootView = (ViewGroup) view.getRootView();
        // Requires every ancestor up to the root to be a ViewGroup, because each one is cast
        // before use.
        while (!parent.equals(rootView)) {
            parent.setClipChildren(false);
            parent = (ViewGroup) parent.getParent();
        }
        rootView.setClipChildren(false);

        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                completedShakes += 1;
                // completedShakes is reset by start, so calling start again runs a full set of
                // three passes.
                if (completedShakes == shakeCount) {
                    if (listener != null)
                        listener.onFinish();
                } else {
                    animatorSet.start();
                }
            }
        });
        animatorSet.start();
    }

}
