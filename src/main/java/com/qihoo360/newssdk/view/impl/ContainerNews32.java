/*
 * Binds one news item with three images to a card view. initView inflates the layout and caches
 * its views, and updateView fills them from a TemplateNews. updateView reads the display flags and
 * loads the three images, then gives all three the same height, derived from the right-side width.
 * It then fills the source/time/comment row and the title, checks the row width, wires clicks and
 * builds search keys through ContainerNewsUtil. The timer, theme and image-enable callbacks reuse
 * the template and flags stored by the last bind.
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

public class ContainerNews32 extends ContainerBase {

    private TemplateNews mNewsTemplate;

    private ViewGroup mRoot;
    /**
     * Kept between binds because updateDisplay receives the previous value and returns the one to
     * keep.
     */
    private View tipView;
    private TextView mTitle;
    private ImageView mImageA;
    private ImageView mImageB;
    private ImageView mImageC;
    private LinearLayout mDisplay;
    private TextView mFrom;
    private ImageView mFromIcon;
    private TextView mTime;
    private View mIngoreBtn;
    private TextView mAskNum;
    /**
     * Recomputed on every new bind; mCiconShow is also reused by onThemeChanged.
     */
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mAskNumShow;
    private boolean mCiconShow;
    private LinearLayout mSearchKey;

    public ContainerNews32(Context context, TemplateBase model) {
        super(context, model);
    }

    public ContainerNews32(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews32(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(TemplateBase model) {
        // All fields used by updateView come from here, so initView must run before the first
        // bind.
        inflate(getContext(), R.layout.newssdk_container_news_32, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_32);
        mTitle = (TextView) findViewById(R.id.news_title_32);
        mImageA = (ImageView) findViewById(R.id.news_image_32A);
        mImageB = (ImageView) findViewById(R.id.news_image_32B);
        mImageC = (ImageView) findViewById(R.id.news_image_32C);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_32);
        mFrom = (TextView) findViewById(R.id.news_source_32);
        mAskNum = (TextView) findViewById(R.id.news_asknum_32);
        mTime = (TextView) findViewById(R.id.news_time_32);
        mIngoreBtn = findViewById(R.id.news_ignore_32);
    }

    @Override
    public void updateView(TemplateBase model) {
        // Null or any non-TemplateNews model returns at once, leaving the card unchanged.
        if (model == null || !(model instanceof TemplateNews)) {
            return;
        }
        // The same instance is not rebound; changes made inside it are not redrawn by calling
        // updateView again.
        if (model == mNewsTemplate) {
            return;
        }
        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) model;
        // Registration with ViewStatusSync uses the item's scene, subscene and uniqueid and
        // happens before the views are filled.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // Only the exact string "1" turns a part on; because optString gives "" for a missing key,
        // an absent key hides that part.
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
            // A template without a display object shows all four parts.
            mFromShow = true;
            mTimeShow = true;
            mAskNumShow = true;
            mCiconShow = true;
        }

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);
        // Runs after mNewsTemplate is set, because updateImage reads the width through
        // getTemplate().
        updateImage();
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, null, mAskNum, false, mFromShow, mTimeShow, mAskNumShow, tipView, sceneTheme);
        // The title gets the width returned by getFillWidth, which here is called with null as its
        // third argument.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        // Placed after updateDisplay and updateTitle, so the source text and title are already set
        // when the row width is checked.
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);
        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, mImageB, mImageC, mDisplay, this);
        // The returned view replaces mSearchKey and is passed back in on the next call.
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    private void updateImage() {

        int r = ContainerNewsUtil.getRightWidth(getContext(), getTemplate());

        int dpSixty = DensityUtil.dip2px(getContext(), 70.0f);

        // Float division on purpose; with integers, for example, 230 / 140 would truncate to 1.
        float rate = (float) r / dpSixty;
        // Wide enough: images keep a 16:10 ratio; otherwise a fixed 70dp height
        if (rate >= 1.7f) {
            // All three images share one height of r * 10 / 16; multiplying before the integer
            // division keeps precision, e.g. r = 320 gives 200 and r = 330 gives 3300 / 16 = 206.
            mImageA.getLayoutParams().height = r * 10 / 16;
            mImageB.getLayoutParams().height = r * 10 / 16;
            mImageC.getLayoutParams().height = r * 10 / 16;
        } else {
            // Narrow cards get a fixed height: the same 70dp value that serves as the divisor for
            // rate.
            mImageA.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70.0f);
            mImageB.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70.0f);
            mImageC.getLayoutParams().height = DensityUtil.dip2px(getContext(), 70.0f);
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
        // Updates only the time text of the stored item with the current sceneTheme.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        // Restyles the title, the three display texts and the search keys for the new theme,
        // reusing mCiconShow from the last bind instead of re-reading display.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mAskNum, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // Reloads the three images; the heights set by updateImage are not recomputed here.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);
    }
}
