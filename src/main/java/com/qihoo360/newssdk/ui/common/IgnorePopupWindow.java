/*
 * Full-screen popup that asks why an item is being dismissed, showing a dimmed frame around an
 * inflated panel with a title, an action button and an IgnoreReasonGroup of selectable reasons.
 * init builds this view tree, applies theme colours and registers mReasonChangeListener, which
 * rewrites the title and button text whenever the number of selected reasons changes. Back key
 * presses and taps on the dimmed frame dismiss the popup. Callers attach the button handler with
 * setOnClickListener and read the selected reasons with getClickedReasons. getHeight reports the
 * computed panel height rather than the MATCH_PARENT height given to the window.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.List;

public class IgnorePopupWindow extends PopupWindow {

    private final Context mContext;
    private LinearLayout mIgnoreParent;
    /**
     * Panel padding in dp, used by init for the padding and by getHeight for the sum; changing it
     * after construction only affects getHeight.
     */
    public int            mPadding     = 12;
    private TextView      mIgnoreTitle;
    private CommonBtn5    mIgnoreTitleButton;

    private IgnoreReasonGroup mReasonGroup;
    private LinearLayout      mRoot;
    private int               mThemeRStyle;

    /**
     * With no reasons selected, the initial title and button text return; otherwise the title
     * shows the count in a theme-specific colour and the button changes to its confirm text.
     */
    private IgnoreReasonGroup.ItemClickNumChangeListener mReasonChangeListener = new IgnoreReasonGroup.ItemClickNumChangeListener() {

        @Override
        public void itemClickNumChange(int clickNum) {
            if (clickNum == 0) {
                mIgnoreTitle.setText(mContext.getResources().getString(R.string.ignore_reason_title));
                mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
            } else {

                // This markup is the fallback for any theme not matched below.
                String colored_num = "<font color='#29a600'>" + clickNum + "</font>";
                if (mThemeRStyle == ThemeManager.THEME_R_STYLE_BLUE) {
                    colored_num = "<font color='#1D83E5'>" + clickNum + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
                    colored_num = "<font color='#c0c0c0'>" + clickNum + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_RED) {
                    colored_num = "<font color='#ff0b14'>" + clickNum + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
                    colored_num = "<font color='#1D83E5'>" + clickNum + "</font>";
                } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT) {
                    colored_num = "<font color='#29a600'>" + clickNum + "</font>";
                }

                // The resource string's placeholder receives the font markup, and Html.fromHtml
                // renders it so that only the number is coloured.
                mIgnoreTitle.setText(Html.fromHtml(String.format(
                        mContext.getResources().getString(R.string.ignore_reason_title_select), colored_num)));

                mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_makesure));
            }
        }
    };

    public IgnorePopupWindow(Context context, int themeRStyle) {
        super(context);
        mContext = context;
        init(context, null, themeRStyle);
    }

    public IgnorePopupWindow(Context context, AlertIgnorePopupWindow.ReasonData reasonData, int themeRStyle) {
        super(context);
        mContext = context;
        init(context, reasonData, themeRStyle);
    }

    public List<String> getClickedReasons() {
        return mReasonGroup.getClickedItems();
    }

    @Override
    public int getHeight() {

        // Sum of padding on two sides, the reason group's top margin, the button's layout height
        // and the group's computed height; 48 + 10 + 60 + 300 gives 418 px. This needs the
        // button's layout height to be a fixed size, because a WRAP_CONTENT or MATCH_PARENT
        // constant would enter the sum as a negative number.
        int padding_w = DensityUtil.dip2px(mContext, ((float) mPadding) * 2.0f);
        int result = padding_w + ((ViewGroup.MarginLayoutParams) mReasonGroup.getLayoutParams()).topMargin
                + mIgnoreTitleButton.getLayoutParams().height;
        int height = mReasonGroup.getCalculateHeight();
        result = result + height;
        return result;
    }

    /**
     * Root view of the popup that turns a completed back key press into dismiss.
     */
    class PopupViewContainer extends FrameLayout {
        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state;
                // Without a dispatcher state no tracking is possible, so the key takes the normal
                // path.
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }

                // Only the first down is consumed and tracked, so the matching up can be
                // recognised; repeated downs fall through to the default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = getKeyDispatcherState();
                    // Dismisses only when the up ends a tracked press that was not cancelled.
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

    private void init(Context context, AlertIgnorePopupWindow.ReasonData reasonData, int themeRStyle) {
        mThemeRStyle = themeRStyle;

        // The translucent background fills the window around the panel and dims what lies behind
        // the popup.
        PopupViewContainer root_container = new PopupViewContainer(mContext);
        root_container.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams root_container_params = new FrameLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Inflating with a null parent drops the layout root's XML params, so
        // root_container_params are used when it is added.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_layout_ignore, null);
        root_container.addView(mRoot, root_container_params);

        setContentView(root_container);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the popup's content receive key events, which PopupViewContainer needs
        // for the back key.
        setFocusable(true);
        setBackgroundDrawable(null);

        mIgnoreParent = (LinearLayout) mRoot.findViewById(R.id.ignore_linear_parent);
        mIgnoreTitle = (TextView) mRoot.findViewById(R.id.ignore_text_title);
        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);

        mReasonGroup = (IgnoreReasonGroup) mRoot.findViewById(R.id.ignore_average_reason);

        int padding_length = DensityUtil.dip2px(mContext, mPadding);
        mIgnoreParent.setPadding(padding_length, padding_length, padding_length, padding_length);

        int alert_title_bg = ThemeColorUtil.getThemeIgnoreBgColor(mContext, mThemeRStyle);
        // 0 from the theme lookup is treated as no colour and replaced with a fixed default.
        if (alert_title_bg == 0) {
            alert_title_bg = Color.parseColor("#ffffff");
        }
        mIgnoreParent.setBackgroundDrawable(
                BitmapUtil.createSolidDrawable(mContext, DensityUtil.dip2px(mContext, 6), 0, alert_title_bg, false));

        mIgnoreTitle.setText(mContext.getResources().getString(R.string.ignore_reason_title));
        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(mContext.getResources().getColor(R.color.white));
        // This green background is replaced below whenever the theme's typed array can be read.
        mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                DensityUtil.dip2px(mContext, 15), 0, mContext.getResources().getColor(R.color.common_bg_green), false));

        // The theme style is read as an array resource and indexed with a NewsSDKTheme styleable
        // index, falling back to the given default when the entry is missing.
        TypedArray typedArray = mContext.getResources().obtainTypedArray(mThemeRStyle);
        if (typedArray != null) {

            int alert_button_bg_default = -14047744;
            int alert_button_bg = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop,
                    alert_button_bg_default);
            mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                    DensityUtil.dip2px(mContext, 15), 0, alert_button_bg, false));
            typedArray.recycle();
        }
        // The corner radius matches the 15 dp used for the button drawables.
        mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(mContext, 15));

        // The reason group receives the theme before its items and the count listener.
        mReasonGroup.initTheme(mThemeRStyle);
        // The constructor without reason data passes null
        if (reasonData != null) {
            mReasonGroup.setItems(reasonData.mItems, reasonData.mReportItems);
        }
        mReasonGroup.setItemClickNumChange(mReasonChangeListener);

        root_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only the title button gets this listener; taps on the dimmed frame always dismiss.
     */
    public void setOnClickListener(View.OnClickListener clickListener) {
        mIgnoreTitleButton.setOnClickListener(clickListener);
    }

    /**
     * Inserts the view into the inflated panel at the given child index.
     */
    public void addView(View view, int index, LinearLayout.LayoutParams params) {
        mRoot.addView(view, index, params);
    }

    /**
     * mRoot is added with FrameLayout params in init, so this normally returns those live params;
     * it returns null only if they are replaced by another type.
     */
    public FrameLayout.LayoutParams getRootViewParams() {
        FrameLayout.LayoutParams flp = null;

        ViewGroup.LayoutParams current_params = mRoot.getLayoutParams();
        if (current_params instanceof FrameLayout.LayoutParams) {
            flp = (FrameLayout.LayoutParams) current_params;
        }
        return flp;
    }
}
