package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import unnamed.GranuleController;
import unnamed.GranuleListener;

public class GranuleView extends View {
    
    private GranuleController granule;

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

    /**
     * The view and the controller are bound once. Every setter forwards to the controller, which
     * draws into this view.
     */
    private void initGranule() {
        granule = new GranuleController(getContext(), this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        granule.draw(canvas);
    }
    
    
    public void setGranuleListener(GranuleListener listener) {
        granule.setListener(listener);
    }
    
    public void setRange(int width, int height) {
        granule.setRange(width, height);
    }

    public void setMinDistance(int minDistance) {
        granule.setMinDistance(minDistance);
    }

    public void setMaxDistance(int maxDistance) {
        granule.setMaxDistance(maxDistance);
    }

    public void setGranuleCount(int count) {
        granule.setGranuleCount(count);
    }

    public void setDuration(int duration) {
        granule.setDuration(duration);
    }

}
