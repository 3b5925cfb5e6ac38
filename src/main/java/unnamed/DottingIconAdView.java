/*
 * Builds a full-screen, self-rendered splash ad and drives it from request to dismissal.
 * Construction builds a gradient background, a rounded image, title and description text and a
 * corner badge, then asks the static report callback for an ad and arms a timeout. The callback
 * answers through onLoaded or onFailed. onLoaded hands the ad to the main thread, where showAd
 * fills the views, puts this view into the caller's container, wires the click and skip handlers
 * and starts a one-second countdown, and reportAdData sends a trimmed event from a background
 * thread. The timeout, countdown, click, skip and failure paths share requestDone.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qihoo.msadsdk.comm.source.MSSource;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 实现了SplashAd的接口，根据广告结果回调监听器中的相关接口，刷新展示和调用厂商接口。
 */

public class DottingIconAdView extends RelativeLayout implements AdCallbacks.LoadCallback, SplashView2, MessageCallback {
    /**
     * Set in onLoaded before any view work, so isLoaded turns true as soon as the ad arrives, and
     * the install dialog reports this same detail.
     */
    private AdCallbacks.AdDetail adData;
    private boolean dismissed;
    //当前广告的监听器
    private SplashListener listener;
    //用户设置的容器
    private ViewGroup container;
    //整个自渲染广告布局
    private FrameLayout backgroundLayout;
    //图片
    private RoundedImageView imageView;
    //广告标题
    private TextView titleView;
    //广告描述（下载之类的）
    private TextView descView;
    //右下角的广告标识图
    private ImageView iconView;
    private AQuery aQuery;
    private Context context;
    /**
     * Read once when the class is initialised, so later changes to AdSdkManager.debugMode don't
     * affect logging here.
     */
    private static final boolean debug = AdSdkManager.debugMode;
    //跳过按钮，这里使用用户设置的
    private View skipView;
    /**
     * Read only by timeoutTask; any path that sets it stops a pending timeout from dismissing a
     * second time.
     */
    private AtomicBoolean requestDone = new AtomicBoolean(false);
    /**
     * Fires once, maxTimeoutTime after init. It dismisses only if no click, skip, countdown end
     * or failure has set requestDone. onLoaded and onFailed remove it before it fires.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!requestDone.get()) {
                if (debug) {
                    Log.d("MS_AD_PLUGIN", "request timeout, try to dismiss");
                }
                if (listener != null) {
                    listener.onAdDismiss();
                }
            }
        }
    };

    /**
     * Keeps the last down and up coordinates, reusing the Point objects after the first event;
     * returning false lets the click listener still receive the gesture.
     */
    private View.OnTouchListener touchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (touchDownPoint == null) {
                    touchDownPoint = new Point((int) event.getX(),
                            (int) event.getY());
                } else {
                    touchDownPoint.set((int) event.getX(), (int) event.getY());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (touchUpPoint == null) {
                    touchUpPoint = new Point((int) event.getX(),
                            (int) event.getY());
                } else {
                    touchUpPoint.set((int) event.getX(), (int) event.getY());
                }
            }

