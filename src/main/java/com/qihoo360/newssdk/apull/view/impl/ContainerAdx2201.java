/*
 * Binds a TemplateAdx ad to a card with title, description, large image and type label. When
 * actionType is 2, the card also shows an app name and a TextProgressBar that drives an app
 * download. updateView copies the model into the child views, styles them from the scene theme,
 * wires the click listeners and tells the TorchNativeAd the ad was shown. Clicks go through
 * TorchNativeAd.onAdClick, whose callback either opens an ad web page or, for the progress bar,
 * feeds handleAppClick, which starts, pauses or opens the app depending on status. Download and
 * install callbacks rewrite status and progress on the bound TemplateAdx and post a redraw of the
 * button through a static Handler.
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
 * Implements both download-sync interfaces so it can follow whichever status manager initView
 * picks. The downloadId callbacks match against downloadid and the key callbacks against key, and
 * both write the same status field. It is also the ignore listener passed to
 * ApullAlertIgnorePopupWindow.
 */
public class ContainerAdx2201  extends ContainerBase implements DownloadSyncInterface,MvDownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener{

    private static final String TAG = "ContainerAdx2201";
	private static final boolean DEBUG = NewsSDK.isDebug();
	/**
	 * Static, so one Handler is shared by all instances; new Handler() binds it to the looper of
	 * the thread that initializes the class, and updateTextInUi posts to it so button redraws run
	 * on that thread whatever thread delivers the download callbacks.
	 */
	private static Handler mHandler = new Handler();
	
    private TextView mTitle,mDesc;
    private ImageView mLargeImage;
    private View mIngoreBtn;
    private TextView mType,mAppName;
    private TextProgressBar mAppProgress;
    /**
     * The bound ad model, null until updateView accepts a TemplateAdx; the callbacks and click
     * handlers read it, so a template must be bound before they fire. Its status and progress are
     * changed in place, so every holder of the same object sees them.
     */
    private TemplateAdx mTemplateAdx;
    private ViewGroup mRoot;
	
	//点击间隔
	private long mLastClick;
	/**
	 * Debounce state for isClickTooFast: mLastClick holds the uptime of the last accepted click,
	 * shared by the card and the progress button, and clicks closer than this many milliseconds to
	 * it are dropped.
	 */
	private long mClickInterval = 500;



