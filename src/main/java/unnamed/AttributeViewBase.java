/*
 * Subclasses build a view from an inflation AttributeSet and later reapply the same attributes to
 * a view that already exists. The base class supplies helpers that read a TypedArray entry as a
 * resource name (null when unset) or a resource id (-1 when unset), and a background step that
 * reads one attribute and hands its name to ViewThemer.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
* 根据属性创建和更新view
*/
public abstract class AttributeViewBase {

    /**
     * 根据属性创建view对象
     */
    abstract public View createView(Context context, AttributeSet set);

    /**
     * 更新已创建view的属性
     */
    abstract public void updateView(View view, Context context, AttributeSet set);

    public String getResourceName(Context context, TypedArray a,int index) {
        int resourceId = a.getResourceId(index, -1);
        if(resourceId != -1){
            return context.getResources().getResourceName(resourceId);
        } else {
            return null;
        }
    }

    /**
     * 未设置时返回-1
     */
    public int getResourceId(Context context, TypedArray a,int index) {
        return a.getResourceId(index, -1);
    }

    public void setBackground(View v, Context context, AttributeSet set) {
        TypedArray a = context.obtainStyledAttributes(set, ResourceIds3.StyleableIndices.QihooAccountView);
        String backgroundName = getResourceName(context, a, ResourceIds3.StyleableIndices.QihooAccountView_android_background);
        // The TypedArray is recycled before theming because only the extracted name string is used
        // afterward.
        a.recycle();
        ViewThemer.applyBackground(context, v, backgroundName);
    }
}
