/*
 * Renders one news item as a large-image card. initView inflates the layout and caches its child
 * views, and updateView binds a TemplateNews to them. updateView reads per-part visibility flags
 * from the template's display object. It then hands the cached views and flags to
 * ContainerNewsUtil to fill the image, source row, title, click handlers and search keywords. The
 * flags, the returned tip view and the search-key layout are kept in fields, so the timer, theme
 * and image-toggle callbacks can redraw parts later without binding the template again.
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
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

/**
 * 大图
 */
public class ContainerNews4 extends ContainerBase {

    /**
     * Last bound template. It is null until updateView accepts one, and it is compared by identity
     * to skip rebinding the same object.
     */
    private TemplateNews mNewsTemplate;
    private TextView mTitle;
    private ImageView mLargeImage;
    private TextView mFrom;
    private TextView mComment;
    private TextView mTime;
    private LinearLayout mDisplay;
    private ViewGroup mRoot;
    private View mIngoreBtn;

    public ContainerNews4(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews4(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Tip view produced by ContainerNewsUtil.updateDisplay. Each call receives the previous one
     * and its result replaces it, so this field carries across updateView and onImageEnableChange.
     */
    private View tipView;
    /**
     * Search-keyword layout returned by updateSearchKey and passed back on the next call from
     * updateView or onThemeChanged.
     */
    private LinearLayout mSearchKey;

    @Override
    public void initView(TemplateBase template) {
        // Inflates into this container itself, so the findViewById lookups below search the newly
        // added children.
        inflate(getContext(), R.layout.newssdk_container_news_4, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_4);
        mTitle = (TextView) findViewById(R.id.news_title_4);
        mLargeImage = (ImageView) findViewById(R.id.news_image_4A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_4);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_4);
        mFrom = (TextView) findViewById(R.id.news_source_4);
        mComment = (TextView) findViewById(R.id.news_comment_4);
        mTime = (TextView) findViewById(R.id.news_time_4);
        mIngoreBtn = findViewById(R.id.news_ignore_4);
    }

    /**
     * Visibility flags set in updateView and kept as fields, so onImageEnableChange can rebuild
     * the display row with the same choices.
     */
    private boolean mFromIconShow;

    private ImageView mFromIcon;

    /**
     * Read only by updateSearchKey, in updateView and onThemeChanged, not by the display row.
     */
    private boolean mCiconShow;

    private boolean mFromShow;

    private boolean mTimeShow;

    private boolean mCommentShow;

    @Override
    public void updateView(TemplateBase template) {
        // Anything other than a TemplateNews, including null, is ignored and leaves the current
        // binding in place.
        if (template == null || !(template instanceof TemplateNews)) {
            return;
        }

        // Identity check: passing the same object again does nothing, while a different object
        // with equal content is bound again.
        if (template == mNewsTemplate) {
            return;
        }
        setVisibility(View.VISIBLE);
        mNewsTemplate = (TemplateNews) template;

        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // A part is shown only when its key holds exactly "1"; an empty or any other value hides
        // it. For example, fromicon "1" with time "0" gives the source icon but no time.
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

            isShow = mNewsTemplate.display.optString("cicon");
            if (!TextUtils.isEmpty(isShow) && isShow.equals("1")) {
                mCiconShow = true;
            } else {
                mCiconShow = false;
            }

        } else {
            // Without a display object every part is shown, including the search-key icon.
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
            mCiconShow = true;
        }

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);

        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow,
                mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

        // getFillWidth is given getTemplate(), which returns mNewsTemplate, so this must stay
        // after the assignment above.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),
                sceneTheme);

        // Runs after the display row and title have been filled, taking the display row, source
        // text and ignore button.
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);

        // The two null slots are where the three-image card passes its second and third images.
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mLargeImage, null, null, mDisplay, this);

        // Uses the cached mCiconShow; the returned layout is kept for the next call.
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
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
        // Only the time text is refreshed on each tick; the rest of the card stays as bound.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean isFocused) {

    }

    @Override
    public void onThemeChanged() {
        // Theme changes recolor the title, the three display texts and the search keywords, but do
        // not reload the image or the tip view.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),
                sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);

        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // Reloads the large image and rebuilds the display row with the flags cached by
        // updateView, carrying tipView through.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow,
                mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }

}
