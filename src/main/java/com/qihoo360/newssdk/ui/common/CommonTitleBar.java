/*
 * Builds a reusable title bar by inflating one layout into a vertical LinearLayout and caching its
 * child views, then exposes null-guarded setters, visibility toggles and getters for each part.
 * Callers set images, text, colors and click listeners, and initTheme restyles the bar from a
 * typed array. The center group starts with a click handler that opens the URL stored by
 * setHomeUrl, passing scene data from a weakly held NewsWebView. The flag kept by setSolidTextView
 * decides whether moveUp and moveDown may hide or fade in the center group.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.lang.ref.WeakReference;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 通用标题栏<br>
 * 此页面通用处理:
 * 1: 左边按钮<br>
 * 2: 左边TextView<br>
 * 3: 中间左右图片<br>
 * 4: 中间TextView<br>
 * 5: 右边关闭、分享<br>
 * 6: 居中显示TitleSolidTextView。<br>
 *
 */
public class CommonTitleBar extends LinearLayout {

    /**
     * Views below are looked up once in init; one stays null only if the inflated layout lacks its
     * id, which is why most methods check for null before use.
     */
    private ImageView mLeftButton = null;
    /**
     * title栏关闭按钮
     */
    private ImageView mCloseButton = null;
    /**
     * 中央左边图片
     */
    private ImageView mCenterLeftImg = null;
    /**
     * 中央右边图片
     */
    private ImageView mCenterRightImg = null;
    private ImageView mRightButton = null;
    private ViewGroup mTitleBarCenter = null;
    private TextView mLeftTextView = null;
    private TextView mCenterTextView = null;

    private TextView mTitleSolid = null;

    /**
     * True while the solid title holds non-empty text; moveUp and moveDown leave the center group
     * alone while it is set.
     */
    private boolean mSolid = false;

    /**
     * URL opened when the center group is clicked; set together with mWeak by setHomeUrl and null
     * until then.
     */
    private String mUrl = null;

    private ImageView mRightButtonLeft;

    /**
     * Held weakly so the title bar does not keep the web view alive; once it is collected, clicks
     * on the center group do nothing.
     */
    private WeakReference<NewsWebView> mWeak = null;

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = CommonTitleBar.class.getSimpleName();

    private ViewGroup mRoot;

    private View mDivider0 = null;
    private View mDivider1 = null;
    private View mDivider2 = null;

