/*
 * Shows a full-screen popup with a dimmed backdrop and a bottom-anchored panel of share targets
 * and, in the setting layout, page actions such as homepage, claim, day/night toggle and font
 * size. create() inflates one of two layouts, and the setting flag picks both that layout and the
 * id suffix (1 or 2) that initClick() looks up on the first show(). show() stores the share data,
 * sets each row's visibility from SDK capabilities and the data, applies the scene theme, then
 * displays and animates the panel. Every button tap goes through one BtnClickListener, which
 * reports the click, performs the action and usually dismisses. dismiss() plays an out-animation
 * before the real close, and a weakly held NewsWebView, when given, handles homepage and claim
 * actions in place.
 */
package com.qihoo360.newssdk.support.share;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.WebViewTextSizeManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.ui.common.SlideSelectView;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 说明:分享弹出框
 */
public class SharePopupWindow extends PopupWindow implements ThemeChangeInterface, SlideSelectView.onSelectListener {
    /**
     * Used for reports, share utilities, animations, resources and dp conversion.
     */
    private Context mContext;
    /**
     * Only the root view of the anchor is used, in show(), so it must be non-null by then.
     */
    private View mAnchor;

    /**
     * Read once when the class is initialized; it gates the debug logs and the debug toast in
     * show().
     */
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = SharePopupWindow.class.getSimpleName();

