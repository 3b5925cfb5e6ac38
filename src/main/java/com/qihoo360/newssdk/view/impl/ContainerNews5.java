/*
 * Renders one news item as a card with a single image, a title, a source row and an optional
 * image-count badge. updateView reads visibility flags from the template's display object and
 * passes the views found by initView to ContainerNewsUtil to fill the image, display row, title
 * and clicks. It then sizes the image's parent from the available width and shows the count taken
 * from pnum. The flags and the tip view stay in fields, so the timer, theme and image-toggle
 * callbacks can redraw parts without a full rebind.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

/**
 * Unlike the large- and three-image containers, it keeps no search-keyword row and calls the
 * updateTitle overload that takes the surrounding layout views.
 */
public class ContainerNews5 extends ContainerBase {

    /**
     * Last bound template. It is null until updateView accepts one and is compared by identity to
     * skip rebinding.
     */
    private TemplateNews mNewsTemplate;
    private TextView mTitle;
    private TextView mFrom;
    private TextView mComment;
    private TextView mTime;
    private LinearLayout mDisplay;
    private ViewGroup mRoot;
    private View mIngoreBtn;

    public ContainerNews5(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews5(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The only image slot; updateImage resizes its parent's layout params.
     */
    private ImageView mImageA;
    /**
     * Image-count badge, hidden when pnum is empty or "0".
     */
    private TextView mImagesNum;
    /**
     * Bottom group handed to updateTitle together with the root, display row, time, ignore button
     * and source views.
     */
    private LinearLayout mBottomGroup;
    /**
     * Tip view returned by updateDisplay and fed back into the next call, in updateView or
     * onImageEnableChange.
     */
    private View tipView;

    @Override
    public void initView(TemplateBase template) {
        // Inflates into this container, so the lookups below find the newly added children.
        inflate(getContext(), R.layout.newssdk_container_news_5, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_5);
        mTitle = (TextView) findViewById(R.id.news_title_5);
        mImageA = (ImageView) findViewById(R.id.news_image_5A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_5);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_5);
        mFrom = (TextView) findViewById(R.id.news_source_5);
        mComment = (TextView) findViewById(R.id.news_comment_5);
        mTime = (TextView) findViewById(R.id.news_time_5);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_5);
        mIngoreBtn = findViewById(R.id.news_ignore_5);
        mBottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group);
    }

    /**
     * Visibility flags set in updateView and reused by onImageEnableChange.
     */
    private boolean mFromIconShow;

    private ImageView mFromIcon;

    private boolean mFromShow;

    private boolean mTimeShow;

    private boolean mCommentShow;

    @Override
    public void updateView(TemplateBase template) {
        // Anything other than a TemplateNews, including null, leaves the current binding
        // untouched.
        if (template == null || !(template instanceof TemplateNews)) {
            return;
        }

        // The same object passed twice is not rebound; a different object is.
        if (template == mNewsTemplate) {
            return;
        }
        setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) template;
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);
        // A part is shown only when its key holds exactly "1"; an empty or any other value hides
        // it, so cmt "0" hides the comment count.
        if (mNewsTemplate.display != null) {
            String isShow = mNewsTemplate.display.optString("fromicon");
            if (!TextUtils.isEmpty(isShow) && isShow.equals("1")) {
                mFromIconShow = true;
            } else {
                mFromIconShow = false;
            }

            isShow = mNewsTemplate.display.optString("from");
            if (!TextUtils.isEmpty(isShow) && isShow.equals("1")) {
                mFromShow = true;
            } else {
                mFromShow = false;
            }

            isShow = mNewsTemplate.display.optString("time");
            if (!TextUtils.isEmpty(isShow) && isShow.equals("1")) {
                mTimeShow = true;
            } else {
                mTimeShow = false;
            }

            isShow = mNewsTemplate.display.optString("cmt");
            if (!TextUtils.isEmpty(isShow) && isShow.equals("1")) {
                mCommentShow = true;
            } else {
                mCommentShow = false;
            }
        } else {
            // Without a display object all four parts are shown.
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
        }

        // The two null arguments leave the second and third image slots empty for this
        // single-image card.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);

        // Must run after mNewsTemplate is set, because getRightWidth is given getTemplate().
        updateImage();

        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow,
                mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

        // This overload receives the title plus the root, bottom group, display row, time, ignore
        // button and source views instead of a precomputed fill width.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);

        ContainerNewsUtil.createImageJumpString(mNewsTemplate, getContext());

        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, null, null, mDisplay, this);

        // 多图
        if (mImagesNum != null) {
            // The badge is hidden when pnum is null, empty or "0"; otherwise it shows the count
            // with the atlas icon on its left.
            if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.pnum) || mNewsTemplate.pnum.equals("0")) {
                mImagesNum.setVisibility(View.GONE);
            } else {
                String num = mNewsTemplate.pnum;
                // A count of three or more characters is shown as "99", so "120" becomes "99"
                // while "12" stays "12".
                if (num.length() >= 3) {
                    num = "99";
                }
                mImagesNum.setText(getContext().getString(R.string.news_imagenum, num));
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.newssdk_app_atlas_icon);
                // setCompoundDrawables needs bounds already set, so they are sized to the
                // drawable's minimum width and height.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mImagesNum.setCompoundDrawables(drawable, null, null, null);
                mImagesNum.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses between a fixed and a weighted width for the image's parent. rateFill is the
     * right-hand width divided by 70dp in pixels. At 1.7 or more the parent gets a fixed width of
     * 16 times the 7dp pixel size and weight 0; otherwise it gets width 0 and weight 1, sharing
     * its row by weight. Example: with 70dp = 140px and a right width of 280px, rateFill is 2.0,
     * so the width becomes 14 × 16 = 224px.
     */
    private void updateImage() {
        // 根据宽度，计算图片的大小，尽量保证图片不被拉伸
        float rateFill = (float) ContainerNewsUtil.getRightWidth(getContext(), getTemplate()) / DensityUtil.dip2px(getContext(), 70);
        // The casts below require the image's parent to sit inside a LinearLayout, whose layout
        // params carry a weight.
        View pal1 = ((View) mImageA.getParent());
        if (rateFill >= 1.7f) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pal1.getLayoutParams();
            params.width = DensityUtil.dip2px(getContext(), 7) * 16;
            params.weight = 0.0f;
        } else {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pal1.getLayoutParams();
            params.width = 0;
            params.weight = 1.0f;
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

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
        // Only the time text is refreshed on each tick.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean isFocused) {

    }

    @Override
    public void onThemeChanged() {
        // Recolors the title and the three display texts; the image and the count badge are left
        // as they are.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // Reloads the single image and rebuilds the display row with the flags cached by
        // updateView.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow,
                mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }

}
