package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import unnamed.ResourceEntry;
import unnamed.ResourceIds;
import unnamed.ResourceManager;
import unnamed.ResourceUtils;
import unnamed.ViewHelperBase;

/**
 * 文本控件：
 * 
 * <pre>
 * 
 * 属性参考{@link ResourceIds.StyleableAttrs#QihooAccountTextView}
 * <code>
 *     android:text
 *     android:textColor
 * </code>
 * </pre>
 * 
 */
public class TextViewHelper extends ViewHelperBase {

    @Override
    public View createView(Context context, AttributeSet attrs) {
        return new TextView(context, attrs);
    }

    /**
     * Order is text color, background, then text; subclasses call this first and then apply their
     * own attributes.
     */
    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        
        // @see ResourceIds.StyleableAttrs#QihooAccountTextView
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.QihooAccountTextView);
        
        // 设置文本字体颜色
        String resourceName = getResourceName(context, a, ResourceIds.StyleableAttrs.QihooAccountTextView_android_textColor);
        ResourceEntry resourceEntry = ResourceManager.getInstance().find(resourceName);
        // Only a non-empty name changes the color; otherwise the color set by the TextView
        // constructor remains.
        if (!TextUtils.isEmpty(resourceName)) {
            int textColor = ResourceUtils.getColor(context, resourceEntry);
            ((TextView) view).setTextColor(textColor);
        }
        
        // 设置背景资源
        setBackground(view, context, attrs);
        
        // 设置字符
        int resId = getResourceId(context, a, ResourceIds.StyleableAttrs.QihooAccountTextView_android_text);
        // Only a positive string resource id replaces the text; 0 or less leaves the text the
        // constructor set.
        if (resId > 0) {
            String text = ResourceUtils.getString(context, resId);
            ((TextView) view).setText(text);
        }
    }

}
