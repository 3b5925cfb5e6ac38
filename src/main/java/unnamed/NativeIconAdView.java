/*
 * Shows a full-screen native icon ad as a splash screen. The constructor starts a one-ad request
 * and arms a fallback timeout. The loader's success callback fills the title, description and
 * logo, cancels the timeout and attaches the view to the container. Once the ad is shown, a
 * per-second countdown and the skip view both end in onAdDismiss, while a tap on the ad frame
 * passes the recorded touch points to the ad and acts on the returned action type. The shared
 * clicked flag stops the timeout from dismissing after a click, skip or countdown end, and a
 * low-priority thread sends one trimmed summary of the ad's content and then quits.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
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

import com.ak.torch.common.base.ActionCallBack;
import com.ak.torch.shell.TorchAd;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.download.DownloadUtils;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.androidquery.AQuery;
import com.makeramen.roundedimageview.RoundedImageView;
import com.qihoo.msadsdk.comm.source.MSSource;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NativeIconAdView extends RelativeLayout implements TorchAdLoaderListener<TorchNativeAd>,SplashView2,MessageCallback{
    /**
     * A static final read once at class initialization, so later changes to AdSdkManager.debugMode
     * do not affect this class's logging.
     */
    private static final boolean debug = AdSdkManager.debugMode;
    private SplashView2.SplashListener callback;
    private ViewGroup container;
    private Context context;
    private View skipView;
    /**
     * Runs the timeout and countdown tasks on its handler; show(), the skip listener and the load
     * callbacks cancel them by passing the same Runnable instances.
     */
    private WeakHandlers.WeakCallbackHandler<NativeIconAdView> poster = new WeakHandlers.WeakCallbackHandler<>(this);
    private boolean shown;

    /**
     * Set on an ad click, a skip or the countdown's end. Once it is true, the timeout task no
     * longer calls onAdDismiss, so the listener gets no extra dismiss from that path.
     */
    private AtomicBoolean clicked = new AtomicBoolean(false);

    private String adKey;
    private HandlerThread reportThread;
    private Handler reportHandler;
    /**
     * Fallback for a request that never leads to a shown ad. It dismisses unless clicked is set,
     * and it quits the report thread either way. If onAdLoadSuccess returns early on a null or
     * empty list, or throws before removing it, this task still fires.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!clicked.get()) {
                if (debug) Log.d("MS_AD_PLUGIN","request timeout, try to dismiss");
                if (callback != null) {
                    callback.onAdDismiss();
                }
            }
            if (reportThread != null) {
                reportThread.quit();
            }
        }
    };

    private TorchNativeAdLoader loader;
    private TorchNativeAd nativeAd;

    private FrameLayout adFrame;
    private ImageView iconView;
    private RoundedImageView logoView;

    private TextView titleView;
    private TextView descView;

    private AQuery query;

    /**
     * On a null context, container or skipView it logs and returns before creating the loader,
     * views or report thread, so no request is made. The loader is built before init() because
     * init() calls loadAd() at once.
     */
    public NativeIconAdView(Context context, ViewGroup container, View skipView, String adKey,String spaceId, SplashView2.SplashListener callback,int timeout) {
        super(context);
        this.adKey = adKey;
        if (context == null || container == null || skipView == null) {
            Log.e("MS_AD_PLUGIN", "please check the params context|container|skipView");
            return;
        }

        TorchAdSpace space = new TorchAdSpace(spaceId);
        // Requests a single ad, and onAdLoadSuccess reads only element 0.
        space.setAdNum(1);
        loader = TorchAd.getNativeAdLoader(context,this, space);
        init(context,container,skipView,callback,timeout);
        // Lowest-priority thread that runs the single report posted by reportAdData. The handler
        // can be bound to its looper only after start().
        reportThread = new HandlerThread("Report_Thread",Process.THREAD_PRIORITY_LOWEST);
        reportThread.start();
        reportHandler = new Handler(reportThread.getLooper());

    }

    private void init(Context context, ViewGroup container, View skipView, SplashListener callback,int timeout) {
        this.context = context;
        this.container = container;
        this.skipView = skipView;
        this.callback = callback;
        this.shown = false;
        initViews();
        if (debug) Log.d("MS_AD_PLUGIN","init:");
        query = new AQuery(this);

        loadAd();
        // A timeout of 0 selects the default, so passing 0 arms the dismiss for 10000 ms. Any
        // other value is passed to postDelayed as given.
        if (timeout == 0) {
            timeout = 10 * 1000;
        }
        // The timeout is posted after loadAd(), so it runs regardless of how long the request
        // takes. It is removed in onAdLoadFailed and before show() in onAdLoadSuccess.
        poster.postDelayed(timeoutTask,timeout);
    }

    /**
     * Order matters here: the title is laid out below the logo and the description below the title
     * by view id, so each earlier view must have its id before the next one reads it.
     */
    private void initViews() {
        initAdFrame();
        initLogo();
        initTitle();
        initDesc();
        initIcon();

    }

    private void initAdFrame() {
        adFrame = new FrameLayout(context);
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        adFrame.setLayoutParams(lps);
        // A three-stop gradient runs from top-left to bottom-right behind the whole view. Because
        // the last color repeats, the second half keeps a single shade.
        int[] colors = {0xffaa77fb,0xff6841f4,0xff6841f4};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR,colors);
        adFrame.setBackgroundDrawable(gradientDrawable);
        addView(adFrame);
    }

    private void initLogo() {
        logoView = new RoundedImageView(context);
        LayoutParams lps = new LayoutParams(DisplayUtils.dpToPx(context, 50), DisplayUtils.dpToPx(context, 50));
        logoView.setLayoutParams(lps);
        // The margins go onto lps after setLayoutParams. This still applies because the view holds
        // this same LayoutParams object.
        lps.setMargins(0,DisplayUtils.dpToPx(context, 164),0,0);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // View.generateViewId exists only from API 17, so older devices take ids from IdGenerator
        // instead. The same branch repeats for the title and the description.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            logoView.setId(IdGenerator.nextId());
        } else {
            logoView.setId(View.generateViewId());
        }
        logoView.setCornerRadius(18);
        logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(logoView);
    }

    private void initTitle() {
        titleView = new TextView(context);
        titleView.setTextColor(Color.parseColor("#99FFFFFF"));
        titleView.setTextSize(12);
        titleView.setMaxLines(1);
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            titleView.setId(IdGenerator.nextId());
        } else {
            titleView.setId(View.generateViewId());
        }
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.BELOW,logoView.getId());
        lps.setMargins(DisplayUtils.dpToPx(context, 16),DisplayUtils.dpToPx(context, 8),DisplayUtils.dpToPx(context, 16),0);
        titleView.setLayoutParams(lps);
        addView(titleView);
    }

    private void initDesc() {
        descView = new TextView(context);
        descView.setTextColor(Color.parseColor("#FFFFFF"));
        descView.setTextSize(17);
        descView.setGravity(Gravity.CENTER_HORIZONTAL);
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            descView.setId(IdGenerator.nextId());
        } else {
            descView.setId(View.generateViewId());
        }
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.addRule(RelativeLayout.BELOW,titleView.getId());
        lps.setMargins(DisplayUtils.dpToPx(context, 32),DisplayUtils.dpToPx(context, 26),DisplayUtils.dpToPx(context, 32),0);
        descView.setLayoutParams(lps);
        addView(descView);
    }

    private void initIcon() {
        iconView = new ImageView(context);
        LayoutParams lps = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Pins the image at its own bitmap size to the bottom-right corner of this layout.
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        iconView.setLayoutParams(lps);

        try {
            // Decodes an embedded image. A thrown exception is printed and a null result leaves
            // the ImageView empty, and in both cases the view is still added.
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
     * Results come back through onAdLoadSuccess or onAdLoadFailed, because this view was
     * registered as the loader's listener in the constructor.
     */
    private void loadAd() {
        loader.loadAds();
        ExternalLogger.log("torch_icon_sp_data_request");
    }


    /**
     * Replaces whatever the container held with this view and sets shown, which isLoaded reports.
     * Touch and click handling on the ad frame is attached only here, after the content has been
     * filled.
     */
    public void show() {
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.removeAllViews();
        container.addView(this);
        shown = true;
        adFrame.setOnTouchListener(touchListener);
        adFrame.setOnClickListener(clickListener);
        skipView.setVisibility(View.VISIBLE);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the countdown before dismissing stops any further onCountdown call
                // and a second dismiss from the countdown's end. clicked is set only when a
                // callback exists.
                poster.removeCallbacks(countdownTask);
                if (callback != null) {
                    callback.onAdDismiss();
                    clicked.set(true);
                    ExternalLogger.log("torch_icon_sp_skip");
                }
            }
        });
        if (callback != null) {
            callback.onAdLoaded(MSSource.TORCH_ICON);
        }
        // The first tick is posted with zero delay, so onCountdown(4000) arrives right after
        // display.
        poster.postDelayed(countdownTask,0);
        ExternalLogger.log("torch_icon_sp_display");
    }

    private Point downPoint;
    private Point upPoint;

    /**
     * Records the latest down and up coordinates on the ad frame for onAdClick. Returning false
     * leaves the event unconsumed, so the click listener still fires.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (downPoint == null) {
                    downPoint = new Point((int) event.getX(), (int) event.getY());
                } else {
                    downPoint.set((int) event.getX(), (int) event.getY());
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (upPoint == null) {
                    upPoint = new Point((int) event.getX(), (int) event.getY());
                } else {
                    upPoint.set((int) event.getX(), (int) event.getY());
                }
            }
            return false;
        }
    };

    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            clicked.set(true);
            // A non-Activity context is passed to the ad as null.
            Activity act = context instanceof Activity ? (Activity) context : null;
            // The ad reports what to do through actType: -1 only logs, 2 starts or offers a
            // download, and 1 opens the "path" URL from ext. Other values are ignored.
            nativeAd.onAdClick(act, v, 3, new ActionCallBack() {
                @Override
                public void onAction(int actType, JSONObject ext) {
                    Logger2.debug("------actType = " + actType);
                    switch (actType) {
                        case -1:
                            Logger2.debug("TorchAdItemSplash: TorchAd.TYPE_ERROR");
                            break;
                        case 2:
                            // Downloads at once only when the network is connected on Wi-Fi. On
                            // any other network it asks first through showDownloadDialog, unless
                            // getAPPStatus() returns 1, in which case nothing happens.
                            if(NetworkUtils2.isNetworkConnected(context) && NetworkUtils2.isWifiConnected(context)){
                                DownloadUtils.startDownload(context, adKey, nativeAd.getKey());
                                ExternalLogger.log("torch_icon_sp_download");
                            }
                            else {
                                if (nativeAd.getAPPStatus() != 1) {
                                    showDownloadDialog();
                                }
                            }
                            break;
                        case 1:
                            try {
                                // getString throws when "path" is absent. The catch turns that, or
                                // a failed startActivity, into a printed stack trace.
                                String url = ext.getString("path");
                                if (!TextUtils.isEmpty(url)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the
                                    // context is not an Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, downPoint, upPoint);

            // onAdShow is reported on the click, after onAdClick returns, not when the view is
            // displayed.
            if (callback != null) {
                callback.onAdShow();
            }
            ExternalLogger.log("torch_icon_sp_click");

        }
    };
    private int countdown = 4; // seconds left before the ad is dismissed
    /**
     * With countdown starting at 4, ticks at 0, 1, 2, 3 and 4 s after show() report 4000, 3000,
     * 2000, 1000 and 0 ms. The tick at 5 s finds -1 and dismisses. The counter is never reset, so
     * the sequence runs once per view.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Every tick reposts itself, so the task keeps running until countdown drops below 0
            // or the skip view removes it.
            if (countdown >= 0) {
                if (callback != null) {
                    callback.onCountdown(countdown * 1000);
                }
                countdown--;
                poster.postDelayed(countdownTask, 1000);

            } else {
                if (callback != null) {
                    // clicked is set only when a callback exists, matching the skip handler.
                    clicked.set(true);
                    callback.onAdDismiss();
                }
            }
        }
    };

    /**
     * Takes the first ad and fills the views through AQuery by view id. Then, in order, it cancels
     * the timeout, displays the view, tells the ad it was shown and posts the report. An exception
     * from the content, for example getString on a missing "title", "desc" or "logo", skips every
     * later step and leaves the timeout armed.
     */
    @Override
    public void onAdLoadSuccess(List<TorchNativeAd> nativeAds) {
        if (nativeAds == null) {
            return;
        }
        if (nativeAds.size()==0) {
            return;
        }
        nativeAd = nativeAds.get(0);
        JSONObject data = nativeAd.getContent();

        try {
            query.id(titleView.getId()).text(data.getString("title") + "");
            query.id(descView.getId()).text(data.getString("desc") + "");
            // AQuery loads the logo URL asynchronously with the memory cache off and the file
            // cache on.
            query.id(logoView.getId()).image(data.getString("logo"),false,true);
            adFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof Activity) {
                        nativeAd.onAdClick((Activity) context, NativeIconAdView.this, downPoint, upPoint);
                    } else {
                        nativeAd.onAdClick(null, NativeIconAdView.this, downPoint, upPoint);
                    }
                    if (callback != null) {
                        callback.onAdShow();
                    }
                }
            });
            poster.removeCallbacks(timeoutTask);
            show();
            nativeAd.onAdShowed(this);
            reportAdData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the loader's error code through onNoAd, cancels the timeout and quits the report
     * thread, since no report is posted after a failure.
     */
    @Override
    public void onAdLoadFailed(int errCode, String msg) {
        if (callback != null) {
            callback.onNoAd(errCode);
        }
        if (poster != null) {
            // Removing the timeout stops a dismiss from following the onNoAd callback.
            poster.removeCallbacks(timeoutTask);
        }
        if (reportThread != null) {
            reportThread.quit();
        }
        ExternalLogger.log("torch_icon_sp_request_failed");
        if (debug) Log.d("MS_AD_PLUGIN","errCode = " + errCode + ", msg = " + msg);
    }

    /**
     * True only once show() has run. It stays false on a failed or empty load.
     */
    @Override
    public boolean isLoaded() {
        return shown;
    }

    @Override
    public void onMessage(Message msg) {

    }

    /**
     * Returns without posting if the constructor skipped creating the thread or no ad is set. The
     * runnable reads the content on the background thread and quits the thread in finally, so the
     * thread serves exactly one report.
     */
    private void reportAdData(){
        if(reportHandler == null || reportThread == null || nativeAd == null){
            return;
        }
        reportHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    if(AdSdkManager.appConfig != null && nativeAd != null){
                        HashMap<String, Object> adData = new HashMap<String, Object>();
                        JSONObject content = nativeAd.getContent();
                        if(content != null){
                            String title = content.getString("title");
                            if(title != null){
                                // For example, a 20-character title keeps its first 14 characters
                                // and a 40-character description keeps its first 30. A logo URL
                                // longer than 128 characters is left out rather than cut.
                                if(title.length() > 14){
                                    title = title.substring(0,14);
                                }
                                adData.put("title",title);
                            }
                            String description = content.getString("desc");
                            if(description != null){
                                if(description.length() > 30){
                                    description =  description.substring(0,30);
                                }
                                adData.put("des",description);
                            }
                            String iconUrl = content.getString("logo");
                            if(iconUrl != null){
                                if(iconUrl.length() <= 128){
                                    adData.put("imgUrl",iconUrl);
                                }
                            }
                            // Reached only when all three keys exist, because getString throws on
                            // a missing key and the catch then skips the event.
                            AdSdkManager.appConfig.onEventWithParams("torch_icon_sp_data",adData);
                            Logger2.debug("adData:" + adData);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    reportThread.quit();
                }
            }
        });
    }

    /**
     * Asks before downloading off Wi-Fi: the message says the device is on a 4G network and asks
     * whether to start the download. Confirm starts the same download as the Wi-Fi path, and
     * Cancel only closes the dialog.
     */
    private void showDownloadDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("温馨提示");
        builder.setMessage("当前为4G网络，开始下载应用？");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DownloadUtils.startDownload(context, adKey, nativeAd.getKey());
                ExternalLogger.log("torch_icon_sp_download");
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setCancelable(true);
        AlertDialog alertDialog = builder.create();
        // A dialog created without an Activity has no window token. It is given an overlay window
        // type in that case, and is shown only when overlay drawing is allowed.
        if(!(context instanceof  Activity)){
            // On API 23 and above, without overlay permission, this returns without showing the
            // dialog, so no download starts.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                return;
            }
            if(alertDialog.getWindow() != null) {
                // API 26 and above require TYPE_APPLICATION_OVERLAY for app overlay windows, and
                // older versions use TYPE_SYSTEM_ALERT.
                alertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        alertDialog.show();
    }

}
