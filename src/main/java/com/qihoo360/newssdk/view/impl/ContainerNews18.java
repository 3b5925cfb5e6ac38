/*
 * Renders a media card from a TemplateMedia: a rounded icon, a name, a post title, a post time and
 * an unread badge. updateView stores the template, loads the icon, fills the text and badge,
 * installs a throttled click handler and applies theme colors last. A click opens the media URL,
 * stores "-1" through MediaUpdateCount for this media and hides the badge. Theme changes recolor
 * only, and image-setting changes reload only the icon.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.pref.MediaUpdateCount;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.TimeUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 媒体
 */
public class  ContainerNews18 extends ContainerBase {
    private View mRoot;
    private ImageView mIcon;
    private TextView mName;
    private TextView mTime;
    private TextView mPTitle;
    private TextView mUpdateCount;
    /**
     * Template currently shown; also read by the click handler at click time.
     */
    private TemplateMedia mTemplateMedia;

    /**
     * Uptime in ms of the last click that was let through, checked against the 500 ms interval
     * below.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    public ContainerNews18(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews18(Context context, TemplateBase tNews) {
        super(context, tNews);
    }

    @Override
    public void initView(TemplateBase tNews) {
        inflate(getContext(), R.layout.newssdk_container_news_18, this);

        mRoot = findViewById(R.id.media_root_layout);
        mIcon = (ImageView) findViewById(R.id.media_icon);
        mUpdateCount = (TextView) findViewById(R.id.media_update_count);
        mName = (TextView) findViewById(R.id.media_name);
        mPTitle = (TextView) findViewById(R.id.media_ptitle);
        mTime = (TextView) findViewById(R.id.media_time);
    }

    @Override
    public void updateView(TemplateBase tBase) {
        // Templates of any other type are ignored, leaving the previous content on screen.
        if (tBase == null || !(tBase instanceof TemplateMedia)) {
            return;
        }

        //内容没有变化不刷新
        if (mTemplateMedia == tBase) {
            return;
        }

        // Stored before the main-thread check, so a call from another thread records it and then
        // throws without drawing.
        mTemplateMedia = (TemplateMedia) tBase;

        //只允许在主线程执行
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        updateImage();
        updateText();

        // Without a root view no click handler is installed, yet the text and colors are still
        // applied.
        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isClickTooFast()) {
                        return;
                    }
                    onBtnClick();
                }
            });
        }
        // Runs after the text is filled; unlike the other helpers it does not null-check the
        // views.
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateMedia;
    }

    private void updateImage() {

        try {
            // With an empty pic the icon keeps whatever it showed before; any Throwable while
            // loading is swallowed.
            if (null != mIcon && !TextUtils.isEmpty(mTemplateMedia.pic)) {
                BitmapProcessor processor = new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Rounds the decoded icon's corners with a 12 dp radius converted to
                        // pixels.
                        return BitmapUtil.radiusBitmap(bitmap, DensityUtil.dip2px(getContext(), 12));
                    }
                };
                // Flat #e8e8e8 drawable shown while loading, for an empty URL and on failure.
                ColorDrawable drawable = new ColorDrawable(Color.parseColor("#e8e8e8"));
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cloneFrom(ImageDownloaderConfig.OPTIONS_DEFAULT)
                        .showImageOnLoading(drawable)
                        .showImageForEmptyUri(drawable)
                        .showImageOnFail(drawable)
                        .postProcessor(processor).build();
                ImageLoaderWrapper.getInstance().displayImage(mTemplateMedia.pic, mIcon, options, getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable e) {

        }
    }

    private void updateText() {
        if (mName != null && !TextUtils.isEmpty(mTemplateMedia.name)) {
            mName.setText(mTemplateMedia.name);
        }
        if (mPTitle != null && !TextUtils.isEmpty(mTemplateMedia.ptitle)) {
            mPTitle.setText(mTemplateMedia.ptitle);
        }
        if (mTime != null && !TextUtils.isEmpty(mTemplateMedia.pdate)) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
            // pdate holds seconds, so appending "000" makes milliseconds: "1500000000" becomes
            // 1500000000000; non-numeric text makes Long.parseLong throw out of updateView.
            String timeDescription = dateFormat.format(new Date(Long.parseLong(mTemplateMedia.pdate + "000")));
            // The "MM-dd HH:mm" text is passed along with the millisecond stamp, and whatever
            // TimeUtils returns is shown.
            timeDescription = TimeUtils.getNewsStampDescription(getContext(), mTemplateMedia.pdate + "000", timeDescription);
            mTime.setText(timeDescription);
        }
        if (mUpdateCount != null && !TextUtils.isEmpty(mTemplateMedia.update)) {
            // Made visible first so a reused card that hid the badge shows it again.
            mUpdateCount.setVisibility(View.VISIBLE);
            String canReadText = MediaUpdateCount.getNum(getContext(), mTemplateMedia.uniqueid, mTemplateMedia.native_htm, mTemplateMedia.update);
            // "-2" becomes "NEW" and any value of three or more characters becomes "99+", so "120"
            // shows "99+"; "0" hides the badge below.
            if (canReadText.equals("-2")) {
                canReadText = "NEW";
            } else if (canReadText.length() >= 3) {
                canReadText = "99+";
            }

            if (canReadText.equals("0")) {
                mUpdateCount.setVisibility(View.GONE);
            }
            mUpdateCount.setText(canReadText);
            // Three-character labels ("NEW", "99+") get 3.5 dp side padding instead of 4 dp; top
            // padding is -1 dp.
            float hor_padding = 4;
            if (canReadText.length() == 3) {
                hor_padding = hor_padding - 0.5f;
            }
            mUpdateCount.setPadding(DensityUtil.dip2px(getContext(), hor_padding), DensityUtil.dip2px(getContext(), -1),
                    DensityUtil.dip2px(getContext(), hor_padding), 0);
            // Solid #f35c53 background with a 14 dp radius converted to pixels.
            mUpdateCount.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 14),
                    0, android.graphics.Color.parseColor("#f35c53"), false));
        }
    }

    private void onBtnClick() {
        Bundle extras = new Bundle();
        // The scene data goes to the opened page as JSON under a fixed extras key.
        extras.putString("extra_key_scene_comm_data", mTemplateMedia.getSceneCommData().toJsonString());
        ActionJump.actionJumpUrl(getContext(), mTemplateMedia.url, extras);
        // Storing "-1" for this media's id and native_htm records the click, and the badge is
        // hidden right away.
        MediaUpdateCount.put(getContext(), mTemplateMedia.uniqueid, mTemplateMedia.native_htm, "-1");
        mUpdateCount.setVisibility(View.GONE);
    }

    /**
     * Each text gets its resource color first, then a nonzero theme color overrides it.
     */
    private void updateThemeColor() {
        mName.setTextColor(getContext().getResources().getColor(R.color.common_font_color_2));
        int txtColor = ThemeColorUtil.getThemeAppTitleColor(getContext(), sceneTheme);
        if (txtColor != 0) {
            mName.setTextColor(txtColor);
        }

        // One second-level theme color is fetched once and used for both the post title and the
        // time.
        txtColor = ThemeColorUtil.getThemeAppSecordLevelColor(getContext(), sceneTheme);

        mPTitle.setTextColor(getContext().getResources().getColor(R.color.common_font_color_3));
        if (txtColor != 0) {
            mPTitle.setTextColor(txtColor);
        }

        mTime.setTextColor(getContext().getResources().getColor(R.color.common_font_color_3));
        if (txtColor != 0) {
            mTime.setTextColor(txtColor);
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
    public void onFocus(boolean isFocus) {
    }

    @Override
    public void onThemeChanged() {
        // Only colors are refreshed; text and badge stay as they are.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // The enable flag is not read; the icon is simply requested again.
        updateImage();
    }

    /**
     * Accepts a click only if at least 500 ms of uptime passed since the last accepted one;
     * dropped clicks do not reset the window.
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
