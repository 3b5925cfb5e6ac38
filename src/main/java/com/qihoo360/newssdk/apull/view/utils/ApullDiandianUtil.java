/*
 * Shortens a TextView title to a line limit by cutting it at the end of the last allowed line and
 * appending "...". One overload measures the view at a given width to get a layout and keeps two
 * lines. The other uses a layout it is given and keeps three. measureView turns the view's layout
 * params into measure specs for that first overload.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.text.Layout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;

public class ApullDiandianUtil {

    private static final String TAG = "DiandianUtil";

    /**
     * Measuring first gives the TextView a layout at the target width before lines are counted.
     * getLineEnd(1) is the character offset just past the second line. Example: if that offset is
     * 40, the first 39 characters are kept and "..." is added.
     */
    public static void addTitleDiandian(TextView titleView, int width) {
        measureView(titleView, width);
        Layout layout = titleView.getLayout();
        if (layout.getLineCount() > 2) {
            int end2 = layout.getLineEnd(1);
            if (NewsSDK.isDebug()) {
                Log.d(TAG, "title = " + titleView.getText().toString() + " layout.getLineEnd(1) = " + end2);
            }

            // 超过两行时截断到第二行末尾并追加省略号
            String title = titleView.getText().toString();
            titleView.setText(title.substring(0, end2 - 1) + "...");


        }
    }


    /**
     * Width is at most maxWidth, resolved against lp.width. MATCH_PARENT gives exactly maxWidth,
     * WRAP_CONTENT gives at most maxWidth, and a fixed size gives exactly that size. Height is
     * exact when lp.height is positive and unspecified otherwise, so the text can wrap to all its
     * lines. Returns the measured height.
     */
    private static int measureView(View v, int maxWidth) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // exactly if exact value specified, otherwise use maximum width
        // as an absolute limit
        int widthSpec;
        int maxWidthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST);

        widthSpec = ViewGroup.getChildMeasureSpec(maxWidthSpec, 0, lp.width);

        int heightSpec;
        if (lp.height > 0) {
            heightSpec = View.MeasureSpec.makeMeasureSpec(lp.height,
                    View.MeasureSpec.EXACTLY);
        } else {
            heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
        }

        v.measure(widthSpec, heightSpec);

        return v.getMeasuredHeight();
    }

    /**
     * Nothing is measured here; the caller's layout must match the text currently in titleView.
     * With more than three lines, the text is cut one character before the end of the third line
     * and "..." is appended.
     */
    public static void addTitleDiandian(TextView titleView, Layout l) {

        if (l.getLineCount() > 3) {
            int end2 = l.getLineEnd(2);
            if (NewsSDK.isDebug()) {
                Log.d(TAG, "title = " + titleView.getText().toString() + " layout.getLineEnd(1) = " + end2);
            }

            String title = titleView.getText().toString();
            titleView.setText(title.substring(0, end2 - 1) + "...");

        }
    }
}
