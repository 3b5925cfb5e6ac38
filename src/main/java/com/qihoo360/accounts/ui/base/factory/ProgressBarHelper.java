/*
 * Builds a ProgressBar and themes its indeterminate animation. The drawable's resource name is
 * read from the tag, looked up in StyleManager and loaded through ViewThemer, and the result
 * replaces the drawable the constructor set. Unlike the text helpers, it does not touch the
 * background.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import unnamed.StyleItem;
import unnamed.ResourceIds;
import unnamed.StyleManager;
import unnamed.ViewThemer;
import unnamed.AttributeViewBase;

/**
 * 进度控件：
 * 
 * <pre>
 * 
 * 属性参考{@link ResourceIds.Styleable#QihooAccountProgressBar}
 * <code>
 *     android:indeterminateDrawable      * 注意：此资源名称必须被ResourceManager所管理，否则无法完成换肤。
 * </code>
 * </pre>
 * 
 */
public class ProgressBarHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new ProgressBar(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        
        ProgressBar progressBar = (ProgressBar) view;
        
        // @see {@link ResourceIds.Styleable#QihooAccountProgressBar}
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.QihooAccountProgressBar);
        
        // 设置不确定的动画资源
        String resourceName = getResourceName(context, a, ResourceIds.Styleable.QihooAccountProgressBar_android_indeterminateDrawable);
        // Only the name string is needed afterward, so the array is released before the lookup.
        a.recycle();
        StyleItem resourceEntry = StyleManager.get().getStyle(resourceName);
        // With an empty name nothing changes, and the constructor's drawable stays.
        if (!TextUtils.isEmpty(resourceName)) {
            Drawable drawableLayerFront = ViewThemer.loadDrawableSafe(context, resourceEntry);
            // A drawable that fails to load leaves the current indeterminate drawable in place
            // instead of clearing it.
            if (drawableLayerFront != null) {
                progressBar.setIndeterminateDrawable(drawableLayerFront);
            }
        }
    }

}
