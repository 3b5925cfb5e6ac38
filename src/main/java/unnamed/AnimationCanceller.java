/*
 * Cancels the held AnimatorSet and clears the held view's animation, skipping whichever of the two
 * is null.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.view.View;

public class AnimationCanceller {

    private AnimatorSet animatorSet;
    private View view;

    public void cancel() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
        if (view != null) {
            view.clearAnimation();
        }
    }
}
