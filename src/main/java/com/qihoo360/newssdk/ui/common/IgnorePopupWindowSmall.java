/*
 * Shows a full-screen, focusable popup that holds a single rounded title button inflated from a
 * layout, whose fill comes from the given theme attribute or a fallback colour. A FrameLayout
 * container fills the whole popup behind the button. Tapping the container dismisses the popup,
 * and the container turns a tracked back-key press into a dismissal. showAtLocation slides the
 * button in from the right over 100 ms. Callers attach the button's click handler through
 * setOnClickListener. getHeight reports a fixed 30 dp rather than the MATCH_PARENT height the
 * window is given.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

public class IgnorePopupWindowSmall extends PopupWindow {
    private CommonBtn5 mIgnoreTitleButton;
    private final Context mContext;
	/**
	 * Resource id handed to obtainTypedArray in init to look up the button's fill colour; it is
	 * only read there.
	 */
	private int mThemeRStyle;
	/**
	 * Inflated layout root; it holds the title button and is the view whose padding and layout
	 * params the public helpers expose.
	 */
	private RelativeLayout mRoot;

    public IgnorePopupWindowSmall(Context context, int themeRStyle) {
        super(context);
        mContext = context;
        init(context, themeRStyle);
    }

    private void init(Context context, int themeRStyle) {
    	mThemeRStyle = themeRStyle;
    	// The container is the popup's content view: it receives outside taps and key events, and
    	// its background tints the area around the button.
    	PopupViewContainer popupViewContainer = new PopupViewContainer(mContext);
    	popupViewContainer.setBackgroundColor(Color.parseColor("#4d000000"));
        // The width matches the container while the height wraps, and FrameLayout places children
        // at the top by default, so the root sits at the top and the rest of the container is
        // tappable space.
        FrameLayout.LayoutParams popupViewContainerLp =
                new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        mRoot = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_layout_ignore_small, null);
        popupViewContainer.addView(mRoot, popupViewContainerLp);
        setContentView(popupViewContainer);
        // Both dimensions match the parent so the popup covers the window and every tap outside
        // the button lands on the container.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focus is needed for the container's dispatchKeyEvent to see the back key.
        setFocusable(true);
        // With no background drawable the window supplies no back-key handling of its own, which
        // is why PopupViewContainer handles back itself.
        setBackgroundDrawable(null);
        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);
        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(mContext.getResources().getColor(R.color.white));
        // This first drawable is kept only when the theme array is null; otherwise the one built
        // from the theme colour replaces it.
        Drawable normalBgDrawable = BitmapUtil.createSolidDrawable(
    			mContext, DensityUtil.dip2px(mContext, 15), 0, mContext.getResources().getColor(R.color.common_bg_green), false);
        mIgnoreTitleButton.setBackgroundDrawable(normalBgDrawable);
		TypedArray ta = mContext.getResources().obtainTypedArray(mThemeRStyle);
		if (ta != null) {
			int defaultNormalBgColor = 0xFF29a600;
			// The themed colour wins whenever the style defines this attribute; the fallback
			// applies when it does not.
			int normalBgColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, defaultNormalBgColor);
			normalBgDrawable = BitmapUtil.createSolidDrawable(
					mContext, DensityUtil.dip2px(mContext, 15), 0, normalBgColor, false);
			mIgnoreTitleButton.setBackgroundDrawable(normalBgDrawable);
			// The array goes back to the shared pool here, so it must not be read after this call.
			ta.recycle();
		}
		// Same 15 dp radius as the drawables, so the button's own rounding agrees with its
		// background.
		mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(mContext, 15));
        // Only clicks the button does not consume reach the container, so a tap anywhere else
        // closes the popup.
        popupViewContainer.setOnClickListener(new View.OnClickListener() {

            @Override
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
        // From-X of 1 relative to self starts the button one button-width to the right and ends it
        // at its laid-out spot, so a 120 px wide button slides 120 px leftward. Y stays put. The
        // animation starts after super.showAtLocation, so the button is already attached to the
        // shown window.
        TranslateAnimation transAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        transAnim.setDuration(100);
        mIgnoreTitleButton.startAnimation(transAnim);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Only the button gets the listener; the popup stays open unless the listener itself calls
     * dismiss.
     */
    public void setOnClickListener(View.OnClickListener l){
        mIgnoreTitleButton.setOnClickListener(l);
    }

    /**
     * Only the right padding changes, in raw pixels; left, top and bottom keep their current
     * values.
     */
    public void setPaddingRightPx(int px) {
    	mRoot.setPadding(mRoot.getPaddingLeft(), mRoot.getPaddingTop(), px, mRoot.getPaddingBottom());
    }
    
	/**
	 * Callers that position the popup using getHeight get this fixed 30 dp value, not the
	 * full-window height set in init.
	 */
	@Override
	public int getHeight() {
        return DensityUtil.dip2px(mContext, 30);
    }

    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            boolean result = false;

            // For back, a first ACTION_DOWN starts tracking and is consumed. A matching ACTION_UP
            // that was tracked and not cancelled dismisses the popup. Repeats, untracked ups and
            // the case with no dispatcher state all fall through to normal dispatch.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                if (state == null) {
                    result = super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    result = true;
                } else {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (state != null && state.isTracking(event) && !event.isCanceled()) {
                            dismiss();
                            return true;
                        }
                    }
                    result = super.dispatchKeyEvent(event);
                }
            } else {
                result = super.dispatchKeyEvent(event);
            }

            return result;
        }
    }
    
    /**
     * Returns null only when the root's params are not FrameLayout ones. After init they are the
     * FrameLayout.LayoutParams passed to addView, so the cast normally succeeds and edits to them
     * affect the root.
     */
    public FrameLayout.LayoutParams getRootViewParams() {
		Object lp = mRoot.getLayoutParams();
		if(lp instanceof FrameLayout.LayoutParams){
			return (FrameLayout.LayoutParams)lp;
		}
		return null;
	}
}
