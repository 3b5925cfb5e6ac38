/*
 * Splash view for an activity template that shows the materials of the template's first activity
 * item. Material type 1 cycles through still images, one every 1500 ms, and type 2 plays one GIF
 * once. A skip-button countdown runs for the item's duration_time seconds. Clicks, skips,
 * countdown end and image steps are all posted as messages to LoopHandler, which holds the view
 * weakly and cancels pending image steps before it handles a click, skip or end. A click reports
 * itself, runs the jump command of the material currently shown, then tells the registered
 * SplashAction.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullActivity;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.ApullActivityItem;
import com.qihoo360.newssdk.apull.protocol.model.impl.activity.MaterialObject;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.export.splash.SplashAction;
import com.qihoo360.newssdk.export.splash.SplashInterface;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.download.FileDownloadManager;
import com.qihoo360.newssdk.ui.common.GifView;
import com.qihoo360.newssdk.ui.common.LevelAnimDrawable;
import com.qihoo360.newssdk.ui.common.SplashSkipBtn;
import com.qihoo360.newssdk.view.ContainerBase;

import java.lang.ref.WeakReference;

public class ContainerApullActivity1501 extends ContainerBase implements
        View.OnClickListener, SplashInterface, GifView.OnGifEndListener {
    private static final String TAG = "ContainerApullActivity1501";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private TemplateApullActivity templateApullActivity;
    /**
     * First entry of activity_list. Its index field records which material is on screen, so a
     * click targets that material.
     */
    private ApullActivityItem mApullActivityItem;

    private GifView mGifAd;
    private ImageView mImageAd;
    private SplashSkipBtn mSkipBtn;

    /**
     * Position of the image being shown, reset to 0 on refresh and advanced by handleNext.
     */
    private int mCurrentPosition;
    private LoopHandler mHandler;

    private SplashAction mSplashActionListener;

    public ContainerApullActivity1501(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    public ContainerApullActivity1501(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullActivity1501(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase itemBase) {
        inflate(getContext(), R.layout.newssdk_view_splash_ad, this);
        mGifAd = (GifView) findViewById(R.id.splashad_gifview);
        mGifAd.setOnClickListener(this);
        mGifAd.setOnGifListener(this);
        mImageAd = (ImageView) findViewById(R.id.splashad_imageView);
        mImageAd.setOnClickListener(this);
        mSkipBtn = (SplashSkipBtn) findViewById(R.id.splashad_skipbtn);
        mSkipBtn.setOnClickListener(this);
        // The handler is created without a Looper argument, so it binds to the looper of the
        // thread running initView.
        mHandler = new LoopHandler(this);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void updateView(TemplateBase itemBase) {
        // Same guard as other splash views: wrong types, null, and a repeat of the current object
        // are ignored.
        if (itemBase == null || !(itemBase instanceof TemplateApullActivity) || itemBase == templateApullActivity) {
            return;
        }

        setVisibility(VISIBLE);

        templateApullActivity = (TemplateApullActivity) itemBase;
        // A null or empty activity list stores the template but shows, times and reports nothing,
        // although the view has already been made visible.
        if (templateApullActivity.activity_list != null && templateApullActivity.activity_list.size() != 0) {
            mApullActivityItem = templateApullActivity.activity_list.get(0);
            refreshViews();
            ApullReportManager.reportApullSspActivityPv(getContext(), templateApullActivity);
            ApullReportManager.reportApullGXBActivityPv(getContext(), templateApullActivity);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullActivity;
    }

    @Override
    public void registerActionListener(SplashAction action) {
        mSplashActionListener = action;
    }

    @Override
    public int getSplashType() {
        return 1;
    }

    private void refreshViews() {
        if (mApullActivityItem != null) {
            // Any other material_type shows no material, but the countdown below still runs.
            switch (mApullActivityItem.material_type) {
                case 1:
                    mCurrentPosition = 0;
                    setImageAd(mCurrentPosition);
                    if (mHandler != null) {
                        // The first image step is queued 1500 ms after the first image appears.
                        mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, 1500L);
                    }
                    break;
                case 2:
                    mCurrentPosition = 0;
                    setGifAd(mCurrentPosition);
                    break;
                default:
                    break;
            }
            //start timing
            mSkipBtn.init(getResources().getString(R.string.newssdk_splash_skip),
                    Color.parseColor("#00000000"),
                    Color.parseColor("#4d000000"),
                    Color.parseColor("#ff46bb1d"),
                    mApullActivityItem.duration_time * 1000, new AccelerateDecelerateInterpolator(),
                    new LevelAnimDrawable.LvlAnimListener() {
                        @Override
                        public void onAnimStart() {

                        }

                        @Override
                        public void onLevelChanged(int level) {

                        }

                        @Override
                        public void onAnimationEnd() {
                            if (mHandler != null) {
                                // The countdown end goes through the handler like clicks and
                                // skips, so pending image steps are removed before handleEnd runs.
                                mHandler.sendEmptyMessage(LoopHandler.MSG_END);
                            }
                        }
                    });
            // The countdown length set above is duration_time × 1000 ms, so 3 gives 3000 ms;
            // starting it begins the timer that ends the splash.
            mSkipBtn.startAnim();
        }
    }

    @Override
    public void onThemeChanged() {

    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    /**
     * 设置指定位置的图片
     */
    private void setImageAd(int position) {
        try {
            // An out-of-range position returns before anything changes, so the image and index
            // stay on the last valid material. With three images, positions 3, 4 and beyond leave
            // the third one showing.
            if (mApullActivityItem == null || mApullActivityItem.material_object == null
                    || mApullActivityItem.material_object.size() <= 0
                    || position >= mApullActivityItem.material_object.size()) {
                return;
            }
            MaterialObject object = mApullActivityItem.material_object.get(position);
            if (object != null) {
                // index is updated before decoding, so a click lands on the material being shown.
                mApullActivityItem.index = position;
                Drawable drawable = mImageAd.getDrawable();
                // The previous bitmap is recycled before it is replaced to release its pixel
                // memory.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    bitmap.recycle();
                }
                Bitmap bitmap = getImageBitmap(object.url);
                mImageAd.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 设置Gif动画
     */
    private void setGifAd(int position) {
        try {
            if (mApullActivityItem == null || mApullActivityItem.material_object == null
                    || mApullActivityItem.material_object.size() <= 0
                    || position >= mApullActivityItem.material_object.size()) {
                return;
            }
            MaterialObject object = mApullActivityItem.material_object.get(position);
            if (object != null) {
                mApullActivityItem.index = position;
                // The GIF plays from the local file of the downloaded material, and its repeat
                // count is set to 1.
                String localpath = FileDownloadManager.getInstance().getDownloadedFile(object.url);
                mGifAd.setMovieFile(localpath);
                mGifAd.setRepeatCount(1);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks only post messages here; the work happens in handleClick and handleSkip once the
        // handler runs them.
        if (v.getId() == R.id.splashad_skipbtn) {
            if (DEBUG) {
                Log.d(TAG, "splashad_skipbtn");
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LoopHandler.MSG_SKIP);
            }
        } else if (v.getId() == R.id.splashad_imageView) {
            if (DEBUG) {
                Log.d(TAG, "splashad_imageView");
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LoopHandler.MSG_CLICK);
            }
        } else if (v.getId() == R.id.splashad_gifview) {
            if (DEBUG) {
                Log.d(TAG, "splashad_gifview");
            }
            if (mHandler != null) {
                mHandler.sendEmptyMessage(LoopHandler.MSG_CLICK);
            }
        }
    }

    @Override
    public void onGifEnd() {
    }

    /**
     * The weak reference lets the view be collected while messages are still pending, and a
     * message that arrives after that is dropped.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_CLICK = 0;
        public static final int MSG_SKIP = 1;
        public static final int MSG_END = 2;
        public static final int MSG_NEXT = 3;

        private final WeakReference<ContainerApullActivity1501> outer;

        public LoopHandler(ContainerApullActivity1501 target) {
            outer = new WeakReference<ContainerApullActivity1501>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            ContainerApullActivity1501 outerRef = outer.get();
            if (outerRef == null) {
                return;
            }
            switch (msg.what) {
                case MSG_CLICK:
                    // Clearing MSG_NEXT first stops the image loop, so the material under index
                    // stays fixed while the click is handled.
                    removeMessages(MSG_NEXT);
                    outerRef.handleClick();
                    break;
                case MSG_SKIP:
                    removeMessages(MSG_NEXT);
                    outerRef.handleSkip();
                    break;
                case MSG_END:
                    removeMessages(MSG_NEXT);
                    outerRef.handleEnd();
                    break;
                case MSG_NEXT:
                    // MSG_NEXT removes nothing, because handleNext queues the next step itself.
                    outerRef.handleNext();
                    break;
            }
        }
    }

    private void handleClick() {
        if (DEBUG) {
            Log.d(TAG, "handleClick");
        }
        ApullReportManager.reportApullSspActivityClick(getContext(), templateApullActivity);
        ApullReportManager.reportApullGXBActivityClick(getContext(), templateApullActivity);
        // Bounds-checks index before reading, so the jump command belongs to a material that
        // exists.
        if (mApullActivityItem != null && mApullActivityItem.material_object != null && mApullActivityItem.material_object.size() > 0
                && mApullActivityItem.index < mApullActivityItem.material_object.size()) {
            MaterialObject object = mApullActivityItem.material_object.get(mApullActivityItem.index);
            // Runs the jump command of the material currently on screen, passing the template
            // along.
            ApullCmdHandle.applyCmd(getContext(), object.jumpData, templateApullActivity);
        }
        if (mSplashActionListener != null) {
            mSplashActionListener.onClick();
        }
    }

    private void handleSkip() {
        ApullReportManager.reportApullSspActivitySkip(getContext(), templateApullActivity);
        if (mSplashActionListener != null) {
            mSplashActionListener.onSkip();
        }
    }

    private void handleEnd() {
        if (mSplashActionListener != null) {
            // Passes the item's animation_style, whereas the ad splash always passes 0.
            mSplashActionListener.onEnd(mApullActivityItem.animation_style);
        }
    }

    private void handleNext() {
        // Advances one image and always requeues itself 1500 ms later. Past the last image,
        // setImageAd returns early and the last one stays, and the loop stops only when a click,
        // skip or end removes MSG_NEXT.
        mCurrentPosition++;
        setImageAd(mCurrentPosition);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(LoopHandler.MSG_NEXT, 1500L);
        }
    }

    /**
     * Decodes only an already-downloaded file. Any Throwable during decoding gives null, which
     * clears the image view.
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
}
