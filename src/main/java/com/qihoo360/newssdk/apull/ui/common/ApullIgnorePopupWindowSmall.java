/*
 * Shows a full-window popup holding a single themed button, a compact variant of the ignore popup
 * with no reason list. `init` inflates the small layout into a key-aware `FrameLayout` that fills
 * the window, styles the button with the theme colour and wires outside taps to `dismiss`. When
 * shown with `showAtLocation`, the button slides in horizontally. The caller attaches the button's
 * click handler and can adjust the right padding to align it. A completed back-key press also
 * dismisses the popup.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.common.CommonBtn5;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class ApullIgnorePopupWindowSmall extends PopupWindow {
    private final Context mContext;
    private RelativeLayout mRoot;
    private CommonBtn5 mIgnoreTitleButton;

    private int mThemeRStyle;

    public ApullIgnorePopupWindowSmall(Context context, int themeRStyle) {
        super(context);
        mContext = context;
        init(context, themeRStyle);
    }

    private void init(Context context, int themeRStyle) {
        mThemeRStyle = themeRStyle;
        PopupViewContainer contentView = new PopupViewContainer(mContext);
        contentView.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent; the `FrameLayout.LayoutParams` returned by
        // `getRootViewParams` come from the `addView` call below.
        mRoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_layout_ignore_small, null);
        contentView.addView(mRoot, layoutParams);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // The content view supplies the full-window backdrop, and its click listener turns outside
        // taps into `dismiss`.
        setBackgroundDrawable(null);

        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);
        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(mContext.getResources().getColor(R.color.white));

        // Default green background, replaced when the theme array is available; 0xFF29A600 is the
        // fallback when the attribute is absent, and the array is recycled after the read.
        mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                DensityUtil.dip2px(mContext, 15), 0, mContext.getResources().getColor(R.color.common_bg_green),
                false));
        TypedArray ta = mContext.getResources().obtainTypedArray(mThemeRStyle);
        if (ta != null) {
            int color = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xFF29A600);
            mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                    DensityUtil.dip2px(mContext, 15), 0, color, false));
            ta.recycle();
        }
        mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(mContext, 15));

        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Slides the button in from one full button-width to the right of its resting position
        // over 100 ms. Only this entry point animates; `showAsDropDown` shows the button without
        // motion.
        TranslateAnimation showAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        showAnimation.setDuration(100);
        mIgnoreTitleButton.startAnimation(showAnimation);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mIgnoreTitleButton.setOnClickListener(onClickListener);
    }

    /**
     * Changes only the right padding of the root layout in pixels and keeps the left, top and
     * bottom padding as they are.
     */
    public void setPaddingRightPx(int paddingRight) {
        int paddingLeft = mRoot.getPaddingLeft();
        int paddingTop = mRoot.getPaddingTop();
        int paddingBottom = mRoot.getPaddingBottom();
        mRoot.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    @Override
    public int getHeight() {
        // A fixed 30 dp converted to pixels, independent of the layout and of the window's
        // `MATCH_PARENT` height.
        return DensityUtil.dip2px(mContext, 30);
    }

    /**
     * Returns null if `mRoot`'s params are not `FrameLayout` params.
     */
    public FrameLayout.LayoutParams getRootViewParams() {
        ViewGroup.LayoutParams layoutParams = mRoot.getLayoutParams();
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            return (FrameLayout.LayoutParams) layoutParams;
        }
        return null;
    }

    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        /**
         * The back key is consumed on its first DOWN and dismisses on a matching, uncancelled UP.
         * Repeated DOWNs, untracked UPs, other keys and a missing dispatcher state go to the
         * default handling.
         */
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }
}
