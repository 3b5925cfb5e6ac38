/*
 * Builds and runs a full-screen splash ad inside a caller's container. The constructor lays out a
 * gradient mask, rounded icon, title, description and corner badge, asks
 * AdSdkManager.adEventCallback for an ad, and arms a timeout. On success, onLoaded cancels the
 * timeout and posts showAd to the main thread, which fills the views, swaps this layout into the
 * container and starts a one-second countdown that ends in onAdDismiss. The clicked flag is shared
 * by the timeout, countdown, skip and click paths, and a load arriving after it is set is not
 * shown. A low-priority HandlerThread carries one analytics report off the main thread.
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
import android.os.Process;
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

public class WdjIconSplashAd extends RelativeLayout implements SplashView2, WdjAdContract.WdjLoadCallback, MessageCallback {
    /**
     * Read once when the class is initialized, so later changes to AdSdkManager.debugMode have no
     * effect here.
     */
    private static final boolean DEBUG = AdSdkManager.debugMode;

    private SplashListener listener;
    private ViewGroup container;
    private FrameLayout maskLayer;
    private RoundedImageView bigImage;
    private View skipView;
    private TextView titleView;
    private TextView descView;
    private AQuery query;
    private Context context;
    private ImageView iconImage;
    private boolean shown;
    private Point downPoint;
    private Point upPoint;
    /**
     * Set by a click, a skip, a timeout dismissal or the end of the countdown. timeoutTask and the
     * runnable that onLoaded posts both check it, so a timeout after a click does nothing and a
     * load after a timeout is not shown.
     */
    private AtomicBoolean clicked = new AtomicBoolean(false);
    /**
     * Runs timeout ms after init unless onLoaded or onFailed removes it first. It always quits the
     * report thread, but dismisses only when clicked is unset and a listener exists; clicked is
     * set before the callback so a pending load is not shown afterwards.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (reportThread!=null) {
                reportThread.quit();
            }
            if (!clicked.get()) {
                if (DEBUG) {
                    Log.d("MS_AD_PLUGIN", "request timeout, try to dismiss");
                }

                if (listener!=null) {
                    clicked.set(true);
                    listener.onAdDismiss();
                }
            }
        }
    };

    /**
     * Records the last down and up coordinates on the mask; returning false leaves the event
     * unconsumed, so the mask's click listener still fires.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (downPoint==null) {
                    downPoint = new Point((int) event.getX(), (int) event.getY());
                } else {
                    downPoint.set((int) event.getX(), (int) event.getY());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP){
                if (upPoint==null) {
                    upPoint = new Point((int) event.getX(), (int) event.getY());
                } else {
                    upPoint.set((int) event.getX(), (int) event.getY());
                }
            }
            return false;
        }
    };
    /**
     * Set by onLoaded before the show step is posted; the click listener and the dialog's confirm
     * button pass it to adEventCallback.showAd.
     */
    private WdjAdContract.WdjAdItem ad;

    /**
     * Hands the ad straight to adEventCallback.showAd only when the network is connected, Wi-Fi is
     * connected and a callback exists. Otherwise, for example on mobile data, it asks for
     * confirmation through showInstallDialog. The click is logged in both cases.
     */
    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked.set(true);
            if (NetworkUtils2.isNetworkConnected(context) && NetworkUtils2.isWifiConnected(context)
                    && AdSdkManager.adEventCallback!=null) {
                AdSdkManager.adEventCallback.showAd(MSSource.WDJ_ICON, ad);
            } else {
                showInstallDialog();
            }

            ExternalLogger.log("wdj_icon_sp_click");
        }
    };
    /**
     * Seconds left, lowered by countdownTask from 4 down to -1.
     */
    private int countdown = 4;
    private WeakHandlers.WeakCallbackHandler<WdjIconSplashAd> handlerHolder = new WeakHandlers.WeakCallbackHandler<>(this);
    /**
     * Started by showAd with no delay and re-posting itself every second. Starting from 4 it
     * reports 4000, 3000, 2000, 1000 and 0 ms, the last about four seconds in. About one second
     * later countdown is -1 and onAdDismiss follows. The skip handler removes it to stop the
     * sequence.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (countdown>=0) {
                if (listener!=null) {
                    listener.onCountdown(countdown * 1000);
                }

                countdown--;
                handlerHolder.postDelayed(countdownTask, 1000);
            } else {
                if (listener!=null) {
                    clicked.set(true);
                    listener.onAdDismiss();
                }
            }
        }
    };
    /**
     * reportHandler runs analytics on reportThread, and mainHandler posts view work to the main
     * looper; all three are created only after init returns.
     */
    private Handler reportHandler;
    private HandlerThread reportThread;
    private Handler mainHandler;

    public WdjIconSplashAd(final Context context, final ViewGroup container, final View skipView, final String AppId, String slotId, final SplashListener listener, final int timeout) {
        super(context);
        // With a missing context, container or skip view nothing is loaded, no timeout is armed
        // and no listener callback is made, since the listener is never stored.
        if (context == null || container == null || skipView == null) {
            Log.e("MS_AD_PLUGIN", "please check the params context|container|skipView");
            return;
        }
        try {
            // init runs before the report thread and main handler exist, so anything it triggers
            // synchronously sees them as null; onFailed's null check on reportThread covers the
            // path where init reports failure.
            init(context, container, skipView, listener, timeout, AppId, slotId);

            reportThread = new HandlerThread("Report_Thread", Process.THREAD_PRIORITY_LOWEST);
            reportThread.start();
            reportHandler = new Handler(reportThread.getLooper());
            mainHandler = new Handler(Looper.getMainLooper());
        } catch (NumberFormatException e) {
            if (DEBUG) {
                Log.e("MS_AD_PLUGIN", "WDJIconSplashAd: ", e);
            }
        }
    }

    /**
     * The constructor passes its AppId and slotId into the slotId and extras parameters, which
     * loadAd receives as AppId and slotId, so requestAd gets them in the constructor's order.
     */
    private void init(final Context context, final ViewGroup splashContainer, final View skipView, final SplashListener splashListener, int timeout, String slotId, String extras) {
        this.context = context;
        this.container = splashContainer;
        this.skipView = skipView;
        this.listener = splashListener;
        this.shown = false;
        // With no callback, failure is reported right away and nothing is built, loaded or
        // posted.
        if (AdSdkManager.adEventCallback==null) {

            onFailed();
            return;
        }
        initViews();
        //load ad
        if (DEBUG){
            Log.d("MS_AD_PLUGIN", "init:");
        }
        // Bound to this layout so that showAd can find each child by its id.
        query = new AQuery(this);

        loadAd(slotId, extras);
        // A timeout of 0 means the default of 4000 ms. The timeout is armed even when loadAd
        // returned early with error 902, so timeoutTask can still dismiss later.
        if (timeout==0) {
            timeout = 4000;
        }
        handlerHolder.postDelayed(timeoutTask, timeout);

    }

    private void initViews() {
        // Order matters: createTitle places the title below bigImage's id and createDesc below
        // titleView's id, so each must run after the view it refers to. The mask is added first
        // and is therefore drawn beneath the rest.
        createMask();
        createBigImage();
        createTitle();
        createDesc();
        createBadge();
    }

    /**
     * Full-size background with a three-stop gradient from top-left to bottom-right; showAd later
     * attaches the touch and click listeners to it, making the whole backdrop clickable.
     */
    private void createMask() {
        maskLayer = new FrameLayout(context);

        // setup it all
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        maskLayer.setLayoutParams(params);

        //setup background
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] {
                0xffaa77fb,
                0xff6841f4,
                0xff6841f4
        });
        maskLayer.setBackgroundDrawable(drawable);

        addView(maskLayer);
    }

    /**
     * A 50 dp square, rounded, center-cropped icon placed 164 dp below the top and centered
     * horizontally.
     */
    private void createBigImage() {
        bigImage = new RoundedImageView(context);
        LayoutParams params = new LayoutParams(
                DisplayUtils.dpToPx(context, 50),
                DisplayUtils.dpToPx(context, 50));
        bigImage.setLayoutParams(params);
        params.setMargins(0, DisplayUtils.dpToPx(context, 164), 0, 0);
        params.addRule(CENTER_HORIZONTAL);
        // View.generateViewId exists only from API 17, so older releases take ids from
        // IdGenerator; the ids let the title and description position themselves relative to this
        // view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            bigImage.setId(IdGenerator.nextId());
        } else {
            bigImage.setId(View.generateViewId());
        }
        bigImage.setCornerRadius(18);
        bigImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(bigImage);
    }

    private void createTitle() {
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#99FFFFFF"));
        titleView.setTextSize(12);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            titleView.setId(IdGenerator.nextId());
        } else {
            titleView.setId(View.generateViewId());
        }

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.BELOW, bigImage.getId());
        params.setMargins(
                DisplayUtils.dpToPx(context, 16),
                DisplayUtils.dpToPx(context, 8),
                DisplayUtils.dpToPx(context, 16),
                0);
        titleView.setLayoutParams(params);

        addView(titleView);
    }

    /**
     * Up to three lines of 17 sp text, centered, placed below the title with 32 dp side margins
     * and a 26 dp top margin.
     */
    private void createDesc() {
        descView = new TextView(context);
        descView.setTextColor(Color.parseColor("#FFFFFF"));
        descView.setTextSize(17);
        descView.setMaxLines(3);
        descView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
            descView.setId(IdGenerator.nextId());
        } else {
            descView.setId(View.generateViewId());
        }

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.BELOW, titleView.getId());
        params.setMargins(
                DisplayUtils.dpToPx(context, 32),
                DisplayUtils.dpToPx(context, 26),
                DisplayUtils.dpToPx(context, 32),
                0);
        descView.setLayoutParams(params);

        addView(descView);
    }

    /**
     * Bottom-right image decoded by ImageDecoder from the embedded string. If decoding throws or
     * returns null, the view is still added, just empty.
     */
    private void createBadge() {
        iconImage = new ImageView(context);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        iconImage.setLayoutParams(params);
        try {
            Bitmap logo = ImageDecoder.decode("iVBORw0KGgoAAAANSUhEUgAAAGgAAAAqCAMAAABoUu70AAAATlBMVEUAAAAAAADn5+ePj4/X19e9\n" +
                    "vb3Ly8tkZGREREQAAAAAAAAAAADj4+OsrKzg4OAAAADb29uenp4AAAB9fX0AAAAAAADFxcW1tbUA\n" +
                    "AADR0dFKzzxJAAAAGnRSTlNAALNclnmHTkc0CwSra6QinWQ7Vi0SgHIaj5L/wxMAAAGgSURBVFjD\n" +
                    "vZfbkoIwEER7OxcuAQQR1P//0S11lZJkSKw1nBflJYdkegbATxw3HU7VEf8jLqoPiyOjqD5hIZ/I\n" +
                    "HYA9RHWFXUT1EV9kLw8invwit1mfwg7wKcv7j2H7gWg7by07+NiHQXNMF9XYpGyosEaxu2+pI9JF\n" +
                    "sT61tFjTc7jfBHtBlL4h8+LK/vn3WZCZ1Dd6NvqJJ0qrUMkQf6sN9OliIheOtmKvfArcGF9Vm6mS\n" +
                    "j25CkDOtmI6OZzzQLARRcrZnniGgl3sgkSw6SaspCIzm1cvU6SJhKjQsEUSZBctuuWgjonAWCjbi\n" +
                    "wQnoiAhBBmrp4JRAsS1yQrvSfHl6u/QspPPBACIh03CNiYsmoURXLPhB0W94413oV+FpI6KWhhXm\n" +
                    "Q3K/lvS7yA+KfM7JWTC0kLFUq6PUcdElXAQWkOlX2x04x0VVeKUZG6yHhvHmb2LmLLsSMiM9VFRU\n" +
                    "BT3NiA0GdvoNPzlpFbrK0Q6/yvmvY4lTQWGT1hTv0TFtROQqZGIvD/bywPvwyoWUt3yiydtODpG7\n" +
                    "5NIsIldPhxOy8wvdtg+915PQTwAAAABJRU5ErkJggg==");
            if (logo!=null) {
                iconImage.setImageBitmap(logo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addView(iconImage);
    }

    /**
     * With no connection the listener gets error 902 at once and no request is made. Otherwise the
     * request goes to adEventCallback with this object as the load callback, and only when a
     * callback exists.
     */
    private void loadAd(String AppId, String slotId) {
        if (DEBUG){
            Log.d("MS_AD_PLUGIN", "loadAD: ");
        }
        if(!NetworkUtils2.isNetworkConnected(context)) {
            this.listener.onNoAd(902);
            return;
        }
        if (AdSdkManager.adEventCallback!=null) {
            AdSdkManager.adEventCallback.requestAd(MSSource.WDJ_ICON, AppId, slotId, this);
        }
    }

    /**
     * Has to run on the main thread because it modifies views; onLoaded posts it to mainHandler.
     * shown is set here, so isLoaded reports true afterwards.
     */
    public void showAd(final WdjAdContract.WdjAdItem pos){
        // The icon URL is loaded through AQuery with memory caching off and file caching on.
        query.id(titleView.getId()).text(pos.title);
        query.id(descView.getId()).text(pos.description);
        query.id(bigImage.getId()).image(pos.icon, false, true);

        // -1 is MATCH_PARENT, so the ad fills the container once its previous children are
        // removed.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        container.removeAllViews();
        container.addView(this);
        shown = true;

        maskLayer.setOnTouchListener(touchListener);
        maskLayer.setOnClickListener(clickListener);

        skipView.setVisibility(VISIBLE);
        // Skipping removes the countdown before dismissing, so countdownTask cannot dismiss a
        // second time; without a listener the tap does nothing.
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    handlerHolder.removeCallbacks(countdownTask);
                    listener.onAdDismiss();
                    clicked.set(true);
                    ExternalLogger.log("wdj_icon_sp_skip");
                }
            }
        });

        // The listener hears onAdLoaded only after the ad is attached; the impression is reported
        // next, and the countdown starts at once.
        if (listener!=null) {
            listener.onAdLoaded(MSSource.WDJ_ICON);
        }
        if (AdSdkManager.adEventCallback!=null) {
            AdSdkManager.adEventCallback.reportAd(MSSource.WDJ_ICON, pos);
        }
        handlerHolder.postDelayed(countdownTask, 0);
    }

    @Override
    public boolean isLoaded() {
        return shown;
    }

    @Override
    public void onMessage(Message msgObj) {

    }

    /**
     * Sends one analytics event on the report thread, with the title cut to 14 characters and the
     * description to 30; a 40-character description, for example, is sent as its first 30. Since
     * the description is at most 30 characters by the icon check, the icon is added whenever both
     * it and the description are non-null. The finally block quits the thread after this single
     * report, so later posts to reportHandler do not run.
     */
    private void reportData(final WdjAdContract.WdjAdItem adItem) {
        // Returns without reporting when the constructor never created the thread or handler, or
        // when there is no item.
        if (reportHandler==null || reportThread==null || adItem==null) {
            return;
        }
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AdSdkManager.appConfig!=null) {
                        HashMap<String, String> adData = new HashMap<>();
                        String title = adItem.title;
                        if (title!=null) {
                            if (title.length() > 14) {
                                title = title.substring(0, 14);
                            }
                            adData.put("title", title);
                        }

                        String desc = adItem.description;
                        if (desc!=null) {
                            if (desc.length() > 30) {
                                desc = desc.substring(0, 30);
                            }
                            adData.put("description", desc);
                        }
                        String icon = adItem.icon;
                        if (icon!=null && desc!=null && desc.length()<=128) {
                            adData.put("icon", icon);
                        }

                        AdSdkManager.appConfig.onEventWithParams("wdj_icon_sp_data", adData);
                        AdLog.debug("adData:" + adData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    reportThread.quit();
                }
            }
        });
    }

    /**
     * Cancels the timeout and stores the item at once, but defers showing to the main thread. The
     * posted step does nothing if clicked was set in the meantime, for example by the timeout.
     * Exceptions from showing or reporting are swallowed and logged only in debug mode.
     */
    @Override
    public void onLoaded(final WdjAdContract.WdjAdItem item) {
        if (DEBUG){
            Log.d("MS_AD_PLUGIN", "onWDJAdLoadSuccess: " + item);
        }
        if (handlerHolder!=null) {
            handlerHolder.removeCallbacks(timeoutTask);
        }
        ad = item;

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clicked.get()) {
                    return;
                }
                try {
                    showAd(item);
                    reportData(item);
                }catch (Exception e) {
                    if (DEBUG) {
                        Log.e("MS_AD_PLUGIN", "onWDJAdLoadSuccess: ", e);
                    }
                }
            }
        });
    }

    /**
     * Reports error code 0 to the listener, disarms the timeout so no later dismissal follows,
     * quits the report thread if it exists and logs the failure. init also calls it when no event
     * callback exists, which happens before reportThread is created.
     */
    @Override
    public void onFailed() {
        if (DEBUG){
            Log.d("MS_AD_PLUGIN", "onWDJAdLoadFailed: ");
        }
        if (listener!=null) {
            listener.onNoAd(0);
        }
        if (handlerHolder!=null) {
            handlerHolder.removeCallbacks(timeoutTask);
        }
        if (reportThread!=null) {
            reportThread.quit();
        }
        ExternalLogger.log("wdj_icon_sp_request_failed");
    }

    /**
     * Confirm passes the stored ad to adEventCallback.showAd, while cancel and back only close the
     * dialog. When context is not an Activity, the dialog window type is set to TYPE_SYSTEM_ALERT
     * before it is shown.
     */
    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("开始安装应用");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (AdSdkManager.adEventCallback!=null) {
                    AdSdkManager.adEventCallback.showAd(MSSource.WDJ_ICON, ad);
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        if (!(context instanceof Activity) && dialog.getWindow()!=null) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
}
