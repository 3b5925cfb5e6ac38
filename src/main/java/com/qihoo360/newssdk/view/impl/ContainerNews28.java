/*
 * Renders a card with a picture, a nickname taken from the template's from field and a watch count
 * read from the template's user info JSON. updateView must run on the main thread; it loads the
 * image, fills the texts, colours them by native_text_style and installs a click handler. A click
 * marks the item as read (style 1), passes it to TemplateCacheUtil.refresh, recolours the texts,
 * jumps to a plugin and reports the click, unless it comes within 500ms of the last accepted
 * click. Theme changes reapply the texts and colours, and image-setting changes reload the
 * picture.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerNews28 extends ContainerBase {
    private TemplateNews mNewsTemplate;
    private ViewGroup mRoot;
    private TextView mNickName;
    private TextView mWatches;
    private ImageView mImage;
    // 两次有效点击的间隔
    private long mClickInterval = 500;
    // 上次有效点击的时间
    private long mLastClick;

    public ContainerNews28(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    public ContainerNews28(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews28(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase templateBase) {
        inflate(getContext(), R.layout.newssdk_container_news_28, this);
        mRoot = (ViewGroup) findViewById(R.id.news_root_layout_28);
        mNickName = (TextView) findViewById(R.id.huajiao_title_28);
        mWatches = (TextView) findViewById(R.id.huajiao_look_count);
        mImage = (ImageView) findViewById(R.id.huajiao_image_28A);
    }

    @Override
    public void updateView(TemplateBase templateBase) {
        if (templateBase == null || !(templateBase instanceof TemplateNews)) {
            return;
        }
        if (mNewsTemplate == templateBase) {
            return;
        }

        mNewsTemplate = (TemplateNews) templateBase;

        // Throws a RuntimeException when called off the main thread, because the following steps
        // touch views and set a listener.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        updateImage();

        updateText();

        updateTextColor(sceneTheme);

        // 点击item,文本颜色置灰，刷新阅读态，跳转插件并上报点击
        mRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rejected tap does nothing at all, not even the read-state change.
                if (isClickTooFast())
                    return;
                if (mNewsTemplate != null) {
                    // Style 1 makes updateTextColor use the grey read colours for the nickname.
                    mNewsTemplate.native_text_style = 1;
                    TemplateCacheUtil.refresh(mNewsTemplate);
                    updateText();
                    updateTextColor(sceneTheme);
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

    /**
     * Loads the first '|'-separated URL into mImage with large-icon options chosen by the template
     * type. It returns quietly when there is no view, template or image list, and swallows any
     * Throwable.
     */
    private void updateImage() {
        try {
            if (mImage == null || mNewsTemplate == null || TextUtils.isEmpty(mNewsTemplate.images)) {
                return;
            }
            List<String> largeImageUrls = StringUtils.dividerString(mNewsTemplate.images, "|");
            if (largeImageUrls.size() >= 1) {
                ImageLoaderWrapper.getInstance().displayImage(largeImageUrls.get(0), mImage, ImageDownloaderConfig.getNewsDefaultLargeIconOptions(
                        getContext(), mNewsTemplate.type), getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Nickname text is set only when from is non-empty, so an empty value leaves the earlier text
     * in place. The watch count comes from the "hjnum" key of the user info JSON; optString yields
     * an empty string for a missing key, so the label is still set, and malformed JSON is only
     * logged.
     */
    private void updateText() {
        if (mNickName != null) {
            // 人名
            if (!TextUtils.isEmpty(mNewsTemplate.from)) {
                mNickName.setText(mNewsTemplate.from);
            }
        }

        if (mNewsTemplate != null && mNewsTemplate.getUserInfoData() != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(mNewsTemplate.getUserInfoData());
                if (jsonObject != null) {
                    String watchTimes = jsonObject.optString("hjnum");
                    if (mWatches != null && watchTimes != null) {
                        mWatches.setText(getContext().getString(R.string.huajiao_watches, watchTimes));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Style 0 gives the nickname #4d4d4d and style 1 gives it #878787, while the watch count uses
     * #878787 in both. Each hard-coded colour is applied first and then replaced by the theme
     * colour unless the lookup returns 0. Texts are coloured only when shown, and other style
     * values change nothing.
     */
    private void updateTextColor(int theme) {
        switch (mNewsTemplate.native_text_style) {
            case 0:
                // 人名
                if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.from)) {
                    mNickName.setTextColor(Color.parseColor("#4d4d4d"));
                    int themeColor = getThemeColor(getContext(), theme, 0xff4d4d4d);
                    if (themeColor != 0) {
                        mNickName.setTextColor(themeColor);
                    }
                }
                // 观看人次
                if (mWatches != null && mNewsTemplate.getUserInfoData() != null) {
                    mWatches.setTextColor(Color.parseColor("#878787"));
                    int secondLevelColor = getThemeSecondLevelColor(getContext(), theme, 0x878787);
                    if (secondLevelColor != 0) {
                        mWatches.setTextColor(secondLevelColor);
                    }
                }
                break;
            case 1:
                // 人名
                if (mNickName != null && !TextUtils.isEmpty(mNewsTemplate.from)) {
                    mNickName.setTextColor(Color.parseColor("#878787"));
                    int secondLevelColor = getThemeSecondLevelColor(getContext(), theme, 0x878787);
                    if (secondLevelColor != 0) {
                        mNickName.setTextColor(secondLevelColor);
                    }
                }
                // 观看人次
                if (mWatches != null && mNewsTemplate.getUserInfoData() != null) {
                    mWatches.setTextColor(Color.parseColor("#878787"));
                    int secondLevelColor = getThemeSecondLevelColor(getContext(), theme, 0x878787);
                    if (secondLevelColor != 0) {
                        mWatches.setTextColor(secondLevelColor);
                    }
                }
                break;
        }
    }

    /**
     * Opens the theme resource as a typed array and reads the primary font colour attribute,
     * falling back to defColor when that attribute is absent. It returns 0 when the array cannot
     * be obtained, which callers treat as keeping the hard-coded colour. The array is recycled
     * after reading.
     */
    private static int getThemeColor(Context context, int theme, int defColor) {
        TypedArray ar = null;
        try {
            ar = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        int color = 0;
        if (ar != null) {
            int id = R.styleable.NewsSDKTheme_newssdk_common_font_color;
            color = ar.getColor(id, defColor);
            ar.recycle();
        }
        return color;
    }

    /**
     * Same lookup as getThemeColor, but for the second-level font colour attribute.
     */
    private static int getThemeSecondLevelColor(Context context, int theme, int defColor) {
        TypedArray ar = null;
        try {
            ar = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        int color = 0;
        if (ar != null) {
            int id = R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level;
            color = ar.getColor(id, defColor);
            ar.recycle();
        }
        return color;
    }

    /**
     * Lifecycle, timer and focus callbacks need no work for this card, and back presses are never
     * consumed.
     */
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
    public void onFocus(boolean gainFocus) {

    }

    /**
     * Rebuilds both texts and their colours for the current sceneTheme; the image is not reloaded.
     */
    @Override
    public void onThemeChanged() {
        updateText();
        updateTextColor(sceneTheme);
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        updateImage();
    }

    /**
     * Only an accepted click updates mLastClick, so rejected taps don't extend the window. For
     * example, after a click accepted at 10000ms, a tap at 10300 is rejected (300 < 500) and one
     * at 10600 is accepted. Since mLastClick starts at 0, the first tap passes once uptime reaches
     * 500ms.
     */
    private boolean isClickTooFast() {
        boolean result = false;
        long current = SystemClock.uptimeMillis();
        if (Math.abs(current - mLastClick) < mClickInterval) {
            result = true;
        } else {
            mLastClick = current;
        }
        return result;
    }

}
