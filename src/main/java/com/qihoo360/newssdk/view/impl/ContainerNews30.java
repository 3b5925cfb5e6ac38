/*
 * Shows a text-only item: a title and a detail row with source, time and an ask count, plus an
 * ignore button. updateView reads the display flags from the template, or turns them all on when
 * there is no display object. It then has ContainerNewsUtil fill the detail row, lay out the
 * title, check the row width, prepare the jump data and wire the clicks. Because there are no
 * images, it passes nulls for the icon and image views, and onImageEnableChange does nothing.
 * onThemeChanged recolors the texts with the stored flags, and onTimer refreshes the time.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

/**
 * 无图模板
 */
public class ContainerNews30 extends ContainerBase {
    private TemplateNews mNewsTemplate;

    private ViewGroup mRoot;
    private TextView mTitle;

    private LinearLayout mDisplay;
    private TextView mFrom;
    private TextView mTime;
    /**
     * Fills the slot that ContainerNews3 gives to its comment view; here updateDisplay receives it
     * in the argument after the null comment view.
     */
    private TextView mAskNum;

    /**
     * There is no source-icon flag; this layout always passes false for the icon.
     */
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;
    private boolean mCiconShow;

    private View mIngoreBtn;

    private View tipView;

    private LinearLayout mSearchKey;

    public ContainerNews30(Context context, TemplateBase t) {
        super(context, t);
    }

    public ContainerNews30(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews30(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase t) {
        inflate(getContext(), R.layout.newssdk_container_news_30, this);

        mRoot = (ViewGroup)findViewById(R.id.news_root_layout_30);
        mTitle = (TextView)findViewById(R.id.news_title_30);

        mDisplay = (LinearLayout) findViewById(R.id.news_display_30);
        mFrom = (TextView)findViewById(R.id.news_source_30);
        mAskNum = (TextView)findViewById(R.id.news_asknum_30);
        mTime = (TextView)findViewById(R.id.news_time_30);

        mIngoreBtn = findViewById(R.id.news_ignore_30);
    }

    @Override
    public void updateView(TemplateBase t) {
        if(t == null || !(t instanceof TemplateNews)){
            return;
        }
        // Rebinding the same instance is skipped, so the displayed content only changes when a
        // different template object arrives.
        if(mNewsTemplate == t){
            return;
        }
        setVisibility(View.VISIBLE);

        mNewsTemplate = (TemplateNews)t;

        // Registers this view under the template's scene, subscene and unique id with
        // ViewStatusSync.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        if(mNewsTemplate.display != null){

            String from = mNewsTemplate.display.optString("from");
            // A key counts as on only when its value is exactly "1".
            if(!TextUtils.isEmpty(from) && from.equals("1")){
                mFromShow = true;
            }else{
                mFromShow = false;
            }
            String time = mNewsTemplate.display.optString("time");
            if(!TextUtils.isEmpty(time) && time.equals("1")){
                mTimeShow = true;
            }else{
                mTimeShow = false;
            }
            String cmt = mNewsTemplate.display.optString("cmt");
            if(!TextUtils.isEmpty(cmt) && cmt.equals("1")){
                mCommentShow = true;
            }else{
                mCommentShow = false;
            }

            String cicon = mNewsTemplate.display.optString("cicon");
            if(!TextUtils.isEmpty(cicon) && cicon.equals("1")){
                mCiconShow = true;
            }else{
                mCiconShow = false;
            }

        }else{
            // With no display object, source, time, count and search key are all shown.
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
            mCiconShow = true;
        }

        // The icon view and the comment view are passed as null, and the icon flag as false.
        // mAskNum is passed in the slot after the comment view, and the returned tip view is kept
        // for the next call.
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, null, mFrom, mTime,
                null, mAskNum, false, mFromShow, mTimeShow, mCommentShow, tipView,sceneTheme);

        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle,
                ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),sceneTheme);

        // Measures the row against the source text and the ignore button.
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);

        // Null image slots leave the root, title and detail row as the click targets, together
        // with the ignore button.
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, null, null, null, mDisplay, this);

        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow,sceneTheme);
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
        // Only the time text changes on each tick.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean isFocus) {

    }

    @Override
    public void onThemeChanged() {
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle,
                ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        // The ask count is recolored along with the source and time, matching the views passed to
        // updateDisplay.
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mAskNum, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);

        // mCiconShow keeps the value from the last bind.
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow,sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
    }
}
