/*
 * Shows a card with a title, a subtitle and a row of keyword items that can each be selected, all
 * taken from a TemplateNews. updateView reads the keyword labels from the JSON string array in
 * rec_kws and the selected flags from the JSON boolean array in native_card_clicked, then rebuilds
 * the item row for each new template and applies the flags by position. Tapping an item toggles it
 * between ITEMNORMAL and UNITEMNORMAL, writes the new flag back into the template through
 * setClick, and reports a choose or cancel event. The ignore button opens a popup that calls
 * onIgnoreClick with the chosen tags. updateView must run on the main thread after initView has
 * found the child views.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.ui.common.CardInterestItem;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ContainerNews12 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerNews12";
    private View mDividerBottom;
    private View mDividerTop;
    /**
     * Set to true once keyword items have been added to mScrollLL, so the next rebind clears them
     * before building a new row.
     */
    private boolean mHasAddContainer;
    private View mIngoreBtn;
    private LinearLayout mScrollLL;
    /**
     * Template currently bound; the item click handlers read and update its native_card_clicked,
     * so the selected flags stay with the template object.
     */
    private TemplateNews mNewsTemplate;
    private TextView mTitle;
    private TextView mTitleDesc;

    public ContainerNews12(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews12(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews12(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    @Override
    public void initView(TemplateBase templateBase) {
        inflate(getContext(), R.layout.newssdk_container_news_12, this);
        mTitle = (TextView) findViewById(R.id.card_interest_title);
        mTitleDesc = (TextView) findViewById(R.id.card_interest_title_desc);
        mIngoreBtn = findViewById(R.id.card_interest_ignore);
        mScrollLL = (LinearLayout) findViewById(R.id.card_interest_ll);
        mDividerTop = findViewById(R.id.card_divider_top);
        mDividerBottom = findViewById(R.id.card_divider_bottom);
    }

    @Override
    public void updateView(TemplateBase templateBase) {
        // Passing the same template object again does nothing, so its items are neither rebuilt
        // nor reset; a null or non-TemplateNews argument leaves the card unchanged.
        if (templateBase != null && templateBase instanceof TemplateNews && mNewsTemplate != templateBase) {
            setVisibility(View.VISIBLE);
            mNewsTemplate = (TemplateNews) templateBase;
            // The check comes after mNewsTemplate has been assigned, so a call from another thread
            // throws with the new template already stored.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }

            if (mNewsTemplate != null) {
                // An empty title or subdesc leaves the text from the previous binding in place.
                if (!TextUtils.isEmpty(mNewsTemplate.title)) {
                    mTitle.setText(mNewsTemplate.title);
                }
                if (!TextUtils.isEmpty(mNewsTemplate.subdesc)) {
                    mTitleDesc.setText(mNewsTemplate.subdesc);
                }
                List<String> titles = null;
                // Only string entries are kept, so ["a",1,"b"] gives the two labels a and b;
                // malformed JSON leaves the list empty, and an empty rec_kws leaves titles null so
                // no items are built.
                if (!TextUtils.isEmpty(mNewsTemplate.rec_kws)) {
                    titles = new ArrayList<>();
                    try {
                        JSONArray keys = new JSONArray(mNewsTemplate.rec_kws);
                        for (int m = 0; m < keys.length(); m++) {
                            Object o = keys.opt(m);
                            if (o != null && o instanceof String) {
                                titles.add((String) o);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
                List<Boolean> isClicks = null;
                // Clicked states are kept as a JSON array of booleans, one per keyword
                if (TextUtils.isEmpty(mNewsTemplate.native_card_clicked) && titles != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int k = 0; k < titles.size(); k++) {
                        jsonArray.put(Boolean.valueOf(false));
                        CardInterestItem item = (CardInterestItem) mScrollLL.getChildAt(k);
                        if (item != null) {
                            item.setItemState(CardInterestItem.ItemState.ITEMNORMAL);
                        }
                    }
                    mNewsTemplate.native_card_clicked = jsonArray.toString();
                }
                // Non-boolean entries are dropped, so the flag list can be shorter than the
                // keyword list; the apply loop below only touches positions that have a flag.
                if (!TextUtils.isEmpty(mNewsTemplate.native_card_clicked)) {
                    isClicks = new ArrayList<>();
                    try {
                        JSONArray jsonArray2 = new JSONArray(mNewsTemplate.native_card_clicked);
                        for (int l = 0; l < jsonArray2.length(); l++) {
                            Object o2 = jsonArray2.opt(l);
                            if (o2 != null && o2 instanceof Boolean) {
                                isClicks.add((Boolean) o2);
                            }
                        }
                    } catch (JSONException e2) {
                    }
                }
                // Clearing the old row first keeps items from a previous template from piling up
                // next to the new ones.
                if (mHasAddContainer) {
                    mScrollLL.removeAllViews();
                    mHasAddContainer = false;
                }
                // Each item wraps its width (-2) and fills the height (-1); every item after the
                // first gets a 20dp left margin. Its tag holds its index, which setClick uses to
                // find the matching flag in native_card_clicked.
                if (titles != null && titles.size() > 0 && !mHasAddContainer) {
                    for (int j = 0; j < titles.size(); j++) {
                        CardInterestItem interestItem = new CardInterestItem(getContext());
                        interestItem.setText(titles.get(j));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -1);
                        if (j > 0) {
                            params.leftMargin = DensityUtil.dip2px(getContext(), 20.0f);
                        }
                        interestItem.setTag(Integer.valueOf(j));
                        interestItem.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (view instanceof CardInterestItem) {
                                    CardInterestItem item = (CardInterestItem) view;
                                    // A tap flips the item's state and stores the matching flag:
                                    // ITEMNORMAL becomes UNITEMNORMAL with flag true and a choose
                                    // report, and UNITEMNORMAL becomes ITEMNORMAL with flag false
                                    // and a cancel report, both carrying the item text.
                                    if (item.getState() == CardInterestItem.ItemState.ITEMNORMAL) {
                                        item.setItemState(CardInterestItem.ItemState.UNITEMNORMAL);
                                        ContainerNews12.this.setClick(((Integer) item.getTag()).intValue(), true);
                                        ReportManager.reportNewsClickDetail(ContainerNews12.this.getContext(), ContainerNews12.this.mNewsTemplate, "intexplore_card", SdkConst.getNewsCommonRuntimeReportUrl(), ReportMessageMaker.getChoose(((CardInterestItem) view).getText().toString()));
                                    } else if (item.getState() == CardInterestItem.ItemState.UNITEMNORMAL) {
                                        item.setItemState(CardInterestItem.ItemState.ITEMNORMAL);
                                        ContainerNews12.this.setClick(((Integer) item.getTag()).intValue(), false);
                                        ReportManager.reportNewsClickDetail(ContainerNews12.this.getContext(), ContainerNews12.this.mNewsTemplate, "intexplore_card", SdkConst.getNewsCommonRuntimeReportUrl(), ReportMessageMaker.getCancel(((CardInterestItem) view).getText().toString()));
                                    }
                                }
                            }
                        });
                        mScrollLL.addView(interestItem, params);
                        mHasAddContainer = true;
                    }
                }
                // Stored flags are applied by position: true shows UNITEMNORMAL and false shows
                // ITEMNORMAL; flags past the last item are skipped because getChildAt returns null
                // there.
                if (isClicks != null && isClicks.size() > 0) {
                    for (int i = 0; i < isClicks.size(); i++) {
                        CardInterestItem item2 = (CardInterestItem) mScrollLL.getChildAt(i);
                        if (item2 != null) {
                            if (isClicks.get(i).booleanValue()) {
                                item2.setItemState(CardInterestItem.ItemState.UNITEMNORMAL);
                            } else {
                                item2.setItemState(CardInterestItem.ItemState.ITEMNORMAL);
                            }
                        }
                    }
                }
            }
            if (mIngoreBtn != null) {
                mIngoreBtn.setVisibility(View.VISIBLE);
                // The button is shown unless the template field a equals "t" or
                // forceHideIgnoreButton is set.
                if ((!TextUtils.isEmpty(mNewsTemplate.a) && mNewsTemplate.a.equals("t")) || mNewsTemplate.forceHideIgnoreButton) {
                    mIngoreBtn.setVisibility(GONE);
                }
                mIngoreBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // This container is passed as the listener, so the popup's choice comes
                        // back through onIgnoreClick.
                        AlertIgnorePopupWindow.showSmallPopupWindow(ContainerNews12.this.getContext(), ContainerNews12.this, mIngoreBtn, ContainerNews12.this);
                    }
                });
            }
            // Runs after the row is rebuilt so the new items pick up the current theme colours.
            updateThemeColor();
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return this.mNewsTemplate;
    }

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
    public void onFocus(boolean isFocus) {
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {
    }

    @Override
    public void onIgnoreClick(List<String> tags) {
        // Hands the template to the ignore action and reports a "dislike" event with the tags
        // chosen in the popup.
        ActionJump.actionIngore(this.mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", this.mNewsTemplate, tags);
    }

    /**
     * Re-parses native_card_clicked, replaces the flag at index which and saves the array again
     * only when the value actually changes; e.g. [false,false] with which=1 and isClicked=true
     * becomes [false,true]. Nothing happens when no flags are stored.
     */
    private void setClick(int which, boolean isClicked) {
        if (DEBUG) {
            Log.d(TAG, "setClick mNewsTemplate = " + this.mNewsTemplate + " which = " + which + " isClicked = " + isClicked);
        }
        if (!TextUtils.isEmpty(this.mNewsTemplate.native_card_clicked)) {
            List<Boolean> isClicks = new ArrayList<>();
            try {
                JSONArray jsonArray2 = new JSONArray(this.mNewsTemplate.native_card_clicked);
                for (int l = 0; l < jsonArray2.length(); l++) {
                    Object o2 = jsonArray2.opt(l);
                    if (o2 != null && (o2 instanceof Boolean)) {
                        isClicks.add((Boolean) o2);
                    }
                }
            } catch (JSONException e) {
            }
            if (isClicks.get(which) != null && isClicks.get(which).booleanValue() != isClicked) {
                isClicks.set(which, Boolean.valueOf(isClicked));
                JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < isClicks.size(); i++) {
                    jsonArray.put(isClicks.get(i));
                }
                this.mNewsTemplate.native_card_clicked = jsonArray.toString();
            }
        }
    }

    /**
     * Each colour is first set to a fixed default and then replaced by the theme colour when
     * ThemeColorUtil returns a non-zero value. Because of this order, a theme without a colour
     * falls back to the default rather than keeping the previous theme's colour.
     */
    private void updateThemeColor() {
        int descColor = Color.parseColor("#989898");
        mTitleDesc.setTextColor(descColor);
        mTitle.setTextColor(Color.parseColor("#2c2c2c"));
        int titleColor = ThemeColorUtil.getThemeTitleColor(getContext(), this.sceneTheme);
        if (titleColor != 0) {
            mTitle.setTextColor(titleColor);
        }
        int color = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), this.sceneTheme);
        if (color != 0) {
            mTitleDesc.setTextColor(color);
        }
        int colorTop = Color.parseColor("#ececec");
        mDividerTop.setBackgroundColor(colorTop);
        mDividerBottom.setBackgroundColor(colorTop);
        int colorDivider = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), this.sceneTheme);
        if (colorDivider != 0) {
            mDividerTop.setBackgroundColor(colorDivider);
            mDividerBottom.setBackgroundColor(colorDivider);
        }
        int normalColor = Color.parseColor("#878787");
        // The default normal colour is set on every keyword item first and then replaced by the
        // second-level theme colour when one is defined.
        for (int i = 0; i < mScrollLL.getChildCount(); i++) {
            View child = mScrollLL.getChildAt(i);
            if (child != null && (child instanceof CardInterestItem)) {
                ((CardInterestItem) child).setNormalColor(normalColor);
            }
        }
        int color2 = ThemeColorUtil.getThemeSecordLevelColor(getContext(), this.sceneTheme);
        if (color2 != 0) {
            for (int i2 = 0; i2 < mScrollLL.getChildCount(); i2++) {
                View themedChild = mScrollLL.getChildAt(i2);
                if (themedChild != null && (themedChild instanceof CardInterestItem)) {
                    ((CardInterestItem) themedChild).setNormalColor(color2);
                }
            }
        }
    }
}
