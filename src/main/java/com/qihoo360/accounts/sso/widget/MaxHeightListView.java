/*
 * Caps the measured height of a ListView at a maxHeight dimension read from XML attributes. Each
 * constructor calls initAttributes to read the cap. onMeasure then puts the cap into the height
 * spec before the normal ListView measuring runs. With no attributes, or without that attribute,
 * the cap stays at -1, which onMeasure treats as no limit.
 */
package com.qihoo360.accounts.sso.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.AppResources2;

public class MaxHeightListView extends ListView {


    /**
     * Sentinel for "no limit". onMeasure only applies values above zero, so an explicit 0 also
     * turns the cap off.
     */
    private final int defaultHeight = -1;

    private int maxHeight = defaultHeight;

    public MaxHeightListView(Context context) {
        super(context);

        initAttributes(context, null);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context,
                                AttributeSet attrs) {
        if (attrs != null) {
            // The TypedArray has to be recycled after the single read, which is why a.recycle()
            // follows right after.
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources2.Styleable.MaxHeightListView);

            maxHeight = a.getDimensionPixelSize(AppResources2.Styleable.MaxHeightListView_maxHeight, defaultHeight);

            a.recycle();
        } else {
            maxHeight = defaultHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int height = MeasureSpec.getSize(heightMeasureSpec);

            // The cap only ever shrinks the spec and keeps its mode. For example, maxHeight 400 px
            // with a spec size of 1200 becomes a 400 px spec, while a spec size of 300 passes
            // through unchanged.
            if (maxHeight < height) {
                int measureMode = MeasureSpec.getMode(heightMeasureSpec);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, measureMode);
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


}
