package com.qihoo360.newssdk.ui.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

/**
 * A countdown ring: a filled circle, a ring, and an arc that grows with the drawable's level
 * (0..10000) while the animation runs for the given duration.
 */
public class LevelAnimDrawable extends Drawable {

    public interface LvlAnimListener {
        void onAnimStart();

        void onLevelChanged(int level);

        void onAnimationEnd();
    }

    private static final int MAX_LEVEL = 10000;
    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator mAnimator;
    private final LvlAnimListener mListener;

    public LevelAnimDrawable(int bgColor, int ringColor, int arcColor, float strokeWidth,
                             long duration, Interpolator interpolator, LvlAnimListener listener) {
        mBgPaint.setColor(bgColor);
        mRingPaint.setColor(ringColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(strokeWidth);
        mArcPaint.setColor(arcColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(strokeWidth);
        mListener = listener;
        mAnimator = ValueAnimator.ofInt(0, MAX_LEVEL);
        mAnimator.setDuration(duration);
        if (interpolator != null) {
            mAnimator.setInterpolator(interpolator);
        }
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setLevel((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
    }

    public void start() {
        mAnimator.start();
    }

    public void cancel() {
        mAnimator.removeAllListeners();
        mAnimator.cancel();
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (mListener != null) {
            mListener.onLevelChanged(level);
        }
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float stroke = mRingPaint.getStrokeWidth();
        RectF oval = new RectF(b.left + stroke / 2, b.top + stroke / 2, b.right - stroke / 2, b.bottom - stroke / 2);
        canvas.drawOval(oval, mBgPaint);
        canvas.drawOval(oval, mRingPaint);
        canvas.drawArc(oval, -90, 360f * getLevel() / MAX_LEVEL, false, mArcPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mBgPaint.setAlpha(alpha);
        mRingPaint.setAlpha(alpha);
        mArcPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mBgPaint.setColorFilter(colorFilter);
        mRingPaint.setColorFilter(colorFilter);
        mArcPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
