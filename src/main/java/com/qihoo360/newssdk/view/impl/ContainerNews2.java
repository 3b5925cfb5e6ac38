/*
 * Binds a news item with a single image to an inflated layout and keeps it in step with timer
 * ticks, theme changes and image-setting changes. initView must run first to look up the child
 * views. updateView then stores the TemplateNews, reads the per-part show flags from its display
 * JSON, sizes the image column, and hands the views and flags to ContainerNewsUtil to fill the
 * image, source line, title, clicks and search keys. The flags, tipView and mSearchKey are kept in
 * fields so that onImageEnableChange and onThemeChanged can redo parts of that work without a new
 * template.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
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

import org.json.JSONObject;

public class ContainerNews2 extends ContainerBase {

    private LinearLayout mDisplay;
    private ImageView mImageA;
    private TextView mTitle;
    /**
     * Starts null; each updateSearchKey call receives the previous result, and its return value
     * replaces it.
     */
    private LinearLayout mSearchKey;
    private ViewGroup mRoot;
    private ImageView mFromIcon;
    private TextView mTime;
    private TextView mFrom;
    private TextView mComment;
    private View mIngoreBtn;
    private TemplateNews mNewsTemplate;
    /**
     * Show flags parsed in updateView; onImageEnableChange and onThemeChanged reuse them, so they
     * always hold the values from the last bound template.
     */
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;
    private boolean mCiconShow;
    /**
     * View returned by ContainerNewsUtil.updateDisplay, passed back into the next updateDisplay
     * call so that call gets what the previous one produced.
     */
    private View tipView;
    private LinearLayout mBottomGroup;

    public ContainerNews2(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_2, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_2);
        mTitle = (TextView) findViewById(R.id.news_title_2);
        mImageA = (ImageView) findViewById(R.id.news_image_2A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_2);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_2);
        mFrom = (TextView) findViewById(R.id.news_source_2);
        mComment = (TextView) findViewById(R.id.news_comment_2);
        mTime = (TextView) findViewById(R.id.news_time_2);
        mIngoreBtn = findViewById(R.id.news_ignore_2);
        mBottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Binding the same template object again returns at once, so nothing is re-registered or
        // redrawn; null or non-news templates leave the view exactly as it was.
        if (template == null || !(template instanceof TemplateNews) || template == mNewsTemplate) {
            return;
        }

        setVisibility(View.VISIBLE);

        mNewsTemplate = (TemplateNews) template;
        // Registers this container with ViewStatusSync under the template's scene, subscene and
        // uniqueid.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        JSONObject d = mNewsTemplate.display;
        // A flag turns on only when its key holds exactly "1"; optString gives an empty string for
        // a missing key, so an absent key hides that part, e.g. {"from":"1"} shows the source but
        // not the icon, time or comment.
        if (d != null) {
            String d1 = d.optString("fromicon");
            if (!TextUtils.isEmpty(d1) && d1.equals("1")) {
                mFromIconShow = true;
            } else {
                mFromIconShow = false;
            }

            String d2 = d.optString("from");
            if (!TextUtils.isEmpty(d2) && d2.equals("1")) {
                mFromShow = true;
            } else {
                mFromShow = false;
            }

            String d3 = d.optString("time");
            if (!TextUtils.isEmpty(d3) && d3.equals("1")) {
                mTimeShow = true;
            } else {
                mTimeShow = false;
            }

            String d4 = d.optString("cmt");
            if (!TextUtils.isEmpty(d4) && d4.equals("1")) {
                mCommentShow = true;
            } else {
                mCommentShow = false;
            }
            String d5 = d.optString("cicon");
            if (!TextUtils.isEmpty(d5) && d5.equals("1")) {
                mCiconShow = true;
            } else {
                mCiconShow = false;
            }
        } else {
            // With no display object at all, every part is shown.
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
            mCiconShow = true;
        }

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);

        // Must come after mNewsTemplate is assigned, since updateImage reads the width through
        // getTemplate().
        updateImage();

        // mCiconShow is not used here; it only reaches updateSearchKey below.
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime,
                mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime,
                mIngoreBtn, mFrom, sceneTheme);
        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, null, null,
                mDisplay, this);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow,
                sceneTheme);
    }

    /**
     * Sizes the image's parent inside its LinearLayout; the cast fails if that parent's layout
     * params are not LinearLayout ones. When getRightWidth is at least 1.7 times 70dp in pixels,
     * the parent gets a fixed width of 16 times 7dp and no weight; otherwise width 0 with weight 1
     * gives it a weighted share. At 2 px per dp, 70dp is 140 px, so a right width of 238 px gives
     * 1.7 and a fixed 224 px, while 230 px gives about 1.64 and the weighted layout.
     */
    private void updateImage() {
        if ((float) ContainerNewsUtil.getRightWidth(getContext(), getTemplate()) / DensityUtil.dip2px(getContext(), 70) >= 1.7f) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View) mImageA.getParent())
                    .getLayoutParams();
            layoutParams.width = DensityUtil.dip2px(getContext(), 7) * 16;
            layoutParams.weight = 0;
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((View) mImageA.getParent())
                    .getLayoutParams();
            layoutParams.width = 0;
            layoutParams.weight = 1;
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onTimer() {
        // Only the time label is refreshed per tick; everything else stays as updateView left it.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean isOnFocus) {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onDestroy() {}

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onThemeChanged() {
        // Re-applies the theme-dependent parts with the current sceneTheme: the title block, the
        // text colours of source, comment and time, and the search keys; the image and show flags
        // are left untouched.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime,
                mIngoreBtn, mFrom,sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);

        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow,
                sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean isImgEnable) {
        // Redraws the image and the display row using the flags and tipView kept from the last
        // updateView.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime,
                mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }
}
