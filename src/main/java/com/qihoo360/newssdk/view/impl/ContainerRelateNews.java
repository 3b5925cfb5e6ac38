/*
 * Shows one related-news entry as a clickable row with a title, a source line, an optional large
 * image, theme colors and two alternative dividers. initView inflates the layout and caches the
 * child views. updateView then binds a TemplateRelateNews: it fills in the image and text, sets
 * the row click and applies theme colors, so initView must run before it. A click opens the
 * article through ActionJump and sends a click report. The bound template is kept in
 * mTemplateRelateNews and reused by the theme, image-toggle and ignore callbacks.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.List;

/**
 * Acts as the ignore listener, so an ignore choice is passed to ActionJump for the bound template.
 */
public class ContainerRelateNews extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerRelateNews";

    private static final boolean DEBUG = NewsSDK.isDebug();

    private ViewGroup mRoot;

    private TextView mTitle;

    private TextView mDesc;

    private ImageView mLargeImage;

    private View mDividerShort;

    private View mDividerLong;

    /**
     * Template currently bound; updateView compares against this same object to decide whether to
     * rebind.
     */
    private TemplateRelateNews mTemplateRelateNews;

    public ContainerRelateNews(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerRelateNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerRelateNews(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_news_relate, this);
        mRoot = (LinearLayout) findViewById(R.id.sdk_relatenews_root);
        mTitle = (TextView) findViewById(R.id.sdk_relatenews_title);
        mDesc = (TextView) findViewById(R.id.sdk_relatenews_desc);
        mLargeImage = (ImageView) findViewById(R.id.sdk_relatenews_large_image);
        mDividerShort = findViewById(R.id.sdk_relatenews_dividershort);
        mDividerLong = findViewById(R.id.sdk_relatenews_dividerlong);
    }

    @Override
    public void updateView(TemplateBase data) {
        // Runs before the type and identity checks, so every call resets the dividers to the short
        // variant, even one with null or the already-bound template.
        setDividerLength(true);

        if (data == null || !(data instanceof TemplateRelateNews)) return;
        // For the same instance, the method returns with text, image, listener and colors left as
        // they are, so changes made to fields of that object are not redrawn here.
        if (mTemplateRelateNews == data) {
            return;
        } else {
            // Makes the container visible again for newly bound data.
            setVisibility(View.VISIBLE);
            mTemplateRelateNews = (TemplateRelateNews) data;
        }

        if (mTemplateRelateNews != null) {
            updateImage();
            updateText();
        }

        // A new listener is set on each rebind and reads mTemplateRelateNews when clicked, so it
        // acts on the latest template.
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBtnClick();
            }
        });

        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateRelateNews;
    }

    @SuppressWarnings("ResourceType")
    public void setDividerLength(boolean isLong) {
        if (mDividerLong != null && mDividerShort != null) {
            if (isLong) {
                mDividerLong.setVisibility(View.GONE);
                mDividerShort.setVisibility(View.VISIBLE);
            } else {
                mDividerLong.setVisibility(View.VISIBLE);
                mDividerShort.setVisibility(View.GONE);
            }
        }
    }

    private void updateImage() {
        // A null or empty image URL hides the image view rather than leaving an old picture.
        // Otherwise the loader gets the default large-icon options and the template's root scene
        // and subscene.
        if (!TextUtils.isEmpty(mTemplateRelateNews.img)) {
            mLargeImage.setVisibility(View.VISIBLE);
            ImageLoaderWrapper.getInstance().displayImage(mTemplateRelateNews.img, mLargeImage, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
        } else {
            mLargeImage.setVisibility(View.GONE);
        }
    }

    private void updateText() {
        // The second line shows the template's src field.
        mTitle.setText(mTemplateRelateNews.title);
        mDesc.setText(mTemplateRelateNews.src);
    }

    private void onBtnClick() {
        if (DEBUG) {
            Log.d(TAG, "onBtnClick");
        }
        try {
            if (mTemplateRelateNews != null) {
                ActionJump.actionJumpWebByRelateNews(getContext(), mTemplateRelateNews);
            }
            // The click report runs even when the jump was skipped. If the template is null,
            // dereferencing rawurl throws, and the catch logs it, so no report is sent.
            ReportManager.reportNewsNormalClickByTem(getContext(), mTemplateRelateNews, "relate_news", "t_detail", SdkConst.getNewsClickReportUrl(), (mTemplateRelateNews).rawurl, "&channel=relate");

        } catch (Exception e) {
            Log.e(TAG, "onBtnClick failed", e);
        }
    }

    @Override
    public void onIgnoreClick(List<String> reasons) {
        // The reasons chosen in the popup are not passed on; only the template is.
        ActionJump.actionIngore(mTemplateRelateNews);
    }

    /**
     * 更新主题色
     */
    private void updateThemeColor() {
        int appAdThemeColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        //标题，广告app名称, 评论数，来源
        int primaryLevelColor = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);

        // Fixed colors are applied first and replaced only when the theme lookup returns a nonzero
        // color, which counts here as no theme color.
        mTitle.setTextColor(Color.parseColor("#2c2c2c"));
        if (primaryLevelColor != 0) {
            mTitle.setTextColor(primaryLevelColor);
        }

        //广告描述，跳转文案，发布时间，热度, 更多不喜欢按钮
        int secordLevelColor = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mDesc.setTextColor(Color.parseColor("#878787"));
        if (secordLevelColor != 0) {
            mDesc.setTextColor(secordLevelColor);
        }

        // sceneTheme is read as an array resource of theme attributes. The divider color falls
        // back to 0xFFE8E8E8 when that entry is missing, and the array is recycled right after the
        // single read.
        TypedArray typedArray = getResources().obtainTypedArray(sceneTheme);
        if (typedArray != null) {
            //更多不喜欢分割线
            int infoDividerColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider, 0xFFE8E8E8);
            typedArray.recycle();
            mDividerShort.setBackgroundColor(infoDividerColor);
            mDividerLong.setBackgroundColor(infoDividerColor);
        }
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

    }

    @Override
    public void onFocus(boolean focused) {

    }

    @Override
    public void onThemeChanged() {
        // Re-applies colors from the current sceneTheme without rebinding data.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean on) {
        // Re-runs the image step so the image is shown or hidden again for the bound template.
        updateImage();
    }
}
