/*
 * Splash-screen view for an ad template. It inflates a layout with a GIF view (hidden here), an
 * image view and a countdown skip button. On each new template it decodes the already-downloaded
 * image from local storage, starts a 4000 ms skip-button animation and reports an impression. Host
 * code registers a SplashAction to hear when the countdown ends, the user skips, or the image is
 * tapped. A tap reports the click and hands it to the ad's native object, whose callback may open
 * an ad web page with the jump data it supplies.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdxSplash;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ActionCallBack;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.ui.common.GifView;
import com.qihoo360.newssdk.ui.common.LevelAnimDrawable;
import com.qihoo360.newssdk.ui.common.SplashSkipBtn;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;

import org.json.JSONObject;

public class ContainerAdx2401 extends ContainerBase implements View.OnClickListener, SplashInterface {
    private static final String TAG = "ContainerAdx2401";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Current template. updateView compares against it by reference so the same object is not
     * rendered twice, and click handling expects updateView to have set it.
     */
    private TemplateAdxSplash mTemplateAdxSplash;
    private SplashAction mSplashActionListener;

    private GifView mGifAd;
    private ImageView mImageAd;
    private SplashSkipBtn mSkipBtn;

    public ContainerAdx2401(Context context, TemplateBase item) {
        super(context, item);
    }

    public ContainerAdx2401(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerAdx2401(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(TemplateBase item) {
        // Inflates the shared splash layout directly into this container, so the lookups below
        // find its children.
        inflate(getContext(), R.layout.newssdk_view_splash_ad, this);
        mGifAd = (GifView) findViewById(R.id.splashad_gifview);
        mGifAd.setVisibility(View.GONE);
        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        mImageAd.setOnClickListener(this);
        mSkipBtn = (SplashSkipBtn) findViewById(R.id.splashad_skipbtn);
        mSkipBtn.setOnClickListener(this);

        // Makes the splash fill its parent in both directions.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateView(TemplateBase item) {
        // Non-ad templates are ignored, and so is a repeat of the exact same object, which avoids
        // restarting the countdown and reporting a second impression.
        if (item == null || !(item instanceof TemplateAdxSplash) || item == mTemplateAdxSplash) {
            return;
        }

        setVisibility(VISIBLE);

        mTemplateAdxSplash = (TemplateAdxSplash) item;
        Drawable drawable = mImageAd.getDrawable();
        // The old bitmap is recycled to free its pixel memory before the view is given the new
        // one.
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            bitmap.recycle();
        }
        // This yields null when the image has not been downloaded, which leaves the image view
        // empty.
        Bitmap bitmap = getImageBitmap(mTemplateAdxSplash.contentimg);
        mImageAd.setImageBitmap(bitmap);

        // The countdown runs for a fixed 4000 ms, and its end reports onEnd(0) to the registered
        // listener.
        mSkipBtn.init(getResources().getString(R.string.newssdk_splash_skip),
                Color.parseColor("#00000000"),
                Color.parseColor("#4d000000"),
                Color.parseColor("#ff46bb1d"),
                4000, new AccelerateDecelerateInterpolator(),
                new LevelAnimDrawable.LvlAnimListener() {
                    @Override
                    public void onAnimStart() {

                    }

                    @Override
                    public void onLevelChanged(int level) {

                    }

                    @Override
                    public void onAnimationEnd() {
                        if (mSplashActionListener != null) {
                            mSplashActionListener.onEnd(0);
                        }
                    }
                });
        mSkipBtn.startAnim();

        // The impression is reported first, then the native ad object is told it was shown inside
        // this view.
        ApullSdkReportManager.reportAdxSplashPv(getContext(), mTemplateAdxSplash);
        TorchNativeAd nativeAd = mTemplateAdxSplash.getNativeAd();
        if (nativeAd != null) {
            nativeAd.onAdShowed(this);
        }
    }

    @Override
    public void registerActionListener(SplashAction action) {
        mSplashActionListener = action;
    }

    @Override
    public int getSplashType() {
        return 1;
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateAdxSplash;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A skip is reported before the listener hears it, so the report goes out even when no
        // listener is set.
        if (id == R.id.splashad_skipbtn) {
            ApullSdkReportManager.reportAdxSplashSkip(getContext(), mTemplateAdxSplash);
            if (mSplashActionListener != null) {
                mSplashActionListener.onSkip();
            }
        } else if (id == R.id.splashad_imageView) {
            ApullSdkReportManager.reportAdxSplashClick(getContext(), mTemplateAdxSplash);
            TorchNativeAd nativeAd = mTemplateAdxSplash.getNativeAd();
            if (nativeAd != null) {
                // The native ad decides what the tap does. A result of 1 with info means a jump:
                // the template's jump fields are updated from that info, and then the ad web view
                // opens at the template's path.
                nativeAd.onAdClick(null, this, 3, new ActionCallBack() {
                    @Override
                    public void onAction(int actionResult, JSONObject actionInfo) {
                        if (DEBUG) {
                            Log.d(TAG, "root onClick type:" + actionResult + " actionInfo:" + actionInfo);
                        }
                        if (actionResult == 1 && actionInfo != null) {
                            mTemplateAdxSplash.updateJumpInfo(actionInfo);
                            ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mTemplateAdxSplash.path, mTemplateAdxSplash, null);
                        }
                    }
                });
            }

            // The listener's onClick fires right away, without waiting for the native ad's
            // callback.
            if (mSplashActionListener != null) {
                mSplashActionListener.onClick();
            }
        } else if (id == R.id.splashad_gifview) {
        }
    }

    /**
     * Only decodes a file that FileDownloadManager already has and never fetches one. Any decode
     * error, including OutOfMemoryError since Throwable is caught, gives null.
     */
    private Bitmap getImageBitmap(String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            String file = FileDownloadManager.getInstance().getDownloadedFile(url);
            if (!TextUtils.isEmpty(file)) {
                try {
                    bitmap = BitmapFactory.decodeFile(file);
                } catch (Throwable t) {
                    // do nothing
                }
            }
        }
        return bitmap;
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }
}
