package com.qihoo360.newssdk.apull.page.app.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The row of app screenshots on the app detail page; an empty url keeps a placeholder slot. The
 * click images and scene are taken for the caller's signature; the row itself opens nothing.
 */
public class HorizontalImageView extends HorizontalScrollView {
    private final LinearLayout mContainer;

    public HorizontalImageView(Context context) {
        this(context, null);
    }

    public HorizontalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer);
    }

    public void setData(List<String> thumbs, ArrayList<String> clickImages, SceneCommData sceneCommData) {
        mContainer.removeAllViews();
        int width = DensityUtil.dip2px(getContext(), 110);
        int height = DensityUtil.dip2px(getContext(), 190);
        int margin = DensityUtil.dip2px(getContext(), 6);
        for (String url : thumbs) {
            ImageView iv = new ImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
            lp.rightMargin = margin;
            mContainer.addView(iv, lp);
            if (!TextUtils.isEmpty(url)) {
                ImageLoaderWrapper.getInstance().displayImage(url, iv, ImageDownloaderConfig.getDefaultBannerOptions(getContext()));
            }
        }
    }
}
