/*
 * Builds a full-screen popup that lets the user pick reasons for ignoring an item and then confirm
 * or dismiss. `init` inflates the card layout into a key-aware `FrameLayout` that fills the
 * window, applies theme colours, and loads any reason items into the `IgnoreReasonGroup`. As the
 * user toggles reasons, the group reports the selected count to `mReasonChangeListener`, which
 * swaps the title and button text between the "don't care" state and the "confirm" state. The
 * caller attaches the button's click handler and reads the selections through `getClickedReasons`.
 * A tap outside the card, or a completed back-key press, dismisses the popup.
 */
package com.qihoo360.newssdk.apull.ui.common;

import android.content.Context;
import android.content.res.Resources;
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
import com.qihoo360.newssdk.apull.view.utils.ApullAlertIgnorePopupWindow;
import com.qihoo360.newssdk.apull.view.utils.ApullThemeColorUtil;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.ui.common.CommonBtn5;
import com.qihoo360.newssdk.ui.common.IgnoreReasonGroup;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.util.List;

public class ApullIgnorePopupWindow extends PopupWindow {
    private final Context mContext;
    /**
     * Card padding in dp, applied on all four sides in `init` and counted twice (top plus bottom)
     * in `getHeight`; changing it after construction affects only `getHeight`.
     */
    public int mPadding = 12;
    private LinearLayout mRoot;
    private TextView mIgnoreTitle;
    private CommonBtn5 mIgnoreTitleButton;
    private LinearLayout mIgnoreParent;
    private IgnoreReasonGroup mReasonGroup;
    /**
     * Theme style id, used for resource lookup, for `mReasonGroup.initTheme` and for choosing the
     * count colour in the title.
     */
    private int mThemeRStyle;

    public ApullIgnorePopupWindow(Context context, int themeRStyle) {
        super(context);
        mContext = context;
        init(context, null, themeRStyle);
    }

    public ApullIgnorePopupWindow(Context context, ApullAlertIgnorePopupWindow.ReasonData data, int themeRStyle) {
        super(context);
        mContext = context;
        init(context, data, themeRStyle);
    }

    /**
     * `mReasonChangeListener` is a field initializer, so it is already set when the constructor
     * reaches this method; `data` may be null, in which case the group is left without items.
     */
    private void init(Context context, ApullAlertIgnorePopupWindow.ReasonData data, int themeRStyle) {
        mThemeRStyle = themeRStyle;
        PopupViewContainer contentView = new PopupViewContainer(mContext);
        contentView.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent, so `mRoot` only receives its `FrameLayout.LayoutParams`
        // through the `addView` call below.
        mRoot = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.newssdk_layout_ignore, null);
        contentView.addView(mRoot, layoutParams);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // With a null background the content view supplies the full-window backdrop, and its own
        // click listener handles outside taps.
        setBackgroundDrawable(null);

        mIgnoreParent = (LinearLayout) mRoot.findViewById(R.id.ignore_linear_parent);
        mIgnoreTitle = (TextView) mRoot.findViewById(R.id.ignore_text_title);
        mIgnoreTitleButton = (CommonBtn5) mRoot.findViewById(R.id.ignore_text_titlebutton);
        mReasonGroup = (IgnoreReasonGroup) mRoot.findViewById(R.id.ignore_average_reason);

        int padding = DensityUtil.dip2px(mContext, mPadding);
        mIgnoreParent.setPadding(padding, padding, padding, padding);
        int ignoreBgColor = ApullThemeColorUtil.getThemeIgnoreBgColor(mContext, mThemeRStyle);
        // A zero result from the theme lookup falls back to white, so the card never draws with a
        // zero colour.
        if (ignoreBgColor == 0) {
            ignoreBgColor = Color.parseColor("#ffffff");
        }

