/*
 * View effects for the charge screen: a swinging flip-in, a shrink-then-grow swap of two views, a
 * vertical bounce, a double pulse, plus fade and visibility helpers. Most use
 * android.view.animation sets, while property animators gated on API 14 drive rotationY and
 * translationY. playScaleSwap builds on clearAndHide and fadeIn, which rest on hide, show and
 * isVisible.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;

public class ChargeAnimations {
	
    private static final String TAG = ChargeAnimations.class.getSimpleName();

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void playFlipIn(View view)
	{
		if(view != null) {
			view.setVisibility(View.VISIBLE);
		}
		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			// The view starts mirrored about its vertical axis; the ObjectAnimator at the end
			// turns rotationY back to 0 after the swings finish.
			view.setRotationY(180);   
			AnimationSet as = new AnimationSet(false);  
			// The pivot is the horizontal centre of the top edge, so the view swings as if hung
			// from its top; this first step turns it from -90 to 0 degrees in 200 ms.
			RotateAnimation rorate = new RotateAnimation(-90.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.0f);  
			rorate.setDuration(200);
			rorate.setInterpolator(new AccelerateInterpolator());
			rorate.setStartOffset(0);  
			as.addAnimation(rorate);  

			// swing back and forth four times with decreasing amplitude
			int offset = 200;
			for(int i = 0; i < 4; i++){
				// Amplitudes shrink by a factor of 1.5 per pass: 45, 30, 20 and about 13.3
				// degrees; even passes swing positive first, odd passes negative first.
				double angle = 45.0/Math.pow(1.5, i);
				RotateAnimation rorate1 = new RotateAnimation(0.0f, (float) (angle * (i%2==0?1:-1)),Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.0f);  
				rorate1.setDuration(200);
				rorate1.setInterpolator(new DecelerateInterpolator());
				rorate1.setStartOffset(offset);
				as.addAnimation(rorate1);  
				// Each pass adds two 200 ms steps, so after the loop offset is 200 + 4 * 400 =
				// 1800 ms.
				offset+=200;
				RotateAnimation rorate2 = new RotateAnimation(0.0f, (float) (angle * (i%2==0?-1:1)),Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.0f);  
				rorate2.setDuration(200);
				rorate2.setInterpolator(new AccelerateInterpolator());
				rorate2.setStartOffset(offset);
				as.addAnimation(rorate2);  
				offset+=200;
			}
			view.startAnimation(as);

			if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				AnimatorSet animation = new AnimatorSet();
				// With a single value, ofFloat animates from the current rotationY (180) to 0,
				// over 400 ms once the 1800 ms of swings are over.
				animation.playSequentially(
						ObjectAnimator.ofFloat(view, View.ROTATION_Y, 0)
				);
				animation.setDuration(400);
				animation.setStartDelay(offset);
				animation.start();
			}
		}
	}


	public static void playScaleSwap(View oldView, View newView)
	{
		if(oldView != null && newView != null) {
			oldView.clearAnimation();
			newView.clearAnimation();

			clearAndHide(oldView);
			fadeIn(newView);

			// Sizes are 0 for a view not yet laid out, which puts the pivot at its top-left
			// corner; integer division truncates odd sizes.
			int oldWidth = oldView.getWidth();
			int oldHeight = oldView.getHeight();
			int newWidth = newView.getWidth();
			int newHeight = newView.getHeight();
			Animation animationScaleSmall = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, oldWidth /2 ,oldHeight /2 );
			animationScaleSmall.setDuration(300);
			animationScaleSmall.setStartOffset(0);
			Animation animationScaleBig = new ScaleAnimation(0.0f, 1.0f, 0.0f , 1.0f, newWidth /2 ,newHeight /2 );
			animationScaleBig.setDuration(300);
			// Starts at 300 ms, when the old view has shrunk to nothing, so the two scales run
			// back to back over 600 ms.
			animationScaleBig.setStartOffset(300);

			oldView.startAnimation(animationScaleSmall);
			newView.startAnimation(animationScaleBig);
		}
	}


	@TargetApi(14)
	public static void playShakeOff(View view)
	{
		Logger4.logDebug(TAG, "shakeOff");
		int sdk = Build.VERSION.SDK_INT;
		if (sdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
			AnimatorSet animation;
			animation = new AnimatorSet();
			// Moves up 100 px and back, then two steps that stay at 0 and only hold the view; the
			// set's 200 ms duration applies to each child, 800 ms in all.
			animation.playSequentially(
					ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -100),
					ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0),
					ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0),
					ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0)
			);
			animation.setInterpolator(new AccelerateInterpolator());
			animation.setDuration(200);
			animation.start();
		}
	}



	public static void playHeartbeat(View view)
	{
		if(view != null) {
			view.clearAnimation();
			int width = view.getWidth();
			int height = view.getHeight();

			AnimationSet animationSet = new AnimationSet(false);

			// Timeline: grow to 1.1 over 0–300 ms, shrink by 1/1.1 (about 0.909) over 300–600 ms,
			// pause 300 ms, then the same beat over 900–1500 ms, each pivoting on the view's
			// centre in pixels.
			Animation animationScaleUp1 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, width /2 ,height /2 );
			animationScaleUp1.setDuration(300);
			animationScaleUp1.setStartOffset(0);
			Animation animationScaleDown1 = new ScaleAnimation(1.0f, 1.0f / 1.1f, 1.0f, 1.0f / 1.1f, width /2 ,height /2 );
			animationScaleDown1.setDuration(300);
			animationScaleDown1.setStartOffset(300);
			Animation animationScaleUp2 = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f, width /2 ,height /2 );
			animationScaleUp2.setDuration(300);
			animationScaleUp2.setStartOffset(300 + 600);
			Animation animationScaleDown2 = new ScaleAnimation(1.0f, 1.0f / 1.1f, 1.0f, 1.0f / 1.1f, width /2 ,height /2 );
			animationScaleDown2.setDuration(300);
			animationScaleDown2.setStartOffset(300 + 600 + 300);

			animationSet.addAnimation(animationScaleUp1);
			animationSet.addAnimation(animationScaleDown1);
			animationSet.addAnimation(animationScaleUp2);
			animationSet.addAnimation(animationScaleDown2);

			animationSet.setFillEnabled(false);
			view.startAnimation(animationSet);
		}
	}



	public static void clearAndHide(View view)
	{ 
		if(view != null) {
			view.clearAnimation();
			hide(view);
		}
	}

    public static void fadeIn(View view)
    {
        if(view != null && !isVisible(view)) {
            Animation fadeAnimation = new AlphaAnimation(0.0F, 1.0F);
            fadeAnimation.setDuration(1000);
            fadeAnimation.setStartOffset(500);
            fadeAnimation.setInterpolator(new DecelerateInterpolator());
            view.clearAnimation();
            view.startAnimation(fadeAnimation);
            show(view);
        }
    }

    private static boolean isVisible(View view)
    {
        // Only VISIBLE counts; INVISIBLE, GONE and a null view all give false, so fadeIn skips
        // views already shown.
        boolean isVisible = false;
        if(view != null) {
            if(view.getVisibility() == View.VISIBLE) {
                isVisible = true;
            }
        }
        return isVisible;
    }
    
    public static void hide(View view)
    {
    	if(view != null) {
    		// INVISIBLE keeps the view's layout space, unlike GONE, so hiding does not shift
    		// neighbours.
    		view.setVisibility(View.INVISIBLE);
    	}
    }
    
    public static void show(View view)
    {
        if(view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }
}
