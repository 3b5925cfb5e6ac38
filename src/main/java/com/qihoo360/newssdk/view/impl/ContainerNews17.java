/*
 * Renders a live-stream news card from a TemplateNews: a cover image, a circular avatar, a
 * nickname, a location and a watch count. updateView stores the template, loads the images, sets
 * the text and then the text colors, and installs a click handler. The click handler restyles the
 * card, refreshes the cached template, opens a plugin and reports the click. updateText and
 * updateTextColor read mNewsTemplate, so they rely on updateView having stored a template first.
 * Theme and image-setting changes re-run the same helpers, and updateView refuses to run off the
 * main thread.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 直播
 */
public class ContainerNews17 extends ContainerBase {
    private ViewGroup mRoot;
    private ImageView mImageA;
    private ImageView mAvatar;
    private TextView mNickName;
    private TextView mLocation;
    private TextView mWatches;
    /**
     * Template currently shown; compared by reference in updateView to skip redrawing the same
     * object, and read by the click handler when it fires.
     */
    private TemplateNews mNewsTemplate;

    /**
     * Uptime in ms of the last click that was let through; starts at 0.
     */
    private long mLastClick;
    /**
     * Minimum gap in ms between two accepted clicks.
     */
    private long mClickInterval = 500;

    public ContainerNews17(Context context, TemplateBase tNews) {
        super(context, tNews);
    }

    public ContainerNews17(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews17(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase tNews) {
        // Inflates into this container itself, so the lookups below find its children; every
        // update helper null-checks these fields.
        inflate(getContext(), R.layout.newssdk_container_news_17, this);

        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_17);
        mImageA = (ImageView) findViewById(R.id.news_image_17A);
        mAvatar=(ImageView)findViewById(R.id.avatar);
        mNickName=(TextView) findViewById(R.id.nickname);
        mLocation=(TextView) findViewById(R.id.location);
        mWatches=(TextView) findViewById(R.id.watches);
    }

