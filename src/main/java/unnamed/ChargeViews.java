/*
 * Picks the charge screen's centre image, time text colour and progress animation from the battery
 * level, for three charging stages and two animation variants.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

public class ChargeViews {

    /**
     * Stage 1 always uses the same image and white text; batteryLevel is not read.
     */
    public static void setStage1Style(ImageView centerAnimation, TextView centerTimeText, int batteryLevel) {
        centerAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_center_stage1_2);
        centerTimeText.setTextColor(Color.WHITE);
    }
    
    public static void setStage2Style(ImageView centerAnimation, TextView centerTimeText, int batteryLevel) {
        if(batteryLevel < 80){
            centerAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_center_stage2_1);
            // Alpha 45 of 255 makes the text about 18% opaque white until the stage's threshold is
            // reached.
            centerTimeText.setTextColor(Color.argb(45, 255, 255, 255));
        } else {
            centerAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_center_stage2_2);
            centerTimeText.setTextColor(Color.WHITE);
        }
    }

    public static void setStage3Style(ImageView centerAnimation, TextView centerTimeText, int batteryLevel) {
        if (batteryLevel < 100) {
            centerAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_center_stage3_1);
            centerTimeText.setTextColor(Color.argb(45, 255, 255, 255));
        } else {
            centerAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_center_stage3_2);
            centerTimeText.setTextColor(Color.WHITE);
        }
    }

    /**
     * A negative level shows dian0, 0–79 the running three-dot animation, 80 and up dian4.
     */
    public static void setChargeAnimation(ImageView chargeAnimation, int batteryLevel) {
        if (batteryLevel < 0) {
            chargeAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_chargeanimation_dian0);
        } else if (batteryLevel < 80) {
            chargeAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_threedot_animation);
            // The cast holds only while the three-dot resource is an animation-list drawable, and
            // it must be started explicitly to run.
            AnimationDrawable animation = (AnimationDrawable) chargeAnimation.getDrawable();
            animation.start();
        } else {
            chargeAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_chargeanimation_dian4);
        }
    }

    /**
     * Shifted thresholds: below 80 shows dian0, 80–99 runs the three-dot animation, 100 and up
     * shows dian4; level 85 gives the animation here but dian4 in setChargeAnimation.
     */
    public static void setChargeAnimationLow(ImageView chargeAnimation, int batteryLevel) {
        if (batteryLevel < 0) {
            chargeAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_chargeanimation_dian0);
        } else if (batteryLevel < 80) {
            chargeAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_chargeanimation_dian0);
        } else if (batteryLevel < 100) {
            chargeAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_threedot_animation);
            AnimationDrawable animation = (AnimationDrawable) chargeAnimation.getDrawable(); 
            animation.start();
        } else {
            chargeAnimation.setImageResource(ResourceIds4.Drawables.chargescreen_chargeanimation_dian4);
        }
    }

}
