/*
 * Shows the first item of a TemplateApullMv as an ad card in either a one-image or a three-image
 * layout. Taps on the card become web or deeplink jumps, app-detail pages, or app download, pause,
 * cancel and open actions. updateView binds a new template: it picks the layout, applies theme
 * colours, loads images, fills the text and the action button, then reattaches click listeners
 * that read the bound item only when clicked. Download events arrive through the
 * DownloadSyncInterface callbacks, registered in initView; each event for the template's
 * downloadid writes a status number into the item and posts updateText to redraw the button. That
 * status field is the state shared by clicks, callbacks and rendering.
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

/**
 * Card view for one mv ad item. It receives download events as a DownloadSyncInterface and ignore
 * choices as an IgnoreListener, and both feed back into the same bound template and item.
 */
public class ContainerApullMv510 extends ContainerBase implements DownloadSyncInterface,
        ApullAlertIgnorePopupWindow.IgnoreListener {

    private final static String TAG = "ContainerApullMv510";
    /**
     * Read once when the class is initialised, so a later change to the SDK debug flag does not
     * switch these logs on or off.
     */
    private final static boolean DEBUG = NewsSDK.isDebug();

    /**
     * Outer layout. Its click listener handles a tap anywhere on the card, in either layout, that
     * is not taken by a child with its own listener.
     */
    private ViewGroup mRoot;
    // 1 大图布局
    private ViewGroup mRoot1;
    private TextView mDesc1;
    private ImageView mImage1;
    private TextView mType1;
    private TextView mAppName1;
    /**
     * Action button of the one-image layout. updateText writes the status label and fill
     * percentage into it, and it is shown only for app items whose banner_click is not 3 or 4.
     */
    private TextProgressBar mAppProgress1;
    /**
     * Ignore button of the one-image layout. It opens the ignore popup and is hidden when the
     * template sets forceHideIgnoreButton.
     */
    private View mIngoreBtn1;

    // 3 小图布局
    private ViewGroup mRoot3;
    private TextView mDesc3;
    private ImageView mImageA;
    private ImageView mImageB;
    private ImageView mImageC;
    private TextView mType3;
    private TextView mAppName3;
    /**
     * Three-image counterpart of mAppProgress1. Both buttons are always updated, whichever layout
     * is visible.
     */
    private TextProgressBar mAppProgress3;
    private View mIngoreBtn3;

    /**
     * Passed to handleAppClick for taps on the card body. The only effect is that a tap while
     * status is 2 or 3 does not pause the download.
     */
    private static final int TYPE_IMAGE = 0;
    /**
     * Passed to handleAppClick for taps on an action button. With this type, status 2 or 3 pauses
     * the download.
     */
    private static final int TYPE_BUTTON = 1;
    /**
     * Shared by every instance. The no-argument constructor binds it to the Looper of the thread
     * that first initialises this class, and updateTextInUi runs its redraws there.
     */
    private static Handler mHandler = new Handler();

    /**
     * Bound template. updateView compares it by identity to skip rebinding the same object, and
     * download callbacks match its downloadid.
     */
    private TemplateApullMv mTemplateApullMv;
    /**
     * First element of the bound template's mv_list. Clicks, callbacks and updateText all read and
     * write its status, progress and flags.
     */
    private ApullMvItem apullMvItem;

    /**
     * Debounce window in milliseconds for handleAppClick. Two accepted app clicks are always at
     * least 500 ms apart.
     */
    private long mClickInterval = 500L;
    /**
     * Uptime of the last accepted app click. It starts at 0, so the first click is compared
     * against boot time.
     */
    private long mLastClick;

    public ContainerApullMv510(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerApullMv510(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullMv510(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the two-layout card into this container, caches every child view, and registers
     * with DownloadSatusManager so that download events reach the callbacks below.
     */
    @Override
    public void initView(TemplateBase data) {
        // Passing this as the root attaches the inflated layout directly, so the findViewById
        // calls that follow search the new children.
        inflate(getContext(), R.layout.newssdk_container_apull_mv_510, this);
        mRoot = (ViewGroup) findViewById(R.id.mv_root_layout_510);

        mRoot1 = (ViewGroup) findViewById(R.id.mv_root_layout_510_1);
        mDesc1 = (TextView) this.findViewById(R.id.mv_short_desc_510_1);
        mImage1 = (ImageView) this.findViewById(R.id.mv_image_510_1);
        mType1 = (TextView) this.findViewById(R.id.mv_type_510_1);
        mAppName1 = (TextView) this.findViewById(R.id.mv_appname_510_1);
        mIngoreBtn1 = this.findViewById(R.id.mv_ignore_510_1);
        mAppProgress1 = (TextProgressBar) this.findViewById(R.id.mv_progress_510_1);

        mRoot3 = (ViewGroup) findViewById(R.id.mv_root_layout_510_3);
        mDesc3 = (TextView) this.findViewById(R.id.mv_short_desc_510_3);
        mImageA = (ImageView) this.findViewById(R.id.mv_image_510A_3);
        mImageB = (ImageView) this.findViewById(R.id.mv_image_510B_3);
        mImageC = (ImageView) this.findViewById(R.id.mv_image_510C_3);
        mType3 = (TextView) this.findViewById(R.id.mv_type_510_3);
        mAppName3 = (TextView) this.findViewById(R.id.mv_appname_510_3);
        mIngoreBtn3 = this.findViewById(R.id.mv_ignore_510_3);
        mAppProgress3 = (TextProgressBar) this.findViewById(R.id.mv_progress_510_3);

        // Registration happens on every initView call. The callbacks filter by downloadid, so
        // events for other downloads return early.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase data) {
        if (data == null || !(data instanceof TemplateApullMv)) {
            return;
        }
        // Binding the same template instance again returns here. Layout choice, colours, the
        // auto-open check and listeners are then left as they were, even if the item's fields
        // changed meanwhile.
        if (mTemplateApullMv == data) {
            return;
        }
        // The card becomes visible before the list check below. A template with an empty mv_list
        // is therefore stored and shown, but no content is filled in.
        setVisibility(View.VISIBLE);
        mTemplateApullMv = (TemplateApullMv) data;
        // Only the first item of mv_list is shown. A null or empty list leaves the card unbound.
        if (mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.size() <= 0) {
            return;
        }
        // apullMvItem is replaced only here. Callbacks and listeners that run later all act on
        // this element.
        apullMvItem = mTemplateApullMv.mv_list.get(0);

        // 布局选择
        if ((apullMvItem != null) && (apullMvItem.adm._native.multi_imgs != null) && apullMvItem.adm._native.multi_imgs.size() > 0) {
            mRoot3.setVisibility(View.VISIBLE);
            // The button starts hidden and is shown only for interaction_type 3. It is hidden
            // again when banner_click is 3 or 4. For example, interaction_type 3 with banner_click
            // 1 shows it, and with banner_click 4 hides it.
            mAppProgress3.setVisibility(View.GONE);
            if (apullMvItem.interaction_type == 3) {
                mAppProgress3.setVisibility(View.VISIBLE);
                if (apullMvItem.banner_click == 3 || apullMvItem.banner_click == 4) {
                    mAppProgress3.setVisibility(View.GONE);
                }
            }

            mRoot1.setVisibility(View.GONE);
        } else if ((apullMvItem != null) && (apullMvItem.adm._native.img != null)) {
            // Same visibility rule as the three-image branch, applied to the one-image layout's
            // button.
            mRoot1.setVisibility(View.VISIBLE);
            mAppProgress1.setVisibility(View.GONE);
            if (apullMvItem.interaction_type == 3) {
                mAppProgress1.setVisibility(View.VISIBLE);
                if (apullMvItem.banner_click == 3 || apullMvItem.banner_click == 4) {
                    mAppProgress1.setVisibility(View.GONE);
                }
            }

            mRoot3.setVisibility(View.GONE);
        }

        // Binding must happen on the main thread. The layout toggles above have already run when
        // this throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }
        // Theme colours are applied before updateText. This order lets the status-specific
        // drawables and text colour for statuses 9 to 12 override the theme defaults.
        updateThemeColor();

        if (mTemplateApullMv != null && mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0) {
            updateImage();
            updateText();
        }

        // New listener objects are attached on every bind and replace the previous ones. Each
        // reads apullMvItem when it fires, so it always acts on the latest bound item.
        addClickLister();
    }

    /**
     * Wires the card body, both ignore buttons and both action buttons. Action taps go to the app
     * or ad handlers according to interaction_type and banner_click.
     */
    private void addClickLister() {

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Card taps for app items: banner_click 1 or 4 starts the app flow with
                    // TYPE_IMAGE, and 2 or 3 opens the detail page. For interaction_type 3, any
                    // other banner_click value does nothing. interaction_type 2 goes to the ad
                    // click flow, and other interaction types are ignored.
                    if (apullMvItem.interaction_type == 3) {
                        if (apullMvItem.banner_click == 1) {
                            handleAppClick(TYPE_IMAGE);
                        } else if (apullMvItem.banner_click == 2) {
                            handleAppDetailClick();
                        } else if (apullMvItem.banner_click == 3) {
                            handleAppDetailClick();
                        } else if (apullMvItem.banner_click == 4) {
                            handleAppClick(TYPE_IMAGE);
                        }
                    } else if (apullMvItem.interaction_type == 2) {
                        handleAdClick();
                    }
                }
            });
        }

        if (mIngoreBtn1 != null) {
            // Shown by default on each bind, then hidden if the template forces it. The visibility
            // is therefore recomputed each time and does not carry over from an earlier template.
            mIngoreBtn1.setVisibility(View.VISIBLE);
            if (mTemplateApullMv.forceHideIgnoreButton) {
                mIngoreBtn1.setVisibility(View.GONE);
            }
            mIngoreBtn1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is anchored to this button and gets this container as its
                    // IgnoreListener, so the chosen reasons come back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullMv510.this, mIngoreBtn1, mTemplateApullMv, ContainerApullMv510.this);
                }
            });
        }

        if (mIngoreBtn3 != null) {
            mIngoreBtn3.setVisibility(View.VISIBLE);
            if (mTemplateApullMv.forceHideIgnoreButton) {
                mIngoreBtn3.setVisibility(View.GONE);
            }

            mIngoreBtn3.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullMv510.this, mIngoreBtn3, mTemplateApullMv, ContainerApullMv510.this);
                }
            });
        }

        if (mAppProgress1 != null) {
            // Button taps differ from card taps: every interaction_type 3 item goes to
            // handleAppClick with TYPE_BUTTON, whatever its banner_click.
            mAppProgress1.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (apullMvItem.interaction_type == 3) {
                        handleAppClick(TYPE_BUTTON);
                    } else if (apullMvItem.interaction_type == 2) {
                        handleAdClick();
                    }
                }
            });
            // Only a long press that offers the cancel dialog is consumed, so the normal click does
            // not also fire after the long-press handler has run.
            mAppProgress1.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return handleAppLongClick();
                }
            });
        }

        if (mAppProgress3 != null) {
            // Same action-button handling for the three-image layout, including the long press
            // that can cancel a download.
            mAppProgress3.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (apullMvItem.interaction_type == 3) {
                        handleAppClick(TYPE_BUTTON);
                    } else if (apullMvItem.interaction_type == 2) {
                        handleAdClick();
                    }
                }
            });
            mAppProgress3.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    return handleAppLongClick();
                }
            });
        }
    }

    /**
     * Returns null until a TemplateApullMv has been bound. updateImage reads rootScene and
     * rootSubscene from it for the image loader.
     */
    @Override
    public TemplateBase getTemplate() {
        return mTemplateApullMv;
    }

    /**
     * Loads images only for adm_type 3 items with native content, filling the views of both
     * layouts. Each view is loaded only when its list entry exists and has a non-empty url.
     * Anything thrown while loading is swallowed, so a bad image entry does not stop the bind.
     */
    private void updateImage() {
        if ((apullMvItem.adm_type == 3) && (apullMvItem.adm != null)
                && (apullMvItem.adm._native != null)) {
            try {
                // Holds whichever url is currently being passed to the loader. Each branch
                // overwrites it before use.
                String url = "";

                if ((mImage1 != null) && (apullMvItem.adm._native.img != null)) {
                    if (!TextUtils.isEmpty(apullMvItem.adm._native.img.url)) {
                        url = apullMvItem.adm._native.img.url;
                        ImageLoaderWrapper.getInstance().displayImage(url, mImage1,
                                ImageDownloaderConfig.getDefaultBannerOptions(getContext()),
                                getTemplate().rootScene, getTemplate().rootSubscene);
                    }
                }
                // multi_imgs entries fill images A, B and C in index order. A list of one entry
                // loads only A, and extra entries beyond three are not shown.
                if ((mImageA != null) && (apullMvItem.adm._native.multi_imgs != null) && (apullMvItem.adm._native.multi_imgs.size() > 0)) {
                    if (!TextUtils.isEmpty(apullMvItem.adm._native.multi_imgs.get(0).url)) {
                        url = apullMvItem.adm._native.multi_imgs.get(0).url;
                        ImageLoaderWrapper.getInstance().displayImage(url, mImageA,
                                ImageDownloaderConfig.getDefaultBannerOptions(getContext()),
                                getTemplate().rootScene, getTemplate().rootSubscene);
                    }
                }
                if ((mImageB != null) && (apullMvItem.adm._native.multi_imgs != null) && (apullMvItem.adm._native.multi_imgs.size() > 1)) {
                    if (!TextUtils.isEmpty(apullMvItem.adm._native.multi_imgs.get(1).url)) {
                        url = apullMvItem.adm._native.multi_imgs.get(1).url;
                        ImageLoaderWrapper.getInstance().displayImage(url, mImageB,
                                ImageDownloaderConfig.getDefaultBannerOptions(getContext()),
                                getTemplate().rootScene, getTemplate().rootSubscene);
                    }
                }
                if ((mImageC != null) && (apullMvItem.adm._native.multi_imgs != null) && (apullMvItem.adm._native.multi_imgs.size() > 2)) {
                    if (!TextUtils.isEmpty(apullMvItem.adm._native.multi_imgs.get(2).url)) {
                        url = apullMvItem.adm._native.multi_imgs.get(2).url;
                        ImageLoaderWrapper.getInstance().displayImage(url, mImageC,
                                ImageDownloaderConfig.getDefaultBannerOptions(getContext()),
                                getTemplate().rootScene, getTemplate().rootSubscene);
                    }
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Fills titles and descriptions for both layouts, gives app items their app name, pads the
     * type labels, may run the one-time auto-open command, and then renders each action button
     * from the item's status.
     */
    private void updateText() {
        // 1 大图布局
        if ((apullMvItem.adm_type == 3) && (apullMvItem.adm != null)
                && (apullMvItem.adm._native != null)) {
            // Title and description are written only when non-empty. An item with an empty title
            // or desc keeps the text left by an earlier bind.
            if ((mAppName1 != null) && (apullMvItem.adm._native.title != null)) {
                if (!TextUtils.isEmpty(apullMvItem.adm._native.title.text)) {
                    mAppName1.setText(apullMvItem.adm._native.title.text);
                }
            }
            if (mDesc1 != null) {
                if (!TextUtils.isEmpty(apullMvItem.adm._native.desc)) {
                    mDesc1.setText(apullMvItem.adm._native.desc);
                }
            }
            // 3 小图布局
            if ((mAppName3 != null) && (apullMvItem.adm._native.title != null)) {
                if (!TextUtils.isEmpty(apullMvItem.adm._native.title.text)) {
                    mAppName3.setText(apullMvItem.adm._native.title.text);
                }
            }
            if (mDesc3 != null) {
                if (!TextUtils.isEmpty(apullMvItem.adm._native.desc)) {
                    mDesc3.setText(apullMvItem.adm._native.desc);
                }
            }
        }
        // Runs after the native title, so for app items a non-empty app_name replaces the title in
        // both app-name views.
        if (apullMvItem.interaction_type == 3) {
            if (mAppName1 != null) {
                if (!TextUtils.isEmpty(apullMvItem.app_name)) {
                    mAppName1.setText(apullMvItem.app_name);
                }
            }
            if (mAppName3 != null) {
                if (!TextUtils.isEmpty(apullMvItem.app_name)) {
                    mAppName3.setText(apullMvItem.app_name);
                }
            }
        }
        if (mType1 != null) {
            // Horizontal padding of 3 dp with a negative half-dp vertical padding, converted to
            // pixels for this context's display.
            mType1.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }
        if (mType3 != null) {
            mType3.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));
        }
        if (DEBUG && (apullMvItem.status == 12)) {
            Log.d(TAG, "iType:" + apullMvItem.iType);
            Log.d(TAG, "auto_extra_info_ui:" + apullMvItem.auto_extra_info_ui);
            Log.d(TAG, "auto_opened_in_ui:" + apullMvItem.auto_opened_in_ui);
        }
        // Auto-open runs at most once per item: status 12 as set by onApkInstalled, iType 2, a
        // non-empty auto_extra_info_ui, and the flag not yet set. For example, an install event
        // with iType 2 sets status 12, the posted updateText then runs the command once, and later
        // redraws skip it.
        if (apullMvItem.status == 12 && apullMvItem.iType == 2 && !TextUtils.isEmpty(apullMvItem.auto_extra_info_ui) && !apullMvItem.auto_opened_in_ui) {
            // The flag is set before the cache refresh, so the cached template also records that
            // the auto-open has run.
            apullMvItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(mTemplateApullMv);
            ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);
            ApullCmdHandle.applyCmd(getContext(), apullMvItem.auto_extra_info_ui, mTemplateApullMv, apullMvItem);
        }
        if (mAppProgress1 != null) {
            // Maps status to button label and fill. Status 2 shows 0%, and status 3 shows the
            // stored progress, so progress 42 gives the text 42% with a fill of 42. Statuses 1 and
            // 5 to 7 show the download label with empty fill, and 8 shows the install label.
            // Values outside 1 to 12 leave the button unchanged.
            switch (apullMvItem.status) {
                case 1:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    mAppProgress1.setText("0%", 0);
                    break;
                case 3:
                    mAppProgress1.setText(apullMvItem.progress + "%",
                            apullMvItem.progress);
                    break;
                case 4:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);
                    break;
                case 5:
                    mAppProgress1.setText(getContext().getString(
                            R.string.newssdk_app_download), 0);
                    break;
                case 6:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 7:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 8:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                // Statuses 9 to 12 replace the theme's progress drawable and text colour with a
                // fixed colour. These stay in place after the status changes back, until
                // updateThemeColor runs again on a rebind or theme change.
                case 9:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_download_install),
                            apullMvItem.progress);
                    Drawable apullMvItemDrawable = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress1.setProgressDrawable(apullMvItemDrawable);
                    mAppProgress1.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_download_installing),
                            apullMvItem.progress);
                    Drawable downloadInstallingDrawable = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress1.setProgressDrawable(downloadInstallingDrawable);
                    mAppProgress1.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                case 11:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_download_install),
                            apullMvItem.progress);
                    Drawable apullMvItemDrawable2 = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress1.setProgressDrawable(apullMvItemDrawable2);
                    mAppProgress1.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                case 12:
                    mAppProgress1.setText(getContext().getString(R.string.newssdk_app_open), apullMvItem.progress);
                    Drawable apullMvItemDrawable3 = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress1.setProgressDrawable(apullMvItemDrawable3);
                    mAppProgress1.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                default:
                    break;
            }
        }

        if (mAppProgress3 != null) {
            // Same status-to-button mapping as above, written to the three-image button so that
            // both layouts agree.
            switch (apullMvItem.status) {
                case 1:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    mAppProgress3.setText("0%", 0);
                    break;
                case 3:
                    mAppProgress3.setText(apullMvItem.progress + "%",
                            apullMvItem.progress);
                    break;
                case 4:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);
                    break;
                case 5:
                    mAppProgress3.setText(getContext().getString(
                            R.string.newssdk_app_download), 0);
                    break;
                case 6:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 7:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 8:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
                    break;
                case 9:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_download_install),
                            apullMvItem.progress);
                    Drawable apullMvItemDrawable = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress3.setProgressDrawable(apullMvItemDrawable);
                    mAppProgress3.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_download_installing),
                            apullMvItem.progress);
                    Drawable downloadInstallingDrawable = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress3.setProgressDrawable(downloadInstallingDrawable);
                    mAppProgress3.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                case 11:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_download_install),
                            apullMvItem.progress);
                    Drawable apullMvItemDrawable2 = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress3.setProgressDrawable(apullMvItemDrawable2);
                    mAppProgress3.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                case 12:
                    mAppProgress3.setText(getContext().getString(R.string.newssdk_app_open), apullMvItem.progress);
                    Drawable apullMvItemDrawable3 = BitmapUtil.createSolidDrawable(
                            getContext(), DensityUtil.dip2px(getContext(), 4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress3.setProgressDrawable(apullMvItemDrawable3);
                    mAppProgress3.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Download callbacks call this instead of updateText. It posts the redraw to the shared
     * Handler's Looper, and the posted task reads apullMvItem when it runs, not when it was
     * posted.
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
     * Handles taps on non-app ads. It reports the click, tries the deeplink, and otherwise opens
     * the interaction url in an in-app webview or in an external viewer, depending on open_type.
     */
    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "onBtnClick");
        }
        if ((mTemplateApullMv == null) ||
                (mTemplateApullMv.mv_list == null) ||
                (mTemplateApullMv.mv_list.size() == 0)) {
            return;
        }
        if (DEBUG) {
            Log.d(TAG, apullMvItem.toString());
            Log.d(TAG, apullMvItem.interaction_type + "");
            Log.d(TAG, String.valueOf(apullMvItem.interaction_object));
            Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
            Log.d(TAG, apullMvItem.open_type + "");
            Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
        }

        // Both click reports are sent before the interaction object is checked. A tap on an item
        // with no url is still counted but opens nothing.
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        if (apullMvItem.interaction_type != 2 ||
                apullMvItem.interaction_object == null ||
                TextUtils.isEmpty(apullMvItem.interaction_object.url)) {
            return;
        }

        // The deeplink is used only if at least one activity resolves it with MATCH_DEFAULT_ONLY.
        // For example, a deeplink whose target app is not installed falls through to the open_type
        // switch and its url.
        if (!TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK is needed because getContext() is not required to be an Activity, and
            // starting an activity from a non-Activity context needs that flag.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(apullMvItem.interaction_object.deeplink));

            List<ResolveInfo> resList = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resList != null && resList.size() > 0) {
                getContext().startActivity(intent);
                return;
            }
        }

        // open_type 0 or 1 opens the url in the SDK webview with the template, 2 hands it to any
        // ACTION_VIEW handler, and other values open nothing.
        switch (apullMvItem.open_type) {
            case 0:
            case 1:
                ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(),
                        apullMvItem.interaction_object.url,
                        mTemplateApullMv);
                break;
            case 2:
                // Failures such as no activity being able to view the url are swallowed, so the
                // tap simply has no visible effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    intent.setData(Uri.parse(apullMvItem.interaction_object.url));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called by the ignore popup with the selected reasons. It reports them, then hands the
     * template to the ignore action.
     */
    @Override
    public void onIgnoreClick(List<String> reason) {
        ApullReportManager.reportApullSspMvIgnore(getContext(), mTemplateApullMv, reason);
        ApullActionJump.actionIngore(mTemplateApullMv);
    }

    /**
     * Applies default colours to both layouts, then overrides each with the scene theme colour
     * when the lookup returns non-zero, where 0 means no theme colour. imageColor is reused for
     * three lookups in turn, which is why the ad colour is fetched again before the three-image
     * block.
     */
    private void updateThemeColor() {
        // The ad colour drives the action button and type label. A non-zero value rebuilds the
        // button's text colour, background and progress drawables with it.
        int imageColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        if (mAppProgress1 != null) {
            mAppProgress1.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
            Drawable apullMvItemDrawable = BitmapUtil.createSolidDrawable(
                    getContext(), DensityUtil.dip2px(getContext(), 4),
                    getResources().getColor(R.color.apull_common_font_color_4), 0, false);
            mAppProgress1.setBackgroundDrawable(apullMvItemDrawable);
            Drawable apullMvItemDrawable1 = BitmapUtil.createSolidDrawable(
                    getContext(), DensityUtil.dip2px(getContext(), 4),
                    getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
            mAppProgress1.setProgressDrawable(apullMvItemDrawable1);
            // Sets the button text to 12 dp, converted to pixels.
            mAppProgress1.setTextDimen(DensityUtil.dip2px(getContext(), 12));
            if (imageColor != 0) {
                mAppProgress1.setTextColor(imageColor);
                Drawable apullMvItemDrawable2 = BitmapUtil.createSolidDrawable(
                        getContext(), DensityUtil.dip2px(getContext(), 4), imageColor, 0,
                        false);
                mAppProgress1.setBackgroundDrawable(apullMvItemDrawable2);
                Drawable apullMvItemDrawable3 = BitmapUtil.createSolidDrawable(
                        getContext(), DensityUtil.dip2px(getContext(), 4),
                        imageColor, Color.parseColor("#14000000"), true);
                mAppProgress1.setProgressDrawable(apullMvItemDrawable3);
            }
        }

        if (mType1 != null) {
            mType1.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
            mType1.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(),
                    DensityUtil.dip2px(getContext(), 3),
                    getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
            if (imageColor != 0) {
                mType1.setTextColor(imageColor);
                mType1.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(),
                        DensityUtil.dip2px(getContext(), 3),
                        imageColor, 0, false));
            }
        }

        if (mDesc1 != null) {
            // Reassigns imageColor to the title colour. Code after this point that needs the ad
            // colour has to look it up again.
            imageColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
            mDesc1.setTextColor(Color.parseColor("#2c2c2c"));
            if (imageColor != 0) {
                mDesc1.setTextColor(imageColor);
            }
        }

        if (mAppName1 != null) {
            // Secondary-level colour for the app-name line, with a fixed grey as the fallback.
            imageColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
            mAppName1.setTextColor(Color.parseColor("#878787"));
            if (imageColor != 0) {
                mAppName1.setTextColor(imageColor);
            }
        }

        // 3 小图布局的按钮与标签同样使用广告主题色
        imageColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        if (mAppProgress3 != null) {
            mAppProgress3.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
            Drawable apullMvItemDrawable = BitmapUtil.createSolidDrawable(
                    getContext(), DensityUtil.dip2px(getContext(), 4),
                    getResources().getColor(R.color.apull_common_font_color_4), 0, false);
            mAppProgress3.setBackgroundDrawable(apullMvItemDrawable);
            Drawable apullMvItemDrawable1 = BitmapUtil.createSolidDrawable(
                    getContext(), DensityUtil.dip2px(getContext(), 4),
                    getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
            mAppProgress3.setProgressDrawable(apullMvItemDrawable1);
            mAppProgress3.setTextDimen(DensityUtil.dip2px(getContext(), 12));
            if (imageColor != 0) {
                mAppProgress3.setTextColor(imageColor);
                Drawable apullMvItemDrawable2 = BitmapUtil.createSolidDrawable(
                        getContext(), DensityUtil.dip2px(getContext(), 4), imageColor, 0,
                        false);
                mAppProgress3.setBackgroundDrawable(apullMvItemDrawable2);
                Drawable apullMvItemDrawable3 = BitmapUtil.createSolidDrawable(
                        getContext(), DensityUtil.dip2px(getContext(), 4),
                        imageColor, Color.parseColor("#14000000"), true);
                mAppProgress3.setProgressDrawable(apullMvItemDrawable3);
            }
        }

        if (mType3 != null) {
            mType3.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
            mType3.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(),
                    DensityUtil.dip2px(getContext(), 3),
                    getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false));
            if (imageColor != 0) {
                mType3.setTextColor(imageColor);
                mType3.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(),
                        DensityUtil.dip2px(getContext(), 3),
                        imageColor, 0, false));
            }
        }

        if (mDesc3 != null) {
            imageColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
            mDesc3.setTextColor(Color.parseColor("#2c2c2c"));
            if (imageColor != 0) {
                mDesc3.setTextColor(imageColor);
            }
        }

        if (mAppName3 != null) {
            imageColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
            mAppName3.setTextColor(Color.parseColor("#878787"));
            if (imageColor != 0) {
                mAppName3.setTextColor(imageColor);
            }
        }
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
        // Returning false leaves the back key unhandled, so it passes to the next handler.
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean gain) {
    }

    /**
     * Reapplies theme colours only. This also resets any status-specific button drawable from
     * statuses 9 to 12 until updateText runs again.
     */
    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    /**
     * The enable flag is not read. Any change reloads images for the current item, and the url
     * checks in updateImage decide which views get one.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }

    /**
     * Runs the app flow for interaction_type 3 items. It debounces, treats an already installed
     * package as status 12 when filter_type is 0, then starts or resumes a download, pauses it, or
     * opens the app according to the status. For example, status 3 with TYPE_BUTTON pauses, with
     * TYPE_IMAGE does nothing, and status 10 does nothing in either case.
     */
    private void handleAppClick(int viewtype) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }
        // A rejected click does nothing and does not move the debounce window.
        if (isClickTooFast()) {
            return;
        }
        // The status change here is made in memory only. The button label catches up at the next
        // updateText, from a callback or a rebind.
        if (!TextUtils.isEmpty(apullMvItem.package_name) && PackageUtil.isPkgInstalled(getContext(), apullMvItem.package_name)) {
            if (apullMvItem.filter_type == 0) {
                apullMvItem.status = 12;
            }
        }
        if (apullMvItem.status == 1 ||
                apullMvItem.status == 4 ||
                apullMvItem.status == 5 ||
                apullMvItem.status == 6 ||
                apullMvItem.status == 7 ||
                apullMvItem.status == 8 ||
                apullMvItem.status == 9 ||
                apullMvItem.status == 11) {
            // Statuses 1, 4 to 9 and 11 all start a download, after the network check in
            // startDownloadAppWithTips.
            startDownloadAppWithTips();
        } else if (apullMvItem.status == 2 ||
                apullMvItem.status == 3) {
            if (viewtype != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullMvItem.status == 12) {
            openApp();
        }
    }

    /**
     * Shows a confirm dialog to cancel the download, but only for app items whose status is 2, 3,
     * 4 or 7. It returns true in those cases, so the long press is consumed and no click follows.
     * OK cancels the download; Cancel does nothing.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }
        if (apullMvItem != null &&
                apullMvItem.interaction_type == 3 &&
                (apullMvItem.status == 2 ||
                        apullMvItem.status == 3 ||
                        apullMvItem.status == 4 ||
                        apullMvItem.status == 7)) {
            String title = getContext().getString(R.string.tips_title);
            String body = getContext().getString(R.string.tips_body_cancel_download, apullMvItem.app_name);
            ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {

                @Override
                public void onClickOk() {
                    cancelDownloadApp();
                }

                @Override
                public void onClickCancel() {

                }
            });
            // If the popup cannot be shown, the error is swallowed and the long press is still
            // consumed.
            try {
                popupWindow.showAtLocation(this, Gravity.CENTER, 0, 0);
            } catch (Throwable e) {
            }
            return true;
        }
        return false;
    }

    /**
     * Sends the detail report and the general click report, then opens the app-detail page for the
     * bound template.
     */
    private void handleAppDetailClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppDetailClick");
        }
        ApullReportManager.reportApullSspMvDetail(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
    }

    /**
     * With no network it shows a toast only. On a connected network that is not Wi-Fi it asks for
     * confirmation first, and on Wi-Fi it starts at once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);
                ApullAlertDialogPopupWindow popupWindow = new ApullAlertDialogPopupWindow(getContext(), title, body, new ApullAlertDialogPopupWindow.AlertListener() {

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
     * Sends the three click and begin-download reports on every call, unlike pause, cancel and
     * open, which report once per template. It then starts the download and shows a toast naming
     * the app.
     */
    private void startDownloadApp() {
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);
        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void pauseDownloadApp() {
        // paused_reported lives on the template, so the paused report is sent once per template.
        // The download itself is paused on every call.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspMvPaused(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownloadApp() {
        // canceled_reported on the template limits the cancel report to once per template, while
        // each call still cancels the download and shows the toast.
        if (!mTemplateApullMv.canceled_reported) {
            mTemplateApullMv.canceled_reported = true;
            ApullReportManager.reportApullSspMvCanceled(getContext(), mTemplateApullMv);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String tips = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), tips, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    /**
     * Reports the open once per template, then tries the item's ad_extra_info command. Only when
     * that returns false does it launch the package's own launch intent.
     */
    protected void openApp() {
        if (!mTemplateApullMv.opened_reported) {
            mTemplateApullMv.opened_reported = true;
            ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);
        }
        boolean applyCmdResult = ApullCmdHandle.applyCmd(getContext(), apullMvItem.ad_extra_info, mTemplateApullMv, apullMvItem);
        Log.d(TAG, "openApp applyResult:" + applyCmdResult);
        if (!applyCmdResult) {
            try {
                Intent intent = new Intent();
                // PackageManager returns null when the package has no launch intent. The following
                // call then throws inside this try, and nothing is started.
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullMvItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + apullMvItem.package_name);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Every callback below ignores empty ids and ids that differ from the template's downloadid.
     * Each matching one writes a status into the item and posts a redraw. A start or a resume sets
     * status 1.
     */
    @Override
    public void onDownload(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        apullMvItem.status = 1;
        updateTextInUi();
    }

    @Override
    public void onProgressUpdate(String downloadid, int progress) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Sets status 3 and stores the percentage. For example, progress 42 redraws both buttons
        // as 42% with a fill of 42.
        apullMvItem.status = 3;
        apullMvItem.progress = progress;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFinished(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 8 shows the install label with an empty fill.
        apullMvItem.status = 8;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadFailed(String downloadid, int errcode) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 7 shows the download label again, and a long press still offers cancel for it.
        apullMvItem.status = 7;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadPaused(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 4 shows the resume label with the last stored progress, and a tap restarts the
        // download through the network check.
        apullMvItem.status = 4;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadResumed(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        apullMvItem.status = 1;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 5 returns the button to the download label with an empty fill.
        apullMvItem.status = 5;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
        }
    }

    @Override
    public void onStartInstallApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 9 shows the install label with the fixed-colour progress drawable.
        apullMvItem.status = 9;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onInstallingApk(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 10 shows the installing label, and handleAppClick takes no action while in this
        // status.
        apullMvItem.status = 10;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstalled(String downloadid, int iType) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 12 makes a tap open the app. The iType stored with it decides whether the
        // auto-open in updateText runs.
        apullMvItem.status = 12;
        apullMvItem.iType = iType;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadid) {
        if (TextUtils.isEmpty(downloadid) || !downloadid.equals(mTemplateApullMv.downloadid)) {
            return;
        }
        // Status 11 shows the install label, and a tap starts the download flow again.
        apullMvItem.status = 11;
        updateTextInUi();
        if (DEBUG) {
            Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
        }
    }

    /**
     * Reports a click as too fast when it comes within mClickInterval of the last accepted click.
     * Only accepted clicks update mLastClick. For example, with an accepted click at 1000, a click
     * at 1300 is rejected and one at 1550 is accepted.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }

}
