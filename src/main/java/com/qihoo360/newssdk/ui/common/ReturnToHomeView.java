package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo360.newssdk.R;

/**
 * The list header shown in return-home mode: the home icon, centred. getHomeLeft/getHomeTop give
 * the icon's place, where RefreshListView lays its floating copy for the slide animation.
 */
public class ReturnToHomeView extends FrameLayout {

    private final ImageView mHome;

    public ReturnToHomeView(Context context) {
        super(context);
        mHome = new ImageView(context);
        mHome.setImageResource(R.drawable.newssdk_icon_return_home);
        addView(mHome, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public int getHomeLeft() {
        return mHome.getLeft();
    }

    public int getHomeTop() {
        return mHome.getTop();
    }
}
