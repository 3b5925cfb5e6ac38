/*
 * Builds a CheckBox and themes it in two passes: TextViewHelper first applies text color,
 * background and text, then the left compound drawable is resolved by resource name through
 * StyleManager and loaded through ViewThemer, so the check icon follows the current style.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import unnamed.StyleItem;
import unnamed.ResourceIds;
import unnamed.StyleManager;
import unnamed.ViewThemer;

/**
 * 勾选框控件：
 * 
 * <pre>
 * 
 * 属性参考{@link ResourceIds.Styleable#QihooAccountCheckBox}
 * <code>
 *     android:drawableLeft      * 注意：此资源名称必须被ResourceManager所管理，否则无法完成换肤。
 * </code>
 * </pre>
 * 
 */
public class CheckBoxHelper extends TextViewHelper {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new CheckBox(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        // The super call runs first so the text styling is in place; it reads its own TypedArray,
        // separate from the one obtained below.
        super.updateView(view, context, attrs);
        
        CheckBox checkBox = (CheckBox) view;
        
        // @see {@link ResourceIds.Styleable#QihooAccountCheckBox}
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.QihooAccountCheckBox);
        
        // 设置左侧资源图标
        String resourceName = getResourceName(context, a, ResourceIds.Styleable.QihooAccountCheckBox_android_drawableLeft);
        // Recycled right after the only read, since the lookup that follows needs just the
        // resource name string.
        a.recycle();
        StyleItem resourceEntry = StyleManager.get().getStyle(resourceName);
        // A name with no registered style leaves the drawable from the layout untouched.
        if (resourceEntry != null) {
            Drawable drawableLeft = ViewThemer.loadDrawableSafe(context, resourceEntry);
            // setCompoundDrawablesWithIntrinsicBounds applies the drawable's intrinsic bounds and clears the top, right
            // and bottom drawables.
            checkBox.setCompoundDrawablesWithIntrinsicBounds(drawableLeft, null, null, null);
        }
    }

}
