/*
 * Draws a rocket bitmap, clipped to a circle, on a coloured background, and animates it from a
 * Handler that posts a frame message every 40 ms. startAnim clears any pending message, sets the
 * mode, resets frame and posts the first message. handleFrame then bumps frame, reschedules and
 * invalidates until getMaxFrame is reached, stops, and notifies the listener only after a rising
 * run. onDraw reads animMode and frame: rising mode lifts the rocket by frame squared and shifts
 * the background colour, shaking mode jitters it and rains particle streaks, and any other mode
 * draws it at rest.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Random;

import unnamed.Logger4;
import unnamed.ResourceIds4;

public class RocketView extends View {
    private static final String TAG = RocketView.class.getSimpleName();
    private Bitmap rocketBitmap;
    /**
     * -1 means stopped: handleFrame returns at once and onDraw takes the default branch.
     */
    private int animMode = -1;
    private Paint paint;
    private int backgroundColor;
    private int bitmapHeight, bitmapWidth;
    /**
     * Frames advanced since startAnim; in rising mode the rocket's upward shift in pixels is frame
     * squared.
     */
    private int frame = 0;
    /**
     * Shaking length in milliseconds, turned into duration / 40 frames; it stays 0 until
     * setDuration is called, which gives a zero-frame shake.
     */
    private long duration;

    /**
     * Pixel offsets that centre the decoded bitmap inside the width and height read from the
     * dimension resources.
     */
    private int offsetX = 0, offsetY = 0;

    private FrameHandler handler;

    private Random random;
    /**
     * Streaks drawn only in shaking mode; a streak is replaced once it falls below the view.
     */
    private Particle[] points;

    private AnimationListener animationListener;


    public RocketView(Context context) {
        super(context);
        setWillNotDraw(false);
        init();
    }

    public RocketView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        init();
    }

    public void init() {
        paint = new Paint();
        backgroundColor = 0xFFFE5940;
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(3);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        handler = new FrameHandler(this);
        random = new Random(System.currentTimeMillis());

        rocketBitmap = BitmapFactory.decodeResource(getResources(),
                ResourceIds4.Drawables.chargescreen_center_rocket);
        bitmapWidth = (int) getResources().getDimension(
                ResourceIds4.Dimens.chargescreen_center_rocket_width);
        bitmapHeight = (int) getResources().getDimension(
                ResourceIds4.Dimens.chargescreen_center_rocket_height);

        Logger4.logFormat(TAG, "%d %d", bitmapWidth, bitmapHeight);
        Logger4.logFormat(TAG, "%d %d", rocketBitmap.getWidth(), rocketBitmap.getHeight());
        // Example: a 200 px box and a 160 px bitmap give (200 - 160) / 2 = 20 px on each side.
        offsetX = (bitmapWidth - rocketBitmap.getWidth()) / 2;
        offsetY = (bitmapHeight - rocketBitmap.getHeight()) / 2;
        // Thirty streaks, each starting at or above the top edge so they fall into view.
        points = new Particle[30];
        for (int i = 0; i < points.length; i++) {
            points[i] = getRandomPoint();
        }

        try {
            //关闭硬件加速
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            //不处理
        }
        // Mode 0 matches neither constant, so getMaxFrame returns 1: one frame is counted, the run
        // stops and the rocket is drawn at rest.
        startAnim(0);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Logger4.logDebug(TAG, "onDraw");
        try {
            Path path = new Path();
            // The circle's centre and radius both come from bitmapWidth, so the clip is the circle
            // inscribed in a bitmapWidth square; if clipping throws, drawing goes on unclipped.
            path.addCircle(bitmapWidth / 2, bitmapWidth / 2, bitmapWidth / 2, Path.Direction.CW);
            canvas.clipPath(path);
        } catch (Exception e) {
            //不处理异常
        }
        canvas.drawColor(backgroundColor);
        switch (animMode) {
            case ANIMATION_MODE_RISING:
                Logger4.logDebug(TAG, "ANIMATION_MODE_RISING");
                //按上升进度渐变背景色
                int color = offsetY - frame * frame;
                // Fraction of the climb done, frame² / (offsetY + bitmapHeight). Example: 100 /
                // (20 + 200) ≈ 0.45.
                float percent = (float) (offsetY - color) / (offsetY - (0 - bitmapHeight));
                Logger4.logDebug(TAG, "percent --> " + percent);
                // With percent 0.45, red is about 139 (kept within 45..254), green is about 115
                // (kept within 89..178), and blue is always clamped to 64.
                int r = (int) ((1.0f - percent) * 255);
                r = r < 45 ? 45 : r > 254 ? 254 : r;
                int g = (int) ((percent) * 255);
                g = g < 89 ? 89 : g > 178 ? 178 : g;
                int b = (int) ((1.0f - percent) * 255);
                b = b < 64 ? 64 : b > 64 ? 64 : b;
                // The colour is only used on the next draw, because drawColor has already painted
                // this one.
                backgroundColor = Color.rgb(r, g, b);


                canvas.drawBitmap(rocketBitmap, offsetX, color, null);
                // Once the rocket is wholly above the top, frame jumps to the 999 cap, so the next
                // handleFrame ends the run instead of counting on toward 999.
                if (color < (0 - bitmapHeight)) {
                    frame = getMaxFrame();
                }
                break;
            case ANIMATION_MODE_SHAKING:
                Logger4.logDebug(TAG, "ANIMATION_MODE_SHAKING");
                // nextInt(10) gives 0..9, so each offset falls in -4..5 px.
                int dX = (5 - random.nextInt(10));
                int dY = (5 - random.nextInt(10));
                canvas.drawBitmap(rocketBitmap, offsetX + dX, offsetY + dY, null);
                Particle point;
                for (int i = 0; i < points.length; i++) {
                    point = points[i];
                    // A streak past the bottom is swapped for a new one above the top.
                    if (point.posY > bitmapHeight) {
                        point = getRandomPoint();
                        points[i] = point;
                    }
                    // Streaks move 25 px per draw rather than per time, so any extra redraw also
                    // moves them.
                    point.posY = point.posY + 25;
                    paint.setColor(point.color);
                    canvas.drawLine(point.posX,
                            point.posY,
                            point.posX,
                            point.posY + point.length,
                            paint);

                }

                break;
            default:
                Logger4.logDebug(TAG, "ANIMATION_default");
                canvas.drawBitmap(rocketBitmap, offsetX, offsetY, null);
        }
    }


    /**
     * A vertical streak from (posX, posY) down by length pixels, drawn in an ARGB colour.
     */
    class Particle {
        int posX;
        int posY;
        int length;
        int color;
    }

    public static final int ANIMATION_MODE_RISING = 2;

    public static final int ANIMATION_MODE_SHAKING = 1;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Stopping first removes pending frame messages, so two frame loops never run at once.
     */
    public void startAnim(int animMode) {
        Logger4.logDebug(TAG, "startAnim " + animMode);
        stopAnim();
        if (animMode == 1) {
            backgroundColor = 0xFFFE5940; //抖动时为默认的背景色
        } else {
            backgroundColor = 0xFF2DB240;
        }
        this.animMode = animMode;
        frame = 0;
        backgroundColor = 0xFFFE5940;
        // The first handled message takes frame from 0 to 1 before the first animated draw.
        handler.sendEmptyMessage(0);
    }


    /**
     * posX falls in [0, bitmapWidth), posY in (-bitmapHeight, 0], length in 20..69 and alpha in
     * 0..254; a zero width or height makes nextInt throw.
     */
    private Particle getRandomPoint() {
        Particle point = new Particle();
        point.posX = random.nextInt(bitmapWidth);
        point.posY = (0 - random.nextInt(bitmapHeight));
        point.length = random.nextInt(50) + 20;
        point.color = Color.argb(random.nextInt(255), 255, 255, 255);

        return point;
    }

    private void scheduleFrame() {
        // 40 ms gives about 25 frames per second.
        handler.sendEmptyMessageDelayed(0, 40);
    }

    public void stopAnim() {
        Logger4.logDebug(TAG, "stopAnim");
        animMode = -1;
        handler.removeMessages(0);
    }

    /**
     * Example: a 2000 ms shake gives 2000 / 40 = 50 frames; rising is capped at 999 frames, and
     * other modes get 1.
     */
    private int getMaxFrame() {
        int maxFrame = 1;
        switch (animMode) {
            case ANIMATION_MODE_SHAKING:
                maxFrame = (int) duration / 40;
                break;
            case ANIMATION_MODE_RISING:
                maxFrame = 999;
                break;
        }
        return maxFrame;
    }


    /**
     * Each call moves one frame forward and posts the next one, so the loop keeps going only while
     * frames remain and the mode is not -1.
     */
    private void handleFrame(Message msg) {
        Logger4.logDebug(TAG, "handleMessage" + animMode);
        if (animMode == -1)
            return;
        int maxFrame = getMaxFrame();
        if (frame < maxFrame) {
            frame++;
            scheduleFrame();
            invalidate();
        } else {
            // Only a finished rising run notifies the listener; a shake ends silently.
            if (animMode == ANIMATION_MODE_RISING && animationListener != null) {
                animationListener.onAnimationEnd();
            }
            stopAnim();
            // This redraw, now in mode -1, shows the rocket at rest.
            invalidate();
        }
    }

    /**
     * The handler runs on the Looper of the thread that builds the view, and holds the view weakly
     * so queued messages do not keep it alive.
     */
    static class FrameHandler extends Handler {
        private WeakReference<RocketView> view = null;

        public FrameHandler(RocketView view) {
            super();
            this.view = new WeakReference<RocketView>(view);
        }

        @Override
        public void handleMessage(Message msg) {

            if (view.get() != null) {
                view.get().handleFrame(msg);
            }
        }
    }

    /**
     * The listener is called on the handler's thread when a rising run finishes.
     */
    public void setAnimationListener(AnimationListener animationListener) {
        this.animationListener = animationListener;
    }

    public interface AnimationListener {
        void onAnimationEnd();
    }
}
