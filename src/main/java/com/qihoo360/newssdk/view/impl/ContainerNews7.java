/*
 * Binds one news item to an inflated list-row layout: initView looks up the child views once, and
 * updateView reads a TemplateNews, works out which footer fields to show, and passes the views to
 * ContainerNewsUtil to draw the image, footer row, title and click handling. The bound template,
 * the four show flags and tipView stay in fields so that onTimer, onThemeChanged and
 * onImageEnableChange can redraw parts of the row later without a new bind. initView must run
 * before updateView, because every view field is null until it does. An image-count badge is shown
 * only when the template has a non-zero picture count.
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
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;

public class ContainerNews7 extends ContainerBase {

    /**
     * The template currently bound, or null before the first accepted update; updateView compares
     * against it by identity.
     */
    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    private TextView mTitle;
    private View mIngoreBtn;
    private ImageView mLargeImage;
    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mComment;
    private TextView mTime;
    private TextView mImagesNum;

    /**
     * Set on each accepted update and kept, so onImageEnableChange redraws the footer row with the
     * same choices.
     */
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;

    /**
     * The result of each updateDisplay call is passed back into the next one, so that call always
     * receives what it returned last time.
     */
    private View tipView;

    public ContainerNews7(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_7, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_7);
        mTitle = (TextView) findViewById(R.id.news_title_7);
        mLargeImage = (ImageView) findViewById(R.id.news_image_7A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_7);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_7);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_7);
        mFrom = (TextView) findViewById(R.id.news_source_7);
        mComment = (TextView) findViewById(R.id.news_comment_7);
        mTime = (TextView) findViewById(R.id.news_time_7);
        mIngoreBtn = findViewById(R.id.news_ignore_7);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Null input, input of another template type and the instance already bound all return
        // before any change, so the view, its registration and its listeners stay as they were.
        if (template == null) {
            return;
        }
        if (!(template instanceof TemplateNews)) {
            return;
        }
        if (template == mNewsTemplate) {
            return;
        }
        setVisibility(VISIBLE);

        // Must come before the calls below, because getTemplate() returns this field and
        // getFillWidth reads it.
        mNewsTemplate = (TemplateNews) template;

        ViewStatusSync.register(mNewsTemplate.scene,mNewsTemplate.subscene,mNewsTemplate.uniqueid,this);

        // A flag is true only when its key holds exactly "1"; optString returns an empty string
        // for a missing key, so a missing key hides the field. For example,
        // {"from":"1","time":"0"} shows only the source, while a null display object shows all
        // four fields.
        if (mNewsTemplate.display != null) {
            String fromIc = mNewsTemplate.display.optString("fromicon");
            if (!TextUtils.isEmpty(fromIc) && fromIc.equals("1")) {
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

            String time = mNewsTemplate.display.optString("time");
            if (!TextUtils.isEmpty(time) && time.equals("1")) {
                mTimeShow = true;
            } else {
                mTimeShow = false;
            }

            String cmt = mNewsTemplate.display.optString("cmt");
            if (!TextUtils.isEmpty(cmt) && cmt.equals("1")) {
                mCommentShow = true;
            } else {
                mCommentShow = false;
            }
        } else {
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
        }

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);

        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        ContainerNewsUtil.createImageJumpString(mNewsTemplate, getContext());
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mLargeImage, null, null, mDisplay,this);

        // A non-empty count other than "0" shows the badge, and any count of three or more
        // characters is capped, so "120" becomes "99" while "45" stays. Other cases hide the badge
        // so that an earlier bind's count does not remain.
        if(mImagesNum!=null){
            if(mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.pnum) && !mNewsTemplate.pnum.equals("0")) {
                String pnum = mNewsTemplate.pnum;
                if (pnum.length() >= 3) {
                    pnum = "99";
                }
                mImagesNum.setText(getContext().getString(R.string.news_imagenum,pnum));
                Drawable icon = getContext().getResources().getDrawable(R.drawable.newssdk_app_atlas_icon);
                // setCompoundDrawables draws with the bounds it is given, so the bounds are set to
                // the icon's minimum size first.
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                mImagesNum.setCompoundDrawables(icon, null, null, null);
                mImagesNum.setVisibility(VISIBLE);
            }else{
                mImagesNum.setVisibility(GONE);
            }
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
        // Returning false leaves the back press to the caller.
        return false;//交给外层处理
    }

    @Override
    public void onTimer() {
        // Only the time text is redrawn on each tick.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean isFocused) {

    }


    @Override
    public void onThemeChanged() {
        // The title is laid out again with the new theme, and the three footer texts are
        // recoloured; the image and source icon stay as they are.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // The isEnable argument is not read; the image and footer row are rebuilt from the stored
        // template and show flags.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mLargeImage);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }

}
