/*
 * Draws the fixed text "滑动解锁", either flat grey or with a radial-gradient highlight that sweeps
 * from left to right. While shimmering, each onDraw moves shimmerOffset forward and posts message
 * 2 after 100 ms. That message only invalidates the view, so drawing keeps itself going until the
 * flag is cleared. setShimmering or handler messages 0 and 1 switch the flag.
 */
package com.qihoo360.chargescreensdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import unnamed.DisplayUtils;

/**
 * 滑动解锁
 */
public class SlideTextView extends TextView {
    private final static String TAG = SlideTextView.class.getSimpleName();
    /**
     * Four characters; the centring assumes each one is fontSize wide.
     */
    private final static int TEXT_LENGTH = "滑动解锁".length();

    private final Paint shinePaint;
    private final Paint textPaint;

    private final Context context;
    private boolean shimmering = false;

    /**
     * Sweep progress as a percentage, from 0 to 100.
     */
    private int shimmerOffset = 0; //0,100
    private RadialGradient gradient = null;
    private long lastTime = 0L;
    private boolean initialized = false;
    /**
     * Created as a field, so it is tied to the Looper of the thread that builds the view.
     */
    private SlideHandler slideHandler = new SlideHandler(this);

    public SlideTextView(Context context) {
        this(context, null);
    }

    public SlideTextView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        context = ctx;
        shinePaint = new Paint();
        textPaint = new Paint();
        init();
    }

    public void init() {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setWillNotDraw(false);
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            final int fontSize = DisplayUtils.dpToPx(context, 17.0F);
            int offsetX, offsetY;
            final int width = getWidth();
            final int startColor = Color.argb(128, 110, 110, 110); //扫光的颜色起始
            final int endColor = Color.argb(100, 60, 60, 60);  //扫光的颜色终
            Paint paint = null;
            if (shimmering) {
                paint = shinePaint;
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                // set text shader
                offsetX = (width - fontSize * TEXT_LENGTH) / 2; //字符串开始的位置
                offsetY = fontSize / 2;
                // The highlight centre runs from -2 × fontSize to 5 × fontSize past the left edge,
                // starting two glyphs before the text and ending one past it. Example: fontSize 40
                // and offset 50 give 7 × 40 × 50 / 100 - 80 = 60.
                int translate = (TEXT_LENGTH + 3) * fontSize * shimmerOffset / 100 - fontSize * 2;
                gradient = new RadialGradient(offsetX + translate, offsetY,
                        fontSize * 2, startColor, endColor, Shader.TileMode.CLAMP);
                paint.setShader(gradient);
                paint.setTextSize(fontSize);
                // fontSize serves as the baseline, so the glyphs sit inside the top fontSize
                // pixels.
                canvas.drawText("滑动解锁", (width - fontSize * TEXT_LENGTH) / 2,
                        fontSize, paint);
                // 推进扫光位置并安排下一帧
                slideHandler.removeMessages(2);
                // Steps of 7 visit 0, 7, … 98, then 105 wraps to 0: fifteen frames, about 1.5 s
                // per sweep.
                shimmerOffset += 2*3 + 1;
                if (shimmerOffset > 100) {
                    shimmerOffset = 0;
                }
                slideHandler.sendEmptyMessageDelayed(2, 100);
            } else {
                // No message is posted on this path, so a sweep stops after its next draw.
                paint = textPaint;
                paint.setColor(startColor);
                paint.setTextSize(fontSize);
                canvas.drawText("滑动解锁", (width - fontSize * TEXT_LENGTH) / 2,
                        fontSize, paint);
            }
            if (!initialized) {
                initialized = true;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Setting true starts the sweep loop through this redraw; setting false lets it end on the
     * next draw.
     */
    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        invalidate();
    }

    /**
     * Message 0 turns shimmering on and redraws, 1 only clears the flag (a pending 2 then draws
     * the plain text once), and 2 redraws.
     */
    static class SlideHandler extends Handler {
        WeakReference<SlideTextView> view;

        public SlideHandler(SlideTextView view) {
            this.view = new WeakReference<SlideTextView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                SlideTextView v = view.get();
                if (v != null) {
                    switch (msg.what) {
                        case 0:
                            v.shimmering = true;
                            v.invalidate();
                            break;
                        case 1:
                            v.shimmering = false;
                            break;
                        case 2:
                            v.invalidate();
                            break;
                    }

                }
            } catch (Throwable e) {
            }
        }

    }

}
