/*
 * Renders one news item as a card with three images, a title, a source row and an image-count
 * badge. updateView reads visibility flags from the template's display object and hands the three
 * image views and the rest to ContainerNewsUtil. The util fills the images, display row and title,
 * checks the display width and wires up clicks. updateView then sets the image heights from the
 * available width and shows the count taken from pnum. The flags and the tip view are kept in
 * fields, so the timer, theme and image-toggle callbacks redraw parts later without a full rebind.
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
 * 多图
 */
public class ContainerNews6 extends ContainerBase {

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

    public ContainerNews6(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews6(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Three image slots, filled together by ContainerNewsUtil.updateImage and given one shared
     * height in updateImage.
     */
    private ImageView mImageA;
    private ImageView mImageB;
    private ImageView mImageC;
    /**
     * Image-count badge, hidden when pnum is empty or "0".
     */
    private TextView mImagesNum;
    /**
     * Tip view returned by updateDisplay and fed back into the next call, in updateView or
     * onImageEnableChange.
     */
    private View tipView;

    @Override
    public void initView(TemplateBase template) {
        // Inflates into this container, so the lookups below find the newly added children.
        inflate(getContext(), R.layout.newssdk_container_news_6, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_6);
        mTitle = (TextView) findViewById(R.id.news_title_6);
        mImageA = (ImageView) findViewById(R.id.news_image_6A);
        mImageB = (ImageView) findViewById(R.id.news_image_6B);
        mImageC = (ImageView) findViewById(R.id.news_image_6C);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_6);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_6);
        mFrom = (TextView) findViewById(R.id.news_source_6);
        mComment = (TextView) findViewById(R.id.news_comment_6);
        mTime = (TextView) findViewById(R.id.news_time_6);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_6);
        mIngoreBtn = findViewById(R.id.news_ignore_6);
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
        // it, so from "1" with fromicon "" shows the source text without its icon.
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

        // All three slots are passed, unlike the single-image card, which passes nulls for the
        // second and third.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);

        // Must follow the assignment of mNewsTemplate, because getRightWidth is given
        // getTemplate().
        updateImage();

        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow,
                mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

        // getFillWidth also reads getTemplate(), so this depends on the same ordering.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),
                sceneTheme);

        // Runs after the display row and title are filled, taking the display row, source text and
        // ignore button.
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        // Uses the image variant of the jump-string step, as the single-image card does; the
        // large-image card calls createJumpString instead.
        ContainerNewsUtil.createImageJumpString(mNewsTemplate, getContext());

        // Passes all three images, so each one is handed to the click setup alongside the root,
        // title and display row.
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, mImageB, mImageC, mDisplay, this);

        // 多图
        if (mImagesNum != null) {
            // The badge is hidden when pnum is null, empty or "0"; otherwise it shows the count
            // with the atlas icon on its left.
            if (mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.pnum) || mNewsTemplate.pnum.equals("0")) {
                mImagesNum.setVisibility(View.GONE);
            } else {
                String num = mNewsTemplate.pnum;
                // A count of three or more characters is shown as "99", so "150" becomes "99"
                // while "8" stays "8".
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
     * Gives all three images the same height, derived from the right-hand width. When that width
     * is at least 1.7 × 70dp, each height is width × 10 / 16 in integer math; below that, each is
     * a fixed 70dp. Example: with 70dp = 140px and a width of 320px, the rate is about 2.29 and
     * the height is 3200 / 16 = 200px; with a width of 200px, the rate is about 1.43 and the
     * height is 140px.
     */
    private void updateImage() {
        // 根据宽度，计算图片的大小，尽量保证图片不被拉伸
        int width = ContainerNewsUtil.getRightWidth(getContext(), getTemplate());
        // The cast to float makes the division keep its fraction instead of truncating.
        float rate = (float) width / DensityUtil.dip2px(getContext(), 70);
        if (rate >= 1.7f) {
            mImageA.getLayoutParams().height = width * 10 / 16;
            mImageB.getLayoutParams().height = width * 10 / 16;
            mImageC.getLayoutParams().height = width * 10 / 16;
        } else {
            mImageA.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70);
            mImageB.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70);
            mImageC.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70);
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
        // Back presses are never consumed by this card.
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
        // Recolors the title and the three display texts; the images and the count badge are left
        // as they are.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),
                sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // Reloads all three images and rebuilds the display row with the flags cached by
        // updateView, carrying tipView through.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow,
                mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }

}
