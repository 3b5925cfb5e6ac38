/*
 * Binds one news item with a single image to a card view. initView inflates the layout and caches
 * its child views, and updateView copies a TemplateNews into them: it reads the per-item display
 * flags, loads the image, and sizes the image column from the right-side width. It then hands the
 * title, the source/time/comment row, click handling and search keys to ContainerNewsUtil. The
 * later callbacks (onTimer, onThemeChanged, onImageEnableChange) use whatever template and flags
 * the last successful updateView stored.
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

public class ContainerNews31 extends ContainerBase {

    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    /**
     * Returned by ContainerNewsUtil.updateDisplay and handed back to it on the next call, so the
     * same object is carried from one bind to the next.
     */
    private View tipView;
    private TextView mTitle;
    private ImageView mImageA;
    private LinearLayout mDisplay;
    private TextView mFrom;
    private ImageView mFromIcon;
    private TextView mTime;
    private View mIngoreBtn;
    private TextView mAskNum;
    private LinearLayout mBottomGroup;
    /**
     * Show flags for source, time, comment count and card icon, recomputed on each new bind;
     * onThemeChanged reuses mCiconShow without re-reading the template.
     */
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mAskNumShow;
    private boolean mCiconShow;
    /**
     * Reassigned from updateSearchKey's return value in both updateView and onThemeChanged, so
     * each call receives the view the previous call produced.
     */
    private LinearLayout mSearchKey;

    public ContainerNews31(Context context, TemplateBase model) {
        super(context, model);
    }

    public ContainerNews31(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews31(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(TemplateBase model) {
        // Inflates into this container and caches the views; updateView uses these fields, so it
        // depends on initView having run first.
        inflate(getContext(), R.layout.newssdk_container_news_31, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_31);
        mTitle = (TextView) findViewById(R.id.news_title_31);
        mImageA = (ImageView) findViewById(R.id.news_image_31A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_31);
        mFrom = (TextView) findViewById(R.id.news_source_31);
        mAskNum = (TextView) findViewById(R.id.news_asknum_31);
        mTime = (TextView) findViewById(R.id.news_time_31);
        mIngoreBtn = findViewById(R.id.news_ignore_31);
        mBottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group_31);
    }

    @Override
    public void updateView(TemplateBase model) {
        // Anything that is not a TemplateNews, including null, is ignored and leaves the current
        // content and visibility as they were.
        if (model == null || !(model instanceof TemplateNews)) {
            return;
        }
        // Rebinding the very same object is skipped, so edits made inside an already-bound
        // template are not redrawn by calling updateView again; a different instance with equal
        // content is rebound in full.
        if (model == mNewsTemplate) {
            return;
        }
        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) model;
        // Registers this view under the item's scene, subscene and uniqueid before any child view
        // is filled.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // A flag is true only when its key holds exactly "1"; org.json's optString returns an
        // empty string for a missing key, so an absent key, "0" or "true" all give false.
        if (mNewsTemplate.display != null) {
            String pFrom = mNewsTemplate.display.optString("from");
            if (!TextUtils.isEmpty(pFrom) && pFrom.equals("1")) {
                mFromShow = true;
            } else {
                mFromShow = false;
            }
            String pTime = mNewsTemplate.display.optString("time");
            if (!TextUtils.isEmpty(pTime) && pTime.equals("1")) {
                mTimeShow = true;
            } else {
                mTimeShow = false;
            }

            String pCmt = mNewsTemplate.display.optString("cmt");
            if (!TextUtils.isEmpty(pCmt) && pCmt.equals("1")) {
                mAskNumShow = true;
            } else {
                mAskNumShow = false;
            }

            String pCardIcon = mNewsTemplate.display.optString("cicon");
            if (!TextUtils.isEmpty(pCardIcon) && pCardIcon.equals("1")) {
                mCiconShow = true;
            } else {
                mCiconShow = false;
            }
        } else {
            // With no display object at all, every part is shown.
            mFromShow = true;
            mTimeShow = true;
            mAskNumShow = true;
            mCiconShow = true;
        }

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
        // Must follow the assignment of mNewsTemplate, because updateImage measures through
        // getTemplate(), which returns that field.
        updateImage();
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, null, mAskNum, false, mFromShow, mTimeShow, mAskNumShow, tipView, sceneTheme);
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);
        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, null, null, mDisplay, this);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    private void updateImage() {
        int r = ContainerNewsUtil.getRightWidth(getContext(), getTemplate());

        int dpSixty = DensityUtil.dip2px(getContext(), 70.0f);

        // The cast makes this a float division; integer division would turn 200 / 140 into 1.
        // Example: if dip2px(70) returns 140 and r is 280, rate is 2.0 and the fixed branch runs;
        // with r = 200, rate is about 1.43 and the weighted branch runs.
        float rate = (float) r / dpSixty;
        // Wide enough: fixed-width image column; otherwise let it share the space by weight
        if (rate >= 1.7f) {
            // Edits the layout params of the image's parent in place, and the cast requires that
            // parent to sit inside a LinearLayout.
            LinearLayout.LayoutParams llpA = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            // If dip2px(7) returns 14, the width is 14 * 16 = 224 px; weight 0 stops the row from
            // stretching it further.
            llpA.width = DensityUtil.dip2px(getContext(), 7.0f) * 16;
            llpA.weight = 0.0f;
        } else {
            LinearLayout.LayoutParams llpA = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            // Width 0 with weight 1 makes the column take its weighted share of the row's leftover
            // space.
            llpA.width = 0;
            llpA.weight = 1.0f;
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
        // Refreshes only the time text of the stored template with the current sceneTheme.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        // Reapplies theme-dependent styling without re-reading the display flags: the title, the
        // text colors of source, comment count and time, and the search keys.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mAskNum, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // Reloads only the image into mImageA; the column width set by updateImage is left as it
        // was.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
    }
}
