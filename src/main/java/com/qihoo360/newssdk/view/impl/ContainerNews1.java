/*
 * Renders one news item from a TemplateNews as a title, a row with source icon, source name,
 * comment count and time, and an ignore button. initView inflates the layout and caches its views.
 * updateView turns the template's display flags into show/hide booleans and passes those views to
 * ContainerNewsUtil, which fills the row and title, checks widths, builds the jump string, wires
 * clicks and adds search keywords. onTimer refreshes only the time text, and onThemeChanged
 * reapplies colors to the title, the three text fields and the search-key row.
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

public class ContainerNews1 extends ContainerBase {
    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    private TextView mTitle;
    private TextView mFrom;
    private ImageView mFromIcon;
    private TextView mComment;
    private TextView mTime;
    private LinearLayout mDisplay;
    private View mIngoreBtn;
    /**
     * Created and returned by ContainerNewsUtil.updateSearchKey. It is passed back on each call so
     * the util receives the previous one, and the return value replaces it.
     */
    private LinearLayout mSearchKey;

    /**
     * Visibility flags for the info row, set in updateView; onThemeChanged also reuses mCiconShow
     * for the search-key row.
     */
    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;
    private boolean mCiconShow;

    /**
     * Tip view passed to and returned from updateDisplay, kept so the next call receives the
     * previous one.
     */
    private View tipView;

    public ContainerNews1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews1(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflates into this container itself, so the ids below are found among the inflated
        // children.
        inflate(getContext(), R.layout.newssdk_container_news_1, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_1);
        mTitle = (TextView) findViewById(R.id.news_title_1);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_1);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_1);
        mFrom = (TextView) findViewById(R.id.news_source_1);
        mComment = (TextView) findViewById(R.id.news_comment_1);
        mTime = (TextView) findViewById(R.id.news_time_1);
        mIngoreBtn = findViewById(R.id.news_ignore_1);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Binding the same template instance again does nothing, which avoids registering and
        // rebuilding twice.
        if (template == null || !(template instanceof TemplateNews) || template == mNewsTemplate) {
            return;
        }
        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) template;

        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // Each flag is true only when its key holds exactly "1". optString returns an empty string
        // for a missing key, so an absent key hides that item: {"from":"1"} shows only the source
        // name.
        if (mNewsTemplate.display != null) {
            String tempString;
            tempString = mNewsTemplate.display.optString("fromicon");
            if (!TextUtils.isEmpty(tempString) && tempString.equals("1")) {
                mFromIconShow = true;
            } else {
                mFromIconShow = false;
            }
            tempString = mNewsTemplate.display.optString("from");
            if (!TextUtils.isEmpty(tempString) && tempString.equals("1")) {
                mFromShow = true;
            } else {
                mFromShow = false;
            }
            tempString = mNewsTemplate.display.optString("time");
            if (!TextUtils.isEmpty(tempString) && tempString.equals("1")) {
                mTimeShow = true;
            } else {
                mTimeShow = false;
            }
            tempString = mNewsTemplate.display.optString("cmt");
            if (!TextUtils.isEmpty(tempString) && tempString.equals("1")) {
                mCommentShow = true;
            } else {
                mCommentShow = false;
            }
            tempString = mNewsTemplate.display.optString("cicon");
            if (!TextUtils.isEmpty(tempString) && tempString.equals("1")) {
                mCiconShow = true;
            } else {
                mCiconShow = false;
            }
        } else {
            // With no display object at all, every item is shown.
            mFromIconShow = true;
            mFromShow = true;
            mTimeShow = true;
            mCommentShow = true;
            mCiconShow = true;
        }

        // Only the fromicon, from, time and cmt flags go to updateDisplay; the cicon flag is used
        // for the search-key row at the end.
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null, mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);

        // Must run after mNewsTemplate is assigned, because getTemplate() returns that field for
        // the width calculation.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);

        ContainerNewsUtil.checkDisplayWidth(getContext(), getTemplate(), mDisplay, mFrom, mIngoreBtn);

        ContainerNewsUtil.createJumpString(mNewsTemplate, 1, null);

        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, null, null, null, mDisplay, this);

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
        // Refreshes only the time text, so the shown age can change without a full rebind, which
        // updateView would skip for the same template.
        ContainerNewsUtil.updateTime(mNewsTemplate, getContext(), mTime, sceneTheme);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        // Recolors with the current sceneTheme. The flags from the last updateView still decide
        // whether the search-key row is shown.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, ContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null), sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
        mSearchKey = ContainerNewsUtil.updateSearchKey(mNewsTemplate, getContext(), this, mSearchKey, mCiconShow, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {

    }
}