    public ContainerAdx2201(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContainerAdx2201(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public ContainerAdx2201(Context context, TemplateBase template) {
		super(context, template);
	}
	
    /**
     * Inflates the layout into this container and caches the child views. It registers this object
     * with exactly one of the two status managers, DownloadSatusManager when custom download is
     * supported and MvDownloadStatusManager otherwise.
     */
    @Override
    public void initView(TemplateBase adModel) {
        inflate(getContext(), R.layout.newssdk_container_adx_2201, this);

        mRoot = (LinearLayout)findViewById(R.id.mvsdk_root_layout_2201);
        mTitle = (TextView)findViewById(R.id.mvsdk_title_2201);
        mDesc = (TextView)findViewById(R.id.mvsdk_desc_2201);
        mLargeImage = (ImageView)findViewById(R.id.mvsdk_large_image_2201);
        mType = (TextView)findViewById(R.id.mvsdk_type_2201);
        mIngoreBtn = findViewById(R.id.mvsdk_ignore_2201);
        mAppName = (TextView)findViewById(R.id.mvsdk_appname_2201);
        mAppProgress = (TextProgressBar)findViewById(R.id.mvsdk_progress_2201);
        if(NewsSDK.isSupportCustomMvadDownload()) {
            DownloadSatusManager.register(this);
        }
        else {
            //监听下载状态变化
            MvDownloadStatusManager.register(this);
        }
    }




    /**
     * Rebinds only when given a TemplateAdx that is a different object from the one already bound;
     * the same instance again, null, or another template type leaves the view untouched. Theme
     * colors go on before updateText because updateText may then override the progress drawable
     * and text color for statuses 9 to 12.
     */
    @Override
	public void updateView(TemplateBase adModel) {
        if(adModel != null && adModel instanceof TemplateAdx && adModel != mTemplateAdx){
        	/// Step : Update ad info
        	this.setVisibility(View.VISIBLE);

            mTemplateAdx = (TemplateAdx)adModel;
            
            //隐藏title标题
            if(mTemplateAdx.actionType == 2) {
                // actionType 2 shows the app layout: the title view is hidden and the same title
                // text appears in mAppName next to the progress button.
                mTitle.setVisibility(View.GONE);
                mAppName.setVisibility(View.VISIBLE);
                mAppProgress.setVisibility(View.VISIBLE);
                //如果本地应用已安装，检测本地应用是否已经安装
                if(!TextUtils.isEmpty(mTemplateAdx.app_pkg)) {
                    // Installed state is rechecked against the device on each bind. Example: a
                    // model stored with status 12 whose package was since removed fails the first
                    // check, reaches the second and drops to 1, so the button reads download
                    // instead of open; an installed package is forced to 12 whatever the stored
                    // status, and an empty app_pkg changes nothing.
                    if(PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg) ) {
                        mTemplateAdx.status = 12;
                    }
                }
                if(mTemplateAdx.status == 12) {
                    if(!TextUtils.isEmpty(mTemplateAdx.app_pkg)){
                        if(!PackageUtil.isPkgInstalled(getContext(),mTemplateAdx.app_pkg)){
                            mTemplateAdx.status = 1;
                        }
                    }
                }
            }
            else {
                // Other action types show the title and hide the app name and progress button;
                // addClickListener wires the whole-card click only for these types.
                mTitle.setVisibility(View.VISIBLE);
                mAppName.setVisibility(View.GONE);
                mAppProgress.setVisibility(View.GONE);
            }

            updateThemeColor();

            updateText();
            updateImage();

            addClickListener();
            
            // Reported after the views are filled; a template without a native ad is displayed
            // with no show event.
            TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
            if(nativeAd != null) {
            	nativeAd.onAdShowed(this);
            }

        }
	}

    /**
     * Wires listeners for the current mTemplateAdx. The ignore button is made visible on every
     * bind before forceHideIgnoreButton can hide it, so a reused view does not keep an earlier
     * ad's hidden state.
     */
    private void addClickListener(){

        if(mIngoreBtn != null){
            mIngoreBtn.setVisibility(VISIBLE);
            if(mTemplateAdx.forceHideIgnoreButton){
                mIngoreBtn.setVisibility(GONE);
            }
            
            mIngoreBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerAdx2201.this, mIngoreBtn, mTemplateAdx, ContainerAdx2201.this);
                }
            });

        }
        // The click is reported first and then handed to the native ad; only a callback of type 1
        // with non-null info updates the jump data and opens the web page at mTemplateAdx.path.
        if (mRoot != null && mTemplateAdx.actionType != 2) {
        	mRoot.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	if(!isClickTooFast()) {
		            	ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);
		                TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
		                if(nativeAd != null) {
		                    nativeAd.onAdClick(null, ContainerAdx2201.this, 3, new ActionCallBack() {
								@Override
								public void onAction(int type, JSONObject actionInfo) {
									if (DEBUG) Log.d(TAG, "root onClick type:" + type + " actionInfo:" + actionInfo);
									if (type == 1 && (actionInfo != null)) {
										mTemplateAdx.updateJumpInfo(actionInfo);
										ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mTemplateAdx.path, mTemplateAdx, null);
									}
								}
		                    });
		                }
	            	}
	            }
	        });
		}

        // A native-ad callback of type 2 with non-null info refreshes the download fields and then
        // runs handleAppClick. Unlike the card click, nothing is reported here; startDownloadApp
        // reports the click when a download is started.
        if(mAppProgress != null) {
        	mAppProgress.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                	if(!isClickTooFast()) {
	                	TorchNativeAd nativeAd = mTemplateAdx.getNativeAd();
	                    if(nativeAd != null) {
		                    nativeAd.onAdClick(null, ContainerAdx2201.this, 3, new ActionCallBack() {
								@Override
								public void onAction(int type, JSONObject actionInfo) {
									if (DEBUG) Log.d(TAG, "app onClick type:" + type + " actionInfo:" + actionInfo);
									if (type == 2 && (actionInfo != null)) {
										mTemplateAdx.updateDownloadInfo(actionInfo);
										handleAppClick();
									}
								}		                    	
		                    });
	                    }
                	}
                }
            });
        	// Long press bypasses isClickTooFast and goes straight to handleAppLongClick.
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
     * Used by every download callback: defers updateText to mHandler's thread instead of touching
     * views from the caller's thread. Several callbacks in a row queue several runs, each reading
     * the latest status when it runs.
     */
    private void updateTextInUi(){
    	

        mHandler.post(new Runnable() {
            @Override
            public void run() {
            	updateText();
            }
        });
    }

    /**
     * Writes text only for non-empty values, so an empty title or desc leaves whatever text the
     * view already shows. The title feeds both mTitle and mAppName; which one is visible was
     * decided in updateView.
     */
    private void updateText(){
        if(mTitle != null && !TextUtils.isEmpty(mTemplateAdx.title)){
            mTitle.setText(mTemplateAdx.title);
        }
        if(mAppName != null && !TextUtils.isEmpty(mTemplateAdx.title)){
            mAppName.setText(mTemplateAdx.title);
        }
        if(mDesc != null && !TextUtils.isEmpty(mTemplateAdx.desc)){
            mDesc.setText(mTemplateAdx.desc);
        }
        if(mType != null){
            mType.setPadding(DensityUtil.dip2px(getContext(),3), -DensityUtil.dip2px(getContext(),0.5f), DensityUtil.dip2px(getContext(),3), -DensityUtil.dip2px(getContext(),0.5f));
        }
        
        if(mAppProgress != null) {
        	//更新按钮
        	switch(mTemplateAdx.status) {
	    		// Maps status to button label and fill; the second setText argument is the fill
	    		// level. 1, 5, 6 and 7 read download with no fill, 2 reads 0%, 3 shows the number
	    		// (progress 42 gives "42%" with 42 filled), 4 keeps the last progress under
	    		// resume, 8 reads install with no fill, 9 and 11 read install with progress, 10
	    		// reads installing, and 12 reads open. Other values leave the button as it was.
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
		            break;
	    		case 10:
	    			mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), mTemplateAdx.progress);
		            break;
	    		case 11:
	    			mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), mTemplateAdx.progress);
		            break;
	    		case 12:
	    			mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), mTemplateAdx.progress);
		            break;
	    		default:
	    			break;
	    	}
        	
        	//更新文字颜色
        	switch(mTemplateAdx.status) {
	    		// Statuses 9 to 12 swap in a solid #eb9e18 progress drawable and font color 7;
	    		// other statuses keep the drawables from updateThemeColor. updateTextInUi never
	    		// resets them, so this look stays until updateThemeColor runs again.
	    		case 9:
	    		case 10:
	    		case 11:
	    		case 12:
	    			Drawable fgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"),false);
		    		mAppProgress.setProgressDrawable(fgDrawable);
		    		mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_7));
		            break;
	    		default:
	    			break;
	    	}
	    }

    }

    /**
     * Loads contentimg into the large image through the shared loader, tagged with the bound
     * template's scene and subscene; an empty URL skips loading and leaves the previous image.
     */
    private void updateImage(){
        /// Step : Show large image
        if(mLargeImage != null){
           if(!TextUtils.isEmpty(mTemplateAdx.contentimg)){
               ImageLoaderWrapper.getInstance().displayImage(mTemplateAdx.contentimg, mLargeImage, ImageDownloaderConfig.getDefaultBannerOptions(getContext()), getTemplate().scene, getTemplate().subscene);
           }
        }
    }

    /**
     * Each widget first gets a fixed default color and then, if the scene theme returns a non-zero
     * color, that color replaces it; zero means the theme supplies none. The progress bar's
     * background and progress drawables come from the same helper, the progress one with the extra
     * #14000000 color and the final flag set to true.
     */
    private void updateThemeColor(){
        int appAdBgColor = ThemeColorUtil.getThemeAppAdColor(getContext(),sceneTheme);

        mAppProgress.setTextColor(getResources().getColor(R.color.common_font_color_4));
        Drawable fgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), 0,false);
        mAppProgress.setBackgroundDrawable(fgDrawable);
        fgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), getResources().getColor(R.color.common_font_color_4), Color.parseColor("#14000000"),true);
        mAppProgress.setProgressDrawable(fgDrawable);

        mAppProgress.setTextDimen(DensityUtil.dip2px(getContext(),12));

        if(appAdBgColor != 0){
            mAppProgress.setTextColor(appAdBgColor);
            fgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appAdBgColor, 0,false);
            mAppProgress.setBackgroundDrawable(fgDrawable);
            fgDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), appAdBgColor, Color.parseColor("#14000000"),true);
            mAppProgress.setProgressDrawable(fgDrawable);
        }


        appAdBgColor = ThemeColorUtil.getThemeAppAdColor(getContext(),sceneTheme);

        // The type label follows the same default-then-theme rule as the progress bar, using the
        // app ad theme color for both text and background.
        mType.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));

        if(appAdBgColor != 0){
            mType.setTextColor(appAdBgColor);
            mType.setBackgroundDrawable(BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 3), appAdBgColor, 0, false));
        }


        /// Step : Show mAppName
        appAdBgColor = ThemeColorUtil.getThemeSecordLevelColor(getContext(),sceneTheme);
        mAppName.setTextColor(Color.parseColor("#878787"));
        if(appAdBgColor != 0){
            mAppName.setTextColor(appAdBgColor);
        }


        // The description takes the theme's title color, default #2c2c2c, while the title and app
        // name take the second-level color, default #878787.
        int thTitleColor = ThemeColorUtil.getThemeTitleColor(getContext(),sceneTheme);

        /// Step : Show mDesc
        mDesc.setTextColor(Color.parseColor("#2c2c2c"));
        if(thTitleColor != 0){
            mDesc.setTextColor(thTitleColor);
        }


        /// Step : Show mTitle
        appAdBgColor = ThemeColorUtil.getThemeSecordLevelColor(getContext(),sceneTheme);
        mTitle.setTextColor(Color.parseColor("#878787"));
        if(appAdBgColor != 0){
            mTitle.setTextColor(appAdBgColor);
        }
    }





    /**
     * As the listener given to the popup in addClickListener, reports the chosen reason ids with
     * the ad and then hands the template to ActionJump.actionIngore.
     */
    @Override
    public void onIgnoreClick(List<String> reasonIds) {
        ApullSdkReportManager.reportAdxIgnore(getContext(), mTemplateAdx, reasonIds);
        ActionJump.actionIngore(mTemplateAdx);
    }


	/**
	 * Only colors are redone on a theme change; texts, image and listeners stay as bound.
	 */
	@Override
	public void onThemeChanged() {
        updateThemeColor();
	}
	
    /**
     * Re-runs the image load for the bound template.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        updateImage();
    }

    //app相关处理
    private void handleAppClick() {
    	// Runs when the native ad answers a progress-button click with download info. All four of
    	// app_md5, app_name, app_pkg and path must be non-empty or nothing happens. After the same
    	// installed-package recheck as updateView, status picks the action: 1, 4, 5, 6, 7, 8, 9 or
    	// 11 start a download after a network check, 2 or 3 pause, 12 opens the app, and 10 or any
    	// other value does nothing. Example: once onProgressUpdate has set 3, a tap pauses.
    	if(DEBUG) Log.d(TAG, "handleAppClick");
    	if(TextUtils.isEmpty(mTemplateAdx.app_md5)
    			|| TextUtils.isEmpty(mTemplateAdx.app_name)
    			|| TextUtils.isEmpty(mTemplateAdx.app_pkg)
    			|| TextUtils.isEmpty(mTemplateAdx.path)) {
    		Log.e(TAG, "handleAppClick args wrong");
    		return;
    	}
    	
    	//检测本地应用是否已经安装
    	if(!TextUtils.isEmpty(mTemplateAdx.app_pkg)) {
    		if(PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg) ) {
                mTemplateAdx.status = 12;
            }
    	}
    	if(mTemplateAdx.status == 12) {
    		if(!TextUtils.isEmpty(mTemplateAdx.app_pkg)){
    			if(!PackageUtil.isPkgInstalled(getContext(), mTemplateAdx.app_pkg)){
    				mTemplateAdx.status = 1;
    			}
    		}
    	}
    	
    	if(mTemplateAdx.status == 1 
    			|| mTemplateAdx.status == 4
    			|| mTemplateAdx.status == 5
    			|| mTemplateAdx.status == 6 
    			|| mTemplateAdx.status == 7 
    			|| mTemplateAdx.status == 8
    			|| mTemplateAdx.status == 9 
    			|| mTemplateAdx.status == 11) {
    		//下载
    		startDownloadAppWithTips();
    	}
    	else if(mTemplateAdx.status == 2 
    			|| mTemplateAdx.status == 3) {
    		//暂停
    		pauseDownloadApp();
    	}
    	else if(mTemplateAdx.status == 12) {
    		//打开
    		openApp();
    	}
    	
    }
    
    /**
     * Long press offers cancelling only for statuses 2, 3, 4 and 7, and needs the same four fields
     * as handleAppClick. The dialog's OK runs cancelDownloadApp and Cancel does nothing; a failure
     * to show the window is swallowed, yet the press still counts as handled.
     */
    private boolean handleAppLongClick() {
    	if(DEBUG) Log.d(TAG, "handleAppLongClick");
    	if(TextUtils.isEmpty(mTemplateAdx.app_md5)
    			|| TextUtils.isEmpty(mTemplateAdx.app_name)
    			|| TextUtils.isEmpty(mTemplateAdx.app_pkg)
    			|| TextUtils.isEmpty(mTemplateAdx.path)) {
    		Log.e(TAG, "handleAppLongClick args wrong");
    		return false;
    	}
    	
    	if(mTemplateAdx.status == 2 
    			|| mTemplateAdx.status == 3 
    			|| mTemplateAdx.status == 4 
    			|| mTemplateAdx.status == 7) {
    		String title = getContext().getString(R.string.tips_title);
    		String content = getContext().getString(R.string.tips_body_cancel_download, mTemplateAdx.app_name);
            AlertDialogPopupWindow window = new AlertDialogPopupWindow(getContext(), title, content,
					new AlertDialogPopupWindow.AlertListener() {
		                @Override
		                public void onClickOk() {
		                	cancelDownloadApp();
		                }
		                @Override
		                public void onClickCancel() {
		
		                }
            		});
			try {
				window.showAtLocation(this, Gravity.CENTER, 0, 0);
			} catch (Throwable e) {
			}
			return true;
    	}
    	
    	return false;
    }
    
    /**
     * Three outcomes: no connection shows a toast and starts nothing; a connection that is not
     * Wi-Fi asks for confirmation and starts only on OK; Wi-Fi starts at once.
     */
    private void startDownloadAppWithTips() {
    	//先检查网络
    	if(NetUtil.isConnected(getContext())) {
    		if(!NetUtil.isWifiConnected(getContext())) {
    			String title = getContext().getString(R.string.tips_title);
    			String content = getContext().getString(R.string.tips_body_start_download);
    			AlertDialogPopupWindow window = new AlertDialogPopupWindow(getContext(), title, content,
    					new AlertDialogPopupWindow.AlertListener() {
    		                @Override
    		                public void onClickOk() {
    		                	startDownloadApp();
    		                }
    		                @Override
    		                public void onClickCancel() {

    		                }
	            		});
    			try {
    				window.showAtLocation(this, Gravity.CENTER, 0, 0);
    			} catch (Throwable e) {
    			}
    		}
    		else {
    			startDownloadApp();
    		}
    	}
    	else {
    		Toast.makeText(getContext(), R.string.net_no_connect_tips, Toast.LENGTH_SHORT).show();
    	}
    }
    
    /**
     * Reports the click, then passes the template to ApullDownloadUtil only in custom download
     * mode; in the other mode no download call is made here. The start toast is shown in both
     * modes, and any failure building or showing it is ignored.
     */
    private void startDownloadApp(){
        ApullSdkReportManager.reportAdxClick(getContext(), mTemplateAdx);
    	if(NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.startDownloadApp(getContext(), mTemplateAdx);

    	}
        try{
            String title = getContext().getResources().getString(R.string.newssdk_app_start_downloading, mTemplateAdx.app_name);
            Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        } catch (Throwable e){}

    }
    
    /**
     * Same pattern as startDownloadApp: report the pause, hand off to ApullDownloadUtil only in
     * custom mode, then toast. Status is not changed here; it moves to 4 when a paused callback
     * arrives.
     */
    private void pauseDownloadApp(){
        ApullSdkReportManager.reportAdxPaused(getContext(), mTemplateAdx);

        if(NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.pauseDownloadApp(getContext(),mTemplateAdx);
        }

        try{
            String title = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, mTemplateAdx.app_name);
            Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        } catch (Throwable e){}
    }
    
    /**
     * Reached only from the long-press dialog's OK. Status stays as it was until
     * onDownloadCanceled or onApkDownloadCanceled sets 5.
     */
    private void cancelDownloadApp(){
        ApullSdkReportManager.reportAdxCanceled(getContext(), mTemplateAdx);
        if(NewsSDK.isSupportCustomMvadDownload()) {
            ApullDownloadUtil.cancelDownloadApp(getContext(),mTemplateAdx);
        }
        try{
            String title = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, mTemplateAdx.app_name);
            Toast.makeText(getContext(), title, Toast.LENGTH_SHORT).show();
        } catch (Throwable e){}
    }
    
    /**
     * 打开app
     */
    protected void openApp() {
        // Both branches build the launch intent the same way and start it in a new task, which
        // Android requires when the context is not an Activity. The custom-mode branch only adds
        // the activation call, and any exception in either branch is dropped.
        if (getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg) == null) {
            Log.e(TAG, "openApp no launch intent package_name:" + mTemplateAdx.app_pkg);
            return;
        }
        ApullSdkReportManager.reportAdxOpened(getContext(), mTemplateAdx);

        if(NewsSDK.isSupportCustomMvadDownload()) {
            try {
                // In custom download mode the activation is reported before launching. A package
                // without a launch intent is logged and skipped above, before any report.
                DownloadUtils.onApkActived(getContext(),mTemplateAdx.appKey,mTemplateAdx.chann,mTemplateAdx.reportKey);
                //尝试打开app
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
            } catch (Exception e1) {
            }
        }
        else {
            try {
                //尝试打开app
                Intent intent = new Intent();
                intent = getContext().getPackageManager().getLaunchIntentForPackage(mTemplateAdx.app_pkg);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                getContext().startActivity(intent);
                Log.d(TAG, "openApp package_name:" + mTemplateAdx.app_pkg);
            } catch (Exception e1) {
            }
        }
    }


    /**
     * Callbacks from here through onApkInstallFailed match on downloadid; one for another ad, or
     * with an empty id, is ignored. Each sets status and posts a redraw, and some also forward the
     * event to DownloadUtils with appKey, chann and reportKey. A started download sets 1, which
     * the button shows as download.
     */
    @Override
    public void onDownload(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 1;

            //更新View
            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onDownload downloadid:" + downloadId);
            DownloadUtils.onDownloadStarted(getContext(),mTemplateAdx.appKey,mTemplateAdx.chann,mTemplateAdx.reportKey);
        }
    }

    @Override
    public void onProgressUpdate(String downloadId, int progress) {
        // Progress sets status 3 and stores the value; progress 42 makes the button read 42% once
        // the posted updateText runs, and the same value goes to DownloadUtils.
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 3;
            mTemplateAdx.progress = progress;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onProgressUpdate downloadid:" + downloadId + " progress:" + progress);
            DownloadUtils.onDownloadProgress(getContext(),mTemplateAdx.appKey,mTemplateAdx.chann,mTemplateAdx.reportKey,progress);
        }
    }

    @Override
    public void onDownloadFinished(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            // A finished download sets 8, shown as install with no fill, and is reported both to
            // DownloadUtils and as an ADX download event.
            mTemplateAdx.status = 8;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onDownloadFinished downloadid:" + downloadId);
            DownloadUtils.onDownloadCompleted(getContext(),mTemplateAdx.appKey,mTemplateAdx.chann,mTemplateAdx.reportKey);
            ApullSdkReportManager.reportAdxDownloaded(getContext(), mTemplateAdx);
        }
    }

    @Override
    public void onDownloadFailed(String downloadId, int errorCode) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            // Failure sets 7, for which a tap restarts the download and a long press offers
            // cancel; the error code goes to DownloadUtils with an empty message.
            mTemplateAdx.status = 7;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onDownloadFailed downloadid:" + downloadId);
            DownloadUtils.onDownloadError(getContext(), mTemplateAdx.appKey, mTemplateAdx.chann, mTemplateAdx.reportKey, errorCode,"");
        }
    }

    @Override
    public void onDownloadPaused(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            // Paused sets 4: the button keeps the last progress under the resume label, and a tap
            // starts the download again.
            mTemplateAdx.status = 4;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onDownloadPaused downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadResumed(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            // Resume sets 1, the same as a fresh start, so the button reads download with no fill
            // until the next progress callback sets 3.
            mTemplateAdx.status = 1;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onDownloadResumed downloadid:" + downloadId);
        }
    }

    @Override
    public void onDownloadCanceled(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            // Canceled sets 5, which shows download and lets a tap start over.
            mTemplateAdx.status = 5;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onDownloadCanceled downloadid:" + downloadId);
        }
    }

    @Override
    public void onStartInstallApk(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            // 9 and 10 keep the stored progress and switch the button to the install styling
            // applied in updateText.
            mTemplateAdx.status = 9;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onStartInstallApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onInstallingApk(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 10;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onInstallingApk downloadid:" + downloadId);
        }
    }

    @Override
    public void onApkInstalled(String downloadId, int iType) {
        // Installed sets 12 so a tap opens the app, keeps iType on the model, and reports the
        // install to DownloadUtils and the ADX report manager.
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            mTemplateAdx.status = 12;
            mTemplateAdx.iType = iType;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkInstalled downloadid:" + downloadId);
            DownloadUtils.onApkInstalled(getContext(),mTemplateAdx.appKey,mTemplateAdx.chann,mTemplateAdx.reportKey);
            ApullSdkReportManager.reportAdxInstalled(getContext(), mTemplateAdx);
        }
    }

    @Override
    public void onApkInstallFailed(String downloadId) {
        if(!TextUtils.isEmpty(downloadId) && downloadId.equals(mTemplateAdx.downloadid)) {
            // Install failure sets 11, which shows install and lets a tap go back through
            // startDownloadAppWithTips.
            mTemplateAdx.status = 11;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkInstallFailed downloadid:" + downloadId);
        }
    }

  
    /**
     * The callbacks from here on match on key instead of downloadid and only update status and the
     * button; none of them forwards to DownloadUtils or the report manager.
     */
    @Override
    public void onApkDownloadStart(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 1;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkDownloadStart key:" + key);
        }
    }

    @Override
    public void onApkDownloadProgress(String key, int progress) {
        // Same mapping as onProgressUpdate: status 3 with the given progress.
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 3;
            mTemplateAdx.progress = progress;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkDownloadProgress key:" + key + " progress:" + progress);
        }
    }

    @Override
    public void onApkDownloadPaused(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 4;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkDownloadPaused key:" + key);
        }
    }


    @Override
    public void onApkDownloadFailed(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            // Same as onDownloadFailed for the status: 7, so a tap restarts and a long press
            // offers cancel.
            mTemplateAdx.status = 7;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkDownloadFailed key:" + key);
        }
    }

    @Override
    public void onApkDownloadContinued(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 1;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkDownloadContinued key:" + key);
        }
    }

    @Override
    public void onApkDownloadCompleted(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            // Sets 8, matching onDownloadFinished, so the button reads install.
            mTemplateAdx.status = 8;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkDownloadCompleted key:" + key);
        }
    }

    @Override
    public void onApkDownloadCanceled(String key) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            mTemplateAdx.status = 5;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkDownloadCanceled key:" + key);
        }
    }


    @Override
    public void onApkInstallCompleted(String key, String packagename) {
        if (!TextUtils.isEmpty(key) && key.equals(mTemplateAdx.key)) {
            // Sets 12, so a tap on the button opens the app.
            mTemplateAdx.status = 12;

            updateTextInUi();

            if(DEBUG) Log.d(TAG, "onApkInstallCompleted key:" + key);
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplateAdx;
    }
    
	/**
	 * 判断点击是否过快
	 */
	private boolean isClickTooFast() {
		// Example with the 500 ms interval: last accepted at 1000, a click at 1300 gives 300 and
		// is rejected without moving mLastClick; one at 1600 gives 600, is accepted and becomes
		// the new mark. mLastClick starts at 0, so the first click passes once uptime has reached
		// the interval.
		long now = SystemClock.uptimeMillis();
		long duration = Math.abs(now - mLastClick);
		boolean result = false;
		if (duration < mClickInterval) {
			result = true;
		} else {
			mLastClick = now;
		}
		return result;
	}

}
