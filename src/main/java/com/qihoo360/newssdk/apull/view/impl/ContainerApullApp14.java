/*
 * Binds a TemplateApullApp to an app card and runs the app's download, install and open flow from
 * taps. The card has an icon, a large image, a name, short text, an optional ad title and
 * description, and a progress button. updateView takes the first item of app_list, resets the
 * button's look, then calls updateThemeColor, updateText, updateImage and addClickListener in that
 * order. Taps on the card and on the button go to handleAppClick, handleAdClick or
 * handleAppDetailClick according to form_type and banner_click, and from there to
 * ApullDownloadUtil, ApullCmdHandle or ApullActionJump. Download callbacks, registered for in
 * initView, rewrite apullAppItem.status and progress and repost updateText through the handler.
 * That status field is the state shared by taps, callbacks and drawing.
 */
package com.qihoo360.newssdk.apull.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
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
import android.widget.RelativeLayout;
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
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullCmdHandle;
import com.qihoo360.newssdk.apull.view.utils.ApullContainerNewsUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullDownloadUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullTextPatchUtil;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.imageconfig.ImageLoaderWrapper;
import com.qihoo360.newssdk.ui.common.TextProgressBar;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.ConventUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.utils.AlertDialogPopupWindow;

import java.util.List;

public class ContainerApullApp14 extends ContainerBase implements DownloadSyncInterface, ApullAlertIgnorePopupWindow.IgnoreListener {
	/**
	 * Gates the extra debug logging; it is read once, when the class loads.
	 */
	private static final boolean DEBUG = NewsSDK.isDebug();
	private static final String TAG = "ContainerApullApp14";
	/**
	 * Static, so every instance shares one Handler, bound to the looper of the thread that first
	 * loads this class; updateTextInUi posts through it.
	 */
	private static Handler mHandler = new Handler();

	/**
	 * Tells handleAppClick which view was tapped: TYPE_IMAGE comes from the card body and
	 * TYPE_BUTTON from the progress button, and only TYPE_BUTTON can pause a running download.
	 */
	private static final int TYPE_IMAGE = 0;
	private static final int TYPE_BUTTON = 1;

	private ViewGroup mRoot;
	private ImageView mDefaultImage;
	private ImageView mLargeImage;
	private TextProgressBar mAppProgress;
	private TextView mAppShortDesc;
	private TextView mAppInstall;
	private TextView mAppAdTitle;
	private TextView mAppAdDesc;
	private TextView mAppName;
	/**
	 * The ad title's text colours as inflated, kept so updateText can restore them after an
	 * ad_type 4 bind has overridden the colour.
	 */
	private ColorStateList mAppAdTitleColors;

	private View mIngoreBtn;

	/**
	 * Both are set together in updateView; apullAppItem is always the first entry of
	 * templateApullApp.app_list, and every tap handler and callback reads or writes its status.
	 */
	private TemplateApullApp templateApullApp;
	private ApullAppItem apullAppItem;

	/**
	 * Minimum gap in milliseconds between two accepted taps in handleAppClick; mLastClick holds
	 * the uptime of the last accepted tap.
	 */
	private long mClickInterval = 500;
	private long mLastClick;

