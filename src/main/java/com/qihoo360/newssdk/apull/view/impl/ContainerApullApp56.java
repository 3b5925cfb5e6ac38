/*
 * Renders one promoted-app card from a TemplateApullApp. It shows the first app item's short and
 * long descriptions, its image, and a progress button whose label and look follow the item's
 * numeric status. updateView binds the data and styles the button by form_type, then updateText,
 * updateImage, addClickListener and updateThemeColor fill in the views. Taps are routed by
 * form_type and banner_click to download, pause, open, detail-page or command handling, and a long
 * press on the button can cancel a download. Download callbacks that match the template's
 * downloadid rewrite the item's status and repaint the label through a posted runnable, while
 * per-template flags keep each click, pause, cancel and open report from being sent twice.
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
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullApp;
import com.qihoo360.newssdk.apull.protocol.model.impl.app.ApullAppItem;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;

import java.util.List;

/**
 * Implements DownloadSyncInterface to receive download and install events, and IgnoreListener to
 * receive the reasons chosen in the ignore popup.
 */
public class ContainerApullApp56 extends ContainerBase implements DownloadSyncInterface,
        ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerApullApp56";

    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Values of apullAppItem.form_type. TYPE_IMAGE cards get a bordered fixed-size button and run
     * the download flow. TYPE_BUTTON cards get a plain wrap-content button and send every tap to
     * handleAdClick. The same constants are also passed to handleAppClick to tell a banner tap
     * from a button tap.
     */
    private static final int TYPE_IMAGE = 0X0000;
    private static final int TYPE_BUTTON = 0X0001;

    /**
     * Shared by all instances and built with the looper of the thread that initialises this class,
     * so updateTextInUi runs updateText on that thread rather than the caller's.
     */
    private static Handler mHandler = new Handler();
    private ViewGroup mRoot;
    private ImageView mDefaultImage;
    private TextView mAppShortDesc;
    private TextView mAppLongDesc;
    private TextProgressBar mAppProgress;
    private View mIngoreBtn;

    /**
     * Also the identity updateView compares against to skip rebinding, and the holder of
     * downloadid and the *_reported flags.
     */
    private TemplateApullApp templateApullApp;// 模板数据（包括多个推广数据）
    /**
     * The first entry of templateApullApp.app_list; every handler reads or writes its status,
     * progress and iType.
     */
    private ApullAppItem apullAppItem;

    /**
     * Uptime of the last accepted click for isClickTooFast; it starts at 0, so the first click
     * passes unless it comes within mClickInterval ms of boot.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    public ContainerApullApp56(Context context, TemplateBase data) {
        super(context, data);
    }

    public ContainerApullApp56(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullApp56(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase data) {
        inflate(getContext(), R.layout.newssdk_container_apull_app_56, this);
        mRoot = (ViewGroup) findViewById(R.id.root_layout_56);
        mDefaultImage = (ImageView) findViewById(R.id.app_default_image_56);
        mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_56);
        mAppLongDesc = (TextView) findViewById(R.id.app_long_desc_56);
        mIngoreBtn = findViewById(R.id.app_ignore_56);
        mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_56);

        // Registration lets the DownloadSyncInterface callbacks below receive download and install
        // events for this card.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase data) {
        if (data == null || !(data instanceof TemplateApullApp)) {
            return;
        }

        // Rebinding the same template instance is a no-op; later status changes reach the views
        // only through the download callbacks.
        if (data == templateApullApp) {
            return;
        }

        setVisibility(View.VISIBLE);

        templateApullApp = (TemplateApullApp) data;

        // Assumes app_list holds at least one item; any further items are never shown.
        apullAppItem = templateApullApp.app_list.get(0); // 只取第一个item

        // Made visible before styling so a card previously bound to a banner_click 3 or 4 item
        // gets its button back, while such items hide it again below.
        mAppProgress.setVisibility(View.VISIBLE);

        // TYPE_IMAGE: a 74x28 dp outlined button with 5.5 dp rounded drawables for background and
        // progress fill, and the right-hand view hidden.
        if (apullAppItem.form_type == TYPE_IMAGE) {
            mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
            Drawable dw = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f),
                    getResources().getColor(R.color.apull_common_font_color_5), Color.TRANSPARENT, false);
            mAppProgress.setBackgroundDrawable(dw);
            dw = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f),
                    getResources().getColor(R.color.apull_common_font_color_5), Color.parseColor("#e0f3de"), true);
            mAppProgress.setProgressDrawable(dw);
            mAppProgress.setTextDimen(getContext().getResources().getDimension(R.dimen.common_font_size_e));
            ViewGroup.LayoutParams lp = mAppProgress.getLayoutParams();
            lp.width = DensityUtil.dip2px(getContext(), 74f);
            lp.height = DensityUtil.dip2px(getContext(), 28f);
            findViewById(R.id.app_progress_56_right).setVisibility(View.GONE);
        } else if (apullAppItem.form_type == TYPE_BUTTON) {
            mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
            mAppProgress.setBackgroundDrawable(null);
            Drawable dw = BitmapUtil.createSolidDrawable(getContext(), 0, 0, Color.TRANSPARENT, false);
            mAppProgress.setProgressDrawable(dw);
            mAppProgress.setTextDimen(getContext().getResources().getDimension(R.dimen.common_font_size_e));
            ViewGroup.LayoutParams lp = mAppProgress.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            findViewById(R.id.app_progress_56_right).setVisibility(View.VISIBLE);
        }

        // banner_click 3 and 4 hide the button and its right-hand view whatever the form_type, so
        // taps then go only through the card's own listeners.
        if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
            mAppProgress.setVisibility(View.GONE);
            findViewById(R.id.app_progress_56_right).setVisibility(View.GONE);
        }

        // Each of these reads apullAppItem and templateApullApp, so they must run only after both
        // are assigned above.
        updateText();
        updateImage();
        addClickListener();
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return templateApullApp;
    }

    /**
     * Fills the descriptions, leaving a view unchanged when its text is empty. It sends the
     * one-time reports for a running download and the auto-open after install, then sets the
     * button label and bar from apullAppItem.status. It is called by updateView and, through
     * updateTextInUi, by every download callback.
     */
    private void updateText() {
        if (mAppShortDesc != null) {
            if (!TextUtils.isEmpty(apullAppItem.short_desc)) {
                mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(),
                        apullAppItem.short_desc, apullAppItem.short_desc_patch));
            }
        }
        if (mAppLongDesc != null) {
            if (!TextUtils.isEmpty(apullAppItem.long_desc)) {
                mAppLongDesc.setText(ApullTextPatchUtil.getFormatText(getContext(),
                        apullAppItem.long_desc, apullAppItem.long_desc_patch));
            }
        }

        // 上报模版，只上报一次
        if (apullAppItem.status == 3 && !templateApullApp.click_reported) {
            // Status 3 is a download in progress. The same click_reported flag guards the reports
            // in handleAdClick and startDownloadApp, so whichever path runs first sends them, and
            // the flag is set and cached before reporting.
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        if (DEBUG) {
            if (apullAppItem.status == 12) {
                Log.d(TAG, "iType:" + apullAppItem.iType);
                Log.d(TAG, "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
                Log.d(TAG, "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);
            }
        }

        // The auto-open runs at most once per item. It needs status 12 with iType 2 and a
        // non-empty auto_extra_info_ui; the flag is set and the cache refreshed before the command
        // is applied, so later repaints skip it.
        if (apullAppItem.status == 12 && apullAppItem.iType == 2
                && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui) && !apullAppItem.auto_opened_in_ui) {
            apullAppItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
            ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
        }

        // 更新下载进度状体

        if (mAppProgress != null) {
            // The second setText argument is the bar's fill; states without a meaningful
            // percentage pass 0.
            switch (apullAppItem.status) {
            // Statuses 1, 5, 6 and 7 share one rendering: the button_text formatted with its
            // patch, or the default download string, over an empty bar.
            case 1:// 下载任务开始
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text,
                            apullAppItem.button_text_patch).toString(), 0);
                } else {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
            // Status 2 shows 0% before the first progress callback arrives.
            case 2:
                mAppProgress.setText("0%", 0);
                break;
            case 3: // 下载进度更新
                // For example, progress 42 gives the label "42%" and a bar filled to 42.
                mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
                break;
            case 4: // 下载暂停
                // Paused keeps the last progress in the bar behind the resume label.
                mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
                break;
            case 5: // 下载取消
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text,
                            apullAppItem.button_text_patch).toString(), 0);
                } else {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text,
                            apullAppItem.button_text_patch).toString(), 0);
                } else {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
            case 7: // 下载失败
                if (!TextUtils.isEmpty(apullAppItem.button_text)) {
                    mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.button_text,
                            apullAppItem.button_text_patch).toString(), 0);
                } else {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                }
                break;
            case 8:// 下载完成
                mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                break;
            case 9: // 开始安装应用
                // Statuses 9 to 12 also swap in a 4 dp progress fill and a different text colour.
                mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),
                        apullAppItem.progress);
                Drawable dw = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4.0f),
                        Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                mAppProgress.setProgressDrawable(dw);
                mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                break;
            case 10: // 正在安装应用
                mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing),
                        apullAppItem.progress);
                dw = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4.0f),
                        Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                mAppProgress.setProgressDrawable(dw);
                mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                break;
            case 11: // 应用安装失败
                mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),
                        apullAppItem.progress);
                dw = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4.0f),
                        Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                mAppProgress.setProgressDrawable(dw);
                mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                break;
            case 12:
                // Status 12 is the installed state; the label offers to open the app, and
                // handleAppClick then launches it.
                mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
                dw = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4.0f),
                        Color.TRANSPARENT, Color.parseColor("#eb9e18"), false);
                mAppProgress.setProgressDrawable(dw);
                mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                break;
            // Any other status leaves the button as it was.
            default:
                break;
            }
        }
    }

    /**
     * The runnable reads apullAppItem when it runs, so several quick callbacks each repaint with
     * the latest status rather than the one current when they were posted.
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
     * Loads image_url into the image view with the default icon options and the template's root
     * scene and subscene; an empty URL skips loading, and any throwable from the loader is
     * swallowed.
     */
    private void updateImage() {
        try {
            if (mDefaultImage != null) {
                if (!TextUtils.isEmpty(apullAppItem.image_url)) {
                    ImageLoaderWrapper.getInstance().displayImage(apullAppItem.image_url, mDefaultImage,
                            ImageDownloaderConfig.getDefaultIconOptions(getContext()), getTemplate().rootScene,
                            getTemplate().rootSubscene);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Reinstalls every listener on each bind; the anonymous listeners read apullAppItem at tap
     * time, so they follow whichever item is currently bound.
     */
    private void addClickListener() {
        if (mIngoreBtn != null) {
            // Shown first and then hidden if forced, so a reused card never keeps the previous
            // template's visibility.
            mIngoreBtn.setVisibility(View.VISIBLE);

            // 后台可以强制不显示某个模板的ignore 按钮
            if (templateApullApp.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The container is passed both as parent and as IgnoreListener, so the user's
                    // chosen reasons come back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp56.this, mIngoreBtn,
                            templateApullApp, ContainerApullApp56.this);
                }

            });
        }

        // The same routing is set on this container and on mRoot, so taps anywhere on the card
        // behave alike.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For TYPE_IMAGE, banner_click picks the action. Values 1 and 4 act like the
                // download button but pass TYPE_IMAGE, which cannot pause. Values 2 and 3 open the
                // detail page, and 0 or any other value does nothing.
                if (apullAppItem.form_type == TYPE_IMAGE) {
                    if (apullAppItem.banner_click == 0) {
                        // 不相应点击事件
                    } else if (apullAppItem.banner_click == 1) {
                        // 等同于点击下载按钮
                        handleAppClick(TYPE_IMAGE);
                    } else if (apullAppItem.banner_click == 2) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 3) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 4) {
                        // 等同于点击下载按钮
                        handleAppClick(TYPE_IMAGE);
                    }
                } else if (apullAppItem.form_type == TYPE_BUTTON) {
                    handleAdClick();
                }
            }

        });

        mRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (apullAppItem.form_type == TYPE_IMAGE) {
                    if (apullAppItem.banner_click == 0) {
                        // 不相应点击事件
                    } else if (apullAppItem.banner_click == 1) {
                        // 等同于点击下载按钮
                        handleAppClick(TYPE_IMAGE);
                    } else if (apullAppItem.banner_click == 2) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 3) {
                        handleAppDetailClick();
                    } else if (apullAppItem.banner_click == 4) {
                        // 等同于点击下载按钮
                        handleAppClick(TYPE_IMAGE);
                    }
                } else if (apullAppItem.form_type == TYPE_BUTTON) {
                    handleAdClick();
                }
            }

        });

        if (mAppProgress != null) {
            // The button passes TYPE_BUTTON so that, unlike a banner tap, it can pause a running
            // download.
            mAppProgress.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (apullAppItem.form_type == TYPE_IMAGE) {
                        handleAppClick(TYPE_BUTTON);
                    } else if (apullAppItem.form_type == TYPE_BUTTON) {
                        handleAdClick();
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
     * Reports the ignore with the selected reason ids, then hands the template to
     * ApullActionJump.actionIngore.
     */
    @Override
    public void onIgnoreClick(List<String> reasonIds) {
        // 上报忽略模版
        ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, reasonIds);
        ApullActionJump.actionIngore(templateApullApp);
    }

    /**
     * 广告点击处理
     */
    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAdClick");
        }

        // Only the first tap sends the click reports. The ad_extra_info command runs on every tap,
        // with no isClickTooFast debounce on this path.
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
    }

    /**
     * 点击处理
     * 
     * @param type
     */
    private void handleAppClick(int type) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // A second tap within mClickInterval ms of the last accepted one is dropped.
        if (isClickTooFast()) {
            return;
        }

        // An installed package with filter_type 0 is forced to status 12 whatever the tracked
        // state, so the tap opens the app.
        if (!TextUtils.isEmpty(apullAppItem.pkgname) && PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname)
                && apullAppItem.filter_type == 0) {
            apullAppItem.status = 12;
        }

        // Statuses 1, 4, 5, 6, 7, 8, 9 and 11 start the download with network checks. Statuses 2
        // and 3 pause only when the tap came from the button. Status 12 opens the app, and 10 or
        // any other value does nothing.
        if ((apullAppItem.status == 1)
                || (apullAppItem.status == 4)
                || (apullAppItem.status == 5)
                || (apullAppItem.status == 6)
                || (apullAppItem.status == 7)
                || (apullAppItem.status == 8)
                || (apullAppItem.status == 9)
                || (apullAppItem.status == 11)) {
            startDownloadAppWithTips();
        } else if ((apullAppItem.status == 2)
                || (apullAppItem.status == 3)) {
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullAppItem.status == 12) {
            openApp();
        }
    }

    /**
     * Offers a cancel confirmation only for TYPE_IMAGE items in status 2, 3, 4 or 7, and OK calls
     * cancelDownloadApp. It returns true even when showing the popup throws, because the exception
     * is swallowed.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        // 只有普通推广并且在下载状态，才响应
        if (apullAppItem != null
                && apullAppItem.form_type == TYPE_IMAGE
                && (apullAppItem.status == 2
                        || apullAppItem.status == 3
                        || apullAppItem.status == 4 || apullAppItem.status == 7)) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, apullAppItem.app_name);

            ApullAlertDialogPopupWindow alertPop = new ApullAlertDialogPopupWindow(getContext(), title, body,
                    new ApullAlertDialogPopupWindow.AlertListener() {

                        @Override
                        public void onClickOk() {
                            cancelDownloadApp();
                        }

                        @Override
                        public void onClickCancel() {
                        }
                    });

            try {
                alertPop.showAtLocation(ContainerApullApp56.this, Gravity.CENTER, 0, 0);
            } catch (Throwable t) {
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the detail report on every tap, with no once-only flag, then opens the app detail
     * page.
     */
    private void handleAppDetailClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }

        // 点击直接上报
        ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);

        ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
    }

    /**
     * 在启动下载之前进行判断是否是wifi
     */
    private void startDownloadAppWithTips() {
        {
            // With no connection, only a toast is shown. Connected but not on Wi-Fi, the user must
            // confirm first: OK starts the download and Cancel does nothing. On Wi-Fi the download
            // starts at once.
            if (NetUtil.isConnected(getContext())) {
                if (!NetUtil.isWifiConnected(getContext())) {
                    String title = getContext().getString(R.string.tips_title);
                    String body = getContext().getString(R.string.tips_body_start_download);

                    ApullAlertDialogPopupWindow alertPop = new ApullAlertDialogPopupWindow(getContext(), title, body,
                            new ApullAlertDialogPopupWindow.AlertListener() {

                                @Override
                                public void onClickOk() {
                                    startDownloadApp();
                                }

                                @Override
                                public void onClickCancel() {
                                }
                            });

                    try {
                        alertPop.showAtLocation(ContainerApullApp56.this, Gravity.CENTER, 0, 0);
                    } catch (Throwable t) {
                    }
                } else {
                    startDownloadApp();
                }
            } else {
                {
                    Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Sends the click reports if no earlier path has, starts the download and toasts the app name.
     * This method does not set status itself; the callbacks below do.
     */
    private void startDownloadApp() {
        if (!templateApullApp.click_reported) {
            templateApullApp.click_reported = true;
            TemplateCacheUtil.refresh(templateApullApp);
            ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
            ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
        }

        ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String toast = getContext().getResources().getString(R.string.newssdk_app_start_downloading,
                    apullAppItem.app_name);
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Only the template's first pause is reported. The label changes when onDownloadPaused
     * arrives, not here, and a failure building the toast is ignored.
     */
    private void pauseDownloadApp() {
        if (!templateApullApp.paused_reported) {
            templateApullApp.paused_reported = true;
            ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String toast = getContext().getResources().getString(R.string.newssdk_app_pause_downloading,
                    apullAppItem.app_name);
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Reached only from the long-press dialog's OK; the cancel report is sent once per template.
     */
    private void cancelDownloadApp() {
        if (!templateApullApp.canceled_reported) {
            templateApullApp.canceled_reported = true;
            ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);

        try {
            String toast = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading,
                    apullAppItem.app_name);
            Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
        } catch (Throwable t) {
        }
    }

    /**
     * Tries the item's ad_extra_info command first. Only when applyCmd returns false does it fall
     * back to the package's launch intent, started as a new task with any exception from that
     * launch ignored.
     */
    protected void openApp() {
        if (!templateApullApp.opened_reported) {
            templateApullApp.opened_reported = true;
            ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
        }

        // 先尝试使用传入的启动app参数
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp,
                apullAppItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            // 如果传入的启动app参数无效，就默认启动app的默认参数
            try {
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Every callback below ignores empty ids and ids of other templates, so only the card bound to
     * that download reacts. A match writes the mapped status and posts a repaint.
     */
    @Override
    public void onDownload(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 1;
            updateTextInUi();
        }
    }

    /**
     * For example, onProgressUpdate(id, 42) for this template sets status 3 and progress 42, and
     * the posted updateText shows "42%".
     */
    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 3;
            apullAppItem.progress = progress;
            updateTextInUi();

            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errorcode) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 4;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            // Resume maps to status 1, so the label shows the download text over an empty bar
            // until the next progress update.
            apullAppItem.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 5;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 9;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 10;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    /**
     * iType is stored so updateText can decide whether to auto-open, which needs iType 2.
     */
    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 12;
            apullAppItem.iType = iType;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (!TextUtils.isEmpty(downloadid) && downloadid.equals(templateApullApp.downloadid)) {
            apullAppItem.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * These lifecycle hooks need no work for this card.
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

    /**
     * Returns false so this card never consumes a back press.
     */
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

    /**
     * Reloads the image whenever the image setting changes.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }

    // 防止反复点击,禁止短时间反复点击
    private boolean isClickTooFast() {
        // Example with mClickInterval 500: clicks at uptime 10000, 10300 and 10600 are accepted,
        // rejected and accepted, because a rejected click never moves mLastClick. Math.abs also
        // rejects a stamp up to 500 ms before the last one.
        boolean ret = false;
        long thisClick = SystemClock.uptimeMillis();
        if (Math.abs(thisClick - mLastClick) < mClickInterval) {
            ret = true;
        } else {
            mLastClick = thisClick;
        }
        return ret;
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    /**
     * Both descriptions are reset to the default colour first, then take the scene theme's app
     * title colour unless it is TRANSPARENT. Neither view is null-checked, so initView must have
     * run before this.
     */
    private void updateThemeColor() {

        mAppShortDesc.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_2));
        int color = ApullThemeColorUtil.getThemeAppTitleColor(getContext(), sceneTheme);
        if (color != Color.TRANSPARENT) {
            mAppShortDesc.setTextColor(color);
        }

        mAppLongDesc.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_2));
        if (color != Color.TRANSPARENT) {
            mAppLongDesc.setTextColor(color);
        }
    }
}
