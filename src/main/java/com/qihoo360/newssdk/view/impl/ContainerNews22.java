/*
 * Shows a card with a title, a subtitle and a horizontal row of follow items, plus a dislike
 * button and theme colors. updateView binds a TemplateNews on the main thread, and
 * updateZhongmeiState then parses the template's rec_imedias JSON into TemplateMedia entries. It
 * rebuilds the row of CardCareItem views from those entries and sets each item's followed state
 * from CommentsHelper. Tapping an item's button runs doAttenTion, an AsyncTask that sends a follow
 * or cancel request and flips the item state when it succeeds. Tapping the item itself opens its
 * url, gated by isClickTooFast. onResume rebuilds the row and recolors it, while onThemeChanged
 * only recolors.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.ui.common.CardCareItem;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.video.model.AttentionReturn;
import com.qihoo360.newssdk.video.net.CommentsHelper;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新闻卡片
 */
public class ContainerNews22 extends ContainerBase implements AlertIgnorePopupWindow.IgnoreListener {
    private final static String TAG = "ContainerNews22";

    private final static boolean DEBUG = NewsSDK.isDebug();

    private TextView mTitle, mTitleDesc;
    private View mIngoreBtn;
    private LinearLayout mScrollLL;
    /**
     * True once at least one item sits in mScrollLL, so the next updateZhongmeiState call knows to
     * clear the row before rebuilding it.
     */
    private boolean mHasAddContainer = false;
    /**
     * Minimum gap in milliseconds between accepted item taps; with 500, a tap at uptime 1200 after
     * an accepted one at 1000 is rejected.
     */
    private long mClickInterval = 500;
    /**
     * Uptime of the last accepted tap; it starts at 0 and rejected taps leave it unchanged.
     */
    private long mLastClick;

    private View mDividerTop, mDividerBottom;

    /**
     * Holds the attention request in flight; doAttenTion starts a new one only when this is null
     * or finished, so button taps made while a request runs send nothing.
     */
    private AsyncTask<String, Integer, AttentionReturn> attentionTask;

