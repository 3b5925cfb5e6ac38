/*
 * Shows one media item as a card with a round-cropped picture, a name, a description and a follow
 * button whose look depends on an ItemState. setMedia stores the media and calls updateView, which
 * fills the views and then reapplies the button look for the current state. setItemState changes
 * only the button look. setTheme recolors the card frame and texts from theme colors and falls
 * back to fixed defaults.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.utils.DiandianUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class CardCareItem extends LinearLayout {

    /**
     * Button state: ITEMNORMAL shows the add_care text in green, and UNITEMNORMAL shows the
     * has_add_care text in white on an orange-based drawable.
     */
    public enum ItemState {
        ITEMNORMAL, UNITEMNORMAL;
    }

    private Context mContext;

    /**
     * Starts as ITEMNORMAL, which takes effect once updateView or setItemState applies it.
     */
    private ItemState mState = ItemState.ITEMNORMAL;

    private LinearLayout mRoot;

    private ImageView mImage;

    private TextView mName;

    private TextView mDesc;

    private LinearLayout mCareBtn;

    private ImageView mCareBtnImage;

    private TextView mCareBitText;

    private TemplateMedia mMedia;

    public CardCareItem(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public CardCareItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflates the layout into this view itself, so the lookups below search the inflated
        // children.
        inflate(mContext, R.layout.newssdk_layout_carecard, this);

        mRoot = (LinearLayout) findViewById(R.id.care_card_root);
        mImage = (ImageView) findViewById(R.id.care_card_image);
        mName = (TextView) findViewById(R.id.care_card_name);
        mDesc = (TextView) findViewById(R.id.care_card_desc);
        mCareBtn = (LinearLayout) findViewById(R.id.care_card_btn);
        mCareBtnImage = (ImageView) findViewById(R.id.care_card_btn_image);
        mCareBitText = (TextView) findViewById(R.id.care_card_btn_text);

        // Default card frame with a 6 dp radius; setTheme may replace it.
        mRoot.setBackgroundDrawable(BitmapUtil
                .createSolidDrawable(mContext, DensityUtil.dip2px(mContext, 6), Color.parseColor("#dedede"), 0, false));
    }

    /**
     * Null is ignored, which leaves the previous media and view content in place.
     */
    public void setMedia(TemplateMedia media) {
        if (media != null) {
            this.mMedia = media;
            updateView();
        }
    }

    public TemplateMedia getMedia() {
        return mMedia;
    }

    /**
     * Reads mMedia without a null check, so setMedia must have stored a media first.
     */
    public void updateView() {
        try {
            // The picture block sits in a catch-all, so a failure while setting up image loading
            // still lets the text fields below be filled.
            if (!TextUtils.isEmpty(mMedia.pic) && mImage != null) {
                BitmapProcessor bitmapPostProcessor = new BitmapProcessor() {

                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return BitmapUtil.cricleBitmap(bitmap, 34, 1);
                    }

                };
                // The same translucent grey drawable is shown while loading, on failure and for an
                // empty URI.
                ColorDrawable cricleDrawable_ = new ColorDrawable(0x99E8E8E8);

                // The options copy the shared defaults and add the round-crop post-processor,
                // which Universal Image Loader applies to the decoded bitmap before display.
                DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
                        .showImageOnLoading(cricleDrawable_).showImageOnFail(cricleDrawable_).showImageForEmptyUri(cricleDrawable_)
                        .postProcessor(bitmapPostProcessor).build();
                ImageLoader.getInstance().displayImage(mMedia.pic, mImage, options);
            }
        } catch (Throwable e) {
        }
        // An empty name or description leaves the view's previous text, which matters when a card
        // is refilled with another media.
        if (!TextUtils.isEmpty(mMedia.name) && mName != null) {
            mName.setText(mMedia.name);
        }
        if (!TextUtils.isEmpty(mMedia.ptitle) && mDesc != null) {
            mDesc.setText(mMedia.ptitle);
            DiandianUtil.addTitleDiandian(mDesc, DensityUtil.dip2px(mContext, 85));
        }
        handleStateChanged();
    }

    public void setTheme(int actionbarThemeID) {
        int divideColor;
        divideColor = ThemeColorUtil.getThemeNewsCardCareDividerColor(getContext(), actionbarThemeID);

        // Resets to the default frame first, so a theme that returns 0 restores the default
        // instead of keeping an earlier theme's color.
        mRoot.setBackgroundDrawable(BitmapUtil
                .createSolidDrawable(mContext, DensityUtil.dip2px(mContext, 6), Color.parseColor("#dedede"), 0, false));
        if (divideColor != 0) mRoot.setBackgroundDrawable(BitmapUtil
                .createSolidDrawable(mContext, DensityUtil.dip2px(mContext, 6), divideColor, 0, false));

        // Each text color follows the same pattern: default first, then the theme color unless it
        // is 0.
        mName.setTextColor(Color.parseColor("#2c2c2c"));
        int titleColor = ThemeColorUtil.getThemeTitleColor(getContext(), actionbarThemeID);
        if (titleColor != 0) mName.setTextColor(titleColor);

        int detailColor = ThemeColorUtil.getThemeSecordLevelColor(getContext(), actionbarThemeID);
        mDesc.setTextColor(Color.parseColor("#878787"));
        if (detailColor != 0) mDesc.setTextColor(detailColor);
    }

    public void setBtnClickListener(View.OnClickListener listener) {
        // Null is ignored, so this method cannot clear a listener once it is set.
        if (listener != null) {
            mCareBtn.setOnClickListener(listener);
        }
    }

    public ItemState getState() {
        return mState;
    }

    public void setItemState(ItemState state) {
        // Setting the current state again does nothing.
        if (mState != state) {
            mState = state;
            handleStateChanged();
        }
    }

    private void handleStateChanged() {
        switch (mState) {
            case ITEMNORMAL:
                handleItemStateNormal();
                break;
            case UNITEMNORMAL:
                handleItemStateUnNormal();
                break;
        }
    }

    private void handleItemStateNormal() {
        // The normal look passes green as the first color argument and 0 as the second; the other
        // state swaps these roles and uses orange.
        mCareBtn.setBackgroundDrawable(BitmapUtil
                .createSolidDrawable(mContext, DensityUtil.dip2px(mContext, 3), Color.parseColor("#29a600"), 0, false));
        mCareBtnImage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.newssdk_care_add1));
        mCareBitText.setText(mContext.getResources().getText(R.string.add_care));
        mCareBitText.setTextColor(Color.parseColor("#29a600"));
    }

    private void handleItemStateUnNormal() {
        mCareBtn.setBackgroundDrawable(BitmapUtil
                .createSolidDrawable(mContext, DensityUtil.dip2px(mContext, 3), 0, Color.parseColor("#ffb233"), false));
        mCareBtnImage.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.newssdk_care_added1));
        mCareBitText.setText(mContext.getResources().getText(R.string.has_add_care));
        mCareBitText.setTextColor(Color.parseColor("#ffffff"));
    }
}
