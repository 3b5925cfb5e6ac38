/*
 * A View that owns a ParticleBurstView helper, created in every constructor with this view passed
 * in, and hands it the canvas on each onDraw. The public methods forward straight to the helper:
 * playAnimation starts it with a finish listener, and the setters pass the center, radii, particle
 * count and duration.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.FinishListener;
import unnamed.ParticleBurstView;

public class GranuleView extends View {
    
    private ParticleBurstView granule;

    public GranuleView(Context context) {
        super(context);
        initGranule();
    }

    public GranuleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGranule();
    }

    public GranuleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGranule();
    }

    private void initGranule() {
        granule = new ParticleBurstView(getContext(), this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        granule.draw(canvas);
    }
    
    
    public void playAnimation(FinishListener listener) {
        granule.start(listener);
    }

    public void setCenter(int x, int y) {
        granule.setCenter(x, y);
    }

    /**
     * The minimum distance becomes the helper's start radius, and setMaxDistance's value becomes
     * its end radius.
     */
    public void setMinDistance(int minDistance) {
        granule.setStartRadius(minDistance);
    }

    public void setMaxDistance(int maxDistance) {
        granule.setEndRadius(maxDistance);
    }

    public void setGranuleCount(int count) {
        granule.setParticleCount(count);
    }

    public void setDuration(int duration) {
        granule.setDuration(duration);
    }

}