	public ContainerApullApp14(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ContainerApullApp14(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ContainerApullApp14(Context context, TemplateBase template) {
		super(context, template);
	}

	@Override
	public void initView(TemplateBase tb) {

		// Inflates the layout into this view itself, so the findViewById calls below search this
		// container's own children.
		inflate(getContext(), R.layout.newssdk_container_apull_app_14, this);

		mRoot = (ViewGroup) findViewById(R.id.root_layout_14);

		mDefaultImage = (ImageView) findViewById(R.id.app_default_image_14);
		mLargeImage = (ImageView) findViewById(R.id.app_large_image_14);

		mAppShortDesc = (TextView) findViewById(R.id.app_short_desc_14);
		mAppInstall = (TextView) findViewById(R.id.app_install_14);
		mAppAdTitle = (TextView) findViewById(R.id.app_ad_title_14);
		// Saved before any bind changes the colour, so this is the layout's own colour list.
		if (mAppAdTitle != null) {
			mAppAdTitleColors = mAppAdTitle.getTextColors();
		}
		mAppAdDesc = (TextView) findViewById(R.id.app_ad_desc_14);
		mAppName = (TextView) findViewById(R.id.app_name_14);
		mIngoreBtn = findViewById(R.id.app_ignore_14);
		mAppProgress = (TextProgressBar) findViewById(R.id.app_progress_14);

		// Registers this container for download callbacks; the on* methods below act only on
		// events for the bound template's download id.
		DownloadSatusManager.register(this);
	}

	@Override
	public void updateView(TemplateBase tb) {
		// Anything other than a TemplateApullApp, null included, leaves the current binding
		// untouched.
		if (tb == null || !(tb instanceof TemplateApullApp)) {
			return;
		}

		// A reference comparison: rebinding the same template object does nothing, so the one-time
		// reports and the auto-open in updateText are not re-run by a repeated bind.
		if (templateApullApp == tb) {
			return;
		}

		setVisibility(VISIBLE);

		templateApullApp = (TemplateApullApp) tb;

		// Only the first app in the list is shown and driven by this container.
		apullAppItem = templateApullApp.app_list.get(0);

		// The button's visibility, colours, background and progress drawable are reset on every
		// bind. Statuses 9 to 12 in updateText swap the drawable and text colour, and banner_click
		// 3 or 4 hides the button, so without the reset a reused view would keep the last item's
		// look.
		mAppProgress.setVisibility(View.VISIBLE);

		mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
		Drawable drawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f), 0, getResources().getColor(R.color.apull_common_font_color_5), false);
		mAppProgress.setBackgroundDrawable(drawable);
		Drawable d = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 5.5f), 0, getResources().getColor(R.color.progress_white), true);
		mAppProgress.setProgressDrawable(d);
		mAppProgress.setTextDimen(getResources().getDimensionPixelSize(R.dimen.apull_common_font_size_e));

		// With banner_click 3 or 4 the card tap itself opens the detail page or acts as the
		// download action, so the separate button is hidden.
		if (apullAppItem.banner_click == 3 || apullAppItem.banner_click == 4) {
			mAppProgress.setVisibility(View.GONE);
		}

		// Order matters: updateText and updateImage read the item and template just assigned, and
		// addClickListener attaches handlers that read them when tapped.
		updateThemeColor();
		updateText();
		updateImage();
		addClickListener();
	}

	@Override
	public TemplateBase getTemplate() {
		return templateApullApp;
	}

	private void updateText() {
		// An empty short_desc or app_name leaves whatever text the view already holds.
		if (mAppShortDesc != null && !TextUtils.isEmpty(apullAppItem.short_desc)) {
			mAppShortDesc.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.short_desc, apullAppItem.short_desc_patch));
		}

		if (mAppName != null && !TextUtils.isEmpty(apullAppItem.app_name)) {
			mAppName.setText(ApullTextPatchUtil.getFormatText(getContext(), apullAppItem.app_name, apullAppItem.app_name_patch));
		}

		// A bind that finds status 3 counts as a click, reported once per template. The flag is
		// set and the template cache refreshed before the reports, so later binds or taps do not
		// report again.
		if (apullAppItem.status == 3 && !templateApullApp.click_reported) {
			templateApullApp.click_reported = true;
			TemplateCacheUtil.refresh(templateApullApp);
			ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
			ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
			ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
		}

		if (apullAppItem.status == 12 && DEBUG) {
			Log.d(TAG, "iType:" + apullAppItem.iType);
			Log.d(TAG, "auto_extra_info_ui:" + apullAppItem.auto_extra_info_ui);
			Log.d(TAG, "auto_opened_in_ui:" + apullAppItem.auto_opened_in_ui);
		}

		// Auto-open runs at most once per item: status 12 with iType 2 (as stored by
		// onApkInstalled) and a non-empty auto_extra_info_ui. The flag is set and cached before
		// applyCmd runs, so a rebind or a later callback cannot run the command twice.
		if (apullAppItem.status == 12 && apullAppItem.iType == 2 && !TextUtils.isEmpty(apullAppItem.auto_extra_info_ui) && !apullAppItem.auto_opened_in_ui) {

			apullAppItem.auto_opened_in_ui = true;

			TemplateCacheUtil.refresh(templateApullApp);
			ApullReportManager.reportApullSspAppAutoOpened(getContext(), templateApullApp);
			ApullCmdHandle.applyCmd(getContext(), apullAppItem.auto_extra_info_ui, templateApullApp, apullAppItem);
		}

		// A non-empty ad_title switches the card to ad mode, where the title and description
		// replace the install count; both views must exist for this branch.
		if (mAppAdTitle != null && mAppAdDesc != null && !TextUtils.isEmpty(apullAppItem.ad_title)) {
			mAppAdTitle.setVisibility(View.VISIBLE);
			mAppAdDesc.setVisibility(View.VISIBLE);
			// Restores the inflated colours first, since case 4 sets its own title colour and the
			// other cases set none.
			mAppAdTitle.setTextColor(mAppAdTitleColors);

			// ad_type picks the title background and the description colour; any value other than
			// 2, 3 or 4 renders as type 1.
			switch (apullAppItem.ad_type) {
				case 1:
					mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
					mAppAdTitle.setText(apullAppItem.ad_title);
					if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
						mAppAdDesc.setTextColor(0xfff98900);
						mAppAdDesc.setText(apullAppItem.ad_desc);
					} else {
						// Views hidden here or in the else branch are made visible again at the
						// start of the branch that shows them on a later bind.
						mAppAdDesc.setVisibility(View.GONE);
					}
					break;
				case 2:
					mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type2);
					mAppAdTitle.setText(apullAppItem.ad_title);
					if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
						mAppAdDesc.setTextColor(getResources().getColor(R.color.apull_common_font_color_3));
						mAppAdDesc.setText(apullAppItem.ad_desc);
					} else {
						mAppAdDesc.setVisibility(View.GONE);
					}
					break;
				case 3:
					mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type3);
					mAppAdTitle.setText(apullAppItem.ad_title);
					if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
						mAppAdDesc.setTextColor(getResources().getColor(R.color.apull_common_font_color_6));
						mAppAdDesc.setText(apullAppItem.ad_desc);
					} else {
						mAppAdDesc.setVisibility(View.GONE);
					}
					break;
				case 4:
					mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_bg_safe_v7_protect);
					mAppAdTitle.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
					mAppAdTitle.setText(apullAppItem.ad_title);
					if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
						mAppAdDesc.setTextColor(getResources().getColor(R.color.apull_common_font_color_5));
						mAppAdDesc.setText(apullAppItem.ad_desc);
					} else {
						mAppAdDesc.setVisibility(View.GONE);
					}
					break;
				default:
					mAppAdTitle.setBackgroundResource(R.drawable.newssdk_app_ad_type1);
					mAppAdTitle.setText(apullAppItem.ad_title);
					if (!TextUtils.isEmpty(apullAppItem.ad_desc)) {
						mAppAdDesc.setTextColor(0xfff98900);
						mAppAdDesc.setText(apullAppItem.ad_desc);
					} else {
						mAppAdDesc.setVisibility(View.GONE);
					}
					break;
			}

			// In ad mode the install count line is hidden; the else branch shows it and hides the
			// ad views instead.
			if (mAppInstall != null) {
				mAppInstall.setVisibility(View.GONE);
			}
		} else {
			if (mAppInstall != null) {
				mAppInstall.setVisibility(View.VISIBLE);
				// The text is the formatted download count followed by download_desc, or by the
				// default install string when download_desc is empty.
				String txt = ConventUtil.getNumber(getContext(), apullAppItem.download);
				if (!TextUtils.isEmpty(apullAppItem.download_desc)) {
					txt += apullAppItem.download_desc;
				} else {
					txt += getResources().getString(R.string.app_install_default);
				}
				mAppInstall.setText(txt);
			}

			if (mAppAdTitle != null) {
				mAppAdTitle.setVisibility(View.GONE);
			}

			if (mAppAdDesc != null) {
				mAppAdDesc.setVisibility(View.GONE);
			}
		}

		// The status picks the button's label and fill. The second setText argument is the
		// progress drawn, so only statuses 3, 4 and 9 to 12 show apullAppItem.progress and the
		// others pass 0.
		if (mAppProgress != null) {
			switch (apullAppItem.status) {
				case 1:
					if (!TextUtils.isEmpty(apullAppItem.button_text)) {
						mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
								apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
					} else {
						mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
					}
					break;
				case 2:
					mAppProgress.setText("0%", 0);
					break;
				case 3:
					// For example, a progress of 42 shows "42%" with the bar filled to 42.
					mAppProgress.setText(apullAppItem.progress + "%", apullAppItem.progress);
					break;
				case 4:
					mAppProgress.setText(getContext().getString(R.string.newssdk_app_resume), apullAppItem.progress);
					break;
				case 5:
					if (!TextUtils.isEmpty(apullAppItem.button_text)) {
						mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
								apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
					} else {
						mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
					}
					break;
				case 6:
					if (!TextUtils.isEmpty(apullAppItem.button_text)) {
						mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
								apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
					} else {
						mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
					}
					break;
				case 7:
					if (!TextUtils.isEmpty(apullAppItem.button_text)) {
						mAppProgress.setText(ApullTextPatchUtil.getFormatText(getContext(),
								apullAppItem.button_text, apullAppItem.button_text_patch).toString(), 0);
					} else {
						mAppProgress.setText(getContext().getString(R.string.newssdk_app_download), 0);
					}
					break;
				case 8:
					mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), 0);
					break;
				case 9:
					mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
					// Statuses 9 to 12 replace the progress drawable with one built from 4 dp
					// instead of the 5.5 dp used in updateView; the next bind restores the
					// default.
					Drawable d = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
					mAppProgress.setProgressDrawable(d);
					mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
					break;
				case 10:
					mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_installing), apullAppItem.progress);
					Drawable dd = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
					mAppProgress.setProgressDrawable(dd);
					mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
					break;
				case 11:
					mAppProgress.setText(getContext().getString(R.string.newssdk_app_download_install), apullAppItem.progress);
					Drawable ddd = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
					mAppProgress.setProgressDrawable(ddd);
					mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
					break;
				case 12:
					mAppProgress.setText(getContext().getString(R.string.newssdk_app_open), apullAppItem.progress);
					Drawable dddd = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor("#eb9e18"), false);
					mAppProgress.setProgressDrawable(dddd);
					mAppProgress.setTextColor(getResources().getColor(R.color.apull_common_font_color_7));
					break;
				// Any other status leaves the button's label and fill as they were.
				default:
					break;
			}
		}
	}

	private void updateTextInUi() {
		// Callbacks change the model directly but redraw through mHandler, so view changes run on
		// the handler's looper whatever thread delivered the callback.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				updateText();
			}
		});
	}

	private void updateImage() {
		// Each image load has its own try block, so a failure on the icon cannot stop the large
		// image load or the sizing below.
		try {
			if (mDefaultImage != null && !TextUtils.isEmpty(apullAppItem.image_url)) {
				ImageLoaderWrapper.getInstance().displayImage(apullAppItem.image_url, mDefaultImage, ImageDownloaderConfig.getDefaultIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
			}
		} catch (Throwable e) {
		}

		try {
			if (mLargeImage != null && !TextUtils.isEmpty(apullAppItem.large_image_url)) {
				ImageLoaderWrapper.getInstance().displayImage(apullAppItem.large_image_url, mLargeImage, ImageDownloaderConfig.getDefaultLargeIconOptions(getContext()), getTemplate().rootScene, getTemplate().rootSubscene);
			}
		} catch (Throwable e) {
		}

		// Keeps the large image near a 1.93 width-to-height ratio. If the fill width is between
		// 1.83 and 2.03 times 170 dp, the fixed 170 dp height is used; otherwise the height is the
		// fill width divided by 1.93. With 170 dp at 510 px, a width of 1080 gives 2.12, so the
		// height becomes 559; a width of 1000 gives 1.96 and keeps 510.
		int fillWidth = ApullContainerNewsUtil.getFillWidth(getContext(), getTemplate(), null);
		if ((float) fillWidth / DensityUtil.dip2px(getContext(), 170) >= 2.03f || (float) fillWidth / DensityUtil.dip2px(getContext(), 170) <= 1.83f) {
			((RelativeLayout.LayoutParams)mLargeImage.getLayoutParams()).height = (int) (fillWidth/1.93f);
		}else{
			((RelativeLayout.LayoutParams)mLargeImage.getLayoutParams()).height = DensityUtil.dip2px(getContext(), 170);
		}
	}

	private void addClickListener() {
		// Made visible before the check because the same view may have been hidden for an earlier
		// template.
		if (mIngoreBtn != null) {
			mIngoreBtn.setVisibility(View.VISIBLE);
			if (templateApullApp.forceHideIgnoreButton) {
				mIngoreBtn.setVisibility(View.GONE);
			}
			mIngoreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// This container is passed in as the IgnoreListener, so the chosen options
					// come back through onIgnoreClick.
					ApullAlertIgnorePopupWindow.showPopupWindow(getContext(), ContainerApullApp14.this, mIngoreBtn, templateApullApp, ContainerApullApp14.this);
				}
			});
		}

		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// form_type 0 is an app card whose tap follows banner_click; form_type 1 runs the
				// ad command; any other form_type ignores the tap.
				if (apullAppItem.form_type == 0) {

					if (apullAppItem.banner_click == 0) {
						// 什么也不做
					} else if (apullAppItem.banner_click == 1) {
						// The card passes TYPE_IMAGE, so tapping the banner never pauses a running
						// download.
						handleAppClick(TYPE_IMAGE);
					} else if (apullAppItem.banner_click == 2) {
						handleAppDetailClick();
					} else if (apullAppItem.banner_click == 3) {
						// 点击Banner进入apk详情页
						handleAppDetailClick();
					} else if (apullAppItem.banner_click == 4) {
						handleAppClick(TYPE_IMAGE);
					}

				} else if (apullAppItem.form_type == 1) {
					handleAdClick();
				}
			}
		});

		if (mAppProgress != null) {
			// The button passes TYPE_BUTTON, so, unlike the card, it can also pause a download at
			// status 2 or 3.
			mAppProgress.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (apullAppItem.form_type == 0) {
						handleAppClick(TYPE_BUTTON);
					} else if (apullAppItem.form_type == 1) {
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
	public void onIgnoreClick(List<String> opts) {
		// Reports the chosen reasons before the ignore action runs on the template.
		ApullReportManager.reportApullSspAppIgnore(getContext(), templateApullApp, opts);
		ApullActionJump.actionIngore(templateApullApp);
	}

	private void handleAdClick() {
		if (DEBUG) {
			Log.d(TAG, "handleAdClick");
		}

		// click_reported is shared with updateText and startDownloadApp, so a template sends one
		// set of click reports, whichever path comes first.
		if (!templateApullApp.click_reported) {
			templateApullApp.click_reported = true;
			TemplateCacheUtil.refresh(templateApullApp);

			ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
			ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
			ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
		}

		// Runs the command in ad_extra_info on every tap, whether or not the click was already
		// reported.
		ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
	}

	private void handleAppClick(int type) {
		if (DEBUG) {
			Log.d(TAG, "handleAppClick");
		}

		// A second tap inside mClickInterval is dropped before any status change.
		if (isClickTooFast()) {
			return;
		}

		// An installed package with filter_type 0 is treated as status 12 whatever the stored
		// status, so the tap opens the app; the new status is written back to the item.
		if (!TextUtils.isEmpty(apullAppItem.pkgname) && (PackageUtil.isPkgInstalled(getContext(), apullAppItem.pkgname))
				&& apullAppItem.filter_type == 0) {
			apullAppItem.status = 12;
		}

		// Statuses 1, 4 to 9 and 11 start or restart a download; 2 and 3 pause it; 12 opens the
		// app; 10 and unknown statuses do nothing.
		if (apullAppItem.status == 1 || apullAppItem.status == 4 || apullAppItem.status == 5 || apullAppItem.status == 6
				|| apullAppItem.status == 7 || apullAppItem.status == 8 || apullAppItem.status == 9
				|| apullAppItem.status == 11) {

			startDownloadAppWithTips();

		} else if (apullAppItem.status == 2 || apullAppItem.status == 3) {

			if (type == TYPE_IMAGE) {
				return;
			}

			pauseDownloadApp();

		} else if (apullAppItem.status == 12) {

			openApp();

		}
	}

	private boolean handleAppLongClick() {
		if (DEBUG) {
			Log.d(TAG, "handleAppLongClick");
		}

		// Statuses 2, 3, 4 and 7 get the cancel dialog, and the download is cancelled only if the
		// user confirms with OK.
		if (apullAppItem != null && apullAppItem.form_type == 0
				&& (apullAppItem.status == 2 || apullAppItem.status == 3 || apullAppItem.status == 4 || apullAppItem.status == 7)) {

			String title = getContext().getString(R.string.tips_title);
			String content = getContext().getString(R.string.tips_body_cancel_download, new Object[] { apullAppItem.app_name });

			AlertDialogPopupWindow pop = new AlertDialogPopupWindow(getContext(), title, content, new AlertDialogPopupWindow.AlertListener() {
				@Override
				public void onClickOk() {
					cancelDownloadApp();
				}

				@Override
				public void onClickCancel() {

				}
			});

			try {
				// Any failure to show the dialog is swallowed, and true is still returned.
				pop.showAtLocation(this, Gravity.CENTER, 0, 0);
			} catch (Throwable e) {
			}
			return true;
		}
		return false;
	}

	private void handleAppDetailClick() {
		if (DEBUG) {
			Log.d(TAG, "handleAppDetailClick");
		}

		// The detail report is sent on every tap; unlike the click report, it has no once-only
		// flag.
		ApullReportManager.reportApullSspAppDetail(getContext(), templateApullApp);

		ApullActionJump.actionJumpAppDetail(getContext(), templateApullApp);
	}

	private void startDownloadAppWithTips() {
		// Three cases: with no network a toast is shown and nothing starts, a connection other
		// than Wi-Fi asks for confirmation first, and Wi-Fi starts the download at once.
		if (NetUtil.isConnected(getContext())) {
			if (!NetUtil.isWifiConnected(getContext())) {

				String title = getContext().getString(R.string.tips_title);
				String content = getContext().getString(R.string.tips_body_start_download);

				AlertDialogPopupWindow pop = new AlertDialogPopupWindow(getContext(), title, content, new AlertDialogPopupWindow.AlertListener() {
					@Override
					public void onClickOk() {
						startDownloadApp();
					}

					@Override
					public void onClickCancel() {

					}
				});

				try {
					pop.showAtLocation(this, Gravity.CENTER, 0, 0);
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
		// click_reported is marked and cached before the download starts, so the download counts
		// as the template's single click.
		if (!templateApullApp.click_reported) {
			templateApullApp.click_reported = true;
			TemplateCacheUtil.refresh(templateApullApp);
			ApullReportManager.reportApullSspAppClick(getContext(), templateApullApp);
			ApullReportManager.reportApullDjAppClick(getContext(), templateApullApp);
			ApullReportManager.reportApullWifiDjAppClick(getContext(), templateApullApp);
		}
		ApullDownloadUtil.startDownloadApp(getContext(), templateApullApp, apullAppItem);
		// The toast sits in a try block, so a failure building or showing it does not reach the
		// tap handler after the download has started.
		try {
			String text = getContext().getResources().getString(R.string.newssdk_app_start_downloading, apullAppItem.app_name);
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
		}

	}

	private void pauseDownloadApp() {

		// Pause, cancel and open each have their own once-per-template flag, so repeated pauses
		// report only the first one.
		if (!templateApullApp.paused_reported) {
			templateApullApp.paused_reported = true;
			ApullReportManager.reportApullSspAppPaused(getContext(), templateApullApp);
		}

		ApullDownloadUtil.pauseDownloadApp(getContext(), templateApullApp, apullAppItem);
		try {
			String text = getContext().getResources().getString(R.string.newssdk_app_pause_downloading, apullAppItem.app_name);
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
		}
	}

	private void cancelDownloadApp() {

		if (!templateApullApp.canceled_reported) {
			templateApullApp.canceled_reported = true;
			ApullReportManager.reportApullSspAppCanceled(getContext(), templateApullApp);
		}

		ApullDownloadUtil.cancelDownloadApp(getContext(), templateApullApp, apullAppItem);
		try {
			String text = getContext().getResources().getString(R.string.newssdk_app_cancel_downloading, apullAppItem.app_name);
			Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
		} catch (Throwable e) {
		}
	}

	protected void openApp() {
		if (!templateApullApp.opened_reported) {
			templateApullApp.opened_reported = true;
			ApullReportManager.reportApullSspAppOpened(getContext(), templateApullApp);
		}

		// The command in ad_extra_info is tried first; the app is launched by package name only
		// when applyCmd returns false.
		boolean applyResult = ApullCmdHandle.applyCmd(getContext(), apullAppItem.ad_extra_info, templateApullApp, apullAppItem);
		Log.d(TAG, "openApp applyResult:" + applyResult);
		if (!applyResult) {

			try {
				Intent intent = new Intent();
				// If the package has no launch intent, this returns null, the exception from
				// setFlags is caught, and nothing opens.
				intent = getContext().getPackageManager().getLaunchIntentForPackage(apullAppItem.pkgname);
				// NEW_TASK lets a context that is not an Activity start the app; CLEAR_TOP and
				// RESET_TASK_IF_NEEDED bring an existing task of the app forward instead of
				// stacking a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				Log.d(TAG, "openApp pkgname:" + apullAppItem.pkgname);
			} catch (Exception e) {
			}

		}
	}

	@Override
	public void onDownload(String downloadid) {
		// Ignores empty ids and ids other than the bound template's, so only this card's own
		// download changes it; every callback below guards the same way.
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		// The callbacks map events to the statuses updateText draws: download and resume to 1,
		// progress to 3, pause to 4, cancel to 5, failure to 7, finish to 8, install start to 9,
		// installing to 10, install failure to 11 and installed to 12.
		apullAppItem.status = 1;

		updateTextInUi();

	}

	@Override
	public void onProgressUpdate(String downloadid, int progress) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		// The progress is stored along with status 3 so the button shows it; for example, 42 shows
		// as "42%".
		apullAppItem.status = 3;
		apullAppItem.progress = progress;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onProgressUpdate downloadid:" + downloadid);
		}
	}

	@Override
	public void onDownloadFinished(String downloadid) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 8;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onDownloadFinished downloadid:" + downloadid);
		}
	}

	@Override
	public void onDownloadFailed(String downloadid, int errorCode) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 7;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onDownloadFailed downloadid:" + downloadid);
		}
	}

	@Override
	public void onDownloadPaused(String downloadid) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 4;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onDownloadPaused downloadid:" + downloadid);
		}
	}

	@Override
	public void onDownloadResumed(String downloadid) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 1;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onDownloadResumed downloadid:" + downloadid);
		}
	}

	@Override
	public void onDownloadCanceled(String downloadid) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 5;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onDownloadCanceled downloadid:" + downloadid);
		}
	}

	@Override
	public void onStartInstallApk(String downloadid) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 9;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onStartInstallApk downloadid:" + downloadid);
		}
	}

	@Override
	public void onInstallingApk(String downloadid) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 10;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onInstallingApk downloadid:" + downloadid);
		}
	}

	@Override
	public void onApkInstalled(String downloadid, int iType) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 12;
		// iType is kept because updateText auto-opens only when status 12 comes with iType 2.
		apullAppItem.iType = iType;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onApkInstalled downloadid:" + downloadid);
		}
	}

	@Override
	public void onApkInstallFailed(String downloadid) {
		if (TextUtils.isEmpty(downloadid) || !downloadid.equals(templateApullApp.downloadid)) {
			return;
		}
		apullAppItem.status = 11;

		updateTextInUi();

		if (DEBUG) {
			Log.d(TAG, "onApkInstallFailed downloadid:" + downloadid);
		}
	}

	private boolean isClickTooFast() {
		long now = SystemClock.uptimeMillis();
		// A rejected tap does not move mLastClick, so the 500 ms window runs from the last
		// accepted tap. Taps at 10000 and 10300 are 300 apart, so the second is dropped; a tap at
		// 10600 is accepted.
		if (Math.abs(now - mLastClick) < mClickInterval) {
			return true;
		}
		mLastClick = now;
		return false;
	}

	private void updateThemeColor() {

		// A returned 0 keeps the default name colour set just before; any other value replaces it.
		int titleColor = ApullThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
		mAppName.setTextColor(Color.parseColor("#2c2c2c"));
		if (titleColor != 0) {
			mAppName.setTextColor(titleColor);
		}
	}

	@Override
	public void onThemeChanged() {
		// Only the app name colour follows the theme; the other views keep their colours.
		updateThemeColor();
	}

	/**
	 * The lifecycle hooks below have nothing to do here, and onBackPressed returns false, so this
	 * container does not consume the back press.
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
		return false;
	}

	@Override
	public void onTimer() {

	}

	@Override
	public void onFocus(boolean isVisibleToUser) {

	}

	@Override
	public void onImageEnableChange(boolean enable) {
		// Reloads both images and recomputes the large image height whenever image display is
		// switched.
		updateImage();
	}

}