    public ContainerNews22(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews22(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews22(Context context, TemplateBase t) {
        super(context, t);
    }

    @Override
    public void initView(final TemplateBase t) {
        // The views looked up below are used by updateView and updateThemeColor, so initView has
        // to run before either of them.
        inflate(getContext(), R.layout.newssdk_container_news_22, this);

        mTitle = (TextView) findViewById(R.id.card_interest_title);
        mTitleDesc = (TextView) findViewById(R.id.card_interest_title_desc);
        mIngoreBtn = findViewById(R.id.card_interest_ignore);
        mScrollLL = (LinearLayout) findViewById(R.id.card_interest_ll);

        mDividerTop = findViewById(R.id.card_divider_top);
        mDividerBottom = findViewById(R.id.card_divider_bottom);

    }

    /**
     * Template currently bound; updateView compares it by reference to skip rebinding, so an equal
     * but different object is still rendered again.
     */
    private TemplateNews mNewsTemplate;

    @Override
    public void updateView(TemplateBase t) {
        if (t != null) {
            if (t instanceof TemplateNews) {
                if (mNewsTemplate == t) {
                    // 节省点, 避免重复渲染
                    return;
                }
                setVisibility(VISIBLE);
                mNewsTemplate = (TemplateNews) t;
                // Registered under scene, subscene and uniqueid before the thread check below, so
                // a call off the main thread has already stored and registered the template when
                // it throws.
                ViewStatusSync.register(mNewsTemplate.scene, mNewsTemplate.subscene, mNewsTemplate.uniqueid, this);

                // Rendering touches views, so any other thread gets a RuntimeException instead of
                // a partly updated card.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    throw new RuntimeException("must called in Main thread");
                }

                if (mNewsTemplate != null) {
                    // An empty title or subdesc clears the text, so nothing from an earlier
                    // template remains.
                    if (!TextUtils.isEmpty(mNewsTemplate.title)) {
                        mTitle.setText(mNewsTemplate.title);
                    } else {
                        mTitle.setText("");
                    }

                    if (!TextUtils.isEmpty(mNewsTemplate.subdesc)) {
                        mTitleDesc.setText(mNewsTemplate.subdesc);
                    } else {
                        mTitleDesc.setText("");
                    }

                    updateZhongmeiState();
                }
                // a 为 "t" 或强制隐藏时，隐藏不喜欢按钮
                if (mIngoreBtn != null) {

                    // Made visible first so that a container reused after a template that hid the
                    // button shows it again.
                    mIngoreBtn.setVisibility(VISIBLE);

                    // && binds tighter than ||, so the button hides when a equals "t", and also
                    // whenever forceHideIgnoreButton is true, whatever a holds.
                    if (!TextUtils.isEmpty(mNewsTemplate.a) && mNewsTemplate.a.equals("t") || mNewsTemplate.forceHideIgnoreButton) {
                        mIngoreBtn.setVisibility(GONE);
                    }

                    mIngoreBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This container is passed as the listener, so the user's choice comes
                            // back through onIgnoreClick.
                            AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), ContainerNews22.this, mIngoreBtn, ContainerNews22.this);

                        }
                    });
                }

                updateThemeColor();
            }
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
    }

    @Override
    public void onIgnoreClick(List<String> tags) {
        // Applies the ignore action to the bound template first, then reports a "dislike" event
        // with the tags the user picked.
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, tags);
    }

    /**
     * Rebuilds the follow row from rec_imedias and marks each item followed or not; it is called
     * on every bind and on every onResume.
     */
    private void updateZhongmeiState() {
        List<TemplateMedia> mediaList = null;
        JSONObject jsonObject;
        String att_addUrl = null;
        try {
            // Expects an object with an "imedias" array and an "attention" string. Any parse
            // failure is swallowed and leaves mediaList null, so an existing row is cleared and
            // nothing is added.
            jsonObject = new JSONObject(mNewsTemplate.rec_imedias);
            if (jsonObject != null) {
                JSONArray mDateArray = jsonObject.optJSONArray("imedias");
                att_addUrl = jsonObject.optString("attention");
                if (mDateArray != null) {
                    mediaList = new ArrayList<>();
                    // Array entries that are not objects are skipped, and the "desc" field is
                    // stored as ptitle.
                    for (int len = 0; len < mDateArray.length(); len++) {
                        JSONObject item = mDateArray.optJSONObject(len);
                        if (item != null) {
                            TemplateMedia media = new TemplateMedia();
                            media.id = item.optString("id");
                            media.name = item.optString("name");
                            media.pic = item.optString("pic");
                            media.ptitle = item.optString("desc");
                            media.url = item.optString("url");
                            mediaList.add(media);
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }

        // Gets one followed flag per media entry, taken from CommentsHelper; an entry with an
        // empty id counts as not followed.
        List<Boolean> cardIdList = new ArrayList<>();
        if (mediaList != null) {
            for (int mCount = 0; mCount < mediaList.size(); mCount++) {
                if (!TextUtils.isEmpty(mediaList.get(mCount).id)) {
                    cardIdList.add(CommentsHelper.isAttentioned(mediaList.get(mCount).id));
                } else {
                    cardIdList.add(false);
                }
            }
        }

        // Clearing first keeps repeated calls, such as one from each onResume, from appending a
        // second set of items.
        if (mHasAddContainer) {
            mScrollLL.removeAllViews();
            mHasAddContainer = false;
        }

        if (mediaList != null && mediaList.size() > 0 && !mHasAddContainer) {
            for (int mCount = 0; mCount < mediaList.size(); mCount++) {
                CardCareItem item = new CardCareItem(getContext());
                item.setMedia(mediaList.get(mCount));
                // The first item gets no left margin; each later one gets 20dp converted to
                // pixels, so three items have gaps before the second and third only.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                if (mCount > 0) {
                    layoutParams.leftMargin = DensityUtil.dip2px(getContext(), 20.0f);
                }
                item.setTag(mCount);
                // Copied into a final local so the listener can capture it; a missing "attention"
                // key gives an empty string here.
                final String finalAtt_addUrl = att_addUrl;
                item.setBtnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The clicked button is taken to sit two levels inside its CardCareItem;
                        // any other nesting makes the tap do nothing. A normal item sends type 1
                        // and reports "_choose", while a followed item sends type 2 and reports
                        // "_cancel".
                        if (v.getParent() != null && v.getParent().getParent() instanceof CardCareItem) {
                            CardCareItem careItem = (CardCareItem) v.getParent().getParent();
                            if (careItem.getState() == CardCareItem.ItemState.ITEMNORMAL) {
                                doAttenTion(finalAtt_addUrl, careItem.getMedia().id, 1, careItem);
                                try {
                                    // The report is sent on the tap itself, whether or not a
                                    // request actually started or later succeeded; an encoding
                                    // failure only drops the report.
                                    ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "follow_card",
                                            SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + URLEncoder.encode(careItem.getMedia().id, "utf8") + "_choose");
                                } catch (Exception e) {
                                }
                            } else if (careItem.getState() == CardCareItem.ItemState.UNITEMNORMAL) {
                                doAttenTion(finalAtt_addUrl, careItem.getMedia().id, 2, careItem);
                                try {
                                    ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "follow_card",
                                            SdkConst.getNewsCommonRuntimeReportUrl(), "&ext=" + URLEncoder.encode(careItem.getMedia().id, "utf8") + "_cancel");
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                });
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps inside the throttle window are ignored, and items without a url
                        // open nothing.
                        if (!isClickTooFast()) {
                            if (v instanceof CardCareItem) {
                                CardCareItem item = (CardCareItem) v;
                                if (item.getMedia() != null && !TextUtils.isEmpty(item.getMedia().url)) {
                                    Bundle actionExtraData = new Bundle();
                                    // The scene common data travels as a JSON string in the
                                    // bundle, under the key the jump action reads.
                                    actionExtraData.putString("extra_key_scene_comm_data",
                                            mNewsTemplate.getSceneCommData().toJsonString());
                                    ActionJump.actionJumpUrl(getContext(), item.getMedia().url, actionExtraData);
                                }
                            }
                        }
                    }
                });
                mScrollLL.addView(item, layoutParams);
                mHasAddContainer = true;
            }
        }
        // This relies on the children of mScrollLL lining up by index with cardIdList. Every media
        // entry adds one flag, including entries with an empty id, so the indexes stay aligned.
        if (cardIdList != null && cardIdList.size() > 0) {
            for (int i = 0; i < cardIdList.size(); i++) {
                CardCareItem item = (CardCareItem) mScrollLL.getChildAt(i);
                if (item != null) {
                    if (cardIdList.get(i)) {
                        item.setItemState(CardCareItem.ItemState.UNITEMNORMAL);
                    } else {
                        item.setItemState(CardCareItem.ItemState.ITEMNORMAL);
                    }
                }
            }
        }
    }

    private void doAttenTion(final String att_addUrl, final String zmId, final int doType, final CardCareItem item) {
        // A tap on any item while another item's request is still running is dropped without
        // feedback.
        if (attentionTask == null || attentionTask.getStatus() == AsyncTask.Status.FINISHED) {
            attentionTask = new AsyncTask<String, Integer, AttentionReturn>() {
                @Override
                protected AttentionReturn doInBackground(String... params) {
                    AttentionReturn ar = null;
                    try {
                        // Any exception from the request yields a null result, which onPostExecute
                        // treats as a failure.
                        ar = CommentsHelper.setAttention(getContext(), att_addUrl, zmId, doType);
                    } catch (Exception e) {
                    }
                    return ar;
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                @Override
                protected void onPostExecute(AttentionReturn ar) {
                    try {
                        // Success means the server returns data equal to the request type: 1 after
                        // a follow switches the item to UNITEMNORMAL, 2 after a cancel switches it
                        // to ITEMNORMAL. Any other value, or a null result whose
                        // NullPointerException is caught, leaves the item unchanged.
                        if (doType == 1) {
                            if (ar.data == 1) {
                                item.setItemState(CardCareItem.ItemState.UNITEMNORMAL);
                            }
                        } else {
                            if (ar.data == 2) {
                                item.setItemState(CardCareItem.ItemState.ITEMNORMAL);
                            }
                        }
                    } catch (Exception e) {
                    }
                    super.onPostExecute(ar);
                }
            };
            // The string parameter is ignored; all inputs come from the captured finals.
            attentionTask.execute("");
        }
    }

    private void updateThemeColor() {
        // Each color starts at its default and is replaced only when the theme lookup returns a
        // non-zero value, with 0 meaning the theme sets no color.
        mTitle.setTextColor(Color.parseColor("#2c2c2c"));
        int newsCardTitleColor = ThemeColorUtil.getThemeTitleColor(getContext(), sceneTheme);
        if (newsCardTitleColor != 0) {
            mTitle.setTextColor(newsCardTitleColor);
        }
        mTitleDesc.setTextColor(Color.parseColor("#989898"));
        newsCardTitleColor = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), sceneTheme);
        if (newsCardTitleColor != 0) {
            mTitleDesc.setTextColor(newsCardTitleColor);
        }

        mDividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        int dividerColor = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), sceneTheme);
        if (dividerColor != 0) {
            mDividerTop.setBackgroundColor(dividerColor);
            mDividerBottom.setBackgroundColor(dividerColor);
        }

        // Items are themed after the row exists, which is why onResume rebuilds the row before
        // calling this.
        for (int i = 0; i < mScrollLL.getChildCount(); i++) {
            View item = mScrollLL.getChildAt(i);
            if (item != null && item instanceof CardCareItem) {
                CardCareItem careItem = (CardCareItem) item;
                careItem.setTheme(sceneTheme);
            }
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Re-reading rec_imedias and CommentsHelper here brings follow states changed while the
        // card was paused back into line.
        updateZhongmeiState();
        updateThemeColor();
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
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean isWifi) {

    }

    private boolean isClickTooFast() {
        long uptime = SystemClock.uptimeMillis();
        // A tap exactly 500ms after the last accepted one passes, since the check is strict.
        // Example: accepted at 1000, a tap at 1300 is rejected, and a tap at 1500 is accepted
        // because the 1300 tap did not move mLastClick.
        if (Math.abs(uptime - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = uptime;
        return false;
    }
}
