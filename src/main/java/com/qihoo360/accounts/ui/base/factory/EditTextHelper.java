package com.qihoo360.accounts.ui.base.factory;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import unnamed.ResourceEntry;
import unnamed.ResourceIds;
import unnamed.ResourceManager;
import unnamed.ResourceUtils;

/**
 * 编辑控件：
 * 
 * <pre>
 * 
 * 属性参考{@link ResourceIds.StyleableAttrs#QihooAccountTextView}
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

    /**
     * Adds the hint and hint color on top of the text color, background and text applied by
     * TextViewHelper.
     */
    @Override
    public void updateView(View view, Context context, AttributeSet attrs) {
        super.updateView(view, context, attrs);
        
        // @see ResourceIds.StyleableAttrs#QihooAccountTextView
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.StyleableAttrs.QihooAccountTextView);
        
        // 设置提示字符颜色
        String resourceNameHintTextColor = getResourceName(context, a, ResourceIds.StyleableAttrs.QihooAccountTextView_android_textColorHint);
        ResourceEntry resouceEntryHintTextColor = ResourceManager.getInstance().find(resourceNameHintTextColor);
        // Both the name and its ResourceManager entry must exist; otherwise the hint color from
        // the layout attributes stays.
        if (!TextUtils.isEmpty(resourceNameHintTextColor) && resouceEntryHintTextColor != null) {
            int hintTextColorColorRes = ResourceUtils.getColor(context, resouceEntryHintTextColor);
            ((EditText) view).setHintTextColor(hintTextColorColorRes);
        }
        
        // 设置提示字符
        int hintResId = getResourceId(context, a, ResourceIds.StyleableAttrs.QihooAccountTextView_android_hint);
        // Only a positive resource id is resolved; 0 or less leaves the hint the constructor set.
        if (hintResId > 0) {
            String hint = ResourceUtils.getString(context, hintResId);
            ((EditText) view).setHint(hint);
        }
    }

}
