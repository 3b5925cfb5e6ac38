/*
 * Draws a fixed string twice, first wholly in a normal color and then, clipped to a horizontal
 * range, in a selected color, so part of the text appears highlighted. setRectRange sets that
 * range, setShowText sets the string, and setTheme replaces both colors from a theme resource.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class ColorTextView extends TextView {
    private Paint mColorPaint;
    private Paint mNormalPaint;
    private Rect mColorRect;
    private String mShowText;
    /**
     * Holds a color resource id that is resolved only in initView; setTheme later stores a
     * resolved color in this field instead.
     */
    private int mSelectedColor = R.color.common_font_color_5;
    private int mNormalColor = 0xFF2C2C2C;
    private int mSelectedDimen = R.dimen.news_portal_title_bar_text;

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorTextView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mColorRect = new Rect();
        mColorPaint = new Paint();
        mColorPaint.setTextSize(getResources().getDimension(mSelectedDimen));
        mColorPaint.setStyle(Paint.Style.FILL);
        mColorPaint.setAntiAlias(true);
        mColorPaint.setColor(getResources().getColor(mSelectedColor));

        // Copies the selected paint's text size, style and anti-aliasing and changes only the
        // color.
        mNormalPaint = new Paint(mColorPaint);
        mNormalPaint.setColor(mNormalColor);
    }

    /**
     * The range is in view pixels. Top is pinned to 0, and each draw sets bottom to the measured
     * height, so the clip always covers the full height.
     */
    public void setRectRange(int left, int right) {
        mColorRect.left = left;
        mColorRect.top = 0;
        mColorRect.right = right;
    }

    public void setShowText(String text) {
        mShowText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mColorRect.bottom = getMeasuredHeight();
        // setShowText must have been called first. The text is drawn at the left padding, on the
        // TextView's baseline shifted down by the top padding.
        canvas.drawText(mShowText, getPaddingLeft(), getBaseline() + getPaddingTop(), mNormalPaint);
        // Saving and restoring keeps the clip limited to the highlighted pass.
        canvas.save();
        canvas.clipRect(mColorRect);
        canvas.drawText(mShowText, getPaddingLeft(), getBaseline() + getPaddingTop(), mColorPaint);
        canvas.restore();
    }

    public void setTheme( int styleResId) {
        TypedArray mThemeArray = null;
        // -1 means no theme, and a failed lookup also leaves both colors unchanged.
        if (styleResId != -1) {
            try {
                mThemeArray = getContext().getResources().obtainTypedArray(styleResId);
            } catch (Exception e) {
            }

            if (mThemeArray != null) {
                // The fixed fallbacks apply when the theme array lacks the attribute.
                mNormalColor = mThemeArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_normal_color, 0xFF2C2C2C);
                mSelectedColor = mThemeArray.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_select_color, 0xFF29A600);
                mColorPaint.setColor(mSelectedColor);
                mNormalPaint.setColor(mNormalColor);
                mThemeArray.recycle();
            }
        }
    }
}
