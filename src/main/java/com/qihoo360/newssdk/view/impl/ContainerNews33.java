/*
 * Binds one news item with a single large image to a card view. initView inflates the layout and
 * caches its views; updateView fills them from a TemplateNews. Unlike the image-column cards, no
 * size is computed here: the image is loaded into the layout as inflated, and then the display
 * row, title, width check, clicks and search keys are set up through ContainerNewsUtil. The timer,
 * theme and image-enable callbacks act on the template and flags kept from the last successful
 * updateView.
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

public class ContainerNews33 extends ContainerBase {

    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    /**
     * Passed into updateDisplay and replaced by its return value, so the object survives from one
     * bind to the next.
     */
    private View tipView;
    private TextView mTitle;
    private ImageView mLargeImage;
    private LinearLayout mDisplay;
    private TextView mFrom;
    private ImageView mFromIcon;
    private TextView mTime;
    private View mIngoreBtn;
    private TextView mAskNum;
    /**
     * Four show flags derived from the template's display object; onThemeChanged later reads
     * mCiconShow again.
     */
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mAskNumShow;
    private boolean mCiconShow;
    private LinearLayout mSearchKey;

    public ContainerNews33(Context context, TemplateBase model) {
        super(context, model);
    }

    public ContainerNews33(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews33(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(TemplateBase model) {
        // Caches every view updateView touches, so it has to run before any bind.
        inflate(getContext(), R.layout.newssdk_container_news_33, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_33);
        mTitle = (TextView) findViewById(R.id.news_title_33);
        mLargeImage = (ImageView) findViewById(R.id.news_image_33A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_33);
        mFrom = (TextView) findViewById(R.id.news_source_33);
        mAskNum = (TextView) findViewById(R.id.news_asknum_33);
        mTime = (TextView) findViewById(R.id.news_time_33);
        mIngoreBtn = findViewById(R.id.news_ignore_33);
    }

    @Override
    public void updateView(TemplateBase model) {
        // Only a non-null TemplateNews is bound; other input leaves the card untouched.
        if (model == null || !(model instanceof TemplateNews)) {
            return;
        }
        // Passing the already-bound object again does nothing, even if its contents changed.
        if (model == mNewsTemplate) {
            return;
        }
        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) model;
        // Registers with ViewStatusSync by scene, subscene and uniqueid as soon as the new
        // template is stored.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // Each key counts as on only when it equals "1"; a missing key reads as "" through
        // optString and so turns its part off.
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
            // No display object means all four parts are shown.
            mFromShow = true;
            mTimeShow = true;
            mAskNumShow = true;
            mCiconShow = true;
        }

        // Uses the single-ImageView overload of updateImage.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, null, mAskNum, false, mFromShow, mTimeShow, mAskNumShow, tipView, sceneTheme);
        // The title width comes from getFillWidth with a null third argument, the same as in the
        // three-image card.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        // Checked only after updateDisplay and updateTitle have run, so the filled source text is
        // in place.
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);
        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mLargeImage, null, null, mDisplay, this);
        // Reassigns mSearchKey from the return value so the next call receives it.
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
        return false;
    }

    @Override
    public void onTimer() {
        // Refreshes only the time text from the stored template with the current sceneTheme.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        // Restyles the title, the colors of the source, comment-count and time texts, and the
        // search keys, using the flags from the last bind.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mAskNum, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean enabled) {
        // Reloads only the large image; nothing else on the card is rebound.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
    }
}
