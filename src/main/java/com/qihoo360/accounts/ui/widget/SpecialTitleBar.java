/*
 * Title bar with a large title, optional subtitle and background image, each filled from a Bundle
 * passed by the page. Every update method returns without change when the bundle is null. The
 * subtitle update also picks the bar height: 75 dp with a blank spacer row when there is no
 * subtitle, otherwise 85 dp with the subtitle shown. The background comes either from raw image
 * bytes decoded locally or from a URL loaded through ImageRequest with caching allowed.
 */
package com.qihoo360.accounts.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.BasePage;
import unnamed.DisplayUtils;
import unnamed.ImageRequest;
import unnamed.ResourceIds;
import unnamed.ResourceIds2;
import unnamed.TitleBarHelper;
import unnamed.ViewThemer;

/**
 * 带特殊标题、副标题和背景图的titlebar。
 * */
public class SpecialTitleBar extends TitleBarHelper {
    private FrameLayout mRootLayout;
    private TextView mSpecialTitle;
    private TextView mSpecialSubTitle;
    private View mBlankRaw;
    private Context mContext;
    private ImageView mBarBackground;

    public SpecialTitleBar(BasePage page, View itemView) {
        super(page, itemView);
        mContext = itemView.getContext();
        mRootLayout = (FrameLayout) itemView.findViewById(ResourceIds2.ViewIds.special_title_layout);
        mSpecialTitle = (TextView) itemView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_special_title);
        mSpecialSubTitle = (TextView) itemView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_special_sub_title);
        mBlankRaw = itemView.findViewById(ResourceIds2.ViewIds.blank_raw);
        mBarBackground = (ImageView) itemView.findViewById(ResourceIds2.ViewIds.qihoo_accounts_special_title_background);

    }

    /**
     * Falls back to the string resource only when the key is absent or maps to null; an empty
     * string stored under the key is shown as is. Afterwards the inherited title is set to an
     * empty string.
     */
    public void updateSpecialTitle(Bundle bundle, String key, @StringRes int id) {
        if (bundle == null) {
            return;
        }
        String specialTitle = bundle.getString(key);
        if (specialTitle == null) {
            mSpecialTitle.setText(ViewThemer.getResourceString(mContext, id));
        } else {
            mSpecialTitle.setText(specialTitle);
        }
        updateTitle("");
    }

    public String getSpecialTitle() {
        return mSpecialTitle.getText().toString();
    }

    public void updateSpecialSubTitle(Bundle bundle, String key) {
        if (bundle == null) {
            return;
        }
        String specialsubTitle = bundle.getString(key);
        // Null and empty subtitles both choose the compact layout. Any earlier subtitle text stays
        // in the now hidden view.
        if (TextUtils.isEmpty(specialsubTitle)) {
            show80Height();
        } else {
            show90Height();
            mSpecialSubTitle.setText(specialsubTitle);
        }
    }

    /**
     * key对应的是byte[]，调用此方法更新背景图
     * */
    public void updateBackground(Bundle bundle, String key) {
        if (bundle == null) {
            return;
        }
        byte[] specialImgArray = bundle.getByteArray(key);
        if (specialImgArray == null || specialImgArray.length == 0) {
            return;
        }
        // Decodes the whole array; decodeByteArray returns null for data it cannot decode.
        Bitmap bitmap = BitmapFactory.decodeByteArray(specialImgArray, 0, specialImgArray.length);
        @SuppressWarnings("deprecation")
        BitmapDrawable drawable = new BitmapDrawable(bitmap);
        if (drawable != null) {
            mBarBackground.setImageDrawable(drawable);
        }

    }


    /**
     * key对应的是图片url，调用此方法加载背景图
     * */
   public void updateBackgroundByQuc(Bundle bundle, String key) {
       if (bundle != null) {
           String url = bundle.getString(key);
           if(!TextUtils.isEmpty(url)){
               // A load is started only for a non-empty URL. The request targets the background
               // ImageView and may be served from cache.
               new ImageRequest.ImageRequestBuilder(mContext)
                       .setImageView(mBarBackground)
                       .setUrl(url)
                       .setUseCache(true)
                       .build()
                       .load();
           }
       }
   }

    /**
     * These height helpers only edit the existing layout params, so the new height applies on the
     * next layout pass. Spacer and subtitle visibility are always toggled opposite to each other.
     */
    private void show80Height() {
        mBlankRaw.setVisibility(View.VISIBLE);
        mSpecialSubTitle.setVisibility(View.GONE);
        mRootLayout.getLayoutParams().height = DisplayUtils.dpToPx(mContext, 75f);
    }

    private void show90Height() {
        mBlankRaw.setVisibility(View.GONE);
        mSpecialSubTitle.setVisibility(View.VISIBLE);
        mRootLayout.getLayoutParams().height = DisplayUtils.dpToPx(mContext, 85f);
    }

}
