/*
 * Shows a related-image item, a picture and a title from a TemplateRelateImage, and opens the
 * image page when it is tapped. initView inflates the layout and makes the container its own click
 * listener; updateView binds a new template by loading its img through ImageLoaderWrapper and
 * setting its title. Taps pass through isClickTooFast before NewsImagePage is started and the
 * click is reported through ReportManager with the "relate" tag. onImageEnableChange reloads the
 * image of the bound template, and the remaining lifecycle hooks do nothing.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.NewsImagePage;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateImage;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.view.ContainerBase;

public class ContainerNews20 extends ContainerBase implements View.OnClickListener {

    /**
     * Read once when the class loads, so logging in updateView follows the SDK debug setting at
     * that moment.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerNews20";

    private ImageView mImageA;
    private TextView mTitle;
    private TemplateRelateImage mTemplate;

    /**
     * Uptime in milliseconds of the last accepted click; starts at 0.
     */
    private long mLastClick;
    /**
     * Minimum gap in milliseconds between two accepted clicks.
     */
    private long mClickInterval = 500;

    public ContainerNews20(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews20(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        inflate(getContext(), R.layout.newssdk_container_news_20, this);
        mImageA = (ImageView) findViewById(R.id.news_image_20A);
        mTitle = (TextView) findViewById(R.id.news_title_20);
        // The whole container, not just the image, receives taps.
        setOnClickListener(this);
    }

    @Override
    public void updateView(TemplateBase template) {
        if (DEBUG) {
            Log.d(TAG, "updateView");
        }
        if (template == null || !(template instanceof TemplateRelateImage)) {
            return;
        }

        // Rebinding the same object skips reloading the image and title.
        if (mTemplate == template) {
            return;
        }

        mTemplate = (TemplateRelateImage) template;

        ImageLoaderWrapper.getInstance().displayImage(mTemplate.img, mImageA,
                ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), template.scene, template.subscene);

        mTitle.setText(mTemplate.title);
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplate;
    }

    @Override
    public void onClick(View view) {
        if (isClickTooFast()) {
            return;
        }
        NewsImagePage.startPageWithRelateImage(getContext(), mTemplate);
        // The click is reported after the page is started, with the template's url and the
        // recommend-pics extra.
        ReportManager.reportNewsNormalClickByTem(getContext(), mTemplate, "relate", "", SdkConst.getNewsClickReportUrl(),
                mTemplate.url, ReportMessageMaker.recommendPicsExtra());
    }

    /**
     * Returns true when less than mClickInterval ms passed since the last accepted click.
     * mLastClick moves only on accepted clicks, so with clicks at 1000, 1300 and 1600 ms the
     * second is dropped (300 < 500) and the third passes (600 since the first). uptimeMillis does
     * not jump with wall-clock changes, and abs treats any gap under 500 ms in either direction as
     * too fast.
     */
    private boolean isClickTooFast() {
        boolean tooFast = false;
        long curr = SystemClock.uptimeMillis();
        if (Math.abs(curr - mLastClick) < mClickInterval) {
            tooFast = true;
        } else {
            mLastClick = curr;
        }

        return tooFast;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean isOnFocus) {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onThemeChanged() {
    }

    @Override
    public void onImageEnableChange(boolean isImgEnable) {
        // Reloads with the same large-icon options as updateView, tagged with the bound template's
        // scene and subscene.
        ImageLoaderWrapper.getInstance().displayImage(mTemplate.img, mImageA,
                ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), getTemplate().scene,
                getTemplate().subscene);
    }
}
