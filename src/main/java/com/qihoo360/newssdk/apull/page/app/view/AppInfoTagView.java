/*
 * Lays out whitespace-separated tags as TextViews in rows whose widths fit the screen.
 * setChildViewAndData splits and de-duplicates the input, measures each tag's text plus its
 * paddings and margins, and fills a horizontal row until the next tag no longer fits. It then adds
 * that row to this vertical layout and starts a new one. initUI, called from both constructors,
 * caches the screen width that the row budget is based on.
 */
package com.qihoo360.newssdk.apull.page.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class AppInfoTagView extends LinearLayout {

    /**
     * The full display width in pixels, read once at construction. Rotating the screen later does
     * not update it.
     */
    private int screenWidth = 0;

    public AppInfoTagView(Context context) {
        super(context);
        initUI(context);
    }

    public AppInfoTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    @SuppressLint("NewApi")
    private void initUI(Context context) {
        setGravity(Gravity.CENTER_VERTICAL);
        setOrientation(LinearLayout.VERTICAL);
        WindowManager windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = windowManager.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && display != null) {

            Point point = new Point();

            display.getSize(point);

            screenWidth = point.x;

        } else {

            screenWidth = windowManager.getDefaultDisplay().getWidth();

        }
    }

    public void setChildViewAndData(String value, int resultCount) {
        value = value.trim();
        // Splits on runs of spaces only, so "a  b a" gives "a", "b", "a". An empty string gives a
        // single empty tag.
        String[] datas = value.split(" +");
        // Used only to detect duplicates. The list keeps the first-seen order, so the example
        // above becomes "a", "b".
        TreeSet<String> set = new TreeSet<String>();
        List<String> list = new ArrayList<String>();
        for (String temp : Arrays.asList(datas)) {
            if (set.add(temp)) {
                list.add(temp);
            }
        }
        float textLeftPadding = getContext().getResources().getDimension(R.dimen.app_info_tag_padding_left);
        float textRightPadding = getContext().getResources().getDimension(R.dimen.app_info_tag_padding_right);
        float parentMarging = getContext().getResources().getDimension(R.dimen.app_info_parent_marging);
        int taglmarging = (int) getContext().getResources().getDimension(R.dimen.app_info_tag_marging_right);
        LinearLayout parent = new LinearLayout(getContext());
        // Each row's width budget. parentMarging is cast to int before being multiplied by 4, so a
        // margin of 10.5 px reduces the screen width by 40, not 42.
        int remainWidth = screenWidth - (int) parentMarging * 4;
        for (String data : list) {

            TextView tagView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_appdetail_app_info_tag_child, parent, false);

            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            params.setMargins(taglmarging, taglmarging, taglmarging, taglmarging);

            tagView.setLayoutParams(params);

            tagView.setText(data);
            tagView.setTag(data);
            //  分别获取子View的宽度（width=text_with+LetfPadding+RightPadding）
            float textTotalLength = tagView.getPaint().measureText(data) + taglmarging * 2 + textLeftPadding + textRightPadding;

            // The tag must leave strictly positive room. With 1040 px left, a 1040 px tag goes to
            // a new row.
            if (remainWidth - textTotalLength > 0) {

                parent.addView(tagView);

                remainWidth -= textTotalLength;

            } else {

                // The current row is attached before the new one starts. If the very first tag
                // does not fit, an empty row is added first.
                this.addView(parent);

                parent = new LinearLayout(getContext());

                parent.addView(tagView);

                // The new row's budget already has this tag's width subtracted. A tag wider than
                // the budget still sits alone on its row.
                remainWidth = (int) (screenWidth - (int) parentMarging * 4 - textTotalLength);
            }

        }
        // The last row is attached here, since only full rows are added in the loop. Repeated
        // calls append rows without removing earlier ones.
        if(parent.getParent() == null){
            this.addView(parent);
        }

    }

}
