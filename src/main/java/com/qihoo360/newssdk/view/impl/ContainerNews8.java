/*
 * Binds one news item that has a single side image to a list-row layout, and can show a duration
 * badge with a play icon. initView finds the child views once, and updateView reads a
 * TemplateNews, derives the footer show flags, sizes the image's parent from the available
 * right-side width, and passes the views to ContainerNewsUtil for image, footer, title and click
 * setup. The bound template, flags and tipView stay in fields so that onTimer, onThemeChanged and
 * onImageEnableChange can redraw parts of the row later. The badge text comes from the template's
 * extra data, a JSON string, and not from a picture count.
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

import org.json.JSONObject;

public class ContainerNews8 extends ContainerBase {

    /**
     * The template currently bound, or null before the first accepted update; updateView compares
     * against it by identity, and updateImage reads it through getTemplate().
     */
    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    private TextView mTitle;
    private View mIngoreBtn;
    private ImageView mImageA;
    private LinearLayout mDisplay;
    private ImageView mFromIcon;
    private TextView mFrom;
    private TextView mComment;
    private TextView mTime;
    private TextView mImagesNum;
    /**
     * Passed to updateTitle along with the other row views each time the title is laid out.
     */
    private LinearLayout mBottomGroup;

    private boolean mFromIconShow;
    private boolean mFromShow;
    private boolean mTimeShow;
    private boolean mCommentShow;

    /**
     * Each updateDisplay result is stored here and passed back into the next call.
     */
    private View tipView;

    public ContainerNews8(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews8(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_8, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_8);
        mTitle = (TextView) findViewById(R.id.news_title_8);
        mImageA = (ImageView) findViewById(R.id.news_image_8A);
        mDisplay = (LinearLayout) findViewById(R.id.news_display_8);
        mFromIcon = (ImageView) findViewById(R.id.news_fromicon_8);
        mFrom = (TextView) findViewById(R.id.news_source_8);
        mComment = (TextView) findViewById(R.id.news_comment_8);
        mTime = (TextView) findViewById(R.id.news_time_8);
        mImagesNum = (TextView) findViewById(R.id.news_imagenum_8);
        mIngoreBtn = findViewById(R.id.news_ignore_8);
        mBottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group);
    }

    @Override
    public void updateView(TemplateBase template) {
        // Null input, input of another template type and the instance already bound return before
        // any change, so nothing is registered or redrawn again.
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

        mNewsTemplate = (TemplateNews) template;

        ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

        // A flag is true only when its key holds exactly "1"; a missing key yields an empty string
        // and hides that field, and a null display object shows all four fields.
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

        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
        // Runs after mNewsTemplate is assigned, because the width it reads depends on
        // getTemplate().
        updateImage();
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null,
                mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);
        ContainerNewsUtil.createJumpString(mNewsTemplate, 3, null);
        ContainerNewsUtil.initClick(mNewsTemplate, getContext(), mRoot, mIngoreBtn, mTitle, mImageA, null, null, mDisplay, this);

        if (mImagesNum != null) {
            // The badge is hidden before parsing, so malformed JSON, a missing key or any
            // exception leaves it hidden instead of showing an earlier bind's value.
            mImagesNum.setVisibility(GONE);

            // The badge stays hidden unless the extra data can be parsed and has a non-empty
            // totalTimeStr.
            if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {

                try {
                    // The JSONObject constructor throws on malformed input; the catch below
                    // swallows it and leaves the badge hidden.
                    JSONObject obj = new JSONObject(mNewsTemplate.getExData());
                    if (obj != null) {
                        String strtime = obj.optString("totalTimeStr");
                        if (!TextUtils.isEmpty(strtime)) {
                            // A colon at index 1 means the first field has one digit, so "3:25"
                            // becomes "03:25" while "12:05" is unchanged.
                            if (strtime.indexOf(":") == 1) {
                                strtime = "0" + strtime;
                            }
                            mImagesNum.setText(strtime);
                            Drawable icon = getContext().getResources().getDrawable(R.drawable.newssdk_icon_play_small);
                            // setCompoundDrawables uses the bounds it is given, so they are set to
                            // the icon's minimum size first.
                            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                            mImagesNum.setCompoundDrawables(icon, null, null, null);
                            mImagesNum.setVisibility(VISIBLE);
                        }
                    }
                } catch (Throwable e) {

                }


            } else {
                mImagesNum.setVisibility(GONE);
            }
        }

    }

    // Fixed width for the image's parent when the right area is wide enough, otherwise weighted width
    private void updateImage() {

        // The ratio compares the right-side width in pixels against 70dp in pixels. At density 2,
        // 70dp is 140px, so a width of 280px gives 2.0 and a fixed width of 14px × 16 = 224px,
        // while 200px gives about 1.43 and an equal share of the free space through weight 1.
        int fillWidth = ContainerNewsUtil.getRightWidth(getContext(), getTemplate());
        float whrate = (float) fillWidth / DensityUtil.dip2px(getContext(), 70);

        if (whrate >= 1.7f) {
            // The cast requires the image's parent to sit inside a LinearLayout; otherwise it
            // throws ClassCastException.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            // The 7dp value is converted to pixels before it is multiplied by 16, so any rounding
            // in dip2px is also multiplied by 16.
            param.width = DensityUtil.dip2px(getContext(), 7) * 16;
            param.weight = 0;
        } else {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((View) mImageA.getParent()).getLayoutParams();
            param.width = 0;
            param.weight = 1;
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
        // The title is laid out again with the new theme using the same row views as in
        // updateView, and the three footer texts are recoloured.
        ContainerNewsUtil.updateTitle(mNewsTemplate, getContext(), mTitle, this, mRoot, mBottomGroup, mDisplay, mTime, mIngoreBtn, mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mFrom, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mComment, sceneTheme);
        ContainerNewsUtil.updateDisplayTextColor(getContext(), mTime, sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // The isEnable argument is not read. The image and footer row are rebuilt from stored
        // state, and the local updateImage is not called, so the parent width stays as last set.
        ContainerNewsUtil.updateImage(mNewsTemplate, getContext(), mImageA, null, null);
        tipView = ContainerNewsUtil.updateDisplay(mNewsTemplate, getContext(), mDisplay, mFromIcon, mFrom, mTime, mComment, null,
                mFromIconShow, mFromShow, mTimeShow, mCommentShow, tipView, sceneTheme);
    }
}
