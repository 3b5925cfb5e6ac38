package com.qihoo.magic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ResourceIds;

/**
 * A row of pageCnt dots of the given diameter, spacing apart; the dot at curPageIndex is drawn
 * with currentPaint, the others with normalPaint. Attributes: page_cnt, page_index_color,
 * cur_page_index_color, page_index_width (the diameter), page_index_margin_width (the spacing).
 */
public class PageIndexView extends View {

    protected int pageCnt;
    protected int curPageIndex;
    protected float spacing;
    protected float diameter;
    protected final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PageIndexView(Context context) {
        this(context, null);
    }

    public PageIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.PageIndexView, defStyleAttr, 0);
        pageCnt = a.getInt(ResourceIds.Styleable.PageIndexView_page_cnt, 0);
        normalPaint.setColor(a.getColor(ResourceIds.Styleable.PageIndexView_page_index_color, 0x66FFFFFF));
        currentPaint.setColor(a.getColor(ResourceIds.Styleable.PageIndexView_cur_page_index_color, Color.WHITE));
        diameter = a.getDimension(ResourceIds.Styleable.PageIndexView_page_index_width, 6 * density);
        spacing = a.getDimension(ResourceIds.Styleable.PageIndexView_page_index_margin_width, 6 * density);
        a.recycle();
    }

    public void setPageCnt(int pageCnt) {
        this.pageCnt = pageCnt;
        requestLayout();
        invalidate();
    }

    public int getPageCnt() {
        return pageCnt;
    }

    public void setCurPageIndex(int curPageIndex) {
        this.curPageIndex = curPageIndex;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = pageCnt > 0 ? (int) Math.ceil(pageCnt * diameter + (pageCnt - 1) * spacing) : 0;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(diameter) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = diameter / 2;
        for (int i = 0; i < pageCnt; i++) {
            canvas.drawCircle(getPaddingLeft() + radius + (spacing + diameter) * i, getPaddingTop() + radius, radius,
                    i == curPageIndex ? currentPaint : normalPaint);
        }
    }
}
