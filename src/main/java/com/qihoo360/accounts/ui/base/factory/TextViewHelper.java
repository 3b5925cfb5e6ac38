/*
 * Builds a TextView and themes it in three steps: text color by resource name through
 * StyleManager, then the background through the inherited setBackground, then the text by resource
 * id through ViewThemer. The Button, CheckBox and EditText helpers call this first and then add
 * their own attributes.
 */
package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.StyleItem;
import unnamed.ResourceIds;
import unnamed.StyleManager;
import unnamed.ViewThemer;
import unnamed.AttributeViewBase;

/**
 * 文本控件：
 * 
 * <pre>
 * 
 * 属性参考{@link ResourceIds.Styleable#QihooAccountTextView}
 * <code>
 *     android:text
 *     android:textColor
 * </code>
 * </pre>
 * 
 */
public class TextViewHelper extends AttributeViewBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new TextView(context, attrs);
    }

    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        
        // @see ResourceIds.Styleable#QihooAccountTextView
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.QihooAccountTextView);
        
        // 设置文本字体颜色
        String resourceName = getResourceName(context, a, ResourceIds.Styleable.QihooAccountTextView_android_textColor);
        StyleItem resourceEntry = StyleManager.get().getStyle(resourceName);
        // An empty name leaves the constructor's text color unchanged.
        if (!TextUtils.isEmpty(resourceName)) {
            int textColor = ViewThemer.getColor(context, resourceEntry);
            ((TextView) view).setTextColor(textColor);
        }
        
        // 设置背景资源
        setBackground(view, context, attrs);
        
        // 设置字符
        int resId = getResourceId(context, a, ResourceIds.Styleable.QihooAccountTextView_android_text);
        // Recycled after the last read; the array stays open across setBackground, which receives
        // the raw attrs rather than this array.
        a.recycle();
        // Only a positive id is resolved; otherwise the text the constructor set stays.
        if (resId > 0) {
            String text = ViewThemer.getResourceString(context, resId);
            ((TextView) view).setText(text);
        }
    }

}
