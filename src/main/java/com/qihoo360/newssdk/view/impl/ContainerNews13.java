/*
 * Shows a card whose title comes from subdesc and which can hold one related news container built
 * from native_relative_news. When subdesc splits on "|" into exactly three parts, the title is
 * shown with the middle part highlighted. A tap on the card is limited to one every 500 ms and
 * then follows direct: mark "1" jumps to a channel and mark "2" opens a URL. With mark "3", a tip
 * toggles a "true"/"false" state kept in native_card_clicked and reports a choose or cancel event.
 * The related container is placed before the layout's last child and gets theme changes from
 * updateThemeColor; updateView must run on the main thread.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.report.util.ReportMessageMaker;
import com.qihoo360.newssdk.support.cache.TemplateCacheUtil;
import com.qihoo360.newssdk.utils.StringUtils;
import com.qihoo360.newssdk.view.ContainerBase;
import com.qihoo360.newssdk.view.ContainerFactory;
import com.qihoo360.newssdk.view.action.ActionJump;
import com.qihoo360.newssdk.view.utils.ContainerNewsUtil;
import com.qihoo360.newssdk.view.utils.ThemeColorUtil;

import java.util.List;

public class ContainerNews13 extends ContainerBase {

    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = "ContainerNews13";
    private LinearLayout mCardLayout;
    private TextView mCardTitle;
    private TextView mCardTitleTip;
    /**
     * Set to true once a related container has been inserted; the next rebind removes it before
     * adding another.
     */
    private boolean mHasAddContainer;
    /**
     * Uptime in ms of the last card tap that was accepted; isClickTooFast compares new taps
     * against it.
     */
    private long mLastClick;
    private TemplateNews mNewsTemplate;

    /**
     * Minimum gap in ms between two accepted card taps.
     */
    private long mClickInterval = 500;

    public ContainerNews13(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews13(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews13(Context context, TemplateBase templateBase) {
        super(context, templateBase);
    }

    @Override
    public void initView(TemplateBase templateBase) {
        inflate(getContext(), R.layout.newssdk_container_news_13, this);
        mCardLayout = (LinearLayout) findViewById(R.id.card_layout);
        mCardTitle = (TextView) findViewById(R.id.card_title);
        mCardTitleTip = (TextView) findViewById(R.id.card_title_tip);
    }

    @Override
    public void updateView(TemplateBase templateBase) {
        // Passing the same template object again does nothing, so the related container is not
        // rebuilt; a null or non-TemplateNews argument leaves the card unchanged.
        if (templateBase != null && templateBase instanceof TemplateNews && mNewsTemplate != templateBase) {
            setVisibility(View.VISIBLE);
            mNewsTemplate = (TemplateNews) templateBase;
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new RuntimeException("must called in Main thread");
            }

            if (mNewsTemplate != null) {
                if (!TextUtils.isEmpty(mNewsTemplate.subdesc)) {
                    List<String> subdesc = StringUtils.dividerString(mNewsTemplate.subdesc, "|");
                    // Only a three-part subdesc sets the title, e.g. "A|B|C" shows A【B】C with B in
                    // the highlight colour; any other count leaves the previous title.
                    if (subdesc.size() == 3) {
                        String highlight = "<font color='#248cd5'>【" + subdesc.get(1) + "】</font>";
                        mCardTitle.setText(Html.fromHtml(subdesc.get(0) + highlight + subdesc.get(2)));
                    }
                }
                setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Taps closer together than mClickInterval are ignored; an accepted tap
                        // reports the click position and then runs handleJump.
                        if (!ContainerNews13.this.isClickTooFast()) {
                            ContainerNewsUtil.newsClickPosReport(ContainerNews13.this.mNewsTemplate, ContainerNews13.this.getContext(), null, null, null,  null, mCardLayout);
                            ContainerNews13.this.handleJump();
                        }
                    }
                });
                // The tip is hidden and its listener cleared on every binding, so a template
                // without mark "3" does not keep the tip from a previous template.
                mCardTitleTip.setVisibility(View.GONE);
                mCardTitleTip.setOnClickListener(null);
                if (!TextUtils.isEmpty(mNewsTemplate.direct)) {
                    List<String> direct = StringUtils.dividerString(mNewsTemplate.direct, "|");
                    if (direct.size() > 0) {
                        String mark = direct.get(0);
                        if (mark.equals("3")) {
                            mCardTitleTip.setVisibility(View.VISIBLE);
                            // The default "false" is written into the template, so the state stays
                            // with the template object across rebinds.
                            if (TextUtils.isEmpty(mNewsTemplate.native_card_clicked)) {
                                mNewsTemplate.native_card_clicked = "false";
                            }
                            if (!TextUtils.isEmpty(mNewsTemplate.native_card_clicked)) {
                                if (mNewsTemplate.native_card_clicked.equals("true")) {
                                    mCardTitleTip.setText(getContext().getString(R.string.has_add_interest));
                                    mCardTitleTip.setTextColor(Color.parseColor("#878787"));
                                } else if (mNewsTemplate.native_card_clicked.equals("false")) {
                                    mCardTitleTip.setText(getContext().getString(R.string.add_interest));
                                    mCardTitleTip.setTextColor(Color.parseColor("#248cd5"));
                                }
                            }
                            mCardTitleTip.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each tap flips the stored string: "true" becomes "false"
                                    // with the add-interest text, the highlight colour and a
                                    // "_cancel" report, and "false" becomes "true" with the added
                                    // text, grey and a "_choose" report; any other value is left
                                    // alone.
                                    if (!TextUtils.isEmpty(ContainerNews13.this.mNewsTemplate.native_card_clicked)) {
                                        if (ContainerNews13.this.mNewsTemplate.native_card_clicked.equals("true")) {
                                            ContainerNews13.this.mNewsTemplate.native_card_clicked = "false";
                                            ContainerNews13.this.mCardTitleTip.setText(ContainerNews13.this.getContext().getString(R.string.add_interest));
                                            ContainerNews13.this.mCardTitleTip.setTextColor(Color.parseColor("#248cd5"));
                                            String tag = ReportMessageMaker.getExploreNewsTagRaw(ContainerNews13.this.mNewsTemplate.subdesc);
                                            ReportManager.reportClick(ContainerNews13.this.getContext(), ContainerNews13.this.mNewsTemplate, "&ext=" + tag + "_cancel");
                                            ContainerNewsUtil.newsClickPosReport(ContainerNews13.this.mNewsTemplate, ContainerNews13.this.getContext(), null, null, null,  null, mCardLayout);
                                        } else if (ContainerNews13.this.mNewsTemplate.native_card_clicked.equals("false")) {
                                            ContainerNews13.this.mNewsTemplate.native_card_clicked = "true";
                                            ContainerNews13.this.mCardTitleTip.setText(ContainerNews13.this.getContext().getString(R.string.has_add_interest));
                                            ContainerNews13.this.mCardTitleTip.setTextColor(Color.parseColor("#878787"));
                                            String tag2 = ReportMessageMaker.getExploreNewsTagRaw(ContainerNews13.this.mNewsTemplate.subdesc);
                                            ReportManager.reportClick(ContainerNews13.this.getContext(), ContainerNews13.this.mNewsTemplate, "&ext=" + tag2 + "_choose");
                                            ContainerNewsUtil.newsClickPosReport(ContainerNews13.this.mNewsTemplate, ContainerNews13.this.getContext(), null, null, null,  null, mCardLayout);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
                // Children are removed from the front until one is left, which matches
                // updateContainers always inserting just before that last child.
                if (mHasAddContainer) {
                    // Remove the added child containers, keeping the last child
                    while (getChildCount() >= 2) {
                        removeViewAt(0);
                    }
                    mHasAddContainer = false;
                }
                // A related container is built only when native_relative_news is present, after
                // any old one has been removed.
                if (!TextUtils.isEmpty(mNewsTemplate.native_relative_news) && !mHasAddContainer) {
                    updateContainers();
                }
            }
            // A tap on the inner layout only reports the click position and does not jump; this
            // listener is set even when the nested template branch is skipped.
            mCardLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ContainerNewsUtil.newsClickPosReport(ContainerNews13.this.mNewsTemplate, ContainerNews13.this.getContext(), null, null, null,  null, mCardLayout);
                }
            });
            updateThemeColor();
        }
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

    private void updateContainers() {
        // Prefers a cached template with the same uniqueid, so state kept on the cached object is
        // reused, and falls back to the freshly parsed one.
        TemplateBase join = TemplateNews.createFromJsonString(mNewsTemplate.native_relative_news);
        TemplateBase template = join != null ? TemplateCacheUtil.get(join.uniqueid) : null;
        if (template == null) {
            template = join;
        }
        if (template != null && (template instanceof TemplateNews)) {
            ((TemplateNews) template).native_parent_type = mNewsTemplate.type;
            ((TemplateNews) template).native_parent_uniq_id = mNewsTemplate.uniqueid;
            ContainerBase containerBase = ContainerFactory.build(getContext(), (TemplateNews) template);
            if (containerBase != null) {
                // Inserting at getChildCount() - 1 places the child just before the last child, at
                // full width and wrapped height.
                addView(containerBase, getChildCount() - 1, new LinearLayout.LayoutParams(-1, -2));
                mHasAddContainer = true;
            }
        }
    }

    /**
     * Uses only the part before the first "|" and the part after it; e.g. "1|sports" calls
     * jumpToChannel("sports") and "2|link" calls jumpToUrl("link"). A lone mark or any other mark,
     * such as "3", does nothing.
     */
    private void handleJump() {
        if (!TextUtils.isEmpty(mNewsTemplate.direct)) {
            List<String> direct = StringUtils.dividerString(mNewsTemplate.direct, "|");
            if (direct.size() > 0) {
                String mark = direct.get(0);
                if (mark.equals("1") && direct.size() > 1) {
                    jumpToChannel(direct.get(1));
                } else if (mark.equals("2") && direct.size() > 1) {
                    jumpToUrl(direct.get(1));
                }
            }
        }
    }

    private void jumpToChannel(String channel) {
        if (DEBUG) {
            Log.d(TAG, "jumpToChannel");
        }
        if (!TextUtils.isEmpty(channel)) {
            ActionJump.actionJumpChannel(mNewsTemplate.scene, mNewsTemplate.subscene, channel);
        }
    }

    private void jumpToUrl(String url) {
        if (DEBUG) {
            Log.d(TAG, "jumpToUrl");
        }
        if (!TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            // The template's scene data travels as a JSON string in the bundle passed to the URL
            // jump.
            bundle.putString("extra_key_scene_comm_data", mNewsTemplate.getSceneCommData().toJsonString());
            ActionJump.actionJumpUrl(getContext(), url, bundle);
        }
    }

    /**
     * Colours are set to fixed defaults and then replaced by theme values when ThemeColorUtil
     * returns a non-zero value. A related container, when present, receives the scene theme id and
     * theme through its own onThemeChanged.
     */
    private void updateThemeColor() {
        int defaultTitleColor = Color.parseColor("#2c2c2c");
        mCardTitle.setTextColor(defaultTitleColor);
        int color = ThemeColorUtil.getThemeTitleColor(getContext(), this.sceneTheme);
        if (color != 0) {
            mCardTitle.setTextColor(color);
        }

        int defaultBgColor = Color.parseColor("#f3f5f4");
        int mColor = ThemeColorUtil.getBottomLayoutBgColor(getContext(), this.sceneTheme);
        mCardLayout.setBackgroundColor(defaultBgColor);
        if (mColor != 0) {
            mCardLayout.setBackgroundColor(mColor);
        }
        if (mHasAddContainer) {
            for (int i = 0; i < getChildCount(); i++) {
                View view = getChildAt(i);
                if (view instanceof ContainerBase) {
                    ((ContainerBase) view).onThemeChanged(this.sceneThemeId, this.sceneTheme);
                }
            }
        }
    }

    /**
     * Returns true when fewer than mClickInterval ms have passed since the last accepted tap, and
     * true taps do not move mLastClick. For example, with mLastClick 1000, a tap at 1300 is
     * rejected, while a tap at 1600 is accepted and sets mLastClick to 1600.
     */
    private boolean isClickTooFast() {
        boolean isTooFast = true;
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            isTooFast = true;
        } else {
            mLastClick = now;
            isTooFast = false;
        }
        return isTooFast;
    }
}
