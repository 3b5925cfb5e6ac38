/*
 * Renders one ad-template card in a news feed from the first item of a TemplateApullMv: a large
 * image, title, description, tag, an ignore button and, for app items, an app name with a download
 * progress button. updateView binds the template, resets visibility, applies theme colors, sizes
 * the image, then fills text and download status and attaches listeners. Clicks are routed by
 * interaction_type and banner_click to a deep link or web page, an app detail page, or starting,
 * pausing or opening the app; a long press can cancel a download. Being registered with
 * DownloadSatusManager, the view receives download callbacks, which match the template's
 * downloadid, write apullMvItem.status and progress, and re-post updateText. That status field is
 * the state shared by rendering and click handling.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSyncInterface;
import com.qihoo360.newssdk.apull.protocol.ApullReportManager;
import com.qihoo360.newssdk.apull.protocol.model.impl.TemplateApullMv;
import com.qihoo360.newssdk.apull.protocol.model.impl.mv.ApullMvItem;
import com.qihoo360.newssdk.apull.view.action.ApullActionJump;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertDialogPopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullContainerNewsUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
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

public class ContainerApullMv505 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerApullMv505";
    private static final boolean DEBUG = NewsSDK.isDebug();

    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;


    /**
     * One handler shared by every instance, bound to the looper of the thread that loads the
     * class; updateTextInUi posts through it so download callbacks never touch views themselves.
     */
    private static Handler mHandler = new Handler();

    /**
     * Time of the last accepted app click in uptime milliseconds, and the minimum gap in
     * milliseconds that isClickTooFast requires before it accepts another.
     */
    private long mLastClick;
    private long mClickInterval = 500;

    /**
     * Template currently bound; updateView compares against it by identity, so binding the same
     * object again is ignored.
     */
    private TemplateApullMv mTemplateApullMv;
    /**
     * Always the first entry of mv_list; its status and progress fields are written by the click
     * handlers and the download callbacks and read back by updateText.
     */
    private ApullMvItem apullMvItem;
    private ViewGroup mRoot;
    private TextView mTitle;
    private TextView mAppName;
    private TextProgressBar mAppProgress;
    private TextView mDesc;
    private TextView mType;
    private ImageView mLargeImage;
    private View mIngoreBtn;
    /**
     * Parent of the text column and its bottom row; updateImage changes their height and BELOW
     * rule to match the image size chosen.
     */
    private View mLeftView;
    private View mLeftViewBottom;


    public ContainerApullMv505(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerApullMv505(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerApullMv505(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(TemplateBase t) {

        // Inflates into this view itself, so every findViewById below looks inside the 505 layout;
        // the root is cast to LinearLayout, which the layout must satisfy.
        inflate(getContext(), R.layout.newssdk_container_apull_mv_505, this);

        mRoot = (LinearLayout) findViewById(R.id.mv_root_layout_5);
        mTitle = (TextView) findViewById(R.id.mv_title_5);
        mDesc = (TextView) findViewById(R.id.mv_desc_5);

        mLargeImage = (ImageView) findViewById(R.id.mv_large_image_5);
        mType = (TextView) findViewById(R.id.mv_type_5);
        mIngoreBtn = findViewById(R.id.mv_ignore_5);

        mAppName = (TextView) findViewById(R.id.mv_appname_5);
        mAppProgress = (TextProgressBar) findViewById(R.id.mv_progress_5);

        mLeftView = findViewById(R.id.mv_left_view);
        mLeftViewBottom = findViewById(R.id.mv_left_view_bottom);

        // Registers for download status callbacks as soon as the views exist; the callbacks read
        // mTemplateApullMv, which stays null until updateView binds a template.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase t) {
        // Any template of another type, including null, leaves the card exactly as it was.
        if (t == null ||
                !(t instanceof TemplateApullMv)) {
            return;
        }

        // Rebinding the same object is skipped, so changes to an already bound template show only
        // through the download callbacks or onThemeChanged.
        if (mTemplateApullMv == t) {
            return;
        }

        // Only the first entry of mv_list is shown. A template with an empty list is not bound.
        if (((TemplateApullMv) t).mv_list == null || ((TemplateApullMv) t).mv_list.isEmpty()) {
            return;
        }

        // The card becomes visible only once a usable template has passed the checks above.
        setVisibility(VISIBLE);

        this.mTemplateApullMv = (TemplateApullMv) t;
        apullMvItem = this.mTemplateApullMv.mv_list.get(0);

        //重置一下状态
        mAppProgress.setVisibility(View.GONE);
        // Defaults before the per-type rules: title shown, app name and progress button hidden, so
        // a reused view never keeps the previous item's layout.
        mAppName.setVisibility(View.GONE);
        mTitle.setVisibility(View.VISIBLE);


        // Items with interaction_type 3 swap the title for the app name and progress button,
        // except banner_click 3 or 4, which revert to the title-only layout; for example
        // interaction_type 3 with banner_click 1 shows the button, with banner_click 4 it does
        // not.
        if (apullMvItem.interaction_type == 3) {
            mTitle.setVisibility(View.GONE);
            mAppName.setVisibility(View.VISIBLE);
            mAppProgress.setVisibility(View.VISIBLE);
            if (apullMvItem.banner_click == 3 || apullMvItem.banner_click == 4) {
                mAppProgress.setVisibility(View.GONE);
                mAppName.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            }
        }

        // Callers off the main looper get a RuntimeException before colors, image, text and
        // listeners are applied.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        updateThemeColor();

        // Same non-empty-list condition as checked above, so after a successful bind image and
        // text are always filled.
        if(mTemplateApullMv != null && mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0){
            updateImage();
            updateText();
        }

        // Listeners are attached on every bind; each setter replaces the previous listener, so
        // they never stack.
        addClickLister();
    }


    private void addClickLister() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whole-card click: interaction_type 3 dispatches on banner_click,
                // interaction_type 2 opens the ad link, and any other type does nothing.
                if (apullMvItem.interaction_type == 3) {
                    // banner_click 0 makes a card click inert; only the progress button acts.
                    if (apullMvItem.banner_click == 0) {

                    } else if (apullMvItem.banner_click == 1) {
                        // from 0 marks a card click, which in handleAppClick can start or open but
                        // never pause a running download.
                        handleAppClick(0);
                    } else if (apullMvItem.banner_click == 2) {
                        handleAppDetailClick();
                    } else if (apullMvItem.banner_click == 3) {
                        handleAppDetailClick();
                    } else if (apullMvItem.banner_click == 4) {
                        handleAppClick(0);
                    }
                } else if (apullMvItem.interaction_type == 2) {
                    // Link items open through handleAdClick, which reports the click before
                    // navigating.
                    handleAdClick();
                }
            }
        });
        if (mIngoreBtn != null) {
            // The ignore button is made visible on each bind, then hidden again when the template
            // forces it hidden.
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (mTemplateApullMv.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This view is passed as the IgnoreListener, so a confirmed choice in the
                    // popup comes back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullMv505.this, mIngoreBtn, mTemplateApullMv, ContainerApullMv505.this);
                }
            });

        }

        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Progress-button click: from 1 lets handleAppClick also pause a download that
                    // is in status 2 or 3.
                    if (apullMvItem.interaction_type == 3) {
                        handleAppClick(1);
                    } else if (apullMvItem.interaction_type == 2) {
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


    @Override
    public TemplateBase getTemplate() {
        // Returns the bound TemplateApullMv; it is null before the first successful updateView.
        return mTemplateApullMv;
    }

    /**
     * Loads the image only for adm_type 3 with native content and a non-empty URL; any Throwable
     * from loading is swallowed so a bad image never breaks binding. The size rules below run for
     * every item.
     */
    private void updateImage() {
        if (apullMvItem.adm_type == 3 && apullMvItem.adm != null && apullMvItem.adm._native != null) {
            try {
                if (mLargeImage != null && apullMvItem.adm._native.img != null) {
                    if (!TextUtils.isEmpty(apullMvItem.adm._native.img.url)) {
                        String url = apullMvItem.adm._native.img.url;
                        // The template's root scene and subscene are passed along to the image
                        // loader with the default large-icon options.
                        ImageLoaderWrapper.getInstance().displayImage(url, mLargeImage, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
                    }
                }
            } catch (Throwable e) {
            }

        }

        if (mLargeImage != null) {
            int width = ApullContainerNewsUtil.getRightWidth(getContext(), getTemplate());
            // Ratio of the available width to a 70dp height. Example at density 2: width 360px
            // over 140px gives 2.57, the fixed-size branch; width 200px gives 1.43, the full-width
            // branch; width 224px gives 1.6, the middle branch.
            float aspectRatio = (float) width / DensityUtil.dip2px(getContext(), 70);
            if (aspectRatio >= 1.7f) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLargeImage.getLayoutParams();
                // Fixed 112dp by 70dp image (7dp times 16) with weight 0, so the text column takes
                // the remaining width.
                layoutParams.width = DensityUtil.dip2px(getContext(), 7) * 16;
                layoutParams.weight = 0;
                layoutParams.height = DensityUtil.dip2px(getContext(), 70);

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mLeftView.getLayoutParams();
                layoutParams2.height = LayoutParams.MATCH_PARENT;

                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mLeftViewBottom.getLayoutParams();
                // Anchor 0 clears the BELOW rule, letting the bottom row sit where the full-height
                // column places it.
                layoutParams3.addRule(RelativeLayout.BELOW, 0);

            } else if (aspectRatio <= 1.5f) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLargeImage.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                // Full-width image keeping a 16:10 shape from the available width, e.g. 200px wide
                // gives 200*10/16 = 125px high.
                layoutParams.height = width * 10 / 16;

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mLeftView.getLayoutParams();
                layoutParams2.height = LayoutParams.WRAP_CONTENT;

                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mLeftViewBottom.getLayoutParams();
                // With the image above at full width, the text column wraps its content and the
                // bottom row is pinned under the description.
                layoutParams3.addRule(RelativeLayout.BELOW, R.id.mv_desc_5);
            } else {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLargeImage.getLayoutParams();
                layoutParams.width = 0;
                layoutParams.weight = 1;
                // Between ratios 1.5 and 1.7 the image fills the width by weight but keeps the
                // 70dp height, and the text column keeps matching the parent.
                layoutParams.height = DensityUtil.dip2px(getContext(), 70);

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mLeftView.getLayoutParams();
                layoutParams2.height = LayoutParams.MATCH_PARENT;

                RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams) mLeftViewBottom.getLayoutParams();
                layoutParams3.addRule(RelativeLayout.BELOW, 0);
            }
        }
    }

    /**
     * Fills title, description and app name, runs the one-time auto-open action for installed
     * apps, then shows the label and progress that match apullMvItem.status. It runs on bind and
     * again after every download callback.
     */
    private void updateText() {
        if (apullMvItem.adm_type == 3 && apullMvItem.adm != null && apullMvItem.adm._native != null) {
            if (mTitle != null) {
                if (apullMvItem.adm._native.title != null) {
                    // Empty or missing fields leave the previous text in place instead of clearing
                    // it.
                    if (!TextUtils.isEmpty(apullMvItem.adm._native.title.text)) {
                        mTitle.setText(apullMvItem.adm._native.title.text);
                    }
                }
            }

            if (mDesc != null) {
                if (!TextUtils.isEmpty(apullMvItem.adm._native.desc)) {
                    mDesc.setText(apullMvItem.adm._native.desc);
                }
            }
        }

        // App name is set only for interaction_type 3, the layout in which it is visible.
        if (apullMvItem.interaction_type == 3) {
            if (mAppName != null) {
                if (!TextUtils.isEmpty(apullMvItem.app_name)) {
                    mAppName.setText(apullMvItem.app_name);
                }
            }
        }

        if (mType != null) {
            // Horizontal padding of 3dp with a small negative vertical padding for the tag text.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        if (apullMvItem.status == 12) {
            if (DEBUG) {
                Log.d(TAG, "iType:" + apullMvItem.iType);
                Log.d(TAG, "auto_extra_info_ui:" + apullMvItem.auto_extra_info_ui);
                Log.d(TAG, "auto_opened_in_ui:" + apullMvItem.auto_opened_in_ui);
            }

        }

        // Auto-open runs only once per item: installed status 12, iType 2 as delivered by
        // onApkInstalled, a non-empty command and the flag not yet set.
        if (apullMvItem.status == 12
                && apullMvItem.iType == 2
                && !TextUtils.isEmpty(apullMvItem.auto_extra_info_ui)
                && !apullMvItem.auto_opened_in_ui) {
            // The flag is set before anything else so that the repeated updateText calls from
            // later callbacks cannot run the command twice; refreshing the cache keeps the flag
            // with the cached template.
            apullMvItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(mTemplateApullMv);
            ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);
            // Runs the command with the template and item, after the auto-open report has been
            // sent.
            ApullCmdHandle.applyCmd(getContext(), apullMvItem.auto_extra_info_ui, mTemplateApullMv, apullMvItem);
        }

        if (mAppProgress != null) {
            // Statuses outside 1 to 12 leave the button text and progress unchanged.
            switch (apullMvItem.status) {
                case 1://未下载：点击开始下载
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 2://建立请求：开始下载
                {
                    mAppProgress.setText("0%", 0);
                    break;
                }
                case 3://下载中: 大于0，小于100
                {
                    // Progress is shown both as the percentage text and the bar value, e.g.
                    // progress 42 gives "42%" with the bar at 42.
                    mAppProgress.setText(apullMvItem.progress + "%", apullMvItem.progress);
                    break;
                }
                case 4://下载暂停：点击恢复下载
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);
                    break;
                }
                case 5://任务取消：点击重新下载
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 6://服务器响应：点击重新下载
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 7://报错结束：点击重新下载
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                }
                case 8://下载完成：点击开始安装
                {
                    // Status 8 asks to install with an empty bar, while 9 to 12 keep the last
                    // progress value.
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                }
                case 9://调起安装界面：进度保持
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    // Statuses 9 to 12 replace the themed progress drawable and text color with a
                    // fixed pair; that replacement remains until updateThemeColor sets the themed
                    // ones again.
                    Drawable drawableProgress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawableProgress);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }
                case 10://后台安装中：进度保持
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullMvItem.progress);
                    Drawable drawableProgress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawableProgress);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }
                case 11://安装失败：保持进度，点击重新安装
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    Drawable drawableProgress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawableProgress);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }
                case 12://安装完成：点击打开应用
                {
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullMvItem.progress);
                    Drawable drawableProgress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawableProgress);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                }
            }
        }
    }


    /**
     * Posts updateText instead of calling it, so each download callback redraws on the handler's
     * looper.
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
     * Sends both click reports, then for interaction_type 2 with a non-empty URL tries the deep
     * link first and falls back to the URL according to open_type.
     */
    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "onBtnClick");
        }
        // 点击广告
        if(mTemplateApullMv != null && mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0){
            if (DEBUG) {
                Log.d(TAG, apullMvItem.toString());
                Log.d(TAG, "" + apullMvItem.interaction_type);
                Log.d(TAG, "" + apullMvItem.interaction_object);
                Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
                Log.d(TAG, "" + apullMvItem.open_type);
                Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
            }
            // 上报广告点击
            ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            // Both click reports are sent even when the item cannot be opened afterwards, for
            // example with an empty URL.
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
            if (apullMvItem.interaction_type == 2 && apullMvItem.interaction_object != null) {
                if (!TextUtils.isEmpty(apullMvItem.interaction_object.url)) {
                    // A deep link is only tried when a URL is also present, and only launched if
                    // some activity can handle it.
                    if (!TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri content_url = Uri.parse(apullMvItem.interaction_object.deeplink);
                        intent.setData(content_url);
                        // Checking for resolving activities with MATCH_DEFAULT_ONLY before
                        // startActivity avoids the exception an unhandled VIEW intent would raise
                        // and lets the code fall back to the URL.
                        List<ResolveInfo> resolves = getContext().getPackageManager().queryIntentActivities(intent,
                                PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolves != null && resolves.size() > 0) {
                            getContext().startActivity(intent);
                            return;
                        }
                    }

                    // open_type 0 and 1 open the in-app web view, 2 hands the URL to an external
                    // viewer, and any other value does nothing.
                    switch (apullMvItem.open_type) {
                        case 0:
                        case 1: {
                            ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), apullMvItem.interaction_object.url, mTemplateApullMv);
                            break;
                        }
                        case 2: {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                Uri content_url = Uri.parse(apullMvItem.interaction_object.url);
                                intent.setData(content_url);
                                // Exceptions from the external launch, such as no app for the URL,
                                // are swallowed and no message is shown.
                                getContext().startActivity(intent);
                            } catch (Exception e) {
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onIgnoreClick(List<String> ignoreTags) {
        ApullReportManager.reportApullSspMvIgnore(getContext(), mTemplateApullMv, ignoreTags);
        ApullActionJump.actionIngore(mTemplateApullMv);
    }

    /**
     * Each color first gets its default and is then replaced by the scene theme color when that is
     * non-zero; zero means the theme supplies none.
     */
    private void updateThemeColor() {
        int textProgressColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable drawableText = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(drawableText);
        Drawable drawableProgress = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(drawableProgress);
        // Button text size is 12dp converted to pixels.
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12));
        if (textProgressColor != 0) {
            mAppProgress.setTextColor(textProgressColor);
            Drawable drawableText2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), textProgressColor, 0, false);
            mAppProgress.setBackgroundDrawable(drawableText2);
            Drawable drawableProgress2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), textProgressColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(drawableProgress2);
        }

        // The tag uses the same theme ad color as the progress button, with a 3dp-radius outline
        // background.
        int textTagColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
        if (textTagColor != 0) {
            mType.setTextColor(textTagColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), textTagColor, 0, false));
        }

        // App name and title share the secondary theme color and the same default gray; the
        // description uses the theme title color.
        int appNameColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mAppName.setTextColor(Color.parseColor("#878787"));
        if (appNameColor != 0) {
            mAppName.setTextColor(appNameColor);
        }

        int descColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (descColor != 0) {
            mDesc.setTextColor(descColor);
        }

        int titleColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if (titleColor != 0) {
            mTitle.setTextColor(titleColor);
        }

    }


    /**
     * Lifecycle, timer and focus callbacks need no work for this card; only theme and
     * image-setting changes re-run part of the binding.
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

    @Override
    public boolean onBackPressed() {
        // Returns false so the back press is never consumed by this card.
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean isMainFocus) {

    }

    @Override
    public void onThemeChanged() {
        // Recolors without re-running updateText, so labels and progress values stay as they were.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
        // Re-runs image loading and sizing; the isEnable flag itself is not read here.
        updateImage();
    }

    /**
     * Shared by card clicks (from 0) and progress-button clicks (from 1); chooses start, pause or
     * open from the current status.
     */
    private void handleAppClick(int from) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }
        // Rejected clicks inside the interval return before anything, including the
        // installed-package check.
        if (isClickTooFast()) {
            return;
        }

        // An installed package with filter_type 0 is treated as status 12 whatever the stored
        // status was, so the click opens the app instead of downloading again.
        if (!TextUtils.isEmpty(apullMvItem.package_name) && PackageUtil.isPkgInstalled(getContext(), apullMvItem.package_name) && apullMvItem.filter_type == 0) {
            apullMvItem.status = 12;
        }

        // Not started, paused, canceled, failed, downloaded and installer-ready states all go
        // through the network check and start a download; status 10 matches no branch and the
        // click does nothing.
        if (apullMvItem.status == 1 || apullMvItem.status == 4 || apullMvItem.status == 5 || apullMvItem.status == 6 || apullMvItem.status == 7 || apullMvItem.status == 8 || apullMvItem.status == 9 || apullMvItem.status == 11) {
            startDownloadAppWithTips();
        } else if (apullMvItem.status == 2 || apullMvItem.status == 3) {
            // Running downloads (2 or 3) pause only from the progress button; a card click leaves
            // them running.
            if (from != 0) {
                pauseDownloadApp();
            }
        } else if (apullMvItem.status == 12) {
            openApp();
        }
    }

    /**
     * Offers to cancel while a download is requested, running, paused or failed, and returns
     * whether it did so, which decides if the long press is consumed.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }
        if (apullMvItem != null && apullMvItem.interaction_type == 3) {
            if (apullMvItem.status == 2 || apullMvItem.status == 3 || apullMvItem.status == 4 || apullMvItem.status == 7) {
                String title = getContext().getString(R.string.tips_title);
                String message = getContext().getString(R.string.tips_body_cancel_download, apullMvItem.app_name);
                ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, message,
                        new ApullAlertDialogPopupWindow.AlertListener() {
                            @Override
                            public void onClickOk() {
                                cancelDownloadApp();
                            }

                            @Override
                            public void onClickCancel() {

                            }
                        });

                // Errors from showing the popup, e.g. when the view is not attached to a window,
                // are swallowed, yet the press is still reported as consumed.
                try {
                    popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }
                return true;
            }
        }
        return false;
    }

    private void handleAppDetailClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }
        // Reports a detail view and a click, then opens the app detail page for the bound
        // template.
        ApullReportManager.reportApullSspMvDetail(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
    }

    /**
     * Without a connection only a toast is shown; on a connection that is not Wi-Fi the user must
     * confirm first; on Wi-Fi the download starts at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String message = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, message, new ApullAlertDialogPopupWindow.AlertListener() {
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
     * Sends click and begin-download reports, starts the download and shows a toast naming the
     * app; the status shown changes through the download callbacks below.
     */
    private void startDownloadApp() {
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);
        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String startDownloadToast = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), startDownloadToast, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownloadApp() {
        // The flag lives on the template, so the pause report is sent once per template object
        // however many times the user pauses.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspMvPaused(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String pauseDownloadToast = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), pauseDownloadToast, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownloadApp() {
        // Same once-per-template rule for the cancel report as for pausing.
        if (!mTemplateApullMv.canceled_reported) {
            mTemplateApullMv.canceled_reported = true;
            ApullReportManager.reportApullSspMvCanceled(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String cancelDownloadToast = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), cancelDownloadToast, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Runs the item's ad_extra_info command first and falls back to the package's launch intent
     * only when that returns false.
     */
    protected void openApp() {
        if (!mTemplateApullMv.opened_reported) {
            mTemplateApullMv.opened_reported = true;
            ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);
        }
        Intent intent = new Intent();
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullMvItem.ad_extra_info, mTemplateApullMv, apullMvItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);
        if (!applyResult) {
            try {
                // getLaunchIntentForPackage returns null when the package has no launchable
                // activity; the resulting exception ends in the catch and nothing is opened.
                intent = getContext().getPackageManager()
                        .getLaunchIntentForPackage(apullMvItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + apullMvItem.package_name);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDownload(String downloadid) {
        // Empty IDs are dropped; an ID that does not match the bound template's downloadid leaves
        // this card unchanged, since every registered card receives the same callbacks.
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // A new download entry shows the not-started state (status 1) until progress arrives.
            apullMvItem.status = 1;
            updateTextInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Each progress update sets the running status 3 together with the percentage used by
            // the button.
            apullMvItem.status = 3;
            apullMvItem.progress = progress;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
            }
        }
    }


    @Override
    public void onDownloadFinished(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Finished download becomes status 8, so the next click goes through
            // startDownloadAppWithTips to install.
            apullMvItem.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int reason) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Failure becomes status 7, from which a click restarts the download and a long press
            // offers cancel.
            apullMvItem.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Pause becomes status 4, keeping the last progress value for the resume label.
            apullMvItem.status = 4;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Resume sets status 1, the same state as a newly created download, until the next
            // progress update switches it to 3.
            apullMvItem.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Cancel becomes status 5, shown with the download label and an empty bar.
            apullMvItem.status = 5;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Installer start becomes status 9, which switches the button to the fixed install
            // drawable.
            apullMvItem.status = 9;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Status 10 has no click action in handleAppClick, so taps do nothing while
            // installing.
            apullMvItem.status = 10;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // iType is stored with the installed status because updateText uses iType 2 to decide
            // on the auto-open command.
            apullMvItem.status = 12;
            apullMvItem.iType = iType;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
            }
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (TextUtils.isEmpty(downloadid)) {
            return;
        }
        if (downloadid.equals(mTemplateApullMv.downloadid)) {
            // Failed install becomes status 11, which a click treats like a finished download and
            // starts again.
            apullMvItem.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
            }
        }
    }

    /**
     * Rejects a click that comes less than mClickInterval after the last accepted one and only
     * records accepted clicks, e.g. last 1000, clicks at 1300 (rejected) and 1600 (accepted,
     * stored).
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        // Math.abs also rejects a timestamp earlier than the stored one by less than the interval.
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }

}
