/*
 * Renders an ad card from the first item of a TemplateApullMv. The card has a large image, a
 * title, a description, a type tag and a TextProgressBar that also works as the download button.
 * updateView binds the template, applies theme colours, fills the image and text, and installs
 * click handlers. Clicks route by interaction_type: they either open an ad target (deeplink,
 * in-app web view or external viewer) or run an app download flow driven by the item's numeric
 * status. Download callbacks from DownloadSatusManager change that same item and post a redraw
 * through a shared Handler, so the click logic and the callbacks always meet on one ApullMvItem.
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

/**
 * Implements DownloadSyncInterface so the download manager can push state changes into the card.
 * Implements IgnoreListener so the ignore popup can hand back the chosen reasons.
 */
public class ContainerApullMv509 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
    private static final String TAG = "ContainerApullMv509";

    /**
     * Read once when the class loads. Every debug log below depends on the value NewsSDK.isDebug()
     * had at that moment.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * The currently bound template. updateView compares by identity, so passing the same object
     * again skips the whole bind.
     */
    private TemplateApullMv mTemplateApullMv;
    private ViewGroup mRoot;
    private ImageView mLargeImage;
    private TextProgressBar mAppProgress;
    private TextView mDesc;
    private View mIngoreBtn;
    private TextView mType;
    private TextView mTitle;
    /**
     * The first entry of mv_list. The click handlers, updateText, updateImage and every download
     * callback read and change this one object, so updateView must have set it before any of them
     * run.
     */
    private ApullMvItem apullMvItem;
    /**
     * A static Handler shared by all instances. new Handler() binds it to the Looper of the thread
     * that first initialises this class, and updateTextInUi posts redraws to it.
     */
    private static Handler mHandler = new Handler();

    public ContainerApullMv509(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullMv509(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullMv509(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // The layout is inflated into this container itself, so the lookups below resolve inside
        // the card's own subtree.
        inflate(getContext(), R.layout.newssdk_container_apull_app_52, this);
        mRoot = (LinearLayout) this.findViewById(R.id.root_layout_52);
        mTitle = (TextView)this.findViewById(R.id.app_source_52);
        mDesc = (TextView)this.findViewById(R.id.app_short_desc_52);
        mLargeImage = (ImageView)this.findViewById(R.id.app_large_image_52);
        mType = (TextView)this.findViewById(R.id.app_type_52);
        mIngoreBtn = this.findViewById(R.id.app_ignore_52);
        mAppProgress = (TextProgressBar)this.findViewById(R.id.app_progress_52);
        // Registration happens once per view instance, before any template is bound. Each callback
        // then filters on the downloadid of whatever template is bound at that moment.
        DownloadSatusManager.register(this);
    }

    @Override
    public void updateView(TemplateBase template) {
        // A null template or one of another type is ignored, and the previous binding stays on
        // screen.
        if (template == null || !(template instanceof TemplateApullMv)) {
            return;
        }

        // Only the same instance is skipped. A different object with equal content still rebinds
        // fully.
        if (mTemplateApullMv == template) {
            return;
        }

        // The card is made visible before the list is checked. With an empty list, apullMvItem and
        // the views keep whatever an earlier bind left in them.
        setVisibility(View.VISIBLE);
        mTemplateApullMv = (TemplateApullMv) template;
        // Only the first item of mv_list drives this card. A null or empty list leaves the
        // card unbound.
        if (mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.size() <= 0) {
            return;
        }
        apullMvItem = mTemplateApullMv.mv_list.get(0);


        // The progress button is shown only when interaction_type is 3 and banner_click is neither
        // 3 nor 4. For example, type 3 with banner_click 1 shows it, type 3 with banner_click 4
        // hides it, and type 2 hides it.
        mAppProgress.setVisibility(View.GONE);
        if (apullMvItem.interaction_type == 3) {
            mAppProgress.setVisibility(View.VISIBLE);
            if (apullMvItem.banner_click == 3 || apullMvItem.banner_click == 4) {
                mAppProgress.setVisibility(View.GONE);
            }
        }

        // Everything after this point changes views and drawables, which Android allows only on
        // the main thread. The fields above have already been reassigned when this throws.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        // Theme colours must come before updateText. For statuses 9 to 12, updateText replaces the
        // progress drawable and text colour set here; reversed, the theme would overwrite the
        // status styling.
        updateThemeColor();

        // This repeats the list check above. Both calls read apullMvItem, which is set only when
        // the list is non-empty.
        if (mTemplateApullMv != null && mTemplateApullMv.mv_list != null && mTemplateApullMv.mv_list.size() > 0) {
            updateImage();
            updateText();
        }

        // Listeners are reinstalled on every bind. The anonymous classes read apullMvItem when
        // clicked, not when created, so they act on the current item.
        addClickLister();

    }

    /**
     * Wires the card body, the ignore button and the progress button. For interaction_type 3 the
     * body and the button follow different rules.
     */
    private void addClickLister() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Body routing for interaction_type 3 by banner_click. Values 1 and 4 run the
                // download or open flow as an image click (0 equals TYPE_IMAGE, so a running
                // download is not paused). Values 2 and 3 open the detail page, and 0 or any other
                // value does nothing.
                if (apullMvItem.interaction_type == 3) {
                    if (apullMvItem.banner_click == 0) {
                        // 什么都不做
                    } else if (apullMvItem.banner_click == 1) {
                        handleAppClick(0);
                    } else if (apullMvItem.banner_click == 2) {
                        handleAppDetailClick();
                    } else if (apullMvItem.banner_click == 3) {
                        handleAppDetailClick();
                    } else if (apullMvItem.banner_click == 4) {
                        handleAppClick(0);
                    }
                } else if (apullMvItem.interaction_type == 2) {
                    // interaction_type 2 opens the ad target. Body clicks on any other type are
                    // ignored.
                    handleAdClick();
                } else {
                    // 什么都不做!
                }
            }
        });


        // The ignore button is made visible again on each bind unless the template forces it
        // hidden, so a hide from an earlier template does not carry over.
        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (mTemplateApullMv.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }

            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container goes in twice: as the second argument, and as the
                    // IgnoreListener whose onIgnoreClick receives the selected reasons.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(),
                            ContainerApullMv509.this,
                            mIngoreBtn,
                            mTemplateApullMv,
                            ContainerApullMv509.this);
                }
            });
        }
        if (mAppProgress != null) {
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Button taps pass TYPE_BUTTON. Unlike body taps, this lets handleAppClick
                    // pause a download while the status is 2 or 3.
                    if (apullMvItem.interaction_type == 3) {
                        handleAppClick(TYPE_BUTTON);
                    } else if (apullMvItem.interaction_type == 2) {
                        handleAdClick();
                    } else {
                        // 什么都不做!
                    }
                }
            });

            // The long-press listener is attached whatever the interaction_type.
            // handleAppLongClick checks for type 3 itself.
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
        // Null before the first bind that passes the type check. updateImage reads rootScene and
        // rootSubscene from this for the image loader.
        return mTemplateApullMv;
    }

    /**
     * Only items with adm_type 3 and an adm._native block get an image and a recomputed height.
     * Other items leave mLargeImage as it was.
     */
    private void updateImage() {

        if (apullMvItem.adm_type == 3) {
            if (apullMvItem.adm != null && apullMvItem.adm._native != null) {
                // Any failure while loading the image is swallowed, so the height rule below still
                // runs.
                try {
                    if (mLargeImage != null) {
                        if (apullMvItem.adm._native.img != null && !TextUtils.isEmpty(apullMvItem.adm._native.img.url)) {
                            String imgUrl = apullMvItem.adm._native.img.url;
                            ImageLoaderWrapper.getInstance().displayImage(imgUrl, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
                        }
                    }

                } catch (Throwable e) {
                }

                if (mLargeImage != null) {
                    // The width divided by the 70dp base height gives an aspect ratio. At 1.7 or
                    // more the height becomes 16:10 of the width, otherwise it stays 70dp.
                    // Example, if 70dp converts to 210px: width 1000 gives about 4.76, so height =
                    // 1000*10/16 = 625; width 300 gives about 1.43, so height stays 210.
                    int itemWidth = ApullContainerNewsUtil.getRightWidth(getContext(), getTemplate());
                    float width_height = (float) itemWidth / DensityUtil.dip2px(getContext(), 70f);
                    if (width_height >= 1.7f) {
                        //默认是16:10 比例
                        ((LinearLayout.LayoutParams) mLargeImage.getLayoutParams()).height = itemWidth * 10 / 16;
                    } else {
                        ((LinearLayout.LayoutParams) mLargeImage.getLayoutParams()).height = DensityUtil.dip2px(getContext(), 70f);
                    }
                }
            }
        }
    }

    /**
     * Fills the title, description and button label from apullMvItem. Every download callback runs
     * it again through updateTextInUi, so apart from the guarded auto-open step it only rewrites
     * view state.
     */
    private void updateText() {
        if (apullMvItem.adm_type == 3) {
            if (apullMvItem.adm != null && apullMvItem.adm._native != null) {
                // Native ads take their title and description from adm._native. An empty value
                // leaves the previous text in place rather than clearing it.
                if (mTitle != null
                        && apullMvItem.adm._native.title != null
                        && !TextUtils.isEmpty(apullMvItem.adm._native.title.text)) {
                    mTitle.setText(apullMvItem.adm._native.title.text);
                }

                if (mDesc != null && !TextUtils.isEmpty(apullMvItem.adm._native.desc)) {
                    mDesc.setText(apullMvItem.adm._native.desc);
                }
            }
        }
        //app title
        if (apullMvItem.interaction_type == 3) {
            // For app items the app name wins over the native title, because it is written second.
            if (mTitle != null && !TextUtils.isEmpty(apullMvItem.app_name)) {
                mTitle.setText(apullMvItem.app_name);
            }
        }

        // Sets 3dp of horizontal padding and minus 0.5dp of vertical padding on the type tag. It
        // is applied again on every text refresh.
        if (mType != null) {
            //广告view
            mType.setPadding(DensityUtil.dip2px(getContext(), 3f), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3f), -DensityUtil.dip2px(getContext(), 0.5f));
        }

        //静默后直接展示
        if (apullMvItem.status == 12 && DEBUG) {
            Log.d(TAG, "iType:" + apullMvItem.iType);
            Log.d(TAG, "auto_extra_info_ui:" + apullMvItem.auto_extra_info_ui);
            Log.d(TAG, "auto_opened_in_ui:" + apullMvItem.auto_opened_in_ui);
        }
        // One-shot auto-open runs when status is 12, iType is 2, auto_extra_info_ui is non-empty
        // and the flag is still false. The flag is set and the template cache refreshed before the
        // report and the command run, so refreshes from later callbacks or rebinds skip this
        // block.
        if (apullMvItem.status == 12 && apullMvItem.iType == 2 && !TextUtils.isEmpty(apullMvItem.auto_extra_info_ui)
                && apullMvItem.auto_opened_in_ui == false) {
            apullMvItem.auto_opened_in_ui = true;
            TemplateCacheUtil.refresh(mTemplateApullMv);
            ApullReportManager.reportApullSspMvAutoOpened(getContext(), mTemplateApullMv);

            ApullCmdHandle.applyCmd(getContext(), apullMvItem.auto_extra_info_ui, mTemplateApullMv, apullMvItem);
        }

        if (mAppProgress != null) {
            // Status labels: 1, 5, 6 and 7 show the download label at 0. Status 2 shows 0%, and 3
            // shows the percentage (progress 42 gives "42%" with the bar at 42). Status 4 shows
            // resume and 8 shows install at 0. Statuses 9 and 11 show install, 10 installing and
            // 12 open, each at the stored progress. Unknown statuses leave the button unchanged.
            switch (apullMvItem.status) {
                case 1:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
                    break;
                case 2:
                    mAppProgress.setText("0%", 0);
                    break;
                case 3:
                    mAppProgress.setText(apullMvItem.progress + "%", apullMvItem.progress);
                    break;
                case 4:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullMvItem.progress);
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
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    // Statuses 9 to 12 swap in a fixed solid drawable and an alternate text
                    // colour. These stay until updateThemeColor runs again on the next bind or
                    // theme change.
                    Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullMvItem.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullMvItem.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullMvItem.progress);
                    drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), 0, Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(drawable);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Posts instead of calling updateText directly, so callbacks from any thread redraw on the
     * Handler's thread. Each posted run draws whatever status the item holds when it executes,
     * which may be newer than the change that posted it.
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
     * Ad path: it sends both click reports, then tries a resolvable deeplink, and otherwise opens
     * the url according to open_type.
     */
    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "onBtnClick");
        }

        // Guards against an unbound or empty template. apullMvItem itself is not checked here.
        if (mTemplateApullMv == null || mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.size() <= 0) {
            return;
        }

        if (DEBUG) {
            Log.d(TAG, apullMvItem.toString());
            Log.d(TAG, "" + apullMvItem.interaction_type);
            Log.d(TAG, String.valueOf(apullMvItem.interaction_object));
            Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
            Log.d(TAG, "" + apullMvItem.open_type);
            Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
        }

        // Both click reports go out before any checks on interaction_type or url, so they are sent
        // even when nothing opens.
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);

        //广告点击
        if (apullMvItem.interaction_type == 2) {
            if (apullMvItem.interaction_object != null
                    && !TextUtils.isEmpty(apullMvItem.interaction_object.url)) {
                // The deeplink is started only when PackageManager finds an activity for it with
                // MATCH_DEFAULT_ONLY; otherwise the flow falls back to the url. A non-empty url is
                // needed even to try the deeplink.
                if (!TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse(apullMvItem.interaction_object.deeplink));

                    List<ResolveInfo> list = getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (list != null && list.size() > 0) {
                        getContext().startActivity(intent);
                        return;
                    }
                }

                // open_type 0 and 1 load the url in the in-app ad web view with the template.
                // Value 2 hands it to an external VIEW activity, and any other value opens nothing
                // after the reports.
                switch (apullMvItem.open_type) {
                    case 0:
                    case 1:
                        ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), apullMvItem.interaction_object.url, mTemplateApullMv);
                        break;

                    case 2:
                        // If no activity can handle the url, startActivity throws. The exception
                        // is swallowed and the tap has no visible effect.
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                            intent.setData(Uri.parse(apullMvItem.interaction_object.url));
                            getContext().startActivity(intent);
                        } catch (Exception e) {
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onIgnoreClick(List<String> indexList) {
        // Receives the reason indexes picked in the ignore popup, reports them first, then passes
        // the template to ApullActionJump.actionIngore.
        ApullReportManager.reportApullSspMvIgnore(getContext(), mTemplateApullMv, indexList);
        ApullActionJump.actionIngore(mTemplateApullMv);
    }


    /**
     * Default colours and drawables are applied first. Each is replaced only when
     * ApullThemeColorUtil returns a non-zero colour for sceneTheme, so switching back to a theme
     * that returns 0 restores every default.
     */
    private void updateThemeColor() {

        int appAdProgressColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);

        /****  mAppProgress Start ****/
        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        mAppProgress.setBackgroundDrawable(drawable);

        drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), getResources().getColor(R.color.apull_common_font_color_4), Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(drawable);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(), 12f));

        // A non-zero theme colour replaces the button's text colour, background and progress
        // drawable together, so the three always match.
        if (appAdProgressColor != 0) {
            mAppProgress.setTextColor(appAdProgressColor);
            drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), appAdProgressColor, 0, false);
            mAppProgress.setBackgroundDrawable(drawable);

            drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4f), appAdProgressColor, Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(drawable);
        }

        /****** mAppProgress End ******/

        /****  mType Start ****/
        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));

        Drawable drawable1 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3f),
                getContext().getResources().getColor(R.color.apull_common_font_color_4), 0, false);
        mType.setBackgroundDrawable(drawable1);

        // The type tag follows the same rule with a 3dp size argument instead of 4dp.
        if (appAdProgressColor != 0) {
            mType.setTextColor(appAdProgressColor);
            drawable1 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3f), appAdProgressColor, 0, false);
            mType.setBackgroundDrawable(drawable1);
        }
        /****  mType End ****/


        /****  mDesc Start ****/
        int titleColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        // The description defaults to a fixed dark colour and the title to a fixed grey. Each
        // takes its theme colour only when that colour is non-zero.
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if (titleColor != 0) {
            mDesc.setTextColor(titleColor);
        }
        /****  mDesc End ****/

        /****  mTitle Start ****/
        int titleColor2 = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(), sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if (titleColor2 != 0) {
            mTitle.setTextColor(titleColor2);
        }
        /****  mTitle End ****/
    }

    /**
     * Pause, resume, destroy, timer and focus hooks do nothing for this card.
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
        // Returns false, so this card never consumes the back key.
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean focused) {
    }

    @Override
    public void onThemeChanged() {
        // Only recolours the views. For statuses 9 to 12 this replaces the status drawable set by
        // updateText until the next text refresh.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // Runs updateImage again, which reloads the url and recomputes the height with the current
        // width.
        updateImage();
    }


    /***************** 应用下载通用 Start ******************/

    private static final int TYPE_IMAGE  = 0;
    /**
     * Click sources for handleAppClick. Only TYPE_BUTTON may pause a running download.
     */
    private static final int TYPE_BUTTON = 1;
    /**
     * Uptime of the last accepted app click. Together with mClickInterval (500ms) it debounces
     * handleAppClick for both body and button taps.
     */
    private long mLastClick;
    private long mClickInterval =  500;

    /**
     * Picks the action from the item's status: start a download with network tips, pause, or open
     * the installed app.
     */
    private void handleAppClick(int type) {
        if (DEBUG) {
            Log.d(TAG, "handleAppClick");
        }

        // A rejected fast click returns before the installed-package check, so status is not
        // changed either.
        if (isClickTooFast()) {
            return;
        }

        // If the package is installed and filter_type is 0, status is forced to 12 so the tap
        // opens the app. A non-zero filter_type keeps the current status.
        if (!TextUtils.isEmpty(apullMvItem.package_name) && PackageUtil.isPkgInstalled(getContext(), apullMvItem.package_name)) {
            if (apullMvItem.filter_type != 0) {
                //下载并安装的广告，已经安装的走下载，安装，启动三步骤
            } else {
                apullMvItem.status = 12;
            }
        }

        // Statuses 1, 4, 5, 6, 7, 8, 9 and 11 start a download after the network checks. Statuses
        // 2 and 3 pause only on button taps, and 12 opens. Status 10 and unknown values do
        // nothing. For example, a body tap at status 3 does nothing, while a button tap pauses.
        if (apullMvItem.status == 1
                || apullMvItem.status == 4
                || apullMvItem.status == 5
                || apullMvItem.status == 6
                || apullMvItem.status == 7
                || apullMvItem.status == 8
                || apullMvItem.status == 9
                || apullMvItem.status == 11) {
            startDownloadAppWithTips();
        } else if (apullMvItem.status == 2
                || apullMvItem.status == 3) {
            if (type != TYPE_IMAGE) {
                pauseDownloadApp();
            }
        } else if (apullMvItem.status == 12) {
            openApp();
        }
    }

    /**
     * Offers a cancel dialog only for interaction_type 3 with status 2, 3, 4 or 7, and OK calls
     * cancelDownloadApp. Returns true once the dialog was attempted, even if showing it threw.
     */
    private boolean handleAppLongClick() {
        if (DEBUG) {
            Log.d(TAG, "handleAppLongClick");
        }

        if (apullMvItem != null
                && apullMvItem.interaction_type == 3) {
            if (apullMvItem.status == 2
                    || apullMvItem.status == 3
                    || apullMvItem.status == 4
                    || apullMvItem.status == 7) {

                String title = getContext().getString(R.string.tips_title);
                String content = getContext().getString(R.string.tips_body_cancel_download, apullMvItem.app_name);
                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(), title, content, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        cancelDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

                try {
                    alertDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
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
        // Sends the detail and click reports, then opens the detail page for the template. No
        // debounce applies on this path.
        ApullReportManager.reportApullSspMvDetail(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
    }


    private void startDownloadAppWithTips() {

        // With no connection it only shows a toast. A non-Wi-Fi connection asks for confirmation
        // first, and Wi-Fi starts the download at once.
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String title = getContext().getString(R.string.tips_title);
                String content = getContext().getString(R.string.tips_body_start_download);

                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(), title, content, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {
                    }
                });

                // If showing the popup throws, the error is swallowed and no download starts.
                try {
                    alertDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                } catch (Throwable e) {
                }

            } else {
                startDownloadApp();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }

    }

    private void startDownloadApp() {
        // Three reports go out before the item is handed to ApullDownloadUtil. The status change
        // comes later through the DownloadSyncInterface callbacks, not here.
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);

        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);
        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String str = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }

    }

    private void pauseDownloadApp() {
        // The pause is reported only while paused_reported is false, and the flag is then set. The
        // pause request and toast happen on every call.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspMvPaused(getContext(), mTemplateApullMv);
        }

        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String str = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    private void cancelDownloadApp() {
        // Same rule as pause: the cancel report is sent once per flag, while the cancel request
        // and toast repeat each time.
        if (!mTemplateApullMv.canceled_reported) {
            mTemplateApullMv.canceled_reported = true;
            ApullReportManager.reportApullSspMvCanceled(getContext(), mTemplateApullMv);
        }

        ApullDownloadUtil.cancelDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            String str = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
        }
    }

    protected void openApp() {
        // The open report is sent only while opened_reported is false. The launch below runs on
        // every call.
        if (!mTemplateApullMv.opened_reported) {
            mTemplateApullMv.opened_reported = true;
            ApullReportManager.reportApullSspMvOpened(getContext(), mTemplateApullMv);
        }

        // The item's ad_extra_info command is tried first. The package's launch intent is used
        // only when applyCmd returns false.
        boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullMvItem.ad_extra_info, mTemplateApullMv, apullMvItem);
        Log.d(TAG, "openApp applyResult:" + applyResult);

        if (!applyResult) {
            // getLaunchIntentForPackage returns null for a package with no launch activity. The
            // resulting exception, like a failed start, is swallowed, so the tap does nothing.
            try {
                Intent intent = null;
                intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(apullMvItem.package_name);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + apullMvItem.package_name);
            } catch (Exception e) {
            }
        }
    }


    @Override
    public void onDownload(final String downloadId) {
        // Every callback follows one pattern: ignore ids that differ from the bound template's
        // downloadid, set status, then post a redraw. This one sets status 1, the download label
        // at 0.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 1;
            updateTextInUi();
        }

    }

    @Override
    public void onProgressUpdate(final String downloadId, final int percent) {

        // Sets status 3 and the percent. For example, 42 shows "42%" with the bar at 42.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 3;
            apullMvItem.progress = percent;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadFinished(final String downloadId) {

        // Sets status 8, so the button shows install at 0 and a tap starts the download flow
        // again.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {

            apullMvItem.status = 8;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFinished downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadFailed(final String downloadId, int maxRetryCount) {

        // Sets status 7, so a tap restarts the download and a long press still offers cancel.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 7;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadFailed downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadPaused(final String downloadId) {

        // Sets status 4, so the button shows resume at the last stored progress.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 4;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadPaused downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadResumed(final String downloadId) {

        // Sets status 1, so the button shows the download label at 0 until the next progress
        // callback.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 1;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadResumed downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onDownloadCanceled(final String downloadId) {

        // Sets status 5, the download label at 0, and a tap starts over.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 5;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onStartInstallApk(final String downloadId) {

        // Sets status 9, the install label drawn with the fixed status drawable.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 9;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onStartInstallApk downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onInstallingApk(final String downloadId) {

        // Sets status 10, the installing label; taps do nothing in this state.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 10;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onInstallingApk downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onApkInstalled(final String downloadId, int iType) {
        // Sets status 12 and stores iType. The posted updateText can then run the one-shot
        // auto-open when iType is 2.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 12;
            apullMvItem.iType = iType;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstalled downloadid:" + downloadId);
            }
        }
    }

    @Override
    public void onApkInstallFailed(final String downloadId) {

        // Sets status 11, the install label, and a tap starts the download flow again.
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            apullMvItem.status = 11;
            updateTextInUi();
            if (DEBUG) {
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
            }
        }
    }

    /***************** 应用下载通用 End ******************/

    private boolean isClickTooFast() {
        // uptimeMillis is monotonic and abs covers a negative difference. Only accepted clicks
        // move mLastClick, so with taps at 0, 300 and 600ms the one at 300 is rejected (300 < 500)
        // and the one at 600 is accepted (600 >= 500).
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }
}
