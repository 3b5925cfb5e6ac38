/*
 * Shows a tinted row with a single-line label saying how long ago the feed was loaded, followed by
 * a refresh icon, and turns a tap on it into a jump to the current channel plus a click report.
 * initView builds the two children and then applies theme colors through onThemeChanged.
 * updateView binds a TemplateNews, formats the age of its responseTs and enables clicks. The
 * lifecycle, timer, focus and image callbacks do nothing here.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.page.sync.SceneStatusSync;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.ContainerBase;

public class ContainerMark extends ContainerBase implements View.OnClickListener {
    /**
     * Label for the formatted age; it is created in initView and recolored by onThemeChanged, so
     * it must exist before any theme change runs.
     */
    private TextView mTextView;
    /**
     * Last bound template; the click handler also reads scene, subscene and channel from it.
     */
    private TemplateNews mTemplate;

    public ContainerMark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerMark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMark(Context context, TemplateBase template) {
        super(context, template);
    }

    @Override
    public void initView(TemplateBase template) {
        // These colors are fallbacks that onThemeChanged replaces when the theme array loads.
        setBackgroundColor(Color.parseColor("#F3F5F4"));
        setGravity(Gravity.CENTER);
        setOrientation(HORIZONTAL);
        mTextView = new TextView(getContext());
        mTextView.setTextColor(Color.parseColor("#278fd6"));
        mTextView.setTextSize(14);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setSingleLine(true);
        mTextView.setEllipsize(null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtil.dip2px(
                getContext(), 39));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(mTextView, layoutParams);

        ImageView arrow = new ImageView(getContext());
        arrow.setBackgroundResource(R.drawable.newssdk_icon_refresh);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER_VERTICAL;
        layoutParams1.leftMargin = DensityUtil.dip2px(getContext(), 2);
        addView(arrow, layoutParams1);

        // Runs after mTextView is created because onThemeChanged writes its text color.
        initTheme();
    }

    private void initTheme() {
        onThemeChanged();
    }

    @Override
    public void updateView(TemplateBase template) {
        // Binding the same instance again is ignored, so the label keeps the age it first
        // computed.
        if (template == null ||
                !(template instanceof TemplateNews) ||
                template == mTemplate) {
            return;
        }

        // The listener is attached only after a valid template passes the check and is stored
        // below, so onClick always finds mTemplate set.
        setOnClickListener(this);

        if (template instanceof TemplateNews) {
            mTemplate = (TemplateNews) template;
            long currentTime = System.currentTimeMillis();
            long time = mTemplate.responseTs;
            // Whole hours between now and the response time. Math.abs treats a future timestamp
            // like a past one, and the division truncates, so 59 minutes gives 0.
            int hours = (int) (Math.abs(currentTime - time) / 3600000L);
            String timeString;
            // Buckets use truncated units, with 30-day months and 12-month years. 50 hours gives
            // 50/24 = 2 days; 2400 hours gives 100 days, so 100/30 = 3 months; 19200 hours gives
            // 800 days, 26 months, so 26/12 = 2 years.
            if (hours == 0) {
                timeString = getContext().getString(R.string.news_portal_tip_text_minute_before);
            } else if (hours < 24) {
                timeString = getContext().getString(R.string.news_portal_tip_text_hour_before, Integer.toString(hours));
            } else if (hours / 24 < 30) {
                timeString = getContext().getString(R.string.news_portal_tip_text_day_before, Integer.toString(hours / 24));
            } else if (hours / 24 / 30 < 12) {
                timeString =
                        new StringBuilder().append(Integer.toString(hours / 24 / 30)).append(
                                getContext().getString(R.string.time_mouths_before)).toString();
            } else {
                timeString =
                        new StringBuilder().append(Integer.toString(hours / 24 / 30 / 12)).append(
                                getContext().getString(R.string.time_years_before)).toString();
            }
            // The chosen age phrase is inserted into the outer tip string resource.
            mTextView.setText(getContext().getString(R.string.news_portal_tip_text, timeString));
        }
    }

    @Override
    public TemplateBase getTemplate() {
        return mTemplate;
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
    public void onClick(View view) {
        // Navigates to the bound template's channel, then reports the click with the
        // refresh_before label and the channel appended as a query fragment.
        SceneStatusSync.jumpToCurrentChannelInner(mTemplate.scene, mTemplate.subscene, mTemplate.channel, true);
        ReportManager.reportNewsNormalClickByTem(getContext(), mTemplate, "refresh_before", "&channel=" + mTemplate.channel);
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        TypedArray a = null;
        // Any failure to load the theme array leaves a null, which exits early and keeps the
        // current colors.
        try {
            a = getResources().obtainTypedArray(sceneTheme);
        } catch (Exception e) {

        }
        if (a == null) {
            return;
        }
        // The defaults match the colors set in initView, so a theme without these attributes looks
        // the same as the initial view.
        int color_bg = a.getColor(R.styleable.NewsSDKTheme_newssdk_just_read_bg_color, Color.parseColor("#F3F5F4"));
        int color_font = a.getColor(R.styleable.NewsSDKTheme_newssdk_just_read_font_color, Color.parseColor("#278fd6"));
        // Recycled before the colors are applied, since only the two ints are needed afterwards.
        a.recycle();
        setBackgroundColor(color_bg);
        mTextView.setTextColor(color_font);
    }

    @Override
    public void onImageEnableChange(boolean isEnable) {

    }
}
