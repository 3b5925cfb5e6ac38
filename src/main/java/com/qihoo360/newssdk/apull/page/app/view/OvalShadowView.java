/*
 * A plain View whose background is an OvalDrawable set up with a white fill, a partly transparent
 * black shadow colour and a shadow height read from dimension resources. All three constructors
 * call initView. The resource lookups are skipped in the layout editor, where isInEditMode() is
 * true.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.newssdk.R;

public class OvalShadowView extends View {
    public OvalShadowView(Context context) {
        super(context);
        // Skipping initView in edit mode leaves the view with no background in the layout preview.
        if (!isInEditMode()) {
            initView();
        }
    }

    public OvalShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            initView();
        }
    }

    public OvalShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            initView();
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        int shadowColor = getContext().getResources().getColor(R.color.partial_transparent_black);
        int height = getResources().getDimensionPixelSize(R.dimen.oval_drawable_shadow_height);
        OvalDrawable drawable = new OvalDrawable();
        drawable.setBgColor(Color.WHITE);
        drawable.setShadowColor(shadowColor);
        drawable.setShadowHeight(height);
        // setBackground exists only from API 16. Older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            setBackgroundDrawable(drawable);
        } else {
            setBackground(drawable);
        }
    }
}
