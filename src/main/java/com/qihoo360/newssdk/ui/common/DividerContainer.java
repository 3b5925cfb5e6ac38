/*
 * Wraps one ContainerBase child in a FrameLayout and draws optional horizontal divider lines
 * across its top and bottom edges. Callers install the child with setContainerBase, style the
 * lines with setBottomDivider, setTopDibider and setDividerHeight, then push data through
 * updateView, which hides the child for ignored templates. The lines are drawn in dispatchDraw
 * after the children, so they sit over child content. No line is drawn while the child is missing
 * or not VISIBLE, so an ignored template also loses its dividers.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;

public class DividerContainer extends FrameLayout {
    private boolean mDividerBottomEnable = false;
    private boolean mDividerTopEnable   = false;
    private int         dividerColor    = 0;
    private int         dividerHeight   = 0;
    /**
     * Horizontal inset in pixels applied to both ends of both divider lines.
     */
    private int         dividerPadding   = 0;
    private Paint       mPaint;
    private Paint       mTopPaint;

    private ContainerBase mContainerBase;

    public DividerContainer(Context context) {
        super(context);
        init();
    }

    public DividerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        dividerColor = Color.parseColor("#e8e8e8");
        // Line thickness in pixels, used both as stroke width and to place each line inside the
        // view bounds.
        dividerHeight = DensityUtil.dip2px(getContext(), 0.5f);

        mPaint = new Paint();
        mPaint.setColor(dividerColor);
        mPaint.setStrokeWidth(dividerHeight);

        // FrameLayout starts with its own drawing skipped; clearing the flag lets this view take
        // part in the draw pass.
        setWillNotDraw(false);

        mTopPaint = new Paint();
        mTopPaint.setColor(dividerColor);
        mTopPaint.setStrokeWidth(dividerHeight);
    }

    /**
     * Color and padding are shared, so this also restyles the top line even though only the bottom
     * flag is set here.
     */
    public void setBottomDivider(boolean enable, int color, int padding) {
        mDividerBottomEnable = enable;
        dividerColor = color;
        dividerPadding = padding;
        mPaint.setColor(dividerColor);
        mTopPaint.setColor(dividerColor);
    }

    public void setTopDibider(boolean enable) {
        mDividerTopEnable = enable;
    }

    public void setDividerHeight(int height) {
        dividerHeight = height;
        mPaint.setStrokeWidth(height);
        mTopPaint.setStrokeWidth(height);
    }

    /**
     * Removes any earlier children first, so the container always holds exactly the given child.
     */
    public void setContainerBase(ContainerBase child) {
        mContainerBase = child;
        removeAllViews();
        addView(child);
    }

    public void updateView(TemplateBase templateBase) {
        // A null child or template leaves everything unchanged.
        if (mContainerBase != null && templateBase != null) {
            if (templateBase.isIgnored) {
                mContainerBase.setVisibility(View.GONE);
            } else {
                mContainerBase.setVisibility(View.VISIBLE);
                mContainerBase.updateView(templateBase);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (mContainerBase == null || mContainerBase.getVisibility() != View.VISIBLE) {
            return;
        }

        if (mDividerTopEnable) {
            // The stroke is centred on the line, so placing it at half the height makes it start
            // at the top edge; with height 2 the line sits at y = 1 and covers 0 to 2.
            canvas.drawLine(dividerPadding, dividerHeight / 2.0f, getWidth() - dividerPadding,
                    dividerHeight / 2.0f, mTopPaint);
        }

        if (mDividerBottomEnable) {
            // With height 2 and a 100 px tall view, the line is at y = 98, so the stroke covers 97
            // to 99 and stays inside the bottom edge.
            canvas.drawLine(dividerPadding, getHeight() - dividerHeight, getWidth() - dividerPadding, getHeight()
                    - dividerHeight, mPaint);
        }

    }
}