    @Override
    public void updateView(TemplateBase tBase) {
        // Templates of any other type are ignored, leaving the previous content on screen.
        if (tBase == null || !(tBase instanceof TemplateNews)) {
            return;
        }

        // 内容没有变化不刷新
        if (mNewsTemplate == tBase) {
            return;
        }

        // The check above compares references, so an equal but distinct template is still redrawn;
        // the template is stored before the thread check, so a call from another thread records it
        // and then throws without drawing.
        mNewsTemplate = (TemplateNews) tBase;

        // 只允许在主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        updateImage();
        updateText();
        updateTextColor(sceneTheme);
        // 点击和曝光的问题 , 这里模版不是直接文章页面，点击处理是根据Action做的
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Drops clicks that arrive within mClickInterval of the last accepted one.
                if (isClickTooFast()) {
                    return;
                }
                if (mNewsTemplate != null){
                    // Setting the style to 1 before re-rendering makes updateTextColor take its
                    // second branch, and the changed template is then passed to
                    // TemplateCacheUtil.refresh.
                    mNewsTemplate.native_text_style=1;
                    TemplateCacheUtil.refresh(mNewsTemplate);
                    updateText();
                    updateTextColor(sceneTheme);
                    // Opens a plugin by a fixed name with this template, then reports the click.
                    ActionJump.actionJumpPlugin(getContext(), "huajiao", mNewsTemplate);
                    ReportManager.reportClick(getContext(), mNewsTemplate, null);
                }
            }
        });
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    private void updateImage() {
        // Any Throwable thrown while loading is swallowed, so the text parts of the card are still
        // set by the caller afterwards.
        try {
            if (null != mImageA && mNewsTemplate != null) {// 1张
                if (!TextUtils.isEmpty(mNewsTemplate.images)) {
                    // images holds '|'-separated URLs and only the first is used; for
                    // "a.jpg|b.jpg" the cover gets "a.jpg".
                    List<String> thumbnailsUrlList = StringUtils.dividerString(mNewsTemplate.images, "|");
                    if (thumbnailsUrlList.size() >= 1) {
                        String image = thumbnailsUrlList.get(0);
                        ImageLoaderWrapper.getInstance().displayImage(image, mImageA, ImageDownloaderConfig.getNewsDefaultLargeIconOptions(getContext(), mNewsTemplate.type),
                                getTemplate().scene, getTemplate().subscene);
                    }
                }
            }

            if (mNewsTemplate != null && mAvatar != null) {
                // Each avatar bitmap is cropped to a circle by this post-processor once it is
                // decoded.
                BitmapProcessor processor = new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return BitmapUtil.cricleBitmap(bitmap, 0, 0);
                    }
                };
                // The same default avatar drawable is shown while loading, for an empty URL and on
                // failure.
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.newsdk_default_avatar);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
                        .showImageOnLoading(drawable)
                        .showImageForEmptyUri(drawable)
                        .showImageOnFail(drawable)
                        .postProcessor(processor).build();
                // The avatar comes from fromicon; when that is empty it falls back to the first
                // cover image, and with neither the avatar is left untouched.
                if (!TextUtils.isEmpty(mNewsTemplate.fromicon)) {
                    ImageLoaderWrapper.getInstance().displayImage(mNewsTemplate.fromicon, mAvatar, options, getTemplate().scene, getTemplate().subscene);
                } else {
                    if (!TextUtils.isEmpty(mNewsTemplate.images)) {// 1张
                        List<String> thumbnailsUrlList = StringUtils.dividerString(mNewsTemplate.images, "|");
                        if (thumbnailsUrlList.size() >= 1) {
                            String image = thumbnailsUrlList.get(0);
                            ImageLoaderWrapper.getInstance().displayImage(image, mAvatar, options, getTemplate().scene, getTemplate().subscene);
                        }
                    }
                }

            }
        } catch (Throwable e) {
        }

    }

    /**
     * Empty fields leave their view unchanged, so a reused card keeps the earlier text for them.
     */
    private void updateText() {
        if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.from)) {
            mNickName.setText(mNewsTemplate.from);
        }
        if (mNewsTemplate != null && mNewsTemplate.getUserInfoData() != null) {
            try {
                // getUserInfoData must be a JSON object string; a parse error is printed and both
                // location and count are left unchanged.
                JSONObject json = new JSONObject(mNewsTemplate.getUserInfoData());
                if (json != null) {
                    // optString returns "" for a missing key, so the null checks below always pass
                    // and a missing field shows as empty text.
                    String location = json.optString("upos");
                    if (mLocation != null && location != null) {
                        mLocation.setText(location);
                    }
                    String watches = json.optString("hjnum");
                    if (mWatches != null && watches != null) {
                        // The count string is inserted into the zhibo_watches format resource; for
                        // "120" the resource gets "120" as its argument.
                        mWatches.setText(getContext().getString(R.string.zhibo_watches, watches));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Each view first gets a fixed default color, then a nonzero theme color overrides it; style
     * values other than 0 and 1 leave all colors as they were.
     */
    private void updateTextColor(int sceneTheme) {
        switch (mNewsTemplate.native_text_style) {
            case 0:
                if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.from)) {
                    mNickName.setTextColor(android.graphics.Color.parseColor("#4d4d4d"));
                    int txtColor = getThemeColor(getContext(), sceneTheme, 0x4d4d4d);
                    if (txtColor != 0) {
                        mNickName.setTextColor(txtColor);
                    }
                }

                if (mLocation != null && mNewsTemplate.getUserInfoData() != null) {
                    mLocation.setTextColor(android.graphics.Color.parseColor("#878787"));
                    int txtColor = getThemeSecondLevelColor(getContext(), sceneTheme, 0x878787);
                    if (txtColor != 0) {
                        mLocation.setTextColor(txtColor);
                    }
                }

                if (mWatches != null && mNewsTemplate.getUserInfoData() != null) {
                    mWatches.setTextColor(android.graphics.Color.parseColor("#878787"));
                    int txtColor = getThemeSecondLevelColor(getContext(), sceneTheme, 0x878787);
                    if (txtColor != 0) {
                        mWatches.setTextColor(txtColor);
                    }
                }
                break;
            // Style 1 applies the same colors as style 0 in the current code.
            case 1:
                if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.from)) {
                    mNickName.setTextColor(android.graphics.Color.parseColor("#4d4d4d"));
                    int txtColor = getThemeColor(getContext(), sceneTheme, 0x4d4d4d);
                    if (txtColor != 0) {
                        mNickName.setTextColor(txtColor);
                    }
                }

                if (mLocation != null && mNewsTemplate.getUserInfoData() != null) {
                    mLocation.setTextColor(android.graphics.Color.parseColor("#878787"));
                    int txtColor = getThemeSecondLevelColor(getContext(), sceneTheme, 0x878787);
                    if (txtColor != 0) {
                        mLocation.setTextColor(txtColor);
                    }
                }

                if (mWatches != null && mNewsTemplate.getUserInfoData() != null) {
                    mWatches.setTextColor(android.graphics.Color.parseColor("#878787"));
                    int txtColor = getThemeSecondLevelColor(getContext(), sceneTheme, 0x878787);
                    if (txtColor != 0) {
                        mWatches.setTextColor(txtColor);
                    }
                }
                break;
        }

    }

    /**
     * theme is used as an array resource id; any exception opening it yields 0, which callers
     * treat as keep the default already set.
     */
    private static int getThemeColor(Context context, int theme, int colorDefault) {
        TypedArray ta;
        try {
            ta = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            ta = null;
        }
        if (ta == null) {
            return 0;
        }
        // colorDefault is returned when the array has no value at the common font color index.
        int color = ta.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, colorDefault);
        // The typed array is recycled once its color has been read.
        ta.recycle();
        return color;
    }

    /**
     * Same as getThemeColor but reads the second-level font color index.
     */
    private static int getThemeSecondLevelColor(Context context, int theme, int colorDefault) {
        TypedArray ta;
        try {
            ta = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
            ta = null;
        }
        if (ta == null) {
            return 0;
        }
        int color = ta.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, colorDefault);
        ta.recycle();
        return color;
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
    public void onFocus(boolean isFocus) {
    }

    /**
     * Re-runs updateText as well as the colors, so the text is rebuilt from the current template.
     */
    @Override
    public void onThemeChanged() {
        updateText();
        updateTextColor(sceneTheme);
    }

    /**
     * The enable flag is not read; the images are simply requested again.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }

    /**
     * With mLastClick at 1000, a click at 1300 gives 300 < 500 and is dropped without moving
     * mLastClick; one at 1600 gives 600, passes and sets mLastClick to 1600.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }
}