            return false;
        }
    };
    /**
     * Both stay null until the first matching touch on the background.
     */
    private Point touchDownPoint;
    private Point touchUpPoint;
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Set first, so a timeout that is still pending won't also call onAdDismiss.
            requestDone.set(true);
            // The click is reported straight away only on a connected Wi-Fi network with a report
            // callback set. In every other case the user confirms first through the install
            // dialog, when that dialog can be shown.
            if (NetworkUtils2.isNetworkConnected(context)
                    && NetworkUtils2.isWifiConnected(context)
                    && AdSdkManager.reportCallback != null) {
                AdSdkManager.reportCallback.showAd(MSSource.DOTTING_ICON, adData);
            } else {
                showInstallDialog();
            }
            // Logged on every click, whichever branch ran and whether or not a dialog appeared.
            ExternalLogger.log("dotting_icon_sp_click");
        }
    };
    //广告展示时间，默认4s
    private int countdown = 4;
    /**
     * Both timeoutTask and countdownTask are posted and removed through this handler, so
     * removeCallbacks on it cancels either one.
     */
    private WeakHandlers.WeakCallbackHandler<DottingIconAdView> timerHandler = new WeakHandlers.WeakCallbackHandler<>(this);
    /**
     * The report thread gives reportAdData a separate looper, and mainHandler moves onLoaded's
     * view work to the main thread; both stay null if the constructor returns early or parsing
     * fails.
     */
    private HandlerThread reportThread;
    private Handler reportHandler;
    private Handler mainHandler;
    /**
     * Ticks once per second from countdown 4: onCountdown gets 4000, 3000, 2000, 1000, then 0, and
     * on the next tick (countdown -1) the ad is dismissed, about five seconds after showAd. With
     * no listener the task stops without setting requestDone.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown >= 0) {
                if (listener != null) {
                    listener.onCountdown(countdown * 1000);
                }
                countdown--;
                timerHandler.postDelayed(countdownTask, 1000);
            } else {
                if (listener != null) {
                    requestDone.set(true);
                    listener.onAdDismiss();
                }
            }
        }
    };

    /**
     * With a null context, container or skipView it only runs super and returns, leaving every
     * field unset. pid and subcode must parse as ints; otherwise the listener gets onNoAd(0).
     * onLoaded posts through mainHandler, which is assigned only after init returns.
     */
    public DottingIconAdView(Context context, ViewGroup container, View skipView, String pid, String subcode, SplashListener listener, int maxTimeoutTime) {
        super(context);
        if (context == null || container == null || skipView == null) {
            Log.e("MS_AD_PLUGIN", "please check the params context|container|skipView");
            return;
        }
        try {
            init(context, container, skipView, listener, maxTimeoutTime, Integer.parseInt(pid), Integer.parseInt(subcode));
            // The second argument is the thread priority handed to HandlerThread.
            reportThread = new HandlerThread("Report_Thread", 19);
            reportThread.start();
            reportHandler = new Handler(reportThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        } catch (NumberFormatException e) {
            if (debug) {
                Log.e("MS_AD_PLUGIN", "DottingIconSplashAd: ", e);
            }
            if (listener != null) {
                listener.onNoAd(0);
            }
        }
    }

    /**
     * The listener is stored before the failure check so onFailed can reach it, views exist before
     * the request goes out, and the timeout is posted last. A maxTimeoutTime of 0 becomes 4000 ms;
     * other values, negatives included, are used as given.
     */
    private void init(Context context, ViewGroup container, View skipView, SplashListener listener, int maxTimeoutTime, int pid, int subcode) {
        this.context = context;
        this.container = container;
        this.skipView = skipView;
        this.listener = listener;
        this.dismissed = false;
        // Failure is reported here but init keeps going: views are built and the timeout is
        // posted, while loadAd sends no request.
        if (AdSdkManager.reportCallback == null) {
            onFailed();
        }
        initViews();
        if (debug) {
            Log.d("MS_AD_PLUGIN", "init:");
        }
        aQuery = new AQuery(this);
        loadAd(pid, subcode);
        if (maxTimeoutTime == 0) {
            maxTimeoutTime = 4000;
        }
        timerHandler.postDelayed(timeoutTask, maxTimeoutTime);
    }

    /**
     * The order matters: the title is laid out BELOW the image's id and the description BELOW the
     * title's id, so each anchor must exist and have its id first.
     */
    private void initViews() {
        initBackground();
        initImage();
        initTitle();
        initDesc();
        initIcon();
    }

    private void initBackground() {
        backgroundLayout = new FrameLayout(context);
        RelativeLayout.LayoutParams bLp = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        backgroundLayout.setLayoutParams(bLp);
        // The gradient runs top-left to bottom-right over three evenly spaced stops; the last two
        // are equal, so the colour blends over the first half and stays flat over the second.
        int fromColor = 0xffaa77fb;
        int toColor = 0xff6841f4;
        int endColor = 0xff6841f4;
        int[] colors = new int[]{fromColor, toColor, endColor};
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        backgroundLayout.setBackgroundDrawable(drawable);
        // Added first, so every later child is drawn on top of the background.
        DottingIconAdView.this.addView(backgroundLayout);
    }

    private void initImage() {
        imageView = new RoundedImageView(context);
        // A 50 dp square, centred horizontally, 164 dp below the top; the margins are set on the
        // same params object after assignment and take effect at the first layout.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(DisplayUtils.dpToPx(context, 50), DisplayUtils.dpToPx(context, 50));
        imageView.setLayoutParams(lParams);
        lParams.setMargins(0, DisplayUtils.dpToPx(context, 164), 0, 0);
        lParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // An id is needed for the RelativeLayout BELOW rules and for the AQuery lookups in showAd;
        // View.generateViewId exists only from API 17, so older devices use IdGenerator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            imageView.setId(IdGenerator.nextId());
        } else {
            imageView.setId(View.generateViewId());
        }
        imageView.setCornerRadius(18);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(imageView);
    }

    private void initTitle() {
        titleView = new TextView(context);
        // White with alpha 0x99, so the title is dimmer than the opaque description.
        titleView.setTextColor(Color.parseColor("#99FFFFFF"));
        titleView.setTextSize(12f);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleView.setId(IdGenerator.nextId());
        } else {
            titleView.setId(View.generateViewId());
        }
        LayoutParams titleViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleViewLP.addRule(RelativeLayout.BELOW, imageView.getId());
        titleViewLP.setMargins(DisplayUtils.dpToPx(context, 16), DisplayUtils.dpToPx(context, 8), DisplayUtils.dpToPx(context, 16), 0);
        titleView.setLayoutParams(titleViewLP);
        addView(titleView);
    }

    private void initDesc() {
        descView = new TextView(context);
        descView.setTextColor(Color.parseColor("#FFFFFF"));
        descView.setTextSize(17f);
        descView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            descView.setId(IdGenerator.nextId());
        } else {
            descView.setId(View.generateViewId());
        }
        LayoutParams descViewLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descViewLP.addRule(RelativeLayout.BELOW, titleView.getId());
        descViewLP.setMargins(DisplayUtils.dpToPx(context, 32), DisplayUtils.dpToPx(context, 26), DisplayUtils.dpToPx(context, 32), 0);
        descView.setLayoutParams(descViewLP);
        addView(descView);
    }

    /**
     * Pinned to the parent's bottom-right corner with its natural size.
     */
    private void initIcon() {
        iconView = new ImageView(context);
        LayoutParams iLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        iLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconView.setLayoutParams(iLP);
        // If decoding gives no bitmap or throws, the view is still added with no image.
        try {
            Bitmap bitmap = ImageDecoder.decode("iVBORw0KGgoAAAANSUhEUgAAAGgAAAAqCAMAAABoUu70AAAATlBMVEUAAAAAAADn5+ePj4/X19e9\nvb3Ly8tkZGREREQAAAAAAAAAAADj4+OsrKzg4OAAAADb29uenp4AAAB9fX0AAAAAAADFxcW1tbUA\nAADR0dFKzzxJAAAAGnRSTlNAALNclnmHTkc0CwSra6QinWQ7Vi0SgHIaj5L/wxMAAAGgSURBVFjD\nvZfbkoIwEER7OxcuAQQR1P//0S11lZJkSKw1nBflJYdkegbATxw3HU7VEf8jLqoPiyOjqD5hIZ/I\nHYA9RHWFXUT1EV9kLw8invwit1mfwg7wKcv7j2H7gWg7by07+NiHQXNMF9XYpGyosEaxu2+pI9JF\nsT61tFjTc7jfBHtBlL4h8+LK/vn3WZCZ1Dd6NvqJJ0qrUMkQf6sN9OliIheOtmKvfArcGF9Vm6mS\nj25CkDOtmI6OZzzQLARRcrZnniGgl3sgkSw6SaspCIzm1cvU6SJhKjQsEUSZBctuuWgjonAWCjbi\nwQnoiAhBBmrp4JRAsS1yQrvSfHl6u/QspPPBACIh03CNiYsmoURXLPhB0W94413oV+FpI6KWhhXm\nQ3K/lvS7yA+KfM7JWTC0kLFUq6PUcdElXAQWkOlX2x04x0VVeKUZG6yHhvHmb2LmLLsSMiM9VFRU\nBT3NiA0GdvoNPzlpFbrK0Q6/yvmvY4lTQWGT1hTv0TFtROQqZGIvD/bywPvwyoWUt3yiydtODpG7\n5NIsIldPhxOy8wvdtg+915PQTwAAAABJRU5ErkJggg==");
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(iconView);
    }

    /**
     * The answer arrives later through onLoaded or onFailed on this object. With a network but no
     * report callback, nothing is requested and the outcome is left to the timeout.
     */
    private void loadAd(int pid, int subcode) {
        if (debug) {
            Log.d("MS_AD_PLUGIN", "loadAD: ");
        }
        if (NetworkUtils2.isNetworkConnected(context)) {
            if (AdSdkManager.reportCallback != null) {
                AdSdkManager.reportCallback.requestAd(MSSource.DOTTING_ICON, pid, subcode, DottingIconAdView.this);
            }
        } else {
            // Code 902 is sent when no network is connected.
            requestDone.set(true);
            if (listener != null) {
                listener.onNoAd(902);
            }
        }
    }

    /**
     * Must run on the main thread because it changes views. The description view gets
     * getDownloadUrl and the image loads from getDescription as a URL, with AQuery's memory cache
     * off and file cache on. The order is fill, attach, wire, notify, report, then the countdown.
     */
    public void showAd(final AdCallbacks.AdDetail adDetail) {
        aQuery.id(titleView.getId()).text(adDetail.getTitle());
        aQuery.id(descView.getId()).text(adDetail.getDownloadUrl());
        aQuery.id(imageView.getId()).image(adDetail.getDescription(), false, true);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Clears the caller's container so this ad is its only child.
        container.removeAllViews();
        container.addView(DottingIconAdView.this);

        backgroundLayout.setOnTouchListener(touchListener);
        backgroundLayout.setOnClickListener(clickListener);
        skipView.setVisibility(View.VISIBLE);
        // Does nothing without a listener. Otherwise it cancels the countdown, so the dismiss it
        // would send later can't follow this one.
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    timerHandler.removeCallbacks(countdownTask);
                    listener.onAdDismiss();
                    requestDone.set(true);
                    ExternalLogger.log("dotting_icon_sp_skip");
                }
            }
        });
        if (listener != null) {
            listener.onAdLoaded(MSSource.DOTTING_ICON);
        }
        if (AdSdkManager.reportCallback != null) {
            AdSdkManager.reportCallback.reportAd(MSSource.DOTTING_ICON, adDetail);
        }
        // A zero delay makes the first tick, with 4000, run on the next loop pass.
        timerHandler.postDelayed(countdownTask, 0);
    }


    @Override
    public boolean isLoaded() {
        return adData != null;
    }

    @Override
    public void onMessage(Message msg) {

    }


    /**
     * Runs on the report thread and returns early if the thread, its handler or the detail is
     * missing. The title is cut to 14 chars (a 20-char title keeps chars 0 to 13) and the
     * getDownloadUrl text to 30. imgUrl is added only when it and that text are both non-null. Any
     * exception is printed and dropped.
     */
    private void reportAdData(final AdCallbacks.AdDetail adDetail) {
        if (reportHandler == null || reportThread == null || adDetail == null) {
            return;
        }
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdSdkManager.appConfig != null) {
                        HashMap<String, Object> adData = new HashMap<>();
                        String title = adDetail.getTitle();
                        if (title != null) {
                            title = title.length() > 14 ? title.substring(0, 14) : title;
                            adData.put("title", title);
                        }
                        String description = adDetail.getDownloadUrl();
                        if (description != null) {
                            description = description.length() > 30 ? description.substring(0, 30) : description;
                            adData.put("des", description);
                        }
                        String imageUrl = adDetail.getDescription();
                        if (imageUrl != null && description != null && description.length() <= 128) {
                            adData.put("imgUrl", imageUrl);
                        }
                        AdSdkManager.appConfig.onEventWithParams("dotting_icon_sp_data", adData);
                        AdLog.debug("adData:" + adData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onLoaded(final AdCallbacks.AdDetail adDetail) {
        if (debug) {
            Log.d("MS_AD_PLUGIN", "onExtAdLoadSuccess: " + adDetail);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timeoutTask);
        }
        adData = adDetail;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    showAd(adDetail);
                    reportAdData(adDetail);
                } catch (Exception e) {
                    if (debug) {
                        Log.e("MS_AD_PLUGIN", "onExtAdLoadSuccess: ", e);
                    }
                }
            }
        });


    }

    @Override
    public void onFailed() {
        if (debug) {
            Log.d("MS_AD_PLUGIN", "onExtAdLoadFailed: ");
        }
        requestDone.set(true);
        if (listener != null) {
            listener.onNoAd(0);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timeoutTask);
        }

        ExternalLogger.log("dotting_icon_sp_request_failed");
    }


    /**
     * Confirming reports the click with the stored adData, and cancelling or dismissing does
     * nothing, so a click reaches the callback only after confirmation.
     */
    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("开始安装应用");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (AdSdkManager.reportCallback != null) {
                    AdSdkManager.reportCallback.showAd(MSSource.DOTTING_ICON, adData);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        // A dialog built on a non-Activity context has no window token. It is given an
        // overlay window type so it can be shown when overlay drawing is allowed; otherwise
        // no dialog appears.
        if (!(context instanceof Activity)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                return;
            }
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        alertDialog.show();
    }
}
