/*
 * Builds an EditText and themes it on top of TextViewHelper. After the shared text color,
 * background and text are applied, it sets the hint color from a StyleManager entry and the hint
 * string from a resource id. AutoCompleteTextViewHelper inherits all of this.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import unnamed.StyleItem;
import unnamed.ResourceIds;
import unnamed.StyleManager;
import unnamed.ViewThemer;

/**
 * 编辑控件：
 * 
 * <pre>
 * 
 * 属性参考{@link ResourceIds.Styleable#QihooAccountTextView}
 * <code>
 *     android:text
 *     android:textColor
 *     android:hint
 *     android:textColorHint
 * </code>
 * </pre>
 * 
 */
public class EditTextHelper extends TextViewHelper {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new EditText(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        super.updateView(view, context, attrs);
        
        // @see ResourceIds.Styleable#QihooAccountTextView
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.QihooAccountTextView);
        
        // 设置提示字符颜色
        String resourceNameHintTextColor = getResourceName(context, a, ResourceIds.Styleable.QihooAccountTextView_android_textColorHint);
        StyleItem resouceEntryHintTextColor = StyleManager.get().getStyle(resourceNameHintTextColor);
        // Both checks are needed: an empty name, or a name StyleManager returns no entry for,
        // leaves the hint color from the layout in place.
        if (!TextUtils.isEmpty(resourceNameHintTextColor) && resouceEntryHintTextColor != null) {
            int hintTextColorColorRes = ViewThemer.getColor(context, resouceEntryHintTextColor);
            ((EditText) view).setHintTextColor(hintTextColorColorRes);
        }
        
        // 设置提示字符
        int hintResId = getResourceId(context, a, ResourceIds.Styleable.QihooAccountTextView_android_hint);
        // Recycled only after both attributes have been read, because a TypedArray must not be
        // read after recycle.
        a.recycle();
        // Only a positive id is resolved; otherwise the hint the constructor set stays.
        if (hintResId > 0) {
            String hint = ViewThemer.getResourceString(context, hintResId);
            ((EditText) view).setHint(hint);
        }
    }

}
