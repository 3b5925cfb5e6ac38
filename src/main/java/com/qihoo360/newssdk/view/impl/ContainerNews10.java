/*
 * Builds a news card that shows a title, a clickable tip line, an ignore button and dividers, and
 * fills its body with child containers built from the "data" array inside the template's extra
 * JSON. updateView runs on the main thread. It first strips any children added by the previous
 * call, then reads the extra JSON, then rebuilds the children through updateContainers and finally
 * applies theme colours. When the data yields exactly one child template, the card's first and
 * last layout views are taken out so that the single child stands alone. They are put back on the
 * next update. Clicking the tip tries a channel jump, then a URL jump, then the detail page, and
 * reports which one ran.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.video.net.HttpUtil;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.AlertIgnorePopupWindow;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNews10 extends ContainerBase implements View.OnClickListener, AlertIgnorePopupWindow.IgnoreListener {

    private static final String TAG = "ContainerNews10";

    private static final boolean DEBUG = NewsSDK.isDebug();

    private TextView mCardTitle;

    private View mIngoreBtn;

    private TextView mCardTip;

    // 记录上次点击时间
    private long mLastClick;

    // 点击防抖间隔
    private long mClickInterval = 500;

    private View mDividerTop;

    private View mDividerBottom;

    private View mDividerBottomLayout;

    /**
     * Template currently shown; updateView compares against it by identity to skip repeated binds
     * of the same object.
     */
    private TemplateNews mNewsTemplate;

    /**
     * True once at least one child container was inserted by updateContainers; tells the next
     * updateView and updateThemeColor that dynamic children exist between the first and last
     * layout views.
     */
    private boolean mHasAddContainer;

    /**
     * Holds the layout's first child while it is detached in the single-child case; it is non-null
     * only between that detach and the restore in updateView or at the end of updateContainers.
     */
    private View mFirstView;

    /**
     * Counterpart of mFirstView for the layout's last child; the two are always set and cleared
     * together.
     */
    private View mLastView;

    public ContainerNews10(Context context, TemplateBase template) {
        super(context, template);
    }

    public ContainerNews10(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews10(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(TemplateBase template) {
        // Inflates the card layout into this view, so the first and last children of this
        // container are layout views that later insertions must stay between.
        inflate(getContext(), R.layout.newssdk_container_news_10, this);
        mCardTitle = (TextView) findViewById(R.id.card_title);
        mIngoreBtn = findViewById(R.id.card_ignore);
        mCardTip = (TextView) findViewById(R.id.card_extra_tip_text);
        mDividerTop = findViewById(R.id.card_divider_top);
        mDividerBottom = findViewById(R.id.card_divider_bottom);
        mDividerBottomLayout = findViewById(R.id.card_divider_bottom_layout);
    }

    @Override
    public void updateView(TemplateBase template) {
        if (template == null) {
            return;
        }
        if (!(template instanceof TemplateNews)) {
            return;
        }
        // Rebinding the same template object would duplicate no work, so it returns before any
        // view is touched.
        if (mNewsTemplate == template) {
            return;
        }

        setVisibility(VISIBLE);
        mNewsTemplate = (TemplateNews) template;

        /*
         * 下面的代码，definitely use only in the main thread
         */
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The child view removals and insertions below must run on the UI thread; any other
            // thread gets this exception.
            throw new RuntimeException("must called in Main thread");
        }

        // Undoes the previous updateContainers so children never pile up across binds.
        if (mHasAddContainer) {
            // Single-child case: the removeAllViews call drops the lone child, and then the saved
            // frame views are restored in order.
            if (mFirstView != null && mLastView != null) {
                removeAllViews();
                addView(mFirstView);
                addView(mLastView);
                mFirstView = null;
                mLastView = null;
            } else {
                // Example: first view, two children, last view (4 views) removes index 1 twice,
                // leaving the two frame views.
                while (getChildCount() >= 3) {//至少有3个，移除从第二个到最后第二个
                    removeViewAt(1);
                }
            }
            mHasAddContainer = false;
        }

        // 设置数据
        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
            try {
                // A malformed JSON string is swallowed by the empty catch, leaving the title and
                // tip with whatever text they had before.
                JSONObject obj = new JSONObject(mNewsTemplate.getExData());
                if (obj != null) {
                    String name = obj.optString("name");
                    if (!TextUtils.isEmpty(name)) {
                        mCardTitle.setText(name);
                    }
                    String extra_tip = obj.optString("extra_tip");
                    if (!TextUtils.isEmpty(extra_tip)) {
                        mCardTip.setText(extra_tip);
                    }
                    JSONArray dataArray = obj.optJSONArray("data");
                    // After the reset above the flag is always false here, so a present data array
                    // is always passed on.
                    if (!mHasAddContainer) {
                        updateContainers(dataArray);
                    }
                }
            } catch (Throwable t) {
            }
        }

        // Listeners are replaced on every bind so that they act on the current mNewsTemplate.
        mCardTip.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Debounced: a second tip tap within mClickInterval ms is dropped before either
                // the report or the jump.
                if (isClickTooFast()) {
                    return;
                }
                ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), null, null, null, null, mCardTip);
                handleJump();
            }
        });
        // The title is not debounced and only reports the click position; it does not navigate.
        mCardTitle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ContainerNewsUtil.newsClickPosReport(mNewsTemplate, getContext(), mCardTitle, null, null, null, null);
            }
        });
        if (mIngoreBtn != null) {
            mIngoreBtn.setVisibility(View.VISIBLE);
            // The button is shown first and then hidden when field a equals "t" or the template
            // forces it hidden, so a reused view never keeps an earlier GONE state.
            if ((!TextUtils.isEmpty(mNewsTemplate.a) && mNewsTemplate.a.equals("t"))
                    || mNewsTemplate.forceHideIgnoreButton) {
                mIngoreBtn.setVisibility(View.GONE);
            }
            mIngoreBtn.setOnClickListener(this);
        }
        updateThemeColor();
    }

    @Override
    public TemplateBase getTemplate() {
        return mNewsTemplate;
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

    /**
     * Only the ignore button registers this class as its listener, so any click here anchors the
     * popup to that button and passes this as the IgnoreListener.
     */
    @Override
    public void onClick(View v) {
        AlertIgnorePopupWindow.showSmallPopupWindow(getContext(), this, v, this);
    }

    @Override
    public void onIgnoreClick(List<String> ignoreFlags) {
        ActionJump.actionIngore(mNewsTemplate);
        ReportManager.reportIgnore(getContext(), "dislike", mNewsTemplate, ignoreFlags);
    }

    /**
     * Turns the JSON array into child containers inserted between the first and last layout views;
     * a null array adds nothing.
     */
    private void updateContainers(JSONArray dataArray) {

        if (dataArray == null) {
            return;
        }
        // Child templates inherit the parent's scene chain through this request context.
        SceneCommData sceneCommData = new SceneCommData();
        sceneCommData.scene = mNewsTemplate.scene;
        sceneCommData.subscene = mNewsTemplate.subscene;
        sceneCommData.referScene = mNewsTemplate.referScene;
        sceneCommData.referSubscene = mNewsTemplate.referSubscene;
        sceneCommData.rootScene = mNewsTemplate.rootScene;
        sceneCommData.rootSubscene = mNewsTemplate.rootSubscene;
        sceneCommData.stype = mNewsTemplate.stype;

        // The request carries no query and zero counts and times; it only supplies context to
        // createList.
        RequestNews request = (RequestNews) RequestFactory.buildNewsReq("", sceneCommData, mNewsTemplate.action, mNewsTemplate.channel, 0, 0L, 0L);
        List<TemplateBase> templateList = TemplateNews.createList(getContext(), mNewsTemplate.requestTs, mNewsTemplate.responseTs, request, dataArray, mNewsTemplate.sid, mNewsTemplate.uid);

        if (templateList != null && templateList.size() > 0) {
            ContainerFactory.correctCheck(templateList);
            boolean hasMoreThanOne = true;
            // With one template the frame views are detached, so, for example, a card whose layout
            // holds two views ends with only the child in it.
            if (templateList.size() == 1) {
                hasMoreThanOne = false;
                int lastIndex = getChildCount() - 1;
                mFirstView = getChildAt(0);
                mLastView = getChildAt(lastIndex);
                removeViewAt(lastIndex);
                removeViewAt(0);
            }
            int currentIndex = 0;

            for (TemplateBase template : templateList) {
                // A cached template with the same uniqueid is preferred, so state kept on it is
                // reused and the fields set below change that cached object.
                TemplateBase templatePersist = TemplateCacheUtil.get(template.uniqueid);
                if (templatePersist == null) {
                    templatePersist = template;
                }

                if (templatePersist instanceof TemplateNews) {
                    TemplateNews updatedTemplate = (TemplateNews) templatePersist;
                    if (!hasMoreThanOne) {
                        // The lone child gets a jump string built with mode 4 and the parent URL,
                        // and is flagged to override its own jump type.
                        ContainerNewsUtil.createJumpString(updatedTemplate, 4, mNewsTemplate.url);
                        updatedTemplate.native_overwrite_jump_type = true;

                        if ((!TextUtils.isEmpty(mNewsTemplate.a) && mNewsTemplate.a.equals("t"))) {
                            updatedTemplate.forceHideIgnoreButton = true;
                        }
                    } else {
                        // With several children, every child hides its ignore button; only the
                        // card's own button remains.
                        updatedTemplate.forceHideIgnoreButton = true;
                    }

                    updatedTemplate.native_parent_type = mNewsTemplate.type;
                    currentIndex++;
                    // Positions are 1-based and count only TemplateNews items: the first gets 1,
                    // the second 2.
                    updatedTemplate.native_in_parent_position = currentIndex;

                    // The child's relate_api is derived from the parent's only when the child has
                    // none and the parent has one.
                    if (TextUtils.isEmpty(updatedTemplate.relate_api) && !TextUtils.isEmpty(mNewsTemplate.relate_api)) {
                        String relate_api = mNewsTemplate.relate_api;
                        String url = updatedTemplate.url;
                        try {
                            // If the child URL already carries a "url" parameter, every query
                            // parameter of the child URL is substituted into relate_api. Otherwise
                            // the whole child URL is UTF-8 encoded and substituted as "url".
                            // Failures keep the partly substituted string.
                            if (HttpUtil.getParams(url, "url") != null) {
                                Map<String, String> params = HttpUtil.getParamsAll(url);

                                for (String s : params.keySet()) {
                                    relate_api = HttpUtil.replaceParams(relate_api, s, params.get(s));
                                }
                            } else {
                                url = URLEncoder.encode(url, "UTF-8");
                                relate_api = HttpUtil.replaceParams(relate_api, "url", url);
                            }
                        } catch (Throwable t) {

                        }

                        // Field s is mapped for the a_id parameter: "t" becomes "0", "p" becomes
                        // "pict", and any other value is passed unchanged.
                        String markValue = updatedTemplate.s;
                        if ("t".equals(markValue)) {
                            markValue = "0";
                        } else if ("p".equals(markValue)) {
                            markValue = "pict";
                        }

                        relate_api = HttpUtil.replaceParams(relate_api, "a_id", markValue);
                        updatedTemplate.relate_api = relate_api;
                    }
                }

                View view = ContainerFactory.build(getContext(), templatePersist);
                if (view != null) {
                    // Inserting at count minus 1 keeps the last layout view at the bottom. When
                    // the frame views are detached and the count is 0, the index is -1, which
                    // addView treats as appending.
                    int index = getChildCount() - 1;
                    addView(view, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                    // 已添加子container
                    mHasAddContainer = true;
                }
            }
            // If the lone template produced no view, the detached frame views are restored so the
            // card is not left empty.
            if (!hasMoreThanOne && !mHasAddContainer) {
                addView(mFirstView, 0);
                addView(mLastView);
                mFirstView = null;
                mLastView = null;
            }
        }
    }

    /**
     * Tries the channel jump, then the URL jump, then the detail page; each report carries jump_3,
     * jump_2 or jump_1 to record which path ran.
     */
    private void handleJump() {
        if (jumpToChannel()) {
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "zhuanti_more", SdkConst.getNewsCommonClickReportUrl(), "&ext=jump_3" + ReportMessageMaker.getListExtra());
        } else if (jumpToUrl()) {
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "zhuanti_more", SdkConst.getNewsCommonClickReportUrl(), "&ext=jump_2" + ReportMessageMaker.getListExtra());
        } else {
            jumpToDetails();
            ReportManager.reportNewsClickDetail(getContext(), mNewsTemplate, "zhuanti_more", SdkConst.getNewsCommonClickReportUrl(), "&ext=jump_1" + ReportMessageMaker.getListExtra());
        }
    }

    /**
     * Returns whatever actionJumpChannel returns for a non-empty jump_channel, so a false result
     * lets handleJump fall through to the URL jump.
     */
    private boolean jumpToChannel() {
        if (DEBUG) {
            Log.d(TAG, "jumpToChannel");
        }
        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
            try {
                JSONObject obj = new JSONObject(mNewsTemplate.getExData());
                if (obj != null) {
                    String jump_channel = obj.optString("jump_channel");
                    if (!TextUtils.isEmpty(jump_channel)) {
                        return ActionJump.actionJumpChannel(mNewsTemplate.scene, mNewsTemplate.subscene, jump_channel);
                    }
                }
            } catch (Throwable t) {

            }
        }
        return false;
    }

    /**
     * Opens extra_link with the template's scene data passed in the bundle; returns true as soon
     * as a non-empty link is found, and false on no link or a parse error.
     */
    private boolean jumpToUrl() {
        if (DEBUG) {
            Log.d(TAG, "jumpToUrl");
        }
        if (mNewsTemplate != null && !TextUtils.isEmpty(mNewsTemplate.getExData())) {
            try {
                JSONObject obj = new JSONObject(mNewsTemplate.getExData());
                if (obj != null) {
                    String extra_link = obj.optString("extra_link");
                    if (!TextUtils.isEmpty(extra_link)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("extra_key_scene_comm_data", mNewsTemplate.getSceneCommData().toJsonString());
                        ActionJump.actionJumpUrl(getContext(), extra_link, bundle);
                        return true;
                    }
                }
            } catch (Throwable t) {

            }
        }
        return false;
    }

    private void jumpToDetails() {
        if (DEBUG) {
            Log.d(TAG, "jumpToDetails");
        }
        ActionJump.actionJumpUrlByTemplate(getContext(), mNewsTemplate);
    }

    /**
     * Each colour starts at a fixed default and is replaced only when the theme lookup returns
     * non-zero, so 0 means "no theme colour".
     */
    private void updateThemeColor() {
        /* Card Title */
        mCardTitle.setTextColor(Color.parseColor("#989898"));
        int titleColor = ThemeColorUtil.getThemeNewsCardTitleColor(getContext(), sceneTheme);
        if (titleColor != 0) {
            mCardTitle.setTextColor(titleColor);
        }

        /* Card Tip */
        mCardTip.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        int adColor = ThemeColorUtil.getThemeAppAdColor(getContext(), sceneTheme);
        if (adColor != 0) {
            mCardTip.setTextColor(adColor);
        }

        // Child containers are told of the theme only when dynamic children exist; the check on
        // each child skips the plain layout views.
        if (mHasAddContainer) {
            for (int i = 0; i < getChildCount(); i++) {
                View subView = getChildAt(i);
                if (subView instanceof ContainerBase) {
                    ContainerBase sub = (ContainerBase) subView;
                    sub.onThemeChanged(sceneThemeId, sceneTheme);
                }
            }
        }

        /* Divider */
        mDividerTop.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottom.setBackgroundColor(Color.parseColor("#ececec"));
        mDividerBottomLayout.setBackgroundColor(Color.parseColor("#ececec"));
        int dividerColor = ThemeColorUtil.getThemeNewsCardDividerColor(getContext(), sceneTheme);
        if (dividerColor != 0) {
            mDividerTop.setBackgroundColor(dividerColor);
            mDividerBottom.setBackgroundColor(dividerColor);
            mDividerBottomLayout.setBackgroundColor(dividerColor);
        }
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean isFocused) {
    }

    @Override
    public void onThemeChanged() {
        updateThemeColor();
    }

    @Override
    public void onImageEnableChange(boolean imageEnable) {
    }

    /**
     * Example: taps at 1000 ms and 1300 ms give 300 < 500, so the second is dropped. A dropped tap
     * does not update mLastClick, so a tap at 1600 ms passes because it is 600 ms after the last
     * accepted one.
     */
    private boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        } else {
            mLastClick = now;
            return false;
        }
    }
}
