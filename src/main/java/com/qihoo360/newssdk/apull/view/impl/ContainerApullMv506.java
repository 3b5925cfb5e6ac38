/*
 * Shows one ad card built from a TemplateApullMv, rendering the first mv_list item's image, title,
 * description and, for app items, a download button that doubles as a progress bar. initView
 * inflates the layout and registers with DownloadSatusManager, and updateView binds data and then
 * wires the click listeners, so initView must run first. Clicks go either to ad handling (web page
 * or deeplink, interaction_type 2) or to an app state machine driven by apullMvItem.status
 * (interaction_type 3). Download callbacks whose id matches the template's downloadid update that
 * status and post updateText back through the shared static handler.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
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

public class ContainerApullMv506 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerApullMv506";

    private static final boolean DEBUG = NewsSDK.isDebug();


    /**
     * Created with no Looper argument, so it binds to the looper of the thread that first loads
     * this class; updateTextInUi posts through it so that updateText runs there.
     */
    private static Handler mHandler = new Handler();

    private ViewGroup mRoot;
    private TextView mTitle;
    private TextView mDesc;
    private ImageView mLargeImage;
    private TextView mType;
    private View mIngoreBtn;
    private TextProgressBar mAppProgress;
    private TemplateApullMv mTemplateApullMv;
    /**
     * The first entry of mv_list, read by every click handler and changed in place (status,
     * progress, iType) by the download callbacks. It stays null until updateView sees a non-empty
     * list, and the listeners are only attached after that point.
     */
    private ApullMvItem apullMvItem;
    /**
     * Debounce window in milliseconds used by isClickTooFast; mLastClick keeps the uptime of the
     * last click that was accepted.
     */
    private long mClickInterval = 500;
    private long mLastClick = 0;

    /**
     * Passed to handleAppClick to say where a tap came from; only TYPE_BUTTON lets a running
     * download be paused.
     */
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_BUTTON = 1;

    public ContainerApullMv506(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullMv506(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerApullMv506(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase dataItem) {

        inflate(getContext(), R.layout.newssdk_container_apull_mv_506, this);
        // The cast requires the root of newssdk_container_apull_mv_506 to be a LinearLayout.
        // updateImage likewise casts the image's layout params to LinearLayout.LayoutParams.
        mRoot = (LinearLayout) findViewById(R.id.mv_root_layout_6);
        mTitle = (TextView) findViewById(R.id.mv_title_6);
        mDesc = (TextView) findViewById(R.id.mv_desc_6);
        mLargeImage = (ImageView) findViewById(R.id.mv_large_image_6);
        mType = (TextView) findViewById(R.id.mv_type_6);
        mIngoreBtn = findViewById(R.id.mv_ignore_6);
        mAppProgress = (TextProgressBar) findViewById(R.id.mv_progress_6);

        // Registration makes this view receive download events. Each callback below acts only when
        // the event id equals mTemplateApullMv.downloadid.
        DownloadSatusManager.register(this);

    }

    @Override
    public void updateView(TemplateBase dataItem) {
        // The instanceof test already excludes null. Passing the same template instance again
        // returns at once, so listeners, theme and the one-time auto-open are not redone; a
        // different instance is bound from scratch.
        if (dataItem != null && dataItem instanceof TemplateApullMv) {
            if (mTemplateApullMv == dataItem) {
                return;
            }
            // The card is made visible and the template stored before the list check, so a
            // template with an empty mv_list still shows the card with whatever content was last
            // bound.
            setVisibility(VISIBLE);
            mTemplateApullMv = (TemplateApullMv) dataItem;
            // Only the first entry of mv_list is shown. An empty list leaves the views as they are.
            if (mTemplateApullMv.mv_list == null || mTemplateApullMv.mv_list.isEmpty()) {
                return;
            }
            apullMvItem = mTemplateApullMv.mv_list.get(0);

            // 默认情况下
            mAppProgress.setVisibility(View.GONE);

            // 合约屏逻辑下载按钮展示逻辑
            if(apullMvItem.interaction_type==3){
                // The progress button appears only for app items (interaction_type 3) and is
                // hidden again when banner_click is 3 or 4. For example, banner_click 1 shows it,
                // while banner_click 4 hides it and leaves the card click as the only way to start
                // the app action.
                mAppProgress.setVisibility(View.VISIBLE);
                if(apullMvItem.banner_click==3 || apullMvItem.banner_click==4 ){
                    mAppProgress.setVisibility(View.GONE);
                }
            }

            /* ////////////////////////////////////////////////
             *
             *
             * 开始设置布局内容
             *
             */
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }

            // Theme colors are applied before updateText so that the status-specific drawables set
            // in updateText (statuses 9 to 12) are not overwritten by the defaults.
            updateThemeColor();

            if (mTemplateApullMv != null
                    && mTemplateApullMv.mv_list != null
                    && mTemplateApullMv.mv_list.size() > 0) {
                updateImage();
                updateText();

            }

            // Listeners are attached again on every new bind. Each one reads apullMvItem when it
            // fires, so it always acts on the item currently bound.
            addClickLister();

        }
    }

    private void addClickLister() {
        // Card taps dispatch on banner_click for app items. A value of 0 does nothing, 1 and 4 run
        // handleAppClick with TYPE_IMAGE (0), which can download or open but never pause, and 2
        // and 3 open the detail page. interaction_type 2 goes to handleAdClick, and any other type
        // is ignored.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(apullMvItem.interaction_type==3){ // App相关
                    if(apullMvItem.banner_click==0){
                        return;
                   }else if(apullMvItem.banner_click==1){
                        handleAppClick(0);
                   }else if(apullMvItem.banner_click==2){
                       handleAppDetailClick();
                   }else if(apullMvItem.banner_click==3){
                       handleAppDetailClick();
                   }else if(apullMvItem.banner_click==4){
                       handleAppClick(0);
                   }
                }else if(apullMvItem.interaction_type == 2){
                    handleAdClick();
                }
            }
        });
        // The ignore button is shown by default and hidden only when the template sets
        // forceHideIgnoreButton.
        if(mIngoreBtn != null){
            mIngoreBtn.setVisibility(View.VISIBLE);
            if (mTemplateApullMv.forceHideIgnoreButton) { // 强制隐藏
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is passed as the IgnoreListener, so a choice made in the
                    // popup comes back through onIgnoreClick.
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(),ContainerApullMv506.this,mIngoreBtn,mTemplateApullMv,ContainerApullMv506.this);
                }
            });
        }
        if(mAppProgress != null ){
            // Button taps pass TYPE_BUTTON, so while a download is in status 2 or 3 a tap here
            // pauses it, whereas the same tap on the card is ignored.
            mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(apullMvItem.interaction_type==3){ // App相关
                        handleAppClick(TYPE_BUTTON);
                    }else if(apullMvItem.interaction_type == 2){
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
        return mTemplateApullMv;
    }

    /**
     * Acts only on native ads (adm_type 3 with adm._native present); other ad types leave the
     * image and its height unchanged. Errors thrown while loading the image are swallowed so that
     * the height calculation still runs.
     */
    private void updateImage() {
        if (apullMvItem.adm_type == 3 &&
                apullMvItem.adm != null &&
                apullMvItem.adm._native != null
                ) {
            try {
                if (mLargeImage != null) {
                    if(apullMvItem.adm._native.img != null && !TextUtils.isEmpty(apullMvItem.adm._native.img.url)){
                        String url = apullMvItem.adm._native.img.url;
                        ImageLoaderWrapper.getInstance().displayImage(url, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()),getTemplate().rootScene, getTemplate().rootSubscene);
                    }
                }
            } catch (Throwable e) {
            }

            // The height follows the ratio of the fill width to 171dp. If that ratio is at least
            // 2.03 or at most 1.83, the height becomes width / 1.93; otherwise it stays fixed at
            // 171dp. At density 3, 171dp is about 513px: a width of 1080 gives 2.105, so the
            // height becomes 1080 / 1.93, about 559px. A width of 1000 gives 1.949, so the height
            // stays at about 513px.
            int screenWidth = ApullContainerNewsUtil.getFillWidth(getContext(),getTemplate(),null);

            // 宽高比偏离过大时按比例计算高度，否则使用固定高度
            if((float)screenWidth / DensityUtil.dip2px(getContext(), 171) >= 2.03f  || (float)screenWidth / DensityUtil.dip2px(getContext(), 171) <= 1.83f ){
                ((LinearLayout.LayoutParams)mLargeImage.getLayoutParams()).height = (int)(screenWidth / 1.93f);
            }else{
                ((LinearLayout.LayoutParams)mLargeImage.getLayoutParams()).height = DensityUtil.dip2px(getContext(), 171);
            }

        }
    }

    /**
     * Native title and desc are set only when they are non-empty, so missing fields keep any
     * earlier text. For app items, a non-empty app_name then replaces the title.
     */
    private void updateText() {
        if (apullMvItem.adm_type == 3 &&
                apullMvItem.adm != null &&
                apullMvItem.adm._native != null
                ) {



            if (mTitle != null) {
                if(apullMvItem.adm._native.title != null && !TextUtils.isEmpty(apullMvItem.adm._native.title.text)){
                    mTitle.setText(apullMvItem.adm._native.title.text);
                }
            }

            if (mDesc != null) {
                if( !TextUtils.isEmpty(apullMvItem.adm._native.desc)){
                    mDesc.setText(apullMvItem.adm._native.desc);
                }
            }
        }
        // app样式
        if(apullMvItem.interaction_type == 3){
            if(mTitle != null && !TextUtils.isEmpty(apullMvItem.app_name) ){
                mTitle.setText(apullMvItem.app_name);
            }
        }


        if (mType != null) {
            // Horizontal padding is 3dp and vertical padding is a negative half dp, which pulls
            // the label text slightly outside the top and bottom edges.
            mType.setPadding(DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f), DensityUtil.dip2px(getContext(), 3), -DensityUtil.dip2px(getContext(), 0.5f));

        }
        if(apullMvItem.status == 12 && DEBUG){
            Log.d(TAG,"iType:"+apullMvItem.iType);
            Log.d(TAG,"auto_extra_info_ui:"+apullMvItem.auto_extra_info_ui);
            Log.d(TAG,"auto_opened_in_ui:"+apullMvItem.auto_opened_in_ui);
        }

        // Auto-open runs at most once per item. It needs status 12 with iType 2 (both set by
        // onApkInstalled) and a non-empty auto_extra_info_ui. The flag is set and written to the
        // template cache before the report and command, so later rebinds and callbacks that rerun
        // updateText skip it.
        if(apullMvItem.status == 12){ // 已安装状态
            if( apullMvItem.iType == 2 && !TextUtils.isEmpty(apullMvItem.auto_extra_info_ui) && !apullMvItem.auto_opened_in_ui){
                apullMvItem.auto_opened_in_ui = true;
                TemplateCacheUtil.refresh(mTemplateApullMv);
                ApullReportManager.reportApullSspMvAutoOpened(getContext(),mTemplateApullMv);
                ApullCmdHandle.applyCmd(getContext(), apullMvItem.auto_extra_info_ui, mTemplateApullMv,apullMvItem);

            }
        }


        if(mAppProgress != null){
            // Maps status to the button label and fill. Statuses 1, 5, 6 and 7 show the download
            // label at 0, 2 shows "0%", 3 shows the percentage (progress 42 gives "42%" with a 42
            // fill), and 4 shows resume and keeps the progress. Statuses 8, 9 and 11 show install,
            // 10 shows installing, and 12 shows open. Only statuses 9 to 12 swap the progress
            // drawable and text color, and those stay until updateThemeColor runs again. Any other
            // status leaves the button unchanged.
            switch (apullMvItem.status) {
                case 1:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download),0);
                    break;
                case 2:
                    mAppProgress.setText("0%",0);
                    break;
                case 3:
                    mAppProgress.setText(apullMvItem.progress+"%",apullMvItem.progress);
                    break;
                case 4:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume),apullMvItem.progress);
                    break;
                case 5:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download),0);
                    break;
                case 6:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download),0);
                    break;
                case 7:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download),0);
                    break;
                case 8:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),0);
                    break;
                case 9:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),apullMvItem.progress);
                    Drawable progressDrawable1 = BitmapUtil.createSolidDrawable(getContext(),
                            DensityUtil.dip2px(getContext(),4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable1);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 10:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing),apullMvItem.progress);
                    Drawable progressDrawable2 = BitmapUtil.createSolidDrawable(getContext(),
                            DensityUtil.dip2px(getContext(),4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable2);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 12:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_open),apullMvItem.progress);
                    Drawable progressDrawable3 = BitmapUtil.createSolidDrawable(getContext(),
                            DensityUtil.dip2px(getContext(),4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable3);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;
                case 11:
                    mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install),apullMvItem.progress);
                    Drawable progressDrawable4 = BitmapUtil.createSolidDrawable(getContext(),
                            DensityUtil.dip2px(getContext(),4), 0,
                            Color.parseColor("#eb9e18"), false);
                    mAppProgress.setProgressDrawable(progressDrawable4);
                    mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
                    break;

            }

        }


    }

    /**
     * The download callbacks call this instead of updateText, so the view update runs on
     * mHandler's looper whatever thread delivered the event.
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
     * Both click reports are sent before the URL is checked, so a click is reported even when
     * nothing opens. A deeplink is tried only when a URL is also present.
     */
    private void handleAdClick() {
        if (DEBUG) {
            Log.d(TAG, "onBtnClick");
        }
        if (mTemplateApullMv != null
                && mTemplateApullMv.mv_list != null
                && mTemplateApullMv.mv_list.size() > 0) {

            if (DEBUG) {
                Log.d(TAG, apullMvItem.toString());
                Log.d(TAG, "" + apullMvItem.interaction_type);
                Log.d(TAG, String.valueOf(apullMvItem.interaction_object));
                Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
                Log.d(TAG, "" + apullMvItem.open_type);
                Log.d(TAG, "" + (apullMvItem.interaction_object != null ? apullMvItem.interaction_object.url : null));
            }

            // 上报点击
            ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
            ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);

            if (apullMvItem.interaction_type == 2
                    && apullMvItem.interaction_object != null
                    && !TextUtils.isEmpty(apullMvItem.interaction_object.url)
                    ) {


                // The deeplink is launched only if at least one activity resolves it, and the
                // method then returns. Otherwise control falls through to the open_type handling
                // with the plain URL.
                if (
                   !TextUtils.isEmpty(apullMvItem.interaction_object.deeplink)) {
                    Intent it = new Intent();
                    it.setAction("android.intent.action.VIEW");
                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    it.setData(Uri.parse(apullMvItem.interaction_object.deeplink ));
                    List<ResolveInfo> resInfoList = getContext().getPackageManager()
                            .queryIntentActivities(it, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resInfoList != null && resInfoList.size() > 0) {
                        getContext().startActivity(it);
                        return;
                    }
                }


                // open_type 0 and 1 open the URL in the SDK's ad webview, and 2 hands it to any
                // VIEW handler with launch errors ignored. Other values open nothing, even though
                // the click was already reported.
                switch (apullMvItem.open_type) {
                    case 0:
                    case 1:
                        ApullActionJump.actionJumpAdWebviewWithTemplate(getContext(), apullMvItem.interaction_object.url ,mTemplateApullMv );
                        break;
                    case 2:
                        try {
                            Intent intent = new Intent("android.intent.action.VIEW");
                            int flag = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED;
                            intent.setFlags(flag);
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
    public void onIgnoreClick(List<String> list) {
        ApullReportManager.reportApullSspMvIgnore(getContext(),mTemplateApullMv,list);
        ApullActionJump.actionIngore(mTemplateApullMv);
    }

    /**
     * Each themed color getter returns 0 when no theme color applies. The button and type label
     * first get drawables and text colors built from apull_common_font_color_4, and these are
     * rebuilt from the theme color only when it is non-zero. Because the button drawables are
     * replaced here, a theme change also clears the status 9 to 12 styling until updateText runs
     * again.
     */
    private void updateThemeColor() {

        int mutilAppAdColor = ApullThemeColorUtil.getThemeAppAdColor(getContext(),sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_4));
        Drawable progressDrawable = BitmapUtil.createSolidDrawable(getContext(),
                DensityUtil.dip2px(getContext(),4), getResources().getColor(R.color.apull_common_font_color_4),
                0, false);
        mAppProgress.setBackgroundDrawable(progressDrawable);


        Drawable backProgressDrawable = BitmapUtil.createSolidDrawable(getContext(),
                DensityUtil.dip2px(getContext(),4), getResources().getColor(R.color.apull_common_font_color_4),
                Color.parseColor("#14000000"), true);
        mAppProgress.setProgressDrawable(backProgressDrawable);
        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(),12));

        if(mutilAppAdColor != 0){
            mAppProgress.setTextColor(mutilAppAdColor);
            Drawable progressDrawable2 = BitmapUtil.createSolidDrawable(getContext(),
                    DensityUtil.dip2px(getContext(),4), mutilAppAdColor,
                    0, false);
            mAppProgress.setBackgroundDrawable(progressDrawable2);

            Drawable backProgressDrawable2 = BitmapUtil.createSolidDrawable(getContext(),
                    DensityUtil.dip2px(getContext(),4), mutilAppAdColor,
                    Color.parseColor("#14000000"), true);
            mAppProgress.setProgressDrawable(backProgressDrawable2);

        }




        mType.setTextColor(getContext().getResources().getColor(R.color.apull_common_font_color_4));
        Drawable statusDrawable = BitmapUtil.createSolidDrawable(getContext(),
                DensityUtil.dip2px(getContext(),3), getContext().getResources().getColor(R.color.apull_common_font_color_4), 0,
                false);
        mType.setBackgroundDrawable(statusDrawable);
        if(mutilAppAdColor !=0 ){
            mType.setTextColor(mutilAppAdColor);

            Drawable statusDrawable2 = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(),3), mutilAppAdColor, 0, false);
            mType.setBackgroundDrawable(statusDrawable2);
        }


        int mutilTitleColor = ApullThemeColorUtil.getThemeTitleColor(getContext(),sceneTheme);

        // mDesc takes the theme title color and mTitle the second-level color, and each falls back
        // to a fixed hex color when its getter returns 0.
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if(mutilTitleColor != 0){
            mDesc.setTextColor(mutilTitleColor);
        }

        int mutilSecondLevelColor = ApullThemeColorUtil.getThemeSecordLevelColor(getContext(),sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if(mutilSecondLevelColor != 0){
            mTitle.setTextColor(mutilSecondLevelColor);
        }
    }

    /**
     * Lifecycle hooks from ContainerBase are left empty here; the download state is kept up to
     * date by the callbacks alone.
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
        // Returning false leaves the back press to whoever handles it next.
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
        // Re-applies the default and themed colors. Status styling from updateText is not
        // re-applied here.
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
        // Re-runs the image load and height calculation for the current item.
        updateImage();
    }

    /**
     * Inside this method the int parameter mType hides the mType TextView field. An installed
     * package with filter_type 0 forces status 12 first, so the tap opens the app instead of
     * downloading it. After that, statuses 1, 4 to 9 and 11 start a download, 2 and 3 pause
     * (button taps only), and 12 opens. Any other status, such as 10, does nothing.
     */
    private void handleAppClick(int mType) {
        if(DEBUG){
            Log.d(TAG, "handleAppClick");
        }
        if(isClickTooFast()){
            return;
        }

        if(!TextUtils.isEmpty(apullMvItem.package_name)){ // 已经安装相应的包
            if(PackageUtil.isPkgInstalled(getContext(),apullMvItem.package_name)){
                if(apullMvItem.filter_type == 0 ){
                    apullMvItem.status = 12;
                }
            }
        }

        if(apullMvItem.status == 1 ||
           apullMvItem.status == 4 ||
           apullMvItem.status == 5 ||
           apullMvItem.status == 6 ||
           apullMvItem.status == 7 ||
           apullMvItem.status == 8 ||
           apullMvItem.status == 11 ||
           apullMvItem.status == 9
                ){
            // 在4G状态下弹窗提醒是否下载
            startDownloadAppWithTips();

        }else if(apullMvItem.status == 2 ||
                 apullMvItem.status == 3
                ){

            if(mType!=TYPE_IMAGE){ // 图片直接忽略暂停
                pauseDownloadApp();
            }

        }else if(apullMvItem.status == 12){
            openApp();
        }

    }

    /**
     * Only app items in status 2, 3, 4 or 7 offer the cancel dialog, and true is returned even if
     * showing the dialog fails. Any other case returns false and lets the normal click follow.
     */
    private boolean handleAppLongClick(){
        if(DEBUG){
            Log.d(TAG, "handleAppLongClick");
        }
        if(apullMvItem != null && apullMvItem.interaction_type==3 ) { // 合约屏下才有
            if (apullMvItem.status == 2 ||
                    apullMvItem.status == 3 ||
                    apullMvItem.status == 4 ||
                    apullMvItem.status == 7 ) {
                String titile = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_cancel_download, apullMvItem.app_name);

                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(),titile, body, new ApullAlertDialogPopupWindow.AlertListener() {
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

    /**
     * Sends the detail and click reports, then opens the app detail page for the template.
     */
    private void handleAppDetailClick() {
        if(DEBUG){
            Log.d(TAG, "handleAppDetailClick");
        }
        ApullReportManager.reportApullSspMvDetail(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullActionJump.actionJumpAppDetail(getContext(), mTemplateApullMv);
    }

    /**
     * With no connection it only shows a toast. On a non-Wi-Fi connection a confirmation dialog is
     * shown and OK starts the download, while cancel does nothing. On Wi-Fi the download starts at
     * once.
     */
    private void startDownloadAppWithTips() {
        if (NetUtil.isConnected(getContext())) {
            if (!NetUtil.isWifiConnected(getContext())) {
                String titile = getContext().getString(R.string.tips_title);
                String body = getContext().getString(R.string.tips_body_start_download);

                ApullAlertDialogPopupWindow alertDialog = new ApullAlertDialogPopupWindow(getContext(),titile, body, new ApullAlertDialogPopupWindow.AlertListener() {
                    @Override
                    public void onClickOk() {
                        startDownloadApp();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
                try{
                    alertDialog.showAtLocation(this, Gravity.CENTER, 0, 0);
                }catch(Throwable e){

                }

            } else {
                startDownloadApp();
            }
        } else {
            Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 点击下载时触发的行为
     */
    private void startDownloadApp() {
        // These reports are not guarded by a flag, so every start or restart reports click, click
        // and begin-download again.
        ApullReportManager.reportApullSspMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvClick(getContext(), mTemplateApullMv);
        ApullReportManager.reportApullMvBeginDownload(getContext(), mTemplateApullMv);
        ApullDownloadUtil.startDownloadApp(getContext(), mTemplateApullMv, apullMvItem);

        try {
            Resources res = getContext().getResources();
            String text = res.getString(R.string.newssdk_app_start_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }

    }


    private void pauseDownloadApp() {

        // paused_reported lives on the template, so only the first pause per template instance is
        // reported, while every pause still reaches ApullDownloadUtil.
        if (!mTemplateApullMv.paused_reported) {
            mTemplateApullMv.paused_reported = true;
            ApullReportManager.reportApullSspMvPaused(getContext(),mTemplateApullMv);
        }
        ApullDownloadUtil.pauseDownloadApp(getContext(), mTemplateApullMv, apullMvItem);
        try {
            Resources res = getContext().getResources();
            String text = res.getString(R.string.newssdk_app_pause_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }

    }

    private void cancelDownloadApp() {

        // The cancel report is limited to once per template instance in the same way; the cancel
        // itself runs every time the dialog is confirmed.
        if (!mTemplateApullMv.canceled_reported) {
            mTemplateApullMv.canceled_reported = true;
            ApullReportManager.reportApullSspMvCanceled(getContext(),mTemplateApullMv);
        }
        ApullDownloadUtil.cancelDownloadApp(getContext(), mTemplateApullMv, apullMvItem);

        try {
            Resources res = getContext().getResources();
            String text = res.getString(R.string.newssdk_app_cancel_downloading, apullMvItem.app_name);
            Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {

        }

    }

    /**
     * 打开应用
     */
    protected void openApp() {

        // The open report is sent once per template instance, while every call still tries to open
        // the app.
        if (!mTemplateApullMv.opened_reported) {
            mTemplateApullMv.opened_reported = true;
            ApullReportManager.reportApullSspMvOpened(getContext(),mTemplateApullMv);
        }

        // The ad_extra_info command gets the first chance. Only when applyCmd returns false is the
        // package's launch intent used. A package with no launch intent gives null, and the
        // setFlags call then throws into the catch, so nothing opens.
        boolean applyResult =  ApullCmdHandle.applyCmd(getContext(), apullMvItem.ad_extra_info, mTemplateApullMv,apullMvItem);
        Log.d(TAG,"openApp applyResult:"+applyResult);
        if(!applyResult){
            try{
                Intent openApp=new Intent();
                openApp=getContext().getPackageManager().getLaunchIntentForPackage(apullMvItem.package_name);
                openApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(openApp);
                Log.d(TAG,"openApp package_name:"+apullMvItem.package_name);
            }catch (Exception e){
            }
        }
    }

    @Override
    public void onDownload(String downloadId) {
        // Every callback follows this pattern: act only on a non-empty id equal to the template's
        // downloadid, set the item's status, and post updateText. Here status becomes 1, which
        // shows the download label with 0 fill.
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)){
            apullMvItem.status = 1;
            updateTextInUi();
        }
    }

    @Override
    public void onProgressUpdate(String downloadId,int progress) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)){
            // Status 3 with the reported progress; a callback carrying 42 makes the button read
            // "42%".
            apullMvItem.status = 3;
            apullMvItem.progress = progress;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onProgressUpdate downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 8 switches the label to install; the fill is reset to 0 and the drawable is
            // left unchanged.
            apullMvItem.status = 8;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onDownloadFinished downloadid:"+downloadId);
        }
    }

    @Override
    public void onDownloadFailed(String downloadId,int error) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 7 shows the download label again, and a tap restarts the download through
            // startDownloadAppWithTips.
            apullMvItem.status = 7;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onDownloadFailed downloadid:"+downloadId);
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 4 shows resume with the last progress kept, and a tap restarts the download.
            apullMvItem.status = 4;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onDownloadPaused downloadid:"+downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // A resume sets status 1, the same as a fresh start, until the next progress update
            // sets status 3.
            apullMvItem.status = 1;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onDownloadResumed downloadid:"+downloadId);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 5 returns the button to the download label at 0.
            apullMvItem.status = 5;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onDownloadCanceled downloadid:"+downloadId);
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 9 shows install with the solid fill and the font_color_7 text.
            apullMvItem.status = 9;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onStartInstallApk downloadid:"+downloadId);
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 10 shows installing. handleAppClick has no branch for it, so taps do nothing
            // until the next event.
            apullMvItem.status = 10;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onInstallingApk downloadid:"+downloadId);
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int iType) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 12 and iType are set together before updateText runs, which is what lets the
            // one-time auto-open in updateText fire.
            apullMvItem.status = 12;
            apullMvItem.iType = iType;
            updateTextInUi();
            if(DEBUG)
                Log.d(TAG, "onApkInstalled downloadid:"+downloadId);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if (!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateApullMv.downloadid)) {
            // Status 11 shows install again, and a tap starts the download path once more.
            apullMvItem.status = 11;
            updateTextInUi();
            if (DEBUG)
                Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
        }
    }

    /**
     * Uses uptime, which does not jump when the wall clock changes. A rejected tap does not move
     * mLastClick, so the window is measured from the last accepted tap. For example, with an
     * accept at 1000, a tap at 1300 is rejected (a gap of 300 is under 500), and a tap at 1600 is
     * accepted and becomes the new mLastClick.
     */
    private boolean isClickTooFast() {
        long currClick = SystemClock.uptimeMillis();
        boolean duration = Math.abs(currClick - mLastClick) < mClickInterval;
        if (!duration) {
            mLastClick = currClick;
        }
        return duration;
    }
}