    /**
     * Default center-group listener, installed in init; setTitleBarCenterOnClickListener replaces
     * it, because a view keeps only one click listener.
     */
    private View.OnClickListener mTitleBarListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Jumps only after setHomeUrl has stored a non-empty URL and the web view is still
            // reachable.
            if (!TextUtils.isEmpty(mUrl) && mWeak != null && mWeak.get() != null) {
                Bundle b = new Bundle();
                NewsWebView newsWebView = mWeak.get();
                // Scene data is optional: without it the bundle goes out empty and the jump still
                // happens.
                if (newsWebView.getWebInfoData() != null && newsWebView.getWebInfoData().sceneData != null) {
                	b.putString("extra_key_scene_comm_data", mWeak.get().getWebInfoData().sceneData.toJsonString());
                }
                ActionJump.actionJumpUrl(getContext(), mUrl, b);
            }
        }
    };

    public CommonTitleBar(Context context) {
        super(context);
        init();
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Inflates into this view, so every findViewById below searches the layout just attached.
        inflate(getContext(), R.layout.newssdk_common_titlebar, this);
        this.setOrientation(VERTICAL);
        mRoot = (ViewGroup) findViewById(R.id.common_titlebar_root);
        mLeftButton = (ImageView) findViewById(R.id.common_titlebar_left_backimg);
        mCloseButton = (ImageView) findViewById(R.id.common_titlebar_close);
        mLeftTextView = (TextView) findViewById(R.id.common_titlebar_left_textview);
        mTitleBarCenter = (ViewGroup) findViewById(R.id.common_titlebar_center);
        mCenterLeftImg = (ImageView) findViewById(R.id.common_titlebar_center_left_img);
        mCenterTextView = (TextView) findViewById(R.id.common_titlebar_center_textview);
        mCenterRightImg = (ImageView) findViewById(R.id.common_titlebar_center_right_img);
        mTitleSolid = (TextView) findViewById(R.id.common_titlebar_title_solid);
        mRightButton = (ImageView) findViewById(R.id.common_titlebar_right_img);
        mRightButtonLeft = (ImageView) findViewById(R.id.common_titlebar_right_img_left);
        
        mDivider0 = this.findViewById(R.id.common_titlebar_divider0);
        mDivider1 = this.findViewById(R.id.common_titlebar_divider1);
        mDivider2 = this.findViewById(R.id.common_titlebar_divider2);
        
        // The share button is hidden at start-up when neither share version is supported;
        // showRightButton checks the broader support flag again before showing it.
        if (!NewsSDK.isSupportShareV1() && !NewsSDK.isSupportShareV2()) {
            mRightButton.setVisibility(GONE);
        }
        mTitleBarCenter.setOnClickListener(mTitleBarListener);
    }

    /**
     * Like the other listener setters, a null listener is ignored rather than clearing the current
     * one.
     */
    public void setLeftButtonOnClickListener(OnClickListener listener) {
        if (listener != null && mLeftButton != null) {
            mLeftButton.setOnClickListener(listener);
        }
    }

    public void setCloseButtonOnClickListener(OnClickListener listener) {
        if (listener != null && mCloseButton != null) {
            mCloseButton.setOnClickListener(listener);
        }
    }

    public void setTitleBarCenterOnClickListener(OnClickListener listener) {
        if (listener != null && mTitleBarCenter != null) {
            mTitleBarCenter.setOnClickListener(listener);
        }
    }

    public void setCenterLeftImgOnClickListener(OnClickListener listener) {
        if (listener != null && mCenterLeftImg != null) {
            mCenterLeftImg.setOnClickListener(listener);
        }
    }

    public void setCenterRightImgOnClickListener(OnClickListener listener) {
        if (listener != null && mCenterRightImg != null) {
            mCenterRightImg.setOnClickListener(listener);
        }
    }

    public void setRightButtonOnClickListener(OnClickListener listener) {
        if (listener != null && mRightButton != null) {
            mRightButton.setOnClickListener(listener);
        }
    }

    public void setRightButtonLeftOnClickListener(OnClickListener listener) {
        if (listener != null && mRightButtonLeft != null) {
            mRightButtonLeft.setOnClickListener(listener);
        }
    }

    public void showLeftButton(boolean flag) {
        if (mLeftButton != null) {
            if (flag) {
                mLeftButton.setVisibility(View.VISIBLE);
            } else {
                mLeftButton.setVisibility(View.GONE);
            }
        }
    }

    public void showRightButton(boolean flag) {
        if (mRightButton != null) {
            // Passing true still hides the button when no share mode is supported.
            if (flag && NewsSDK.isSupportShareAny()) {
                mRightButton.setVisibility(View.VISIBLE);
            } else {
                mRightButton.setVisibility(View.GONE);
            }
        }
    }

    public void showRightImgLeft(boolean flag) {
        if (mRightButtonLeft != null) {
            if (flag) {
                mRightButtonLeft.setVisibility(View.VISIBLE);
            } else {
                mRightButtonLeft.setVisibility(View.GONE);
            }
        }
    }

    public void showCloseButton(boolean flag) {
        if (mCloseButton != null) {
            if (flag) {
                mCloseButton.setVisibility(View.VISIBLE);
            } else {
                mCloseButton.setVisibility(View.GONE);
            }
        }
    }

    public void showCenterLeftImg(boolean flag) {
        if (mCenterLeftImg != null) {
            if (flag) {
                mCenterLeftImg.setVisibility(View.VISIBLE);
            } else {
                mCenterLeftImg.setVisibility(View.GONE);
            }
        }
    }

    public void showCenterRightImg(boolean flag) {
        if (mCenterRightImg != null) {
            if (flag) {
                mCenterRightImg.setVisibility(View.VISIBLE);
            } else {
                mCenterRightImg.setVisibility(View.GONE);
            }
        }
    }

    public void showLeftTextView(boolean flag) {
        if (mLeftTextView != null) {
            if (flag) {
                mLeftTextView.setVisibility(View.VISIBLE);
            } else {
                mLeftTextView.setVisibility(View.GONE);
            }
        }
    }

    public void showCenterTextView(boolean flag) {
        if (mCenterTextView != null) {
            if (flag) {
                mCenterTextView.setVisibility(View.VISIBLE);
            } else {
                mCenterTextView.setVisibility(View.GONE);
            }
        }
    }

    public void showTitleSolidTextView(boolean flag) {
        if (mTitleSolid != null) {
            if (flag) {
                mTitleSolid.setVisibility(View.VISIBLE);
            } else {
                mTitleSolid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Null drawables are ignored, so this and the similar image setters cannot clear an image;
     * setRightButtonImgLeft is the exception.
     */
    public void setLeftButton(Drawable d) {
        if (d != null && mLeftButton != null) {
            mLeftButton.setImageDrawable(d);
        }
    }

    public void setCloseButton(Drawable id) {
        if (id != null && mCloseButton != null) {
            mCloseButton.setImageDrawable(id);
        }
    }

    /**
     * Loads the image asynchronously through the shared ImageLoader with a rounded-corner
     * displayer of radius 360 pixels; any error from the loader is swallowed, leaving the view
     * unchanged.
     */
    public void setCenterLeftImg(String url) {
        if (url != null && mCenterLeftImg != null) {
            try {
            	DisplayImageOptions build = new DisplayImageOptions.Builder().
            			displayer(new RoundedBitmapDisplayer(360)).
            			build();
            	ImageLoader.getInstance().displayImage(url, mCenterLeftImg,build);
            } catch (Throwable e) {
            }
        }
    }

    public void setCenterRightImg(Drawable id) {
        if (id != null && mCenterRightImg != null) {
            mCenterRightImg.setImageDrawable(id);
        }
    }

    /**
     * Unlike the other image setters, a null drawable is passed on and clears the image.
     */
    public void setRightButtonImgLeft(Drawable id) {
        if (mRightButtonLeft != null) {
            mRightButtonLeft.setImageDrawable(id);
        }
    }

    public void setLeftTextView(String text) {
        if (text != null && mLeftTextView != null) {
            mLeftTextView.setText(text);
        }
    }

    /**
     * Keeps at most ten characters: a 12-character title shows its first 10, while a 9-character
     * title is shown whole.
     */
    public void setCenterTextView(String text) {
        if (text != null && mCenterTextView != null) {

            if (text.length() >= 10) {
                mCenterTextView.setText(text.substring(0, 10));
            } else {
                mCenterTextView.setText(text);
            }
        }
    }

    /**
     * Empty or null text clears and hides the solid title and resets mSolid, which lets moveUp and
     * moveDown act again; non-empty text shows it and sets mSolid.
     */
    public void setSolidTextView(String text) {
        if (!TextUtils.isEmpty(text)) {
            mSolid = true;
            mTitleSolid.setText(text);
            
            mTitleSolid.setVisibility(View.VISIBLE);
        } else {
            mSolid = false;
            mTitleSolid.setText("");
            mTitleSolid.setVisibility(View.GONE);
        }
    }

    public void setLeftTextViewColor(int color) {
        if (mLeftTextView != null) {
            mLeftTextView.setTextColor(color);
        }
    }

    public void setCenterTextViewColor(int color) {
        if (mCenterTextView != null) {
            mCenterTextView.setTextColor(color);
        }
    }

    public void setTitleSolidTextViewColor(int color) {
        if (mTitleSolid != null) {
            mTitleSolid.setTextColor(color);
        }
    }

    public void setRightButton(Drawable id) {
        if (id != null && mRightButton != null) {
            mRightButton.setImageDrawable(id);
        }
    }

    /**
     * INVISIBLE, not GONE, keeps the space of the three center views so the layout does not shift;
     * nothing changes unless all three exist.
     */
    public void hideTitle() {
        if (mCenterLeftImg != null && mCenterRightImg != null && mCenterTextView != null) {
            mCenterLeftImg.setVisibility(View.INVISIBLE);
            mCenterRightImg.setVisibility(View.INVISIBLE);
            mCenterTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void showTitle() {
        if (mCenterLeftImg != null && mCenterRightImg != null && mCenterTextView != null) {
            mCenterLeftImg.setVisibility(View.VISIBLE);
            mCenterRightImg.setVisibility(View.VISIBLE);
            mCenterTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all three dividers together, or none if any is missing; showDivider1 restores only the
     * middle one.
     */
    public void hideDividerView() {
        if (mDivider0 != null && mDivider1 != null && mDivider2 != null) {
        	mDivider0.setVisibility(View.GONE);
            mDivider1.setVisibility(View.GONE);
            mDivider2.setVisibility(View.GONE);
        }
    }

    public void showDivider1() {
    	mDivider1.setVisibility(View.VISIBLE);
    }
    
    /**
     * Returns the inflated root container, not the top of the view hierarchy that View.getRootView
     * normally gives.
     */
    @Override
    public ViewGroup getRootView() {
    	return mRoot;
    }
    
    public ImageView getLeftButtonView() {
        return mLeftButton;
    }

    public ImageView getCloseButtonView() {
        return mCloseButton;
    }

    public ImageView getCenterLeftImageView() {
        return mCenterLeftImg;
    }

    public ImageView getCenterRightImageView() {
        return mCenterRightImg;
    }

    public ImageView getRightButtonView() {
        return mRightButton;
    }

    public ImageView getRightButtonLeftView() {
        return mRightButtonLeft;
    }

    public TextView getLeftTextView() {
        return mLeftTextView;
    }

    public TextView getCenterTextView() {
        return mCenterTextView;
    }

    public TextView getSolidTextView() {
        return mTitleSolid;
    }

    public ViewGroup getTitleBarCenter() {
        return mTitleBarCenter;
    }

    /**
     * A null web view or empty URL is ignored and the previously stored pair is kept.
     */
    public void setHomeUrl(NewsWebView webview, String url) {
        if (webview != null && !TextUtils.isEmpty(url)) {
            mWeak = new WeakReference<NewsWebView>(webview);
            mUrl = url;
        }
    }

    /**
     * Hides the center group without animation; clearAnimation first stops any fade started by
     * moveDown.
     */
    public void moveUp() {
        if (DEBUG) {
            LogX.logDebug(TAG, "moveUp");
        }
        if (!mSolid && mTitleBarCenter != null) {
            mTitleBarCenter.clearAnimation();
            mTitleBarCenter.setVisibility(View.INVISIBLE);
        }
    }

    public void moveDown() {
        if (DEBUG) {
            LogX.logDebug(TAG, "moveDown");
        }
        if (!mSolid && mTitleBarCenter != null) {
            mTitleBarCenter.clearAnimation();
            // Fades the center group in from transparent to opaque over 300 ms; setFillAfter keeps
            // it opaque after the animation ends.
            AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setFillAfter(true);
            anim.setDuration(300);
            mTitleBarCenter.startAnimation(anim);
            
            mTitleBarCenter.setVisibility(View.VISIBLE);
            // Also brings back the center image and text that hideTitle may have made invisible;
            // the right center image is left as it is.
            if (mCenterLeftImg != null && mCenterTextView != null) {
            	mCenterLeftImg.setVisibility(View.VISIBLE);
                mCenterTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads colors and drawables from the typed array for resThemeId by NewsSDKTheme styleable
     * indexes, falling back to the given defaults for missing color entries.
     */
    public void initTheme(int resThemeId) {
    	
        TypedArray styleArray = getResources().obtainTypedArray(resThemeId);
        // Without a typed array only the whole bar's background is set, and child views keep their
        // colors and images.
        if (styleArray == null) {
            setBackgroundColor(Color.parseColor("#fffafafa"));
        } else {
            int titleColor = styleArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_title_bg, 0xfffafafa);
            mRoot.setBackgroundColor(titleColor);
            
            int divider0Color = styleArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_title_divider0, 0xffffffff);
            mDivider0.setBackgroundColor(divider0Color);
            int color = styleArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_title_divider1, -2236963);
            mDivider1.setBackgroundColor(color);
            int divider2Color = styleArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_title_divider2, -3684409);
            mDivider2.setBackgroundColor(divider2Color);
            
            // The default is opaque, so when the attribute is missing the text stays readable.
            int textColor = styleArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_title_text, 0xff222222);
            mCenterTextView.setTextColor(textColor);
            mLeftTextView.setTextColor(textColor);
            mTitleSolid.setTextColor(textColor);

            // Missing drawable entries come back null and are set as is, clearing that button's
            // image.
            Drawable leftButtonDrawable = styleArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_news_webview_title_left_button);
            this.mLeftButton.setImageDrawable(leftButtonDrawable);

            Drawable closeButtonDrawable = styleArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_news_webview_title_close_button);
            this.mCloseButton.setImageDrawable(closeButtonDrawable);

            Drawable rightButtonDrawable = styleArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_news_webview_title_right_button);
            this.mRightButton.setImageDrawable(rightButtonDrawable);

            // Returns the typed array to the system; it must not be read after this.
            styleArray.recycle();
        }
    }
}