        mIgnoreParent.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext, DensityUtil.dip2px(mContext, 6),
                0, ignoreBgColor, false));

        mIgnoreTitle.setText(mContext.getResources().getString(R.string.ignore_reason_title));

        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
        mIgnoreTitleButton.setTextSize(15);
        mIgnoreTitleButton.setTextColor(mContext.getResources().getColor(R.color.white));

        // Default green button background; it is replaced below when the theme array is available,
        // with 0xFF29A600 as the fallback if the attribute is missing.
        mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                DensityUtil.dip2px(mContext, 15), 0,
                mContext.getResources().getColor(R.color.common_bg_green),
                false));
        TypedArray ta = mContext.getResources().obtainTypedArray(mThemeRStyle);
        if (ta != null) {
            int color = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xFF29A600);
            mIgnoreTitleButton.setBackgroundDrawable(BitmapUtil.createSolidDrawable(mContext,
                    DensityUtil.dip2px(mContext, 15), 0, color, false));
            // The `TypedArray` is recycled right after the single colour read.
            ta.recycle();
        }
        mIgnoreTitleButton.setRoundRadius(DensityUtil.dip2px(mContext, 15));

        mReasonGroup.initTheme(mThemeRStyle);
        if (data != null) {
            mReasonGroup.setItems(data.mItems, data.mReportItems);
        }
        // Registered after `setItems`, so loading the initial items does not go through this
        // listener.
        mReasonGroup.setItemClickNumChange(mReasonChangeListener);

        contentView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public int getHeight() {
        // Returns the card's expected pixel height without waiting for layout: doubled padding,
        // plus the reason group's top margin, the button's declared layout height and the group's
        // own computed height. For example, if `dip2px` doubles values, the padding term is
        // `dip2px(24)` = 48 px. The cast requires the reason group's layout params to be margin
        // params.
        int padding = DensityUtil.dip2px(mContext, mPadding * 2);
        ViewGroup.LayoutParams layoutParams = mReasonGroup.getLayoutParams();
        int val = ((ViewGroup.MarginLayoutParams) layoutParams).topMargin;
        int titleHeight = mIgnoreTitleButton.getLayoutParams().height;
        int h2 = mReasonGroup.getCalculateHeight();
        return padding + val + titleHeight + h2;
    }

    /**
     * Attaches the handler to the title button only; taps outside the card still just dismiss.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mIgnoreTitleButton.setOnClickListener(onClickListener);
    }

    /**
     * 获取用户点中的理由
     */
    public List<String> getClickedReasons() {
        // Reads the current selection from the reason group, so it reflects whatever is toggled at
        // the time of the call.
        return mReasonGroup.getClickedItems();
    }

    /**
     * Inserts an extra child into the card's vertical layout at `index`.
     */
    public void addView(View child, int index, LinearLayout.LayoutParams params) {
        mRoot.addView(child, index, params);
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

    /**
     * 理由的数量变化监听
     */
    private IgnoreReasonGroup.ItemClickNumChangeListener mReasonChangeListener =
            new IgnoreReasonGroup.ItemClickNumChangeListener() {
                @Override
                public void itemClickNumChange(int size) {
                    // Zero selected restores the initial title and "don't care" button text, so
                    // deselecting every reason returns the popup to its opening state.
                    if (size == 0) {
                        mIgnoreTitle.setText(mContext.getResources().getString(R.string.ignore_reason_title));
                        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_dont_care));
                    } else {
                        Resources resources = mContext.getResources();
                        // The count is wrapped in a font tag whose colour follows the theme, and
                        // the default green is kept for the transparent theme and any unlisted
                        // style. For example, size 3 under the blue theme gives a font tag with
                        // `#1D83E5` around "3". That tag is substituted into the selected-title
                        // format string and rendered through `Html.fromHtml`.
                        String textColor = "<font color='#29a600'>" + size + "</font>";
                        if (mThemeRStyle == ThemeManager.THEME_R_STYLE_BLUE) {
                            textColor = "<font color='#1D83E5'>" + size + "</font>";
                        } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
                            textColor = "<font color='#c0c0c0'>" + size + "</font>";
                        } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_RED) {
                            textColor = "<font color='#ff0b14'>" + size + "</font>";
                        } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
                            textColor = "<font color='#1D83E5'>" + size + "</font>";
                        } else if (mThemeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT) {
                            textColor = "<font color='#29a600'>" + size + "</font>";
                        }
                        String str = resources.getString(R.string.ignore_reason_title_select);
                        str = String.format(str, textColor);
                        CharSequence title = Html.fromHtml(str);
                        mIgnoreTitle.setText(title);
                        // With at least one reason chosen, the button switches to the confirm
                        // text.
                        mIgnoreTitleButton.setText(mContext.getResources().getString(R.string.ignore_makesure));
                    }
                }
            };

    /**
     * Full-window container that consumes the back key so the popup can dismiss itself.
     */
    class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // With no dispatcher state (for example, when the view is not attached) the event
                // is handed straight to the default handling.
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }

                // The first DOWN starts tracking and is consumed, so only a full press and release
                // dismisses the popup; repeated DOWNs fall through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    // Dismisses only when this view tracked the matching DOWN and the press was
                    // not cancelled.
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
