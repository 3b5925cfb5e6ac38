/*
 * A TextSwitcher that repeatedly slides a text in while the previous one slides out. setLoopText
 * stops any run, fills the list with three copies of the given text and restarts. startScroll
 * posts scrollRunnable, which shows the next entry and reposts itself every loopInterval +
 * animDuration milliseconds (2800 by default) until loopCount reaches loopNumber. stopScroll and
 * detaching from the window remove the pending callback.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.List;

public class AutoVerticalScrollTextView extends TextSwitcher implements ViewSwitcher.ViewFactory {
    private List<String> loopTexts=new ArrayList<String>();
    private int textIndex=0;//跑灯索引
    private int animDuration=800;//动画持续时间
    private int loopInterval=2000;//两次跑灯之间的间隔
    private Context context;
    private boolean running=false;//是否跑灯,true正在跑灯,false停止跑灯.
    private int loopNumber=10;//循环次数
    private int loopCount=0;//已经跑灯的次数.
    
    /**
     * Each run wraps textIndex with modulo before using it, so with three entries the indices go
     * 0, 1, 2, 0, and so on. It installs the in and out animations before setText, so both views
     * are animated.
     */
    private Runnable scrollRunnable=new Runnable() {    
                @SuppressWarnings("synthetic-access")
                @Override
                public void run() {
                    // Once loopCount reaches loopNumber the runnable stops reposting but running
                    // stays true. startScroll then does nothing until stopScroll or setLoopText
                    // clears the flag.
                    if(loopCount<loopNumber){
                        textIndex=textIndex%loopTexts.size();
                        showInAndOut();
                        setText(loopTexts.get(textIndex));
                        loopCount++;
                        textIndex++;
                        // 继续执行
                        AutoVerticalScrollTextView.this.postDelayed(this, loopInterval+animDuration);
                    }
                }
    };
    
    
    //定义动画效果的变量
    private SlideAnimation slideInAnim;
    private SlideAnimation slideOutAnim;

    public AutoVerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        initSwitcher();
    }

    public AutoVerticalScrollTextView(Context context) {
        this(context,null);
    }

    private void initSwitcher() {
        setFactory(this);
        slideInAnim=createAnimation(true, true);
        slideOutAnim=createAnimation(false, true);
        // Only the in animation is set here; showInAndOut adds the out animation on the first
        // scroll step.
        setInAnimation(slideInAnim);
    }

    /**
     * in becomes SlideAnimation's reverse flag and slide becomes its forward flag; both callers
     * pass slide as true.
     */
    private SlideAnimation createAnimation(boolean in, boolean slide) {
        SlideAnimation animation=new SlideAnimation(in, slide);
        animation.setDuration(animDuration);//duration requires >= 0
        animation.setFillAfter(false);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }

   @Override
    public View makeView() {
        TextView textView=new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        textView.setSingleLine(true);
        // This second setGravity replaces CENTER, leaving only horizontal centering.
        textView.setGravity(Gravity.CENTER_HORIZONTAL);
        textView.setTextColor(Color.parseColor("#ffffffff"));
        // Adds underline to the paint's existing flags.
        textView.getPaint().setFlags(textView.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);//直接设置flags或者setFlags
        return textView;
    }

    /**
     * 设置跑灯
     * @param loopText
     */
    public void setLoopText(String loopText){
    	// Stopping first clears running; without that, startScroll below would return early and
    	// keep the old count and index.
    	stopScroll();
    	loopTexts.clear();
    	loopCount=0;
    	textIndex=0;
    	for (int i = 0; i < 3; i++) {
            loopTexts.add(loopText);
        }
    	startScroll();
    }

    public void setTextFlags(int flags){
    	// Changes only the view that receives the next text. The given flags replace all of its
    	// paint flags, including the underline set in makeView.
    	TextView tv = (TextView) getNextView();
		tv.getPaint().setFlags(flags);
    }
    
    /**
     * 设置跑灯次数
     * @param loopNumber
     */
    public void setLoopNumber(int loopNumber) {
        this.loopNumber = loopNumber;
    }
    
    /**
     * 开始跑灯
     */
    public void startScroll() {
        // A second call while running does not post another runnable, so the step interval stays
        // fixed.
        if(running){//如果正在跑灯,不再重新跑灯.
            return ;
        }
        running=true;
        // An empty list resets running through stopScroll, so a later call can start again.
        if (loopTexts == null || loopTexts.size()==0 ) {
			stopScroll();
		} else {
			post(scrollRunnable);
		}
    }
    
    /**
     * 停止跑灯
     */
    public void stopScroll(){
        if(!running){
            return ;
        }
        running=false;
        removeCallbacks(scrollRunnable);
    }
    
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending runnable so it does not keep reposting after the view leaves the
        // window.
        stopScroll();
    }
    

	/**
	 * Stops scrolling, then leaves only the in animation, so the next setText slides the new text
	 * in without animating the old one out.
	 */
	public void showInOnly() {
        stopScroll();
		if (getInAnimation() != slideInAnim) {
			setInAnimation(slideInAnim);
		}
		if (getOutAnimation() != null) {
			setOutAnimation(null);
		}
	}

	
	public void showInAndOut() {
		if (getInAnimation() != slideInAnim) {
			setInAnimation(slideInAnim);
		}
		if (getOutAnimation() != slideOutAnim) {
			setOutAnimation(slideOutAnim);
		}
	}

    /**
     * Moves a view vertically by the switcher's height. The reverse (in) case goes from an offset
     * of -height to 0; the other (out) case goes from 0 to +height. A forward value of false would
     * flip the sign.
     */
    class SlideAnimation extends Animation {
        private final boolean reverse;
        private final boolean forward;
        private Camera camera;
        private float pivotX;
        private float pivotY;
        
        public SlideAnimation(boolean reverse,boolean forward) {
            this.reverse=reverse;
            this.forward=forward;
        }

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            camera=new Camera();
            // The pivot is the switcher's width and height, read when the animation starts, so the
            // distance matches its current size.
            pivotY=AutoVerticalScrollTextView.this.getHeight();
            pivotX=AutoVerticalScrollTextView.this.getWidth();
        }

		@Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            final float centerX=pivotX;
            final float centerY=pivotY;
            final Camera camera=this.camera;
            final int direction=forward?1:-1;
            final Matrix matrix=t.getMatrix();
            camera.save();
            if (reverse) {
                camera.translate(0.0f, direction * pivotY * (interpolatedTime-1.0f), 0.0f);
            } else {
                camera.translate(0.0f, direction * pivotY * interpolatedTime, 0.0f);
            }
            camera.getMatrix(matrix);
            camera.restore();
            // Translating by -pivot before and +pivot after applies the camera matrix about the
            // pivot point rather than the origin.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }
}
