/*
 * Splash ad view that shows one native ad's content image with a skip button and a countdown.
 * showAd closes at once when the ad has no content image and defers to NativeViewHelper for a
 * custom layout. For a SkipAdLayout it binds the image, reports the exposure, calls onAdLoaded and
 * starts the countdown. The clicked flag, shared with the base class, records that the splash has
 * been shown or closed.
 */
package unnamed;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.qihoo.msadsdk.ads.adfactorys.torch.TorchElement;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 开屏样式广告，带跳过按钮，倒计时结束后通知外部关闭。
 */
class SplashAdView extends TorchAdItem implements MessageCallback {
  private AdLoadCallback listener;

  private ViewGroup adView;
  private AQuery aQuery;

  /**
   * Set when the countdown starts, when the timeout closes the ad, or through setClicked. It is
   * read through isClicked, so the base timeout stays silent once the ad is on screen.
   */
  private AtomicBoolean clicked = new AtomicBoolean(false);

  /**
   * onAdDelayed receives 4000, 3000, 2000, 1000 and 0 ms one second apart; the sixth run, about
   * five seconds after start, closes the ad.
   */
  private int countdown = 4;

  // 使用Handler定时执行任务
  // 这里使用WeakHandler防止Handler造成的内存泄露
  private WeakHandlers.WeakCallbackHandler<SplashAdView> handler = new WeakHandlers.WeakCallbackHandler<>(this);

  private Runnable countdownTask = new Runnable() {
    @Override
    public void run() {
      // With a null listener the task ticks silently and stops once countdown reaches -1.
      if (countdown >= 0) {
        if (listener != null) {
          listener.onAdDelayed(countdown * 1000);
        }
        countdown--;
        handler.postDelayed(countdownTask, 1000);
      } else if (listener != null) {
        // Flag set before onAdClosed, so isClicked is already true when the listener reacts.
        clicked.set(true);
        listener.onAdClosed();
      }
    }
  };


  SplashAdView(Context context, ViewGroup viewGroup, AdLoadCallback callback, boolean fromCache) {
    super(context, ADStyle.STYLE_SPLASH, fromCache);
    this.adView = viewGroup;
    this.aQuery = new AQuery(viewGroup);
    this.listener = callback;
  }

  SplashAdView(Context context, ViewGroup viewGroup, AdLoadCallback callback) {
    this(context, viewGroup, callback, false);
  }

  @Override
  public void onMessage(Message msg) {

  }

  @Override
  void showAd() {
    // The timeout already closed the splash; a late ad is not shown.
    if (clicked.get()) {
      return;
    }
    // The content image is required; without it the splash closes at once and is marked as
    // handled.
    String imageUrl = TorchAdUtils.getElementText(nativeAd, TorchElement.CONTENT_IMG);
    if (TextUtils.isEmpty(imageUrl)) {
      clicked.set(true);
      if (listener != null) {
        listener.onAdClosed();
      }
    } else {
      AdLog.debug("showAD: mAdItem desc: " + TorchAdUtils.getElementText(nativeAd, TorchElement.DESC));

      // Marks the Torch splash position as loaded before any layout is bound.
      AdSourceRegistry.markAdStubLoaded(posId, true);

      // 外部自定义布局 designSdk只给外部提供数据就可以了
      if (NativeViewHelper.hasCustomLayout(adView)) {
        // On this path the method itself sends no onAdLoaded, starts no countdown and sets no
        // flag.
        NativeViewHelper.bindContent(adView, aQuery, nativeAd, clickListener, touchListener);
        return;
      }

      // 先做一版默认的布局，直接用aquery
      if (adView instanceof SkipAdLayout) {
        // Only a SkipAdLayout gets the default binding; any other container gets nothing and the
        // flag stays false.
        aQuery.id(((SkipAdLayout) adView).getBigImageView()).image(imageUrl, false, true);
        aQuery.id(((SkipAdLayout) adView).getBigImageView()).clicked(clickListener);
        adView.findViewById(((SkipAdLayout) adView).getBigImageView()).setOnTouchListener(touchListener);

        View closeView = ((SkipAdLayout) adView).getSkipView();

        //获得广告后调用该方法返回广告，用于上报广告的展示量
        nativeAd.onAdShowed(adView);

        // Skip cancels the pending countdown step before closing, so the timer does not send
        // onAdClosed as well.
        closeView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            handler.removeCallbacks(countdownTask);
            if (listener != null) {
              // 当跳过按钮被点击时，直接返回onAdClosed事件给外部
              listener.onAdClosed();
              clicked.set(true);
            }
          }
        });

        if (listener != null) {
          listener.onAdLoaded();
        }

        // The first tick runs on the handler's next turn rather than inline, after onAdLoaded has
        // returned.
        clicked.set(true);
        handler.postDelayed(countdownTask, 0);
      }
    }
  }

  @Override
  String getPosId() {
    return AdSourceRegistry.TorchNativeAdIds.getSplashKey();
  }

  @Override
  int getAdNum() {
    return 1;
  }

  @Override
  AdLoadCallback getCallback() {
    return listener;
  }

  /**
   * Backed by the AtomicBoolean, which setClicked writes too.
   */
  @Override
  boolean isClicked() {
    return clicked.get();
  }

  @Override
  void setClicked(boolean clicked) {
    this.clicked.set(clicked);
  }
}
