/*
 * Cuts TextView titles that run past a line limit at the end of the last allowed line and appends
 * "...". One overload measures the view at a maximum width to get its layout; the other works on a
 * layout the caller supplies.
 */
package com.qihoo360.newssdk.view.utils;

import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;

public class DiandianUtil {
    private static final String TAG = "DiandianUtil";

    public static void addTitleDiandian(TextView title ,int maxWidth){
        measureView(title,maxWidth);
        Layout layout = title.getLayout();

        if(layout.getLineCount() > 2){
            int endPos = layout.getLineEnd(1);

            if(NewsSDK.isDebug()){
                Log.d(TAG, "title = " + title.getText().toString() + " layout.getLineEnd(1) = " + endPos);
            }

            title.setText(title.getText().toString().substring(0, endPos-1) + "...");
        }
    }

    /**
     * Same cut as above but allowing three lines, using the caller's layout without measuring the
     * view.
     */
    public static void addTitleDiandian(TextView title, Layout layout) {
        if (layout.getLineCount() > 3) {
            int endPos = layout.getLineEnd(2);

            if (NewsSDK.isDebug()) {
                Log.d(TAG, "title = " + title.getText().toString() + " layout.getLineEnd(1) = " + endPos);
            }

            title.setText(title.getText().toString().substring(0, endPos-1) + "...");
        }
    }

    /**
     * Views without LayoutParams are measured as MATCH_PARENT width and WRAP_CONTENT height. The
     * width spec caps or fixes the width at maxmWidth, and a positive fixed height is measured
     * exactly while any other height is unconstrained.
     */
    private static int measureView(View itemView,int maxmWidth) {
        ViewGroup.LayoutParams p = itemView.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(maxmWidth, View.MeasureSpec.AT_MOST), 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        itemView.measure(childWidthSpec, childHeightSpec);
        return itemView.getMeasuredHeight();
    }
}
