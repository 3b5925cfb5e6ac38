/*
 * Shows a news item with a title, three images in a row and a line of source, time and comment
 * details. updateView first reads the template's display flags, then has ContainerNewsUtil load
 * the images, build the detail line, lay out the title, check the row width, prepare the jump data
 * and wire the click targets. The flags it sets are reused later by onImageEnableChange and
 * onThemeChanged. The tip view and the search-key row returned by ContainerNewsUtil are kept in
 * fields and passed back on each refresh. onTimer refreshes the time text, and the lifecycle
 * callbacks do nothing.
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

/**
 * 三图模板
 */
public class ContainerNews3 extends ContainerBase {
    /**
     * Bound template; it also serves as the identity check that skips rebinding the same instance.
     */
    private TemplateNews mNewsTemplate;

    private ViewGroup mRoot;
    private TextView mTitle;

    private ImageView mImageA;
    private ImageView mImageB;
    private ImageView mImageC;

    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mTime;
    private TextView mComment;

    /**
     * These flags come from the template's display object, and all of them default to true when
     * that object is null.
     */
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;
    private boolean mCiconShow;

    private View mIngoreBtn;

    /**
     * Holds the view that updateDisplay returns; it is passed back on the next call.
     */
    private View tipView;

    /**
     * Search-key row returned by updateSearchKey; it is passed back on each call so the helper
     * receives the row it returned before.
     */
    private LinearLayout mSearchKey;

    public ContainerNews3(Context context, TemplateBase t) {
        super(context, t);
    }

    public ContainerNews3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase t) {
        inflate(getContext(), R.layout.newssdk_container_news_3, this);

        mRoot = (ViewGroup)findViewById(R.id.news_root_layout_3);
        mTitle = (TextView)findViewById(R.id.news_title_3);

        mImageA = (ImageView)findViewById(R.id.news_image_3A);
        mImageB = (ImageView)findViewById(R.id.news_image_3B);
        mImageC = (ImageView)findViewById(R.id.news_image_3C);

        mDisplay = (LinearLayout) findViewById(R.id.news_display_3);
        mFromIcon = (ImageView)findViewById(R.id.news_fromicon_3);
        mFrom = (TextView)findViewById(R.id.news_source_3);
        mComment = (TextView)findViewById(R.id.news_comment_3);
        mTime = (TextView)findViewById(R.id.news_time_3);

        mIngoreBtn = findViewById(R.id.news_ignore_3);
    }

    @Override
    public void updateView(TemplateBase t) {
        // Anything that is not a TemplateNews is ignored, and the card keeps its current state.
        if(t == null || !(t instanceof TemplateNews)){
            return;
        }
        if(mNewsTemplate == t){
            return;
        }
        // Made visible on every new bind.
        setVisibility(View.VISIBLE);

        mNewsTemplate = (TemplateNews)t;

        // Registers this view under the template's scene, subscene and unique id with
        // ViewStatusSync.
        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        if(mNewsTemplate.display != null){
            String fromIcon = mNewsTemplate.display.optString("fromicon");
            // Each flag is true only when its key holds exactly "1"; a missing key, "0" or any
            // other value gives false.
            if(!TextUtils.isEmpty(fromIcon) && fromIcon.equals("1")){
                mFromIconShow = true;
            }else{
                mFromIconShow = false;
            }
            String from = mNewsTemplate.display.optString("from");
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
            // Without a display object every part is shown.
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
            mCiconShow = true;
        }

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);
        // Runs after the images are requested, and sets the height of all three slots to the same
        // value.
        updateImage();

        // The icon, source, time and comment flags go to updateDisplay; the cicon flag is used
        // only for the search-key row further down.
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime,
                mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView,sceneTheme);

        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle,
                ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),sceneTheme);

        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);

        // The root, title, the three images and the detail row are all passed as click targets,
        // together with the ignore button.
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, mImageB, mImageC, mDisplay, this);

        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow,sceneTheme);
    }

    private void updateImage(){
        // The scale-up test compares this width against 70dp converted to pixels.
        int width = ContainerNewsUtil.getRightWidth(getContext(), getTemplate());
        // At density 3, 70dp is 210px. A width of 400 gives a ratio of about 1.90, so each height
        // becomes 400 * 10 / 16 = 250. A width of 300 gives about 1.43, so the height stays at
        // 210.
        if ((float)width / (float)DensityUtil.dip2px(getContext(), 70) >= 1.7f) {
            mImageA.getLayoutParams().height = width * 10 / 16;
            mImageB.getLayoutParams().height = width * 10 / 16;
            mImageC.getLayoutParams().height = width * 10 / 16;
        }else{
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
        return false;
    }

    @Override
    public void onTimer() {
        // Only the time text is redrawn on each tick, using the current theme.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean isFocus) {

    }

    @Override
    public void onThemeChanged() {
        // The title is laid out again because updateTitle takes the theme, and the three detail
        // texts are recolored.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle,
                ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null),sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);

        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow,sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // Reloads the images and rebuilds the detail row with the flags stored at bind time; the
        // image heights set in updateImage are not recalculated here.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, mImageB, mImageC);

        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime,
                mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView,sceneTheme);
    }
}
