/*
 * Renders a news item as a full-width large picture with a title, a source/comment row, a picture
 * count and an ignore button. updateView takes the first URL from the template's '|'-separated
 * images and reads the picture's pixel size from that URL. It then sizes the ImageView from the
 * screen width and aspect ratio, capped at 60% of screen height, before updateImage starts the
 * download. The sizing result stays in fields that the load callback reads later to crop a capped
 * picture. Display flags, title, clicks and counts are handed to ContainerNewsUtil, and theme or
 * image-setting changes redo only the text colours or the image load.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

import java.util.List;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ContainerNews26 extends ContainerBase {

    private ViewGroup mRoot;
    private ImageView mLargeImage;
    private TextView mTitle;
    private LinearLayout mDisplay;
    private TextView mFrom;
    private TextView mComment;
    private ImageView mFromIcon;
    /**
     * Whether the source icon and source text are shown; updateView sets these from the template's
     * display object and passes them to ContainerNewsUtil.updateDisplay.
     */
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mCommentShow;
    private TemplateNews mNewsTemplate;
    private View mIngoreBtn;
    /* 大图的宽度 */
    private int mLargeImageWidth = 0;
    /* 大图的高度 */
    private int mLargeImageHeight = 0;
    /**
     * Target height in pixels from the aspect ratio before capping; the load callback divides the
     * cap by this value to get the crop scale.
     */
    private int mLargeImageHeightLast = 0;
    /**
     * True when the computed height exceeded 60% of screen height and the view was capped, so the
     * loaded bitmap has to be cropped to match.
     */
    private boolean isExceedEightyPercent = false;
    private int screenHeight;
    private TextView mImagesNum;

    /**
     * View returned by ContainerNewsUtil.updateDisplay and handed back to it on the next update,
     * so it carries over between rebinds.
     */
    private View tipView;

    public ContainerNews26(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    public ContainerNews26(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews26(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase templateBase) {

        inflate(getContext(), R.layout.newssdk_container_news_26, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_26);
        mTitle = (TextView) findViewById(R.id.news_title_26);
        mLargeImage = (ImageView) findViewById(R.id.news_image_26A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_26);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_26);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_26);
        mFrom = (TextView) findViewById(R.id.news_source_26);
        mComment = (TextView) findViewById(R.id.news_comment_26);
        mIngoreBtn = findViewById(R.id.news_ignore_26);
    }

    @Override
    public void updateView(TemplateBase templateBase) {

        if (templateBase == null || !(templateBase instanceof TemplateNews)) {
            return;
        }

        // Rebinding the identical template instance skips relayout and the image reload entirely.
        if (mNewsTemplate == templateBase) {
            return;
        }

        setVisibility(View.VISIBLE);

        mNewsTemplate = (TemplateNews) templateBase;

        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.images)) {
            List<String> largeImageUrls = StringUtils.dividerString(mNewsTemplate.images, "|");
            if (largeImageUrls.size() >= 1) {
                String largeImageUrl = largeImageUrls.get(0);
                // Fills mLargeImageWidth and mLargeImageHeight from the URL text; if parsing fails
                // they keep whatever values they already held.
                getImageWidthHeight(largeImageUrl);

            }
        }

        int screeWidth = DensityUtil.getScreenWidth(getContext());
        screenHeight = DensityUtil.getScreenHeight(getContext());
        android.view.ViewGroup.LayoutParams layoutParams = mLargeImage.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Without a known size the view height wraps the content.
        if (mLargeImageWidth == 0 || mLargeImageHeight == 0) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // Available width is the screen width minus 15dp on each side, and multiplying before
            // dividing keeps integer precision. For example, 1080px at density 3 gives
            // 1080-90=990, and a 640x480 picture gives 990*480/640=742.
            mLargeImageHeightLast = (screeWidth - DensityUtil.dip2px(getContext(), 15.0F) * 2) * mLargeImageHeight / mLargeImageWidth;
            // Cap at 60% of screen height. With a 1920px screen the cap is 1152, so 742 is used as
            // is, while a computed 2000 would become 1152 and set the crop flag.
            if (mLargeImageHeightLast > screenHeight * 0.6) {
                layoutParams.height = (int) (screenHeight * 0.6);
                isExceedEightyPercent = true;
            } else {
                layoutParams.height = mLargeImageHeightLast;
                isExceedEightyPercent = false;
            }
        }
        // Layout params and the crop flag are set before updateImage runs, so the load callback
        // sees this template's values.
        mLargeImage.setLayoutParams(layoutParams);

        // A display flag is on only when its value is exactly "1"; without a display object, both
        // the icon and the source are shown.
        if (mNewsTemplate.display != null) {
            String fromIcon = mNewsTemplate.display.optString("fromicon");
            if (!TextUtils.isEmpty(fromIcon) && fromIcon.equals("1")) {
                mFromIconShow = true;
            } else {
                mFromIconShow = false;
            }
            String from = mNewsTemplate.display.optString("from");
            if (!TextUtils.isEmpty(from) && from.equals("1")) {
                mFromShow = true;
            } else {
                mFromShow = false;
            }
        } else {
            mFromIconShow = true;
            mFromShow = true;
        }
        // The comment view's final visibility is decided by cmt_num at the end of updateView.
        mCommentShow = true;

        updateImage();

        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, null, mComment, null, mFromIconShow,
                mFromShow, false, mCommentShow, tipView, sceneTheme);

        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle,ContainerNewsUtil.getFillWidth(getContext(),
                getTemplate(), null), sceneTheme);

        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        ContainerNewsUtil.createImageJumpString(mNewsTemplate, getContext());

        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, null, null, null, null, null, this);

        // 张数大于0,才显示"张数"TextView
        if (mImagesNum != null) {
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.pnum) && !mNewsTemplate.pnum.equals("0")) {
                String count = mNewsTemplate.pnum;
                // Counts of three or more characters are shown as 99; for example, a pnum of "150"
                // displays 99.
                if (count.length() >= 3)
                    count = "99";
                mImagesNum.setText(getContext().getString(R.string.news_imagenum, count));
                mImagesNum.setVisibility(View.VISIBLE);
            } else {
                mImagesNum.setVisibility(View.GONE);
            }
        }
        // 评论数不为空且不为0,才显示"评论数"TextView
        mComment.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(mNewsTemplate.cmt_num) || mNewsTemplate.cmt_num.equals("0")) {
            mComment.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an asynchronous load of the first image URL into mLargeImage with banner options and
     * the template's scene values. Any Throwable is swallowed, leaving the view as it was.
     * onImageEnableChange also calls this.
     */
    private void updateImage() {
        try {
            if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.images)) {
                return;
            }
            List<String> largeImageUrls = StringUtils.dividerString(mNewsTemplate.images, "|");

            if (mLargeImage != null && largeImageUrls.size() >= 1) {
                // 下载图片后，显示图片
                ImageLoaderWrapper.getInstance().displayImage(largeImageUrls.get(0), mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        if (loadedImage != null && isExceedEightyPercent) {
                            // The scale is the cap divided by the computed height, so it is below
                            // 1 when capped: 1152/2000 = 0.576 goes to
                            // BitmapUtil.interceptionRatioBitmap. If that returns null, the
                            // uncropped bitmap is shown.
                            float scale = (float) (screenHeight * 0.6) / mLargeImageHeightLast;
                            Bitmap bitmap = BitmapUtil.interceptionRatioBitmap(loadedImage, scale);
                            if (bitmap != null) {
                                mLargeImage.setImageBitmap(bitmap);
                            } else {
                                mLargeImage.setImageBitmap(loadedImage);
                            }
                        } else {
                            mLargeImage.setImageBitmap(loadedImage);
                        }
                    }
                }, mNewsTemplate.scene, mNewsTemplate.subscene);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Lifecycle, timer and focus callbacks need no work for this card, and back presses are never
     * consumed.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean gainFocus) {

    }

    /**
     * A theme change reapplies title styling and the source and comment text colours; the image
     * and its layout are left as they are.
     */
    @Override
    public void onThemeChanged() {
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle,ContainerNewsUtil.getFillWidth(getContext(),
                getTemplate(),null), sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        updateImage();
    }

    /**
     * Reads the size from the URL text. The segment after the first 'x' (up to any next 'x') is
     * the height, and the text between 'size=' and that 'x' is the width, so "...?size=640x480"
     * gives width 640 and height 480. The fields change only if both values were found, and any
     * exception leaves them untouched.
     */
    private void getImageWidthHeight(String url) {
        String newWidth = null;
        String newHeight = null;
        try {
            if (url != null) {
                newHeight = url.split("x")[1];
                String imageSize[] = url.split("x");
                newWidth = imageSize[0].split("size=")[1];
            }

            if (newHeight != null && newWidth != null) {
                mLargeImageHeight = Integer.valueOf(newHeight);
                mLargeImageWidth = Integer.valueOf(newWidth);
            }
        } catch (Exception e) {

        }
    }

}
