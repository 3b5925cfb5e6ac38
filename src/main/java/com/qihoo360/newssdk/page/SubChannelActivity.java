/*
 * Shows the news list of one sub-channel in an activity that the user can drag away to close.
 * onCreate calls initData, which parses the channel and scene data from the intent and registers
 * with SceneStatusSync; if no channel can be parsed the activity finishes without building views.
 * initView then fills the title bar, the channel header and the list, applies the theme and
 * registers for theme changes. mActivityStatus follows the lifecycle so that pushed news is drawn
 * only while the page is resumed. The InViewNewsManager, ThemeManager and SceneStatusSync
 * registrations are removed in onDestroy, but only when both the channel and the scene data were
 * parsed.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.InViewNewsInterface;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.push.PushNewsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsPortalSingleView;
import com.qihoo360.newssdk.page.sync.SceneControlInterface;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.protocol.model.impl.channel.SubChannel;
import com.qihoo360.newssdk.protocol.model.impl.channel.TemplateChannel;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.ScrollViewContainer;
import com.qihoo360.newssdk.ui.photowall.DragRightDownLayout;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.action.ActivityParamUtil;

import java.io.File;

import org.json.JSONObject;

public class SubChannelActivity extends Activity implements InViewNewsInterface,ThemeChangeInterface,
        SceneControlInterface{

	private static final boolean DEBUG = NewsSDK.isDebug();
	private static final String TAG = SubChannelActivity.class.getSimpleName();

	/**
	 * Intent extra key whose value is the sub-channel JSON read by
	 * SubChannel.createFromJsonString; initData also writes it when the intent carries flat keys.
	 */
	public static final String CHANNEL_INFO = "channel_info";

	private LinearLayout mAll;
	private CommonTitleBar mTitleBar;
	private RelativeLayout mChannelInfo;
	private RelativeLayout mNightOverlay;
	private ImageView mIvChannelLogo;
	private TextView mChannelName;
	private View mBottomDivider;
	private View mTopDivider;
	private NewsPortalSingleView mListView;
	private ViewGroup mRoot;
	/**
	 * Header and list containers handed to mScrollContainer as its top and bottom parts; the news
	 * list view is added into mBottom.
	 */
	ViewGroup mTop,mBottom;
	ScrollViewContainer mScrollContainer;

	private SubChannel mSubChannel;
	private SceneCommData sceneCommData;
	/**
	 * Only the value 3 (resumed) is tested, in showNews.
	 */
	private int mActivityStatus = 0;//1-create,2-pause,3-resume,4-destroy

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivityStatus = 1;
		if(!initData()){
			finish();
		}
		
		// When the scene is set to force showing on top, the window is also asked to show over the
		// lock screen, dismiss the keyguard and go fullscreen.
		if(sceneCommData!=null&&GlobalControlManager.getForceShowOnTopStatus(sceneCommData.scene,sceneCommData.subscene)){
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags = params.flags|WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			params.flags = params.flags|WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			params.flags = params.flags|WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		
		if(sceneCommData!=null&&GlobalControlManager.getForceShowFullscreenStatus(sceneCommData.scene,sceneCommData.subscene)){
			getWindow().getAttributes().flags = getWindow().getAttributes().flags|WindowManager.LayoutParams.FLAG_FULLSCREEN;
		}
		
		View view = View.inflate(this, R.layout.newssdk_page_sub_channel, null);
		// The inflated page is wrapped so that a finished drag gesture with a true flag closes the
		// activity.
		DragRightDownLayout dragLayout = new DragRightDownLayout(this);
		dragLayout.addView(view);
		dragLayout.setDragEnable(true, false);
		dragLayout.setChangeListener(new DragRightDownLayout.OnDragListener() {
			@Override
			public void onScrollFinish(boolean flag) {
				if(flag){
					finish();
				}
			}
		});
		
		setContentView(dragLayout);
		
		// finish() from a failed initData does not stop onCreate, so this check keeps initView
		// from running with a null mSubChannel.
		if (isFinishing()) {
			finish();
		} else {
			initView();
			InViewNewsManager.registerView(this);
		}

	}

	@Override
	protected void onPause() {
		mActivityStatus = 2;
		super.onPause();
	}

	@Override
	protected void onResume() {
		mActivityStatus = 3;
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mActivityStatus = 4;
		if(mSubChannel!=null&&sceneCommData!=null){
			InViewNewsManager.unregisterView(this);
			// The id string hashCode()+"" must match the one used to register in initView, or the
			// listener would not be removed.
			ThemeManager.unregisterSceneThemeChangeByUniqueid(sceneCommData.scene,sceneCommData.subscene,hashCode()+"",this);
			SceneStatusSync.unregisterByChannel(sceneCommData.scene,sceneCommData.subscene,mSubChannel.channelId,this);
		}
		super.onDestroy();
	}

	private void initView() {
		mRoot = (ViewGroup) this.findViewById(R.id.rl_sub_channel_root);
		mNightOverlay = (RelativeLayout) this.findViewById(R.id.rl_night_overlay);
		mAll = (LinearLayout) this.findViewById(R.id.ll_sub_channel_all);
		mIvChannelLogo = (ImageView) this.findViewById(R.id.iv_sub_cahnnel_logo);
		mTopDivider = this.findViewById(R.id.v_sub_channel_top_divider);
		mBottomDivider = this.findViewById(R.id.v_sub_channel_bottom_divider);
		mScrollContainer = (ScrollViewContainer) this.findViewById(R.id.sv_sub_cahnnel_container);
		mTitleBar = (CommonTitleBar)this.findViewById(R.id.sub_channel_titlebar);
		mTitleBar.showRightButton(false);
		mTitleBar.hideDividerView();
		mTitleBar.setLeftButton(getResources().getDrawable(R.drawable.newssdk_portal_back_arrow));
        mTitleBar.setCenterTextViewColor(getResources().getColor(R.color.common_titlebar_centertext));
        mTitleBar.getCenterTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		mChannelInfo = (RelativeLayout) this.findViewById(R.id.rl_sub_cahnnel_info);
	    mChannelName = (TextView) this.findViewById(R.id.tv_sub_channel_name);
		mTop = (ViewGroup) this.findViewById(R.id.rl_sub_cahnnel_top);
	    mBottom = (ViewGroup) this.findViewById(R.id.ll_sub_cahnnel_bottom);
	    // Header and list are given to the scroll container as separate parts, bottom first.
	    mScrollContainer.addBottomPart(mBottom);
	    mScrollContainer.addTopPart(mTop);
	    mChannelName.setText(mSubChannel.name);
	
		mTitleBar.setCenterTextView(mSubChannel.name);
		mTitleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setCenterRightImgOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListView.jump2TopAndRefresh();

			}
		});	
		
		ImageLoaderWrapper.getInstance().displayImage(mSubChannel.logo, mIvChannelLogo,
				ImageDownloaderConfig.getDefaultIconOptions(this),sceneCommData.scene,sceneCommData.subscene);
		
		// The list view takes a TemplateChannel, so the channel id, name and status are copied
		// over from the SubChannel.
		TemplateChannel templateChannel = new TemplateChannel();
		templateChannel.channelId = mSubChannel.channelId;
		templateChannel.name = mSubChannel.name;
		templateChannel.status = mSubChannel.status;
		mListView = new NewsPortalSingleView(this, sceneCommData, templateChannel);
		mBottom.addView(mListView);
		// The list is started before it is shown; updateTheme runs after the list exists, and
		// registering for theme changes comes last.
		mListView.start();
		mListView.show();
		updateTheme();
		if(sceneCommData!=null){
			ThemeManager.registerSceneThemeChangeByUniqueid(sceneCommData.scene,sceneCommData.subscene,hashCode()+"",this);
		}
	}
	
    /**
     * Applies the scene's theme: a custom background for transparent themes, then colors from the
     * theme's typed array.
     */
    private void updateTheme(){
        int themeStyle = ThemeManager.getThemeRStyleWithScene(sceneCommData.scene, sceneCommData.subscene);
        BackgroundManager.BackgroundItem backgroundItem = BackgroundManager.getBackground(sceneCommData.scene, sceneCommData.subscene);
        // A custom background applies only to the two transparent themes and only when it is
        // non-empty. Type 0 treats the string as a color (for example "#ff3366"), type 1 as a path
        // to an image file.
        if((themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE)
                && backgroundItem != null && !TextUtils.isEmpty(backgroundItem.background)){
            if(backgroundItem.backgroundType == 0){
                mRoot.setBackgroundColor(Color.parseColor(backgroundItem.background));
            }
            if(backgroundItem.backgroundType == 1){
                try {
                    File file = new File(backgroundItem.background);
                    if(file.exists()){
                        Bitmap bitmap = BitmapFactory.decodeFile(backgroundItem.background);
                        mRoot.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                } catch (Throwable e) {
                    mRoot.setBackgroundColor(Color.WHITE);
                }
            }
        }
        
        // If the theme style cannot be opened as a typed array, typedArray stays null and no theme
        // colors are applied.
        TypedArray typedArray = null;
		try {
			typedArray = getResources().obtainTypedArray(themeStyle);
		} catch (Exception e) {
		}
        if (typedArray != null) {
            // Defaults are a fully transparent white background and a light grey divider when the
            // theme leaves these attributes unset.
            int rootBgColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0x00ffffff);
            int dividerColor = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_sub_cahnnel_all_divider_color, 0xffe8e8e8);
            typedArray.recycle();
            // Opaque themes paint the root; transparent themes keep the root's custom background
            // and paint the inner mAll layout instead.
            if (themeStyle != ThemeManager.THEME_R_STYLE_TRANSPARENT && themeStyle != ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
                mRoot.setBackgroundColor(rootBgColor);
            } else {
                mAll.setBackgroundColor(rootBgColor);
            }
            if (themeStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
                mNightOverlay.setVisibility(View.VISIBLE);
            } else {
                mNightOverlay.setVisibility(View.GONE);
            }
            mTopDivider.setBackgroundColor(dividerColor);
            mBottomDivider.setBackgroundColor(dividerColor);
        }
    }
	
	/**
	 * Delegates to the list view to decide whether touch events may be intercepted.
	 */
	public boolean isEnableIntercept(){
		return mListView.enableIntentcept();
	}
	
	/**
	 * At p == 0 the title-bar center slides in from two of its own heights above and becomes
	 * visible. At p equal to 86dp in pixels it slides out and is hidden. The channel header fades
	 * with p: at density 2, 86dp is 172px, so p = 86 gives an alpha of 0.5.
	 */
	public void headerPadding(int p){
		if (p == 0 && mTitleBar.getTitleBarCenter().getVisibility() == View.GONE) {
			animTitleCenter(-2 , 0);
			mTitleBar.getTitleBarCenter().setVisibility(View.VISIBLE);
			mTitleBar.getCenterTextView().setVisibility(View.VISIBLE);
			mTitleBar.getCenterRightImageView().setVisibility(View.VISIBLE);
		} else if (p == DensityUtil.dip2px(this, 86) && mTitleBar.getTitleBarCenter().getVisibility() == View.VISIBLE) {
			animTitleCenter(0, -2);
			mTitleBar.getTitleBarCenter().setVisibility(View.GONE);
			mTitleBar.getCenterTextView().setVisibility(View.GONE);
			mTitleBar.getCenterRightImageView().setVisibility(View.GONE);
		}
		float alpha = p * 1.0f / DensityUtil.dip2px(this, 86);
		mChannelInfo.setAlpha(alpha);
	}
	
	/**
	 * Returns false when no SubChannel can be parsed, which makes onCreate finish.
	 */
	private boolean initData() {

		boolean initOk = true;
		Intent intent = getIntent();
		String channel = intent.getStringExtra("c");
		Bundle bundle = intent.getExtras();
		// Flat extras ("c", "scene", "subscene", "name", "logo") are turned into the JSON extras
		// that the parsing below expects, with pull-to-refresh turned on. A non-empty "c" means
		// extras exist, so bundle is not null here.
		if (!TextUtils.isEmpty(channel)) {
			try {
				int scene = intent.getIntExtra("scene", 0);
				int subscene = intent.getIntExtra("subscene", 0);
				String channelName = intent.getStringExtra("name");
				String channelLogo = intent.getStringExtra("logo");
				JSONObject sceneCommJson = new JSONObject();
				sceneCommJson.put("scene", scene);
				sceneCommJson.put("subscene", subscene);
				sceneCommJson.put("enablePullToRefresh", true);
				
				JSONObject subChannelJson = new JSONObject();
				subChannelJson.put("c", channel);
				subChannelJson.put("logo", channelLogo);
				subChannelJson.put("name", channelName);
				
				bundle.putString("extra_key_scene_comm_data", sceneCommJson.toString());
				bundle.putString(CHANNEL_INFO, subChannelJson.toString());
				// getExtras returns a copy, so the new keys must be merged back before
				// ActivityParamUtil reads the intent.
				intent.putExtras(bundle);
			} catch (Exception e) {
			}
		}
		sceneCommData = ActivityParamUtil.getSceneCommDataWithIntent(intent);
		if (bundle != null && bundle.containsKey(CHANNEL_INFO)) {
			String channelInfo = bundle.getString(CHANNEL_INFO);
			if (!TextUtils.isEmpty(channelInfo)) {
				mSubChannel = SubChannel.createFromJsonString(channelInfo);
			}
		}
		// Registration for scene status sync happens only with a parsed channel, matching the
		// condition checked in onDestroy.
		if(mSubChannel!=null){
			SceneStatusSync.registerByChannel(sceneCommData.scene,sceneCommData.subscene,mSubChannel.channelId,this);
		}else{
			initOk = false;
		}
		return initOk;
	}

	/**
	 * The offsets are in units of the view's own height, so -2 places it two heights above its
	 * position.
	 */
	private void animTitleCenter(int startY, int endY) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, startY, Animation.RELATIVE_TO_SELF, endY);
		animation.setDuration(300);
		mTitleBar.getTitleBarCenter().startAnimation(animation);
	}

	@Override
	public boolean canJumpToChannel(String channel) {
		return false;
	}

	@Override
	public void jumpToTop(boolean refresh) {
	}

	@Override
	public void jumpToTopInner(String channel, boolean refresh) {
		if(refresh){
			mListView.jump2TopAndRefresh();
		}else{
			mListView.jump2Top();
		}
	}

	@Override
	public void jumpToChannelTop(String channel, boolean refresh) {
	}

	@Override
	public void jumpToChannelInner(String channel, boolean refresh) {
	}

	@Override
	public boolean showNews(long taskId, String newsJsonStr) {
		if(DEBUG){
			Log.d(TAG, "showNews taskId:"+taskId);
			Log.d(TAG, "showNews newsJsonStr:"+newsJsonStr);
			Log.d(TAG, "showNews mActivityStatus:"+mActivityStatus);
		}
		// Pushed news is drawn over mRoot only while resumed; in any other state the call returns
		// false.
		if(mActivityStatus==3){
			return PushNewsUtil.showNews(this, mRoot, taskId, newsJsonStr);
		}else{
			return false;
		}
	}

	@Override
	public void onThemeChanged(int scene, int subscene) {
		updateTheme();
	}
	
}
