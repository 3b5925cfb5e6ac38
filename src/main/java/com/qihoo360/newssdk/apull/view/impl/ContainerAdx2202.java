/*
 * Shows one ad card (title, description, large image, type label, ignore button and a progress-bar
 * button) for a TemplateAdx and runs an app download-install-open flow from it. updateView binds
 * the template, reconciles its integer status with the package's install state, then themes the
 * views, fills text and image, and wires the listeners. Clicks go through the template's native ad
 * object, whose callback either opens a web page or feeds download info into handleAppClick, which
 * starts, pauses or opens by status. Download managers call back into this view; each matched
 * callback rewrites status and posts updateText through the shared static Handler. initView must
 * run before updateView, since it finds the views and registers this view with a manager.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadStatusManager;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullSdkReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateAdx;
import com.qihoo360.newssdk.apull.proxy.adxsdk.common.base.ActionCallBack;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.download.DownloadUtils;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertDialogPopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * Implements two callback interfaces, but initView registers with only one manager, chosen by
 * NewsSDK.isSupportCustomMvadDownload().
 */
public class ContainerAdx2202 extends ContainerBase implements DownloadSyncInterface, MvDownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
  private static final String TAG = "ContainerAdx2202";
  private static final boolean DEBUG = NewsSDK.isDebug();

  /**
   * Shared by every instance; a no-arg Handler binds to the Looper of the thread that loads the
   * class, and updateTextInUi relies on it to run redraws on that thread.
   */
  private static Handler mHandler = new Handler();

  /**
   * Null until updateView binds a template; the callbacks and click handlers read its fields, so
   * they assume a template is bound. updateView compares against it by identity to skip rebinding
   * the same object.
   */
  private TemplateAdx mTemplateAdx;

  private ViewGroup mRoot;
  private TextView mTitle;
  private TextView mDesc;
  private ImageView mLargeImage;
  private TextView mType;

  private View mIngoreBtn;
  private TextProgressBar mAppProgress;

  /**
   * Uptime in milliseconds of the last accepted click, shared by the root and progress-button
   * listeners, so a fast tap on one blocks the other too.
   */
  private long mLastClick;
  private long mClickInterval = 500;

  public ContainerAdx2202(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ContainerAdx2202(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContainerAdx2202(Context context, TemplateBase t) {
    super(context, t);
  }

  @Override
  public void initView(TemplateBase t) {
    // Attaches the layout to this view; each findViewById below depends on these ids existing in
    // that layout.
    inflate(getContext(), R.layout.newssdk_container_adx_2202, this);

    mRoot = (LinearLayout) findViewById(R.id.mvsdk_root_layout_2202);
    mTitle = (TextView) findViewById(R.id.mvsdk_title_2202);
    mDesc = (TextView) findViewById(R.id.mvsdk_desc_2202);
    mLargeImage = (ImageView) findViewById(R.id.mvsdk_large_image_2202);
    mType = (TextView) findViewById(R.id.mvsdk_type_2202);
    mIngoreBtn = findViewById(R.id.mvsdk_ignore_2202);
    mAppProgress = (TextProgressBar) findViewById(R.id.mvsdk_progress_2202);

    // Only one manager gets this view. The id-based callbacks match on downloadid and the
    // key-based ones on key, so a template lacking the matching field never reacts.
    if (NewsSDK.isSupportCustomMvadDownload()) {
      DownloadSatusManager.register(this);
    } else {
      MvDownloadStatusManager.register(this);
    }
  }

  @Override
  public void updateView(TemplateBase t) {
    // Null, non-TemplateAdx and already-bound templates are ignored, so binding the same object
    // twice does not re-report the show or rebuild listeners.
    if (t == null) {
      return;
    }
    if (!(t instanceof TemplateAdx)) {
      return;
    }
    if (t == mTemplateAdx) {
      return;
    }

    setVisibility(VISIBLE);

    mTemplateAdx = (TemplateAdx) t;

    // Only actionType 2 shows the progress button; the root click listener is added only for other
    // action types.
    if (mTemplateAdx.actionType == 2) {
      mAppProgress.setVisibility(VISIBLE);

      // sync the status with the package's installed state
      if (!TextUtils.isEmpty(mTemplateAdx.app_pkg) && PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
        mTemplateAdx.status = 12;
      }
      // Together with the check above: installed gives 12, a stale 12 for an uninstalled package
      // drops to 1, and any other status is kept. For example, status 3 with the package installed
      // becomes 12 and the button reads as open.
      if (mTemplateAdx.status == 12
          && !TextUtils.isEmpty(mTemplateAdx.app_pkg)
          && !PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
        mTemplateAdx.status = 1;
      }
    } else {
      mAppProgress.setVisibility(GONE);
    }

    // Theme runs before text because updateText, for statuses 9 to 12, replaces the progress
    // drawable and text colour that updateThemeColor just set.
    updateThemeColor();
    updateText();
    updateImage();
    addClickListener();

    // The show is reported on each bind of a new template, after the views are filled.
    TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
    if (nativeAd != null) {
      nativeAd.onAdShowed(this);
    }
  }

  @Override
  public TemplateBase getTemplate() {
    return mTemplateAdx;
  }

  /**
   * Download callbacks may arrive off the main thread; only the redraw is posted, and the status
   * field is written on the caller's thread before the post.
   */
  private void updateTextInUi() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        updateText();
      }
    });
  }

  /**
   * An empty title or description leaves the TextView untouched, so the previous template's text
   * stays visible after a rebind.
   */
  private void updateText() {

    if (mTitle != null && !TextUtils.isEmpty(mTemplateAdx.title)) {
      mTitle.setText(mTemplateAdx.title);
    }

    if (mDesc != null && !TextUtils.isEmpty(mTemplateAdx.desc)) {
      mDesc.setText(mTemplateAdx.desc);
    }

    if (mType != null) {
      // 3dp horizontal padding and a negative half-dp vertical padding, which pulls the label's
      // text slightly outward top and bottom.
      mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
    }

    if (mAppProgress != null) {
      // Statuses 1, 5, 6 and 7 share the download label with an empty bar; 2 shows "0%"; 3 shows
      // the percent, so progress 42 gives "42%" and a bar at 42; 4 shows resume with the bar kept;
      // 8 shows install with an empty bar. Any other value leaves the button as it was.
      switch (mTemplateAdx.status) {
        case 1:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
          break;

        case 2:
          mAppProgress.setText("0%", 0);
          break;

        case 3:
          mAppProgress.setText(mTemplateAdx.progress + "%", mTemplateAdx.progress);
          break;

        case 4:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), mTemplateAdx.progress);
          break;

        case 5:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
          break;

        case 6:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
          break;
        case 7:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
          break;
        case 8:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
          break;
        case 9:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), mTemplateAdx.progress);
          // Statuses 9 to 12 swap in a different solid drawable and text colour; these stay until
          // updateThemeColor runs again on a theme change or the next bind.
          Drawable progressDrawable9 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
              0, Color.parseColor("#eb9e18"), false);
          mAppProgress.setProgressDrawable(progressDrawable9);
          mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
          break;
        case 10:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), mTemplateAdx.progress);
          Drawable progressDrawable10 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
              0, Color.parseColor("#eb9e18"), false);
          mAppProgress.setProgressDrawable(progressDrawable10);
          mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
          break;
        case 11:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), mTemplateAdx.progress);
          Drawable progressDrawablefail = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
              0, Color.parseColor("#eb9e18"), false);
          mAppProgress.setProgressDrawable(progressDrawablefail);
          mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
          break;
        case 12:
          mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), mTemplateAdx.progress);
          Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
              0, Color.parseColor("#eb9e18"), false);
          mAppProgress.setProgressDrawable(progressDrawable);
          mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
          break;

        default:

          break;
      }
    }
  }

  private void updateImage() {
    // With an empty image url, nothing is loaded and the previous image stays; scene and subscene
    // come from the bound template.
    if (mLargeImage != null && !TextUtils.isEmpty(mTemplateAdx.contentimg)) {
      ImageLoaderWrapper.getInstance().displayImage(mTemplateAdx.contentimg, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().scene, getTemplate().subscene);
    }
  }

  private void addClickListener() {

    // Visibility is reset to visible on each bind before the force-hide check, because the view is
    // reused across templates.
    if (mIngoreBtn != null) {
      mIngoreBtn.setVisibility(View.VISIBLE);
      if (mTemplateAdx.forceHideIgnoreButton) {
        mIngoreBtn.setVisibility(View.GONE);
      }

      mIngoreBtn.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // This view is passed as the IgnoreListener, so a confirmed choice comes back through
          // onIgnoreClick.
          ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerAdx2202.this, mIngoreBtn, mTemplateAdx, ContainerAdx2202.this);
        }
      });
    }

    if (mRoot != null && mTemplateAdx.actionType != 2) {
      mRoot.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Debounce first, so a rejected tap neither reports nor reaches the native ad.
          if (isClickTooFast()) {
            return;
          }
          // The click is reported here, before the native ad handles it; the progress-button path
          // instead reports inside startDownloadApp.
          ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);

          TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
          if (nativeAd != null) {
            nativeAd.onAdClick(null, ContainerAdx2202.this, 3, new ActionCallBack() {
              @Override
              public void onAction(int type, JSONObject actionInfo) {
                if (DEBUG) {
                  Log.d(TAG, "root onClick type:" + type + " actionInfo:" + actionInfo);
                }
                // The root path acts only on callback type 1 with non-null info: it stores the
                // jump info, then opens the ad web view at the template's path.
                if (type != 1) {
                  return;
                }

                if (actionInfo == null) {
                  return;
                }

                mTemplateAdx.updateJumpInfo(actionInfo);
                ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mTemplateAdx.path, mTemplateAdx, null);
              }
            });
          }
        }
      });
    }

    if (mAppProgress != null) {
      mAppProgress.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (isClickTooFast()) {
            return;
          }

          TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
          if (nativeAd != null) {
            nativeAd.onAdClick(null, ContainerAdx2202.this, 3, new ActionCallBack() {
              @Override
              public void onAction(int type, JSONObject actionInfo) {
                if (DEBUG) {
                  Log.d(TAG, "app onClick type:" + type + " actionInfo:" + actionInfo);
                }
                // The progress-button path acts only on callback type 2: download info is copied
                // into the template before handleAppClick reads app_md5, app_name, app_pkg and
                // path.
                if (type != 2) {
                  return;
                }

                if (actionInfo == null) {
                  return;
                }

                mTemplateAdx.updateDownloadInfo(actionInfo);
                handleAppClick();
              }
            });
          }
        }
      });

      mAppProgress.setOnLongClickListener(new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          // Only a long press that offers the cancel dialog is consumed, so no click follows it.
          return handleAppLongClick();
        }
      });
    }

  }

  /**
   * Sets defaults first, then overrides each part wherever the theme returns a non-zero colour;
   * zero means the theme supplies none. The description takes the theme's title colour and the
   * title takes the second-level colour.
   */
  private void updateThemeColor() {
    int color = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
    mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
    Drawable backgroundDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
        getResources().getColor(R.color.common_font_color_4), 0, false);
    mAppProgress.setBackgroundDrawable(backgroundDrawable);

    Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
        getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"), true);
    mAppProgress.setProgressDrawable(progressDrawable);
    // Text size is set once here at 12dp; later status updates change only text, progress and
    // colours.
    mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));

    if (color != 0) {
      mAppProgress.setTextColor(color);
      backgroundDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
          color, 0, false);
      mAppProgress.setBackgroundDrawable(backgroundDrawable);
      progressDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4),
          color, Color.parseColor("#14000000"), true);
      mAppProgress.setProgressDrawable(progressDrawable);
    }

    mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
    mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3),
        getContext().getResources().getColor(R.color.common_font_color_4), 0, false));

    if (color != 0) {
      mType.setTextColor(color);
      mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3),
          color, 0, false));
    }

    // The same local is reused for the next theme lookup, so each override checks only its own
    // lookup's result.
    color = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
    mDesc.setTextColor(Color.parseColor("#2c2c2c"));
    if (color != 0) {
      mDesc.setTextColor(color);
    }

    color = ThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
    mTitle.setTextColor(Color.parseColor("#878787"));
    if (color != 0) {
      mTitle.setTextColor(color);
    }
  }

  /**
   * Reapplies only colours and drawables; text and status labels are not rebuilt here.
   */
  @Override
  public void onThemeChanged() {
    updateThemeColor();
  }

  @Override
  public void onImageEnableChange(boolean isImageEnable) {
    // Reloads through updateImage, which still skips when the template has no image url.
    updateImage();
  }

  ///////////////////////////////////////////////////////////////////////////
  // click callback
  ///////////////////////////////////////////////////////////////////////////
  @Override
  public void onIgnoreClick(List<String> reasons) {
    // Reports the chosen reasons before ActionJump.actionIngore acts on the template.
    ApullSdkReportManager.reportAdxIgnore(getContext(), mTemplateAdx, reasons);
    ActionJump.actionIngore(mTemplateAdx);
  }

  ///////////////////////////////////////////////////////////////////////////
  // operate app/mv
  ///////////////////////////////////////////////////////////////////////////

  private void handleAppClick() {
    if (DEBUG) {
      Log.d(TAG, "handleAppClick");
    }

    // Any of these four fields empty means nothing happens beyond the error log, whatever the
    // status.
    if (TextUtils.isEmpty(mTemplateAdx.app_md5)
        || TextUtils.isEmpty(mTemplateAdx.app_name)
        || TextUtils.isEmpty(mTemplateAdx.app_pkg)
        || TextUtils.isEmpty(mTemplateAdx.path)) {
      Log.e(TAG, "handleAppClick args wrong");
      return;
    }

    // sync the status with the package's installed state
    if (!TextUtils.isEmpty(mTemplateAdx.app_pkg) && PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
      mTemplateAdx.status = 12;
    }
    // Same install reconciliation as updateView, repeated because the package may have been
    // installed or removed since the bind.
    if (mTemplateAdx.status == 12
        && !TextUtils.isEmpty(mTemplateAdx.app_pkg)
        && !PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)) {
      mTemplateAdx.status = 1;
    }

    // 1, 4, 5, 6, 7, 8, 9 and 11 start (or restart) a download; 2 and 3 pause; 12 opens. Status 10
    // and unknown values do nothing; e.g. a tap at 42% (status 3) pauses.
    if (mTemplateAdx.status == 1
        || mTemplateAdx.status == 4
        || mTemplateAdx.status == 5
        || mTemplateAdx.status == 6
        || mTemplateAdx.status == 7
        || mTemplateAdx.status == 8
        || mTemplateAdx.status == 9
        || mTemplateAdx.status == 11
    ) {
      startDownloadAppWithTips();
    } else if (mTemplateAdx.status == 2 || mTemplateAdx.status == 3) {
      pauseDownloadApp();
    } else if (mTemplateAdx.status == 12) {
      openApp();
    }
  }

  /**
   * Returns false when required fields are missing, so the long press is left to other handlers.
   */
  private boolean handleAppLongClick() {
    if (DEBUG) {
      Log.d(TAG, "handleAppLongClick");
    }

    if (TextUtils.isEmpty(mTemplateAdx.app_md5)
        || TextUtils.isEmpty(mTemplateAdx.app_name)
        || TextUtils.isEmpty(mTemplateAdx.app_pkg)
        || TextUtils.isEmpty(mTemplateAdx.path)) {
      Log.e(TAG, "handleAppLongClick args wrong");
      return false;
    }

    // Only these statuses offer the cancel confirmation; OK calls cancelDownloadApp and Cancel
    // does nothing.
    if (mTemplateAdx.status == 2
        || mTemplateAdx.status == 3
        || mTemplateAdx.status == 4
        || mTemplateAdx.status == 7) {
      String title = getContext().getString(R.string.tips_title);
      String body = getContext().getString(R.string.tips_body_cancel_download, mTemplateAdx.app_name);
      AlertDialogPopupWindow popupWindow = new AlertDialogPopupWindow(getContext(), title, body, new AlertDialogPopupWindow.AlertListener() {
        @Override
        public void onClickOk() {
          cancelDownloadApp();
        }

        @Override
        public void onClickCancel() {
        }
      });
      // A failure to show the popup is swallowed, and the press still counts as consumed.
      try {
        popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
      } catch (Throwable e) {
      }
      return true;
    }

    return false;
  }

  /**
   * No connection only shows a toast; a connection other than Wi-Fi asks for confirmation first;
   * Wi-Fi starts at once.
   */
  private void startDownloadAppWithTips() {
    if (NetUtil.isConnected(getContext())) {
      if (!NetUtil.isWifiConnected(getContext())) {
        String title = getContext().getString(R.string.tips_title);
        String body = getContext().getString(R.string.tips_body_start_download);
        AlertDialogPopupWindow popupWindow = new AlertDialogPopupWindow(getContext(), title, body, new AlertDialogPopupWindow.AlertListener() {
          @Override
          public void onClickOk() {
            startDownloadApp();
          }

          @Override
          public void onClickCancel() {
          }
        });
        try {
          popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
        } catch (Throwable e) {
        }
      } else {
        startDownloadApp();
      }
    } else {
      Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Status is not changed here; it moves only when a manager callback arrives. The download is
   * started through ApullDownloadUtil only under the custom download flag, while the report and
   * toast happen either way.
   */
  private void startDownloadApp() {
    ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);
    if (NewsSDK.isSupportCustomMvadDownload()){
      ApullDownloadUtil.startDownloadApp(getContext(),mTemplateAdx);
    }
    // Resource or toast failures are swallowed so a tap never throws from here.
    try {
      String strTips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, mTemplateAdx.app_name);
      Toast.makeText(getContext(), strTips, Toast.LENGTH_SHORT).show();
    } catch (Throwable e) {
    }

  }

  /**
   * Reports the pause, pauses through ApullDownloadUtil only under the custom download flag, and
   * toasts either way; status waits for the paused callback.
   */
  private void pauseDownloadApp() {
    ApullSdkReportManager.reportAdxPaused(getContext(), mTemplateAdx);
    if (NewsSDK.isSupportCustomMvadDownload()){
      ApullDownloadUtil.pauseDownloadApp(getContext(),mTemplateAdx);
    }

    try {
      String strTips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, mTemplateAdx.app_name);
      Toast.makeText(getContext(), strTips, Toast.LENGTH_SHORT).show();
    } catch (Throwable e) {
    }
  }

  /**
   * Runs only from the long-press confirmation; status becomes 5 only once the canceled callback
   * arrives.
   */
  private void cancelDownloadApp() {
    ApullSdkReportManager.reportAdxCanceled(getContext(), mTemplateAdx);
    if (NewsSDK.isSupportCustomMvadDownload()){
      ApullDownloadUtil.cancelDownloadApp(getContext(),mTemplateAdx);
    }

    try {
      String strTips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, mTemplateAdx.app_name);
      Toast.makeText(getContext(), strTips, Toast.LENGTH_SHORT).show();
    } catch (Throwable e) {
    }
  }

  @SuppressWarnings({"ResultOfMethodCallIgnored", "ResultOfObjectAllocationIgnored"})
  protected void openApp() {
    if (getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg) == null) {
      Log.e(TAG, "openApp no launch intent package_name:" + mTemplateAdx.app_pkg);
      return;
    }
    ApullSdkReportManager.reportAdxOpened(getContext(), mTemplateAdx);
    if (NewsSDK.isSupportCustomMvadDownload()) {
      try {
        DownloadUtils.onApkActived(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);
        new Intent();
        Intent it = getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg);
        // The flag value is passed through unchanged. A package with no launch activity is logged
        // and skipped above, before the opened report is sent.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        getContext().startActivity(it);
        Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
      } catch (Exception e) {
      }

    } else {
      try {
        new Intent();
        Intent it = getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        getContext().startActivity(it);
        Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
      } catch (Exception e) {
      }
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // download callback
  ///////////////////////////////////////////////////////////////////////////
  @Override
  public void onDownload(String id) {

    // Callbacks with an empty id or one that differs from the template's downloadid are ignored,
    // since every registered card receives every event.
    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }


    // Started maps to status 1, which shows the download label with an empty bar until the first
    // progress update.
    mTemplateAdx.status = 1;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onDownload downloadid:" + id);
    }
    // Only the id-based callbacks forward events to DownloadUtils, passing the template's appKey,
    // chann and reportKey.
    DownloadUtils.onDownloadStarted(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);

  }

  @Override
  public void onProgressUpdate(String id, int percent) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // Percent 37 sets status 3 and progress 37, so the button reads "37%" with the bar at 37.
    mTemplateAdx.status = 3;
    mTemplateAdx.progress = percent;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onProgressUpdate downloadid:" + id + " progress:" + percent);
    }
    DownloadUtils.onDownloadProgress(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey, percent);
  }

  @Override
  public void onDownloadFinished(String id) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // Finished maps to 8 (install label); this event both notifies DownloadUtils and sends the
    // downloaded report.
    mTemplateAdx.status = 8;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onDownloadFinished downloadid:" + id);
    }
    DownloadUtils.onDownloadCompleted(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);
    ApullSdkReportManager.reportAdxDownloaded(getContext(), mTemplateAdx);

  }

  @Override
  public void onDownloadFailed(String id, int status) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // Failure maps to 7, so the next tap restarts the download; the manager's status code goes to
    // DownloadUtils with an empty message.
    mTemplateAdx.status = 7;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onDownloadFailed downloadid:" + id);
    }
    DownloadUtils.onDownloadError(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey, status, "");

  }

  @Override
  public void onDownloadPaused(String id) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // Paused maps to 4; progress is left alone, so the resume label keeps the bar where it
    // stopped.
    mTemplateAdx.status = 4;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onDownloadPaused downloadid:" + id);
    }

  }

  @Override
  public void onDownloadResumed(String id) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // Resumed maps back to 1, so the bar shows empty until the next progress callback.
    mTemplateAdx.status = 1;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onDownloadResumed downloadid:" + id);
    }

  }

  @Override
  public void onDownloadCanceled(String id) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }


    // Canceled maps to 5, which a tap treats as a fresh start.
    mTemplateAdx.status = 5;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onDownloadCanceled downloadid:" + id);
    }

  }

  @Override
  public void onStartInstallApk(String id) {
    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // 9 keeps the current progress and switches to the install label and its drawable.
    mTemplateAdx.status = 9;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onStartInstallApk downloadid:" + id);
    }
  }


  @Override
  public void onInstallingApk(String id) {
    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // 10 is the one status on which handleAppClick does nothing, so taps during install are
    // ignored.
    mTemplateAdx.status = 10;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onInstallingApk downloadid:" + id);
    }
  }

  @Override
  public void onApkInstalled(String id, int iType) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // 12 makes the next tap open the app; iType is stored on the template before the installed
    // report is sent.
    mTemplateAdx.status = 12;
    mTemplateAdx.iType = iType;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkInstalled downloadid:" + id);
    }
    DownloadUtils.onApkInstalled(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey);
    ApullSdkReportManager.reportAdxInstalled(getContext(), mTemplateAdx);

  }

  @Override
  public void onApkInstallFailed(String id) {

    if (TextUtils.isEmpty(id) || !id.equals(mTemplateAdx.downloadid)) {
      return;
    }

    // Install failure maps to 11, which a tap treats as a restart of the download.
    mTemplateAdx.status = 11;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkInstallFailed downloadid:" + id);
    }

  }

  @Override
  public void onApkDownloadStart(String key) {
    // Key-based callbacks match on the template's key and only update status and redraw; none of
    // them calls DownloadUtils or sends a report.
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    mTemplateAdx.status = 1;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkDownloadStart key:" + key);
    }
  }

  @Override
  public void onApkDownloadProgress(String key, int progress) {
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    // Same mapping as onProgressUpdate: progress 80 becomes status 3 and "80%".
    mTemplateAdx.status = 3;
    mTemplateAdx.progress = progress;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkDownloadProgress key:" + key + " progress:" + progress);
    }
  }

  @Override
  public void onApkDownloadPaused(String key) {
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    mTemplateAdx.status = 4;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkDownloadPaused key:" + key);
    }
  }

  @Override
  public void onApkDownloadFailed(String key) {
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    // Maps to 7 like the id-based failure, so the next tap restarts.
    mTemplateAdx.status = 7;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkDownloadFailed key:" + key);
    }
  }

  @Override
  public void onApkDownloadContinued(String key) {
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    mTemplateAdx.status = 1;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkDownloadContinued key:" + key);
    }
  }

  @Override
  public void onApkDownloadCompleted(String key) {
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    // Completed maps to 8, the install label.
    mTemplateAdx.status = 8;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkDownloadCompleted key:" + key);
    }
  }

  @Override
  public void onApkDownloadCanceled(String key) {
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    mTemplateAdx.status = 5;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkDownloadCanceled key:" + key);
    }
  }

  @Override
  public void onApkInstallCompleted(String key, String packageName) {
    if (TextUtils.isEmpty(key) || !key.equals(mTemplateAdx.key)) {
      return;
    }

    // Maps to 12; updateView and handleAppClick will still drop it back to 1 if the package is
    // later found not installed.
    mTemplateAdx.status = 12;
    updateTextInUi();
    if (DEBUG) {
      Log.d(TAG, "onApkInstallCompleted key:" + key);
    }
  }

  ///////////////////////////////////////////////////////////////////////////
  // fast click
  ///////////////////////////////////////////////////////////////////////////
  private boolean isClickTooFast() {
    // Uptime does not count deep sleep. A rejected click leaves mLastClick unchanged: with
    // mLastClick 1000, a click at 1300 is rejected (300 < 500) and one at 1600 is accepted and
    // stored.
    long current = SystemClock.uptimeMillis();

    if (Math.abs(current - mLastClick) < mClickInterval) {
      return true;
    } else {
      mLastClick = current;
      return false;
    }
  }

}
