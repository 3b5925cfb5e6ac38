/*
 * A ProgressBar that draws a text label centred over the bar. The label is either a percentage
 * computed from the progress or a custom string. setText sets custom text and a flag. The override
 * of setProgress reads that flag to decide whether to keep the custom text or replace it with a
 * percentage, and onDraw paints whatever mProgressText holds. In vertical mode, measuring, sizing
 * and the bar drawing work on swapped axes, but the text is always drawn upright. setPadding only
 * records left and right padding, which onMeasure uses for wrap-content width.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

/**
 * 应用详情中，显示百分比子文本的进度条.
 */
public class AppDetailTextProgressBar extends ProgressBar {
    private static final String TAG = "AppTextProgressBar";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private Paint mPaint;
    /**
     * Drawn by onDraw and measured by onMeasure. It is either a percentage such as "25%" or text
     * given to setText.
     */
    private String mProgressText;
    /**
     * Set by setText so that the next setProgress call keeps the custom text. That call clears it
     * again.
     */
    private boolean mShownText;
    private boolean mIsVertical = false;
    /**
     * When false, the bar itself stays at 0 but the percentage text still tracks the progress.
     */
    private boolean mHasProgress = true;
    /**
     * Only set through setPadding. It widens a WRAP_CONTENT width in onMeasure.
     */
    private int mPaddingLeft;
    private int mPaddingRight;

    public AppDetailTextProgressBar(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        initText();
    }

    public AppDetailTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initText();
    }

    public AppDetailTextProgressBar(Context context) {
        super(context);
        initText();
    }

    @Override
    public void setProgress(int progress) {
        // The flag lasts for one call. After setText("Installing", p), the next setProgress(q)
        // still shows "Installing", and the call after that shows a percentage.
        if (mShownText) {
            mShownText = false;
        } else {
            setProgressText(progress);
        }
        if (mHasProgress) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }
    }


//	  draw 的坐标系统拥有画布一开始的xy轴

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // The canvas is rotated 90° clockwise and shifted by the view width so the bar is drawn
        // along the height. Restoring before the text is drawn keeps the label horizontal.
        if (mIsVertical) {
            canvas.save();
            canvas.rotate(90);// 向右转90°
            canvas.translate(0, -getWidth());// 移动坐标系
            super.onDraw(canvas);// 绘制旋转90度之后的progress
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        // Centres the text bounds on the view centre. With a 200x40 view and bounds centred at
        // (30,-8), the text is drawn at (70,28).
        Rect r = new Rect();
        mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), r);
        if (DEBUG) {
            Log.d(TAG, "text : left = " + r.left + " top = " + r.top + " right = " + r.right + " bottom = " + r.bottom);
            Log.d(TAG, "width = " + getWidth() + " height = " + getHeight());
        }
        // (x,y)是原点坐标
        int x = (getWidth() / 2) - r.centerX();
        int y = (getHeight() / 2) - r.centerY();
        canvas.drawText(mProgressText, x, y, this.mPaint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On the first WRAP_CONTENT measure, the layout params are overwritten with the text size.
        // Later text changes therefore do not resize the view on their own.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams != null && !TextUtils.isEmpty(mProgressText)) {
            Rect r = new Rect();
            mPaint.getTextBounds(mProgressText, 0, mProgressText.length(), r);
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.width = r.width() + mPaddingLeft + mPaddingRight;
            }
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                layoutParams.height = r.height();
            }
        }
        // Width and height specs are swapped for the parent measure and then swapped back, to
        // match the rotation in onDraw.
        if (mIsVertical) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (mIsVertical) {
            super.onSizeChanged(h, w, oldw, oldh);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private void initText() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(getResources().getColor(R.color.apull_common_font_color_5));
        mPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.common_font_size_f));
    }

    private void setProgressText(int progress) {
        // Truncates to a whole percent: progress 50 of max 200 gives "25%". getMax() is read each
        // time, so setMax should be called before progress updates.
        mProgressText = String.valueOf((int) ((progress * 1.0f / getMax()) * 100)) + "%";
    }

    /**
     * 设置默认显示文字
     *
     * @param text
     * @param progress
     */
    public void setText(String text, int progress) {
        // The text is stored before setProgress runs, so setProgress sees mShownText as true and
        // does not replace it.
        this.mProgressText = text;
        this.mShownText = true;
        setProgress(progress);
        invalidate();
    }

    public void setTextDimenSp(int sp) {
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
    }

    /**
     * 设置字体尺寸
     *
     * @param dimen
     */
    public void setTextDimen(float dimen) {
        mPaint.setTextSize(dimen);
    }

    /**
     * 设置字体颜色
     *
     * @param color
     */
    public void setTextColor(int color) {
        mPaint.setColor(color);
    }

    public void setVertical(boolean isVertical) {
        mIsVertical = isVertical;
    }

    /**
     * 设置是否显示进度
     *
     * @param hasProgress
     */
    public void setHasProgress(boolean hasProgress) {
        mHasProgress = hasProgress;
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // ProgressBar's own padding is never changed, and top and bottom are ignored.
        mPaddingLeft = left;
        mPaddingRight = right;
    }
}