    /**
     * Root view of the popup; it intercepts the back key so that a first press can close the
     * setting panel and a later press dismisses the popup.
     */
    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }


        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Back while the setting panel is open returns to the lower share row instead of
                // closing the popup.
                if (mSettingView != null && mSettingView.getVisibility() == View.VISIBLE) {
                    showDownView();
                    return true;
                } else {
                    // Without a dispatcher state the press cannot be tracked, so the event is
                    // passed to the default handling.
                    if (getKeyDispatcherState() == null) {
                        return super.dispatchKeyEvent(event);
                    }

                    // Consuming the first down and starting tracking makes the matching up arrive
                    // as tracked; repeated downs from a held key fall through to the default
                    // handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                        final KeyEvent.DispatcherState state = getKeyDispatcherState();
                        if (state != null) {
                            state.startTracking(event, this);
                        }
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        final KeyEvent.DispatcherState state = getKeyDispatcherState();
                        // Only a tracked, non-canceled up dismisses, so an up whose down was not
                        // seen here does not close the popup.
                        if (state != null && state.isTracking(event) && !event.isCanceled()) {
                            dismiss();
                            return true;
                        }
                    }

                    return super.dispatchKeyEvent(event);
                }
            } else {
                return super.dispatchKeyEvent(event);
            }

        }
    }

    /**
     * Data read by the click handlers for reporting and sharing; show() sets it to the same object
     * as mData.
     */
    private ShareNewsData mNewsData;
    /**
     * Fixed at construction; it picks the layout, the id suffix in initClick() and the offsets in
     * startScrollAnim().
     */
    private boolean mSetting;
    /**
     * Set first in show(), before initClick(); the theme, night-mode and font-size code read its
     * reportData.
     */
    private ShareNewsData mData;

    /**
     * Builds a window that fills the screen; setFocusable(true) lets the window receive key
     * events, so the container sees back presses.
     */
    private SharePopupWindow(View contentView, Context context, View anchor, NewsWebView webView, boolean setting) {
        super(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        mContext = context;
        mAnchor = anchor;
        // Held weakly so the popup does not keep the web view alive; a null or cleared reference
        // makes homepage open a new page and turns the claim action into a plain dismiss.
        if (webView != null) {
            mWeak = new WeakReference<NewsWebView>(webView);
        }
        mSetting = setting;
        final PopupViewContainer container = new PopupViewContainer(context);
        // ARGB value with alpha 0x4d, giving a translucent black backdrop behind the panel.
        container.setBackgroundColor(0x4d000000);
        // The panel spans the full width, takes its own height and sits at the bottom of the
        // screen.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        container.addView(contentView, params);
        // Taps on the backdrop that no child consumes close the popup through the animated
        // dismiss().
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(container);
    }

    /**
     * The only way to construct the window: setting false inflates the share-only layout whose ids
     * end in 2, true inflates the full layout whose ids end in 1.
     */
    public static SharePopupWindow create(Context context, View anchor, NewsWebView webView, boolean setting) {
        View contentView = null;
        if (!setting) {
            contentView = LayoutInflater.from(context).inflate(R.layout.newssdk_share_dialog_popupwindow_onlyshare,
                    null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.newssdk_share_dialog_popupwindow, null);
        }
        SharePopupWindow result = new SharePopupWindow(contentView, context, anchor, webView, setting);
        result.setTouchable(true);
        result.setOutsideTouchable(true);
        return result;
    }

    /**
     * Each share branch first reports a click with the share position and an ext parameter naming
     * the target plus the data's source, then calls the matching share utility. Reporting is
     * skipped when reportData is null, but the share is still attempted. Branches that do not
     * return fall through to the dismiss at the end.
     */
    private class BtnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.newssdk_sharedialog_button_timeline1
                    || view.getId() == R.id.newssdk_sharedialog_button_timeline2) {
                if (mNewsData.reportData != null) {
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=weixintimeline" + "&source=" + mNewsData.reportData.source);
                }
                // When the share utility returns false the method returns early, so the popup
                // stays open.
                if (!ShareNewsUtilV2.shareToTimeline(mContext, mNewsData)) {
                    return;
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_wechat1
                    || view.getId() == R.id.newssdk_sharedialog_button_wechat2) {
                if (mNewsData.reportData != null) {
                    // For example, a tap on either wechat button sends the extra string
                    // "&ext=weixinfriends&source=" followed by reportData.source.
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=weixinfriends" + "&source=" + mNewsData.reportData.source);
                }
                if (!ShareNewsUtilV2.shareToWechat(mContext, mNewsData)) {
                    return;
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_qq1
                    || view.getId() == R.id.newssdk_sharedialog_button_qq2) {
                if (mNewsData.reportData != null) {
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=qq" + "&source=" + mNewsData.reportData.source);
                }
                if (!ShareNewsUtilV2.shareToQQ(mContext, mNewsData)) {
                    return;
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_qzone1
                    || view.getId() == R.id.newssdk_sharedialog_button_qzone2) {
                if (mNewsData.reportData != null) {
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=qzone" + "&source=" + mNewsData.reportData.source);
                }
                if (!ShareNewsUtilV2.shareToQZone(mContext, mNewsData)) {
                    return;
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_weibo1
                    || view.getId() == R.id.newssdk_sharedialog_button_weibo2) {
                if (mNewsData.reportData != null) {
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=wei_bo" + "&source=" + mNewsData.reportData.source);
                }
                if (!ShareNewsUtilV2.shareToWeibo(mContext, mNewsData)) {
                    return;
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_whatsapp1
                    || view.getId() == R.id.newssdk_sharedialog_button_whatsapp2) {
                if (mNewsData.reportData != null) {
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=WhatsApp" + "&source=" + mNewsData.reportData.source);
                }
                if (!ShareNewsUtilV2.shareToWhatsapp(mContext, mNewsData)) {
                    return;
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_message1
                    || view.getId() == R.id.newssdk_sharedialog_button_message2) {
                if (mNewsData.reportData != null) {
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=message" + "&source=" + mNewsData.reportData.source);
                }
                // The results of the message and link actions are not checked, so these two always
                // dismiss afterwards.
                ShareNewsUtilV2.shareToMessage(mContext, mNewsData);
            } else if (view.getId() == R.id.newssdk_sharedialog_button_link1
                    || view.getId() == R.id.newssdk_sharedialog_button_link2) {
                if (mNewsData.reportData != null) {
                    ReportManager.reportNewsNormalClick(mContext, mNewsData.reportData.scene, mNewsData.reportData.subscene,
                            mNewsData.reportData.referScene, mNewsData.reportData.referSubscene, mNewsData.reportData.stype, "share",
                            mNewsData.sharePosition, SdkConst.getNewsCommonRuntimeReportUrl(), mNewsData.reportData.handleUrl, "&ext=urlshare" + "&source=" + mNewsData.reportData.source);
                }
                ShareNewsUtilV2.copyLink(mContext, mNewsData);
            } else if (view.getId() == R.id.newssdk_sharedialog_button_browser1) {
                // The browser action is not reported and always dismisses afterwards.
                ShareNewsUtilV2.openInBrowser(mContext, mNewsData);
            } else if (view.getId() == R.id.newssdk_sharedialog_button_homepage1) {
                // A new page is opened when there is no live web view or setJumpNewWebEnable(true)
                // was called; otherwise home_url loads in the existing web view.
                if (mWeak == null || mWeak.get() == null || forceJumpNewWeb) {
                    // The scene fields are copied into a SceneCommData and passed as JSON under
                    // "extra_key_scene_comm_data" so the new page reports under the same scene;
                    // with no reportData the bundle stays empty.
                    Bundle bundle = new Bundle();
                    if (mNewsData != null && mNewsData.reportData != null) {
                        SceneCommData innerData = new SceneCommData();
                        innerData.scene = mNewsData.reportData.scene;
                        innerData.subscene = mNewsData.reportData.subscene;
                        innerData.referScene = mNewsData.reportData.referScene;
                        innerData.referSubscene = mNewsData.reportData.referSubscene;
                        innerData.rootScene = mNewsData.reportData.rootScene;
                        innerData.rootSubscene = mNewsData.reportData.rootSubscene;
                        innerData.stype = mNewsData.reportData.stype;
                        bundle.putString("extra_key_scene_comm_data", innerData.toJsonString());
                    }

                    ActionJump.actionJumpUrl(mContext, mNewsData.home_url, bundle);
                } else {
                    mWeak.get().loadUrlWithLog(mNewsData.home_url);
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_report1) {
                // Data of type "v_sj" opens claim_url in a new page with the same scene bundle;
                // any other type asks the web view, if still alive, to show its claim window
                // tagged "from_share_window". Either way the popup dismisses afterwards.
                if (mData != null && "v_sj".equals(mData.type)) {
                    Bundle bundle = new Bundle();
                    if (mNewsData != null && mNewsData.reportData != null) {
                        SceneCommData innerData = new SceneCommData();
                        innerData.scene = mNewsData.reportData.scene;
                        innerData.subscene = mNewsData.reportData.subscene;
                        innerData.referScene = mNewsData.reportData.referScene;
                        innerData.referSubscene = mNewsData.reportData.referSubscene;
                        innerData.rootScene = mNewsData.reportData.rootScene;
                        innerData.rootSubscene = mNewsData.reportData.rootSubscene;
                        innerData.stype = mNewsData.reportData.stype;
                        bundle.putString("extra_key_scene_comm_data", innerData.toJsonString());
                    }

                    ActionJump.actionJumpUrl(mContext, mNewsData.claim_url, bundle);
                } else {
                    if (mWeak != null && mWeak.get() != null) {
                        mWeak.get().showClaimWindow("from_share_window");
                    }
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_cancelshare1
                    || view.getId() == R.id.newssdk_sharedialog_button_cancelshare2) {
                // With the setting panel open, cancel acts as back and keeps the popup; otherwise
                // it falls through and dismisses.
                if (mSettingView != null && mSettingView.getVisibility() == View.VISIBLE) {
                    showDownView();
                    return;
                }
            } else if (view.getId() == R.id.newssdk_sharedialog_button_nightmodel1) {
                // Toggling day/night returns early so the popup stays open and the new colors show
                // at once; without reportData the tap only dismisses.
                if (mData != null && mData.reportData != null) {
                    changeDayNight();
                    return;
                }

            } else if (view.getId() == R.id.newssdk_sharedialog_button_fontsize1) {
                // This reads mData.reportData without a null check. The font-size button is
                // reachable only in the setting layout, after show() has set mData, and is shown
                // only when reportData exists. The slider is synced to the saved size before the
                // panel opens.
                int old = WebViewTextSizeManager.getWebViewTextSize(mData.reportData.scene, mData.reportData.subscene);
                mSlideSelectView.setCurrentPosition(getIndFromSize(old));
                // Swaps in the setting panel with the slider; the return keeps the popup open.
                showDownView();
                return;
            }
            // mSettingView carries this listener so that taps on its background are consumed
            // instead of reaching the backdrop; skipping dismiss for its id keeps the popup open.
            if (view.getId() != R.id.newssdk_sharedialog_setting) {
                dismiss();
            }

        }
    }

    /**
     * Guards initClick() so views are looked up and the row lists filled once, even when show() is
     * called again on the same window.
     */
    private boolean mInitClick = false;
    /**
     * Duration in milliseconds of each slide-in started by startScrollAnim().
     */
    private static final int TIME_SHOW_ANIM = 500;
    private BtnClickListener mListener = new BtnClickListener();
    private ImageView mBtnTimeline;
    private ImageView mBtnWechat;
    private ImageView mBtnQQ;
    private ImageView mBtnQZone;
    private ImageView mBtnWeibo;
    private ImageView mBtnWhatsapp;
    private ImageView mBtnMessage;
    private ImageView mBtnLink;

    private Button mBtnCancel;
    private View mSeparatorUp;
    private View mSeparatorDown;
    /**
     * Panel root that both the in and out animations run on and that updateTheme() recolors.
     */
    private View mRoot;
    /**
     * Exists only in the setting layout; showDownView() swaps it with mSettingView.
     */
    private HorizontalScrollView mDownHor;

    private ImageView mBtnBrowser;
    private ImageView mBtnHomepage;
    private ImageView mBtnNightmodel;
    private ImageView mBtnFontsize;
    private ImageView mBtnReport;
    /**
     * Exists only in the setting layout and stays null in share-only mode.
     */
    private SlideSelectView mSlideSelectView;
    private TextView mTxtDayNight;

    /**
     * Row containers whose visibility show() toggles; the icon fields above only receive clicks.
     */
    private View mTimeline;
    private View mWechat;
    private View mWeibo;
    private View mWhatsapp;
    private View mQQ;
    private View mQZone;
    private View mHome;
    private LinearLayout mLink;
    private LinearLayout mMessage;
    private View mBrowser;
    private View mReport;
    private View mNightmodel;
    private View mFontsize;
    /**
     * Exists only in the setting layout; it holds the font-size slider and is toggled by
     * showDownView().
     */
    private LinearLayout mSettingView;

    /**
     * Looks up views by layout-specific ids; any view a layout lacks stays null, which is why
     * later code checks these fields before use.
     */
    private void initClick() {
        mInitClick = true;

        if (mSetting) {
            mBtnTimeline = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_timeline1);
            mBtnWechat = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_wechat1);
            mBtnWeibo = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_weibo1);
            mBtnWhatsapp = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_whatsapp1);
            mBtnQQ = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qq1);
            mBtnQZone = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qzone1);
            mBtnMessage = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_message1);
            mBtnLink = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_link1);


            mBtnBrowser = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_browser1);
            mBtnHomepage = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_homepage1);
            mBtnNightmodel = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_nightmodel1);
            mTxtDayNight = (TextView) getContentView().findViewById(R.id.newssdk_sharedialog_txt_nightmodel1);
            mBtnFontsize = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_fontsize1);
            mBtnReport = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_report1);
            mSlideSelectView = (SlideSelectView) getContentView().findViewById(R.id.newssdk_sharedialog_slide_select);

            mBtnCancel = (Button) getContentView().findViewById(R.id.newssdk_sharedialog_button_cancelshare1);

            mTimeline = getContentView().findViewById(R.id.newssdk_sharedialog_layout_timeline1);
            mWechat = getContentView().findViewById(R.id.newssdk_sharedialog_layout_wechat1);
            mWeibo = getContentView().findViewById(R.id.newssdk_sharedialog_layout_weibo1);
            mWhatsapp = getContentView().findViewById(R.id.newssdk_sharedialog_layout_whatsapp1);
            mQQ = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qq1);
            mQZone = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qzone1);
            mHome = getContentView().findViewById(R.id.newssdk_sharedialog_layout_home1);
            mReport = getContentView().findViewById(R.id.newssdk_sharedialog_layout_report1);
            mNightmodel = getContentView().findViewById(R.id.newssdk_sharedialog_layout_nightmodel1);
            mFontsize = getContentView().findViewById(R.id.newssdk_sharedialog_layout_fontsize1);
            mLink = (LinearLayout) getContentView().findViewById(R.id.newssdk_sharedialog_layout_link1);
            mMessage = (LinearLayout) getContentView().findViewById(R.id.newssdk_sharedialog_layout_message1);
            mBrowser = getContentView().findViewById(R.id.newssdk_sharedialog_layout_browser1);

            mSettingView = (LinearLayout) getContentView().findViewById(R.id.newssdk_sharedialog_setting);

            mDownHor = (HorizontalScrollView) getContentView().findViewById(R.id.newssdk_sharedialog_down_hor);

            mSeparatorUp = getContentView().findViewById(R.id.newssdk_sharedialog_separator_up1);
            mSeparatorDown = getContentView().findViewById(R.id.newssdk_sharedialog_separator_down1);
            mRoot = getContentView().findViewById(R.id.newssdk_sharedialog_popup_root1);

            // The up and down lists group rows by panel row for theming and animation; in setting
            // mode the six share targets form the upper list and the page actions plus link and
            // message the lower.
            mListPopWinUp.add(mTimeline);
            mListPopWinUp.add(mWechat);
            mListPopWinUp.add(mWeibo);
            mListPopWinUp.add(mWhatsapp);
            mListPopWinUp.add(mQQ);
            mListPopWinUp.add(mQZone);

            mListPopWinDown.add(mHome);
            mListPopWinDown.add(mReport);
            mListPopWinDown.add(mNightmodel);
            mListPopWinDown.add(mFontsize);
            mListPopWinDown.add(mLink);
            mListPopWinDown.add(mMessage);
            mListPopWinDown.add(mBrowser);

        } else {
            mBtnTimeline = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_timeline2);
            mBtnWechat = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_wechat2);
            mBtnWeibo = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_weibo2);
            mBtnWhatsapp = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_whatsapp2);
            mBtnQQ = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qq2);
            mBtnQZone = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qzone2);
            mBtnMessage = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_message2);
            mBtnLink = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_link2);

            mBtnCancel = (Button) getContentView().findViewById(R.id.newssdk_sharedialog_button_cancelshare2);

            mTimeline = getContentView().findViewById(R.id.newssdk_sharedialog_layout_timeline2);
            mWechat = getContentView().findViewById(R.id.newssdk_sharedialog_layout_wechat2);
            mWeibo = getContentView().findViewById(R.id.newssdk_sharedialog_layout_weibo2);
            mWhatsapp = getContentView().findViewById(R.id.newssdk_sharedialog_layout_whatsapp2);
            mQQ = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qq2);
            mQZone = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qzone2);
            mLink = (LinearLayout) getContentView().findViewById(R.id.newssdk_sharedialog_layout_link2);
            mMessage = (LinearLayout) getContentView().findViewById(R.id.newssdk_sharedialog_layout_message2);

            mSeparatorUp = getContentView().findViewById(R.id.newssdk_sharedialog_separator_up2);
            mSeparatorDown = getContentView().findViewById(R.id.newssdk_sharedialog_separator_down2);
            mRoot = getContentView().findViewById(R.id.newssdk_sharedialog_popup_root2);

            // The share-only layout splits its eight targets into four above and four below.
            mListPopWinUp.add(mTimeline);
            mListPopWinUp.add(mWechat);
            mListPopWinUp.add(mWeibo);
            mListPopWinUp.add(mWhatsapp);

            mListPopWinDown.add(mQQ);
            mListPopWinDown.add(mQZone);
            mListPopWinDown.add(mLink);
            mListPopWinDown.add(mMessage);
        }

        // Listeners are attached only to views this layout provides.
        if (mBtnTimeline != null) {
            mBtnTimeline.setOnClickListener(mListener);
        }
        if (mBtnWechat != null) {
            mBtnWechat.setOnClickListener(mListener);
        }
        if (mBtnQQ != null) {
            mBtnQQ.setOnClickListener(mListener);
        }
        if (mBtnQZone != null) {
            mBtnQZone.setOnClickListener(mListener);
        }
        if (mBtnWeibo != null) {
            mBtnWeibo.setOnClickListener(mListener);
        }
        if (mBtnWhatsapp != null) {
            mBtnWhatsapp.setOnClickListener(mListener);
        }
        if (mBtnMessage != null) {
            mBtnMessage.setOnClickListener(mListener);
        }
        if (mBtnLink != null) {
            mBtnLink.setOnClickListener(mListener);
        }

        if (mBtnBrowser != null) {
            mBtnBrowser.setOnClickListener(mListener);
        }

        if (mBtnHomepage != null) {
            mBtnHomepage.setOnClickListener(mListener);
        }

        if (mBtnNightmodel != null) {
            mBtnNightmodel.setOnClickListener(mListener);
        }

        if (mBtnFontsize != null) {
            mBtnFontsize.setOnClickListener(mListener);
        }

        if (mBtnReport != null) {
            mBtnReport.setOnClickListener(mListener);
        }

        if (mSettingView != null) {
            mSettingView.setOnClickListener(mListener);
        }

        if (mBtnCancel != null) {
            mBtnCancel.setOnClickListener(mListener);
        }
    }

    /**
     * When true, homepage always opens a new page even if the web view is alive; it must be set
     * before the user taps.
     */
    private boolean forceJumpNewWeb;

    public void setJumpNewWebEnable(boolean enable) {
        forceJumpNewWeb = enable;
    }

    /**
     * Null data is ignored. The popup is displayed only on the path where share V2 is supported;
     * when only V1 is supported the data is handed to ShareNewsUtil.share with an empty string and
     * nothing is shown.
     */
    public void show(ShareNewsData data) {
        if (data == null) {
            return;
        }
        mData = data;
        if (SharePopupWindow.DEBUG) {
            LogX.logDebug(TAG, "show:" + data.toJsonString());
        }
        // initClick() must run before the visibility changes below because it fills the view
        // fields they use.
        if (!mInitClick) {
            initClick();
        }
        mNewsData = data;
        if (!NewsSDK.isSupportShareV2()) {
            if (!NewsSDK.isSupportShareV1()) {
                if (mTimeline != null) {
                    mTimeline.setVisibility(View.GONE);
                }
                if (mWechat != null) {
                    mWechat.setVisibility(View.GONE);
                }
                if (mQQ != null) {
                    mQQ.setVisibility(View.GONE);
                }
                if (mQZone != null) {
                    mQZone.setVisibility(View.GONE);
                }
                if (mWeibo != null) {
                    mWeibo.setVisibility(View.GONE);
                }
                if (mWhatsapp != null) {
                    mWhatsapp.setVisibility(View.GONE);
                }
            } else {
                //兼容1.0初始化接口
                if (SharePopupWindow.DEBUG) {
                    Toast.makeText(mContext, "当前客户端不支持定向分享功能", Toast.LENGTH_SHORT).show();
                }
                ShareNewsUtil.share(mContext, data, "");
            }
        } else {
            // Each target has its own hex-digit bit in the mask: 0x1 timeline, 0x10 wechat, 0x100
            // qq, 0x1000 qzone, 0x10000 weibo, 0x100000 whatsapp. For example, a mask of 0x101
            // shows timeline and qq and hides the other four; message and link do not depend on
            // the mask.
            int shareType = NewsSDK.getSupportShareType();
            if (SharePopupWindow.DEBUG) {
                LogX.logDebug(TAG, "shareType: %X", shareType);
            }


            if (mTimeline != null) {
                if ((shareType & 0x1) > 0) {
                    mTimeline.setVisibility(View.VISIBLE);
                } else {
                    mTimeline.setVisibility(View.GONE);
                }
            }

            if (mWechat != null) {
                if ((shareType & 0x10) > 0) {
                    mWechat.setVisibility(View.VISIBLE);
                } else {
                    mWechat.setVisibility(View.GONE);
                }
            }

            if (mQQ != null) {
                if ((shareType & 0x100) > 0) {
                    mQQ.setVisibility(View.VISIBLE);
                } else {
                    mQQ.setVisibility(View.GONE);
                }
            }

            if (mQZone != null) {
                if ((shareType & 0x1000) > 0) {
                    mQZone.setVisibility(View.VISIBLE);
                } else {
                    mQZone.setVisibility(View.GONE);
                }
            }

            if (mWeibo != null) {
                if ((shareType & 0x10000) > 0) {
                    mWeibo.setVisibility(View.VISIBLE);
                } else {
                    mWeibo.setVisibility(View.GONE);
                }
            }

            if (mWhatsapp != null) {
                if ((shareType & 0x100000) > 0) {
                    mWhatsapp.setVisibility(View.VISIBLE);
                } else {
                    mWhatsapp.setVisibility(View.GONE);
                }
            }


            if (mHome != null) {
                // The homepage row and its icon appear only when the data passes
                // checkDataToTitleBar().
                if (data.checkDataToTitleBar()) {
                    mHome.setVisibility(View.VISIBLE);
                    setIcon(data.icon_url);// 设置图标
                } else if (mHome != null) {
                    mHome.setVisibility(View.GONE);
                }
            }

            if (mNightmodel != null) {
                //夜间模式
                if (NewsSDK.isSupportNightModel()) {
                    // The night toggle needs reportData because it changes the theme for that
                    // data's scene and subscene.
                    if (data.reportData != null) {
                        mNightmodel.setVisibility(View.VISIBLE);
                    } else {
                        mNightmodel.setVisibility(View.GONE);
                    }
                } else {
                    mNightmodel.setVisibility(View.GONE);
                }
            }


            if (mFontsize != null) {
                // The slider labels come from the news_font_size array, and this window becomes
                // the slider's listener only when reportData exists, which onSelect() relies on.
                if (NewsSDK.isSupportFontSize() && data.reportData != null) {
                    mFontsize.setVisibility(View.VISIBLE);
                    mFontSizes = getContentView().getResources().getStringArray(R.array.news_font_size);
                    if (mSlideSelectView != null) {
                        mSlideSelectView.setString(mFontSizes);
                        mSlideSelectView.setOnSelectListener(this);
                    }
                } else {
                    mFontsize.setVisibility(View.GONE);
                }
            }

            if (mBrowser != null) {
                //该 appKey 不支持跳转浏览器打开
                if ("llq".equals(NewsSDK.getAppKey())) {
                    mBrowser.setVisibility(View.GONE);
                } else {
                    mBrowser.setVisibility(View.VISIBLE);
                }
            }

            if (mReport != null) {
                // The claim row appears only when the data passes checkClaim().
                if (data.checkClaim()) {
                    mReport.setVisibility(View.VISIBLE);
                } else if (mReport != null) {
                    mReport.setVisibility(View.GONE);
                }
            }

            if (data != null && data.reportData != null) {
                updateTheme(data.reportData.scene, data.reportData.subscene);
            }
            //rootview是指返回Activity中的Window窗口的root view ,当前Activity中为系统中一个基本的framelayout
            int y = 0;
            // Cleared before showing so that the next dismiss() animates again.
            mDismissing = false;
            // Shown at the bottom of the anchor's root view with no vertical offset.
            showAtLocation(mAnchor.getRootView(), Gravity.BOTTOM, 0, y);

            //show anim
            Animation shareInAnim = AnimationUtils.loadAnimation(mContext, R.anim.newssdk_share_dialog_in);
            // Only the panel root slides in; the backdrop appears without animation.
            mRoot.startAnimation(shareInAnim);

            if (mData.reportData != null) {
                updateTheme(mData.reportData.scene, mData.reportData.subscene);
            }
        }
    }

    /**
     * Slider labels loaded in show() when font size is supported.
     */
    private String[] mFontSizes;

    /**
     * The night branch uses dark gray backgrounds and dims row icons to 30% alpha; any other theme
     * id gets light colors at full alpha. In setting mode the toggle shows the icon and label of
     * the opposite mode. It requires mRoot, mBtnCancel and both separators, which initClick()
     * finds in each layout.
     */
    private void updateTheme(int scene, int subscene) {
        int theme = ThemeManager.getThemeIdWithScene(scene, subscene);

        // 3 为夜间主题
        if (theme == 3) {
            if (mSetting) {
                mBtnNightmodel.setImageResource(R.drawable.newssdk_share_button_day);
                mTxtDayNight.setText(R.string.newssdk_share_dialog_text_daymodel);
            }
            mRoot.setBackgroundColor(0xFF252525);
            mBtnCancel.setBackgroundColor(0xFF252525);
            mBtnCancel.setTextColor(0xFF707070);
            mSeparatorUp.setBackgroundColor(0xFF464646);
            mSeparatorDown.setBackgroundColor(0xFF464646);
            setTextViewColor(mListPopWinUp, 0xFF707070, 0.3f);
            setTextViewColor(mListPopWinDown, 0xFF707070, 0.3f);

        } else {
            if (mSetting) {
                mBtnNightmodel.setImageResource(R.drawable.newssdk_share_button_night);
                mTxtDayNight.setText(R.string.newssdk_share_dialog_text_nightmodel);
            }
            //FF f4f4f4
            mRoot.setBackgroundColor(0xFFf4f4f4);

            // Light mode uses state-list resources so the cancel button gets pressed feedback,
            // while night mode sets flat colors.
            ColorStateList cl = getContentView().getContext().getResources()
                    .getColorStateList(R.drawable.newssdk_share_button_canceltext);
            mBtnCancel.setTextColor(cl);
            mBtnCancel.setBackgroundResource(R.drawable.newssdk_share_button_cancel);
            mSeparatorUp.setBackgroundColor(0xFFe8e8e8);
            mSeparatorDown.setBackgroundColor(0xFFe8e8e8);
            setTextViewColor(mListPopWinUp, 0xFF000000, 1.0f);
            setTextViewColor(mListPopWinDown, 0xFF000000, 1.0f);
        }
    }

    /**
     * Filled once by initClick() and read by the theming and scroll-animation code.
     */
    private List<View> mListPopWinUp = new ArrayList<View>();
    private List<View> mListPopWinDown = new ArrayList<View>();

    /**
     * Only LinearLayout rows with exactly two children are styled: the first child gets the alpha
     * if it is an ImageView, the second the text color if it is a TextView; all other views are
     * skipped. For example, night mode passes 0.3, so icons draw at 30% opacity.
     */
    private void setTextViewColor(List<View> list, int color, float alpha) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (View v : list) {
            if (v instanceof LinearLayout) {
                LinearLayout ll = (LinearLayout) v;
                if (ll.getChildCount() == 2) {
                    if (ll.getChildAt(0) instanceof ImageView) {
                        ll.getChildAt(0).setAlpha(alpha);
                    }
                    if (ll.getChildAt(1) instanceof TextView) {
                        ((TextView) ll.getChildAt(1)).setTextColor(color);
                    }
                }
            }
        }
    }

    /**
     * Slides each visible view in from the left with an overshoot interpolator; the start offset
     * grows by dis for each visible view, so later items travel farther. In setting mode the first
     * visible item starts 48 dp left, the second 124 dp and the third 200 dp; gone views are
     * skipped and do not advance the offset.
     */
    private void startScrollAnim(List<View> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        int start = 0;
        int dis = 0;
        if (mSetting) {
            start = DensityUtil.dip2px(mContext, 48);
            dis = DensityUtil.dip2px(mContext, 76);
        } else {
            start = DensityUtil.dip2px(mContext, 55);
            dis = DensityUtil.dip2px(mContext, 83);
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            View eachView = list.get(i);
            if (eachView.getVisibility() == View.GONE) {
                continue;
            }
            TranslateAnimation animation = new TranslateAnimation((0 - start), 0, 0, 0);
            animation.setDuration(TIME_SHOW_ANIM);
            animation.setInterpolator(mContext, R.anim.newssdk_share_overshoot);
            eachView.startAnimation(animation);
            start += dis;
        }
    }

    //四档字号：滑块下标与 WebView 字号偏移量之间的转换
    private int getSizeFromInd(int ind) {
        int result = 0;
        switch (ind) {
            case 0:
                result = -2;
                break;
            case 1:
                result = 0;
                break;
            case 2:
                result = 3;
                break;
            case 3:
                result = 6;
                break;
        }
        return result;
    }

    /**
     * Inverse mapping that rounds stored offsets to the nearest bucket; values outside -2 to 6
     * give index 1. For example, a stored 4 shows as index 2, and choosing index 2 then stores 3
     * because onSelect() writes whenever the value differs.
     */
    private int getIndFromSize(int size) {
        int result = 1;
        switch (size) {
            case -2:
            case -1:
                result = 0;
                break;
            case 0:
            case 1:
                result = 1;
                break;
            case 2:
            case 3:
            case 4:
                result = 2;
                break;
            case 5:
            case 6:
                result = 3;
                break;
        }
        return result;
    }

    /**
     * Toggles between the setting panel and the lower scroll row and relabels the cancel button as
     * back or cancel. It needs the setting-layout views, and its callers reach it only from the
     * setting layout: back or cancel with the panel open, or the font-size button.
     */
    private void showDownView() {
        if (mSettingView.getVisibility() == View.GONE) {
            mSettingView.setVisibility(View.VISIBLE);
            mDownHor.setVisibility(View.GONE);

            mBtnCancel.setText(R.string.newssdk_share_dialog_text_back);
        } else {
            mSettingView.setVisibility(View.GONE);
            mDownHor.setVisibility(View.VISIBLE);

            mBtnCancel.setText(R.string.newssdk_share_dialog_text_cancel);
        }
    }

    /**
     * Closes at once without animation and leaves mDismissing unchanged; the out-animation ends by
     * calling it.
     */
    public void superDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // mDismissing is set before the out-animation starts and is cleared by the next show().
        // Back presses, outside taps and button taps that arrive during the animation therefore
        // cannot start a second animation or queue a second real dismiss.
        if (!isDismissing()) {
            mDismissing = true;
            Animation shareOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.newssdk_share_dialog_out);
            shareOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The real close runs from mHandler 10 ms after the animation ends, not inside
                    // the animation callback.
                    Runnable mainCommand = new Runnable() {
                        @Override
                        public void run() {
                            superDismiss();
                        }
                    };
                    mHandler.postDelayed(mainCommand, 10);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mRoot.startAnimation(shareOutAnim);
        }
    }

    private boolean mDismissing;

    public boolean isDismissing() {
        return mDismissing;
    }


    /**
     * Bound to the looper of the thread that constructs the window; it runs the delayed close.
     */
    private Handler mHandler = new Handler();

    private WeakReference<NewsWebView> mWeak = null;

    /**
     * Loads the icon into the homepage button through the image loader with a rounded displayer
     * and makes the button visible. A null url or a missing button makes this a no-op, and any
     * failure is swallowed so the button keeps its current image.
     */
    public void setIcon(String iconUrl) {

        if (iconUrl == null || mBtnHomepage == null) {
            return;
        }

        try {
            final DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
                    new RoundedBitmapDisplayer(360)).build();

            ImageLoader.getInstance().displayImage(iconUrl, mBtnHomepage, options);
            mBtnHomepage.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
            // 图标加载失败时忽略
        }
    }

    /**
     * Flips the scene between theme 3 and the day theme that ThemeManager gives for the scene,
     * stores it with setThemeIdWithScene and recolors the panel. It requires mData.reportData,
     * which its only caller checks.
     */
    private void changeDayNight() {
        int theme = ThemeManager.getThemeIdWithScene(mData.reportData.scene, mData.reportData.subscene);
        if (theme == 3) {
            int day = ThemeManager.getDayThemeIdWithScene(mData.reportData.scene, mData.reportData.subscene);
            mBtnNightmodel.setImageResource(R.drawable.newssdk_share_button_night);
            mTxtDayNight.setText(R.string.newssdk_share_dialog_text_nightmodel);
            ThemeManager.setThemeIdWithScene(mData.reportData.scene, mData.reportData.subscene, day);

            updateTheme(mData.reportData.scene, mData.reportData.subscene);
        } else {
            mBtnNightmodel.setImageResource(R.drawable.newssdk_share_button_day);
            mTxtDayNight.setText(R.string.newssdk_share_dialog_text_daymodel);
            ThemeManager.setThemeIdWithScene(mData.reportData.scene, mData.reportData.subscene, 3);
            updateTheme(mData.reportData.scene, mData.reportData.subscene);
        }
    }

    /**
     * Ignores its arguments and always re-reads the theme for the popup's own scene, so changes
     * made anywhere refresh the colors.
     */
    @Override
    public void onThemeChanged(int scene, int subscene) {
        if (mData != null && mData.reportData != null) {
            updateTheme(mData.reportData.scene, mData.reportData.subscene);
        }
    }

    /**
     * Converts the slider index to an offset and stores it only when it differs from the saved
     * value. It relies on mData.reportData, which holds because show() registers this listener
     * only when reportData exists.
     */
    @Override
    public void onSelect(int ind) {
        int old = WebViewTextSizeManager.getWebViewTextSize(mData.reportData.scene, mData.reportData.subscene);
        int newSize = getSizeFromInd(ind);
        if (old != newSize) {
            WebViewTextSizeManager.setWebViewTextSize(mData.reportData.scene, mData.reportData.subscene, newSize);
        }
    }
}
