package com.qihoo.magic.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import unnamed.ResourceIds;

/**
 * Shows an app and its related apps as a row of icons joined by lines (RelevantInstallActivity).
 * Attributes: iconExternalSize (icon size), radius (the icons' corner radius), connLineMargin (gap
 * between an icon and a line), connLineWidth.
 */
public class AppRelevanceView extends View {

    private final List<Bitmap> icons = new ArrayList<Bitmap>();
    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float iconSize;
    private float radius;
    private float lineMargin;

    public AppRelevanceView(Context context) {
        this(context, null);
    }

    public AppRelevanceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray arr = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AppRelevanceView);
        iconSize = arr.getDimension(ResourceIds.Styleable.AppRelevanceView_iconExternalSize, 48 * density);
        radius = arr.getDimension(ResourceIds.Styleable.AppRelevanceView_radius, 6 * density);
        lineMargin = arr.getDimension(ResourceIds.Styleable.AppRelevanceView_connLineMargin, 4 * density);
        linePaint.setStrokeWidth(arr.getDimension(ResourceIds.Styleable.AppRelevanceView_connLineWidth, 1 * density));
        arr.recycle();
        linePaint.setColor(Color.LTGRAY);
    }

    public void setIcons(List<Bitmap> bitmaps) {
        icons.clear();
        if (bitmaps != null) {
            icons.addAll(bitmaps);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int n = icons.size();
        int width = (int) (n * iconSize + Math.max(0, n - 1) * iconSize / 2) + getPaddingLeft() + getPaddingRight();
        int height = (int) iconSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = iconSize * 1.5f;
        float top = getPaddingTop();
        for (int i = 0; i < icons.size(); i++) {
            float left = getPaddingLeft() + i * step;
            if (i > 0) {
                float y = top + iconSize / 2;
                canvas.drawLine(left - step + iconSize + lineMargin, y, left - lineMargin, y, linePaint);
            }
            Bitmap bitmap = icons.get(i);
            rect.set(left, top, left + iconSize, top + iconSize);
            canvas.save();
            android.graphics.Path clip = new android.graphics.Path();
            clip.addRoundRect(rect, radius, radius, android.graphics.Path.Direction.CW);
            canvas.clipPath(clip);
            canvas.drawBitmap(bitmap, null, rect, iconPaint);
            canvas.restore();
        }
    }
}
