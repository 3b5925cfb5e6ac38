/*
 * Builds a weather card from a TemplateWeather. It shows today's live conditions and air quality,
 * tomorrow's forecast, and an optional alert row. The constructor picks the scene theme, inflates
 * and binds the views, fills them through updateView, then registers the card for theme and
 * global-control callbacks. updateView must run on the main thread and calls, in order: layout
 * visibility, click handlers, text, icons, then colours. It finishes with a page-view report.
 * isNight compares the current time with today's sunrise and sunset, and decides both the night
 * icons and the background gradient. onResume re-runs those two steps so they follow the clock.
 * Both click handlers share one static debounce.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.GlobalControlInterface;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.display.ThemeChangeInterface;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.sync.ViewControlInterface;
import com.qihoo360.newssdk.page.sync.ViewStatusSync;
import com.qihoo360.newssdk.pref.LocalPrefHelper;
import com.qihoo360.newssdk.protocol.ReportManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.utils.BitmapUtil;
import com.qihoo360.newssdk.utils.DensityUtil;
import com.qihoo360.newssdk.view.action.ActionJump;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 天气模板
 */
public class ContainerWeather extends LinearLayout implements GlobalControlInterface, ThemeChangeInterface, ViewControlInterface {
    private ViewGroup mRoot;
    private LinearLayout mCityChang;
    private LinearLayout mTodayPm25LinearLayout;
    private TextView mTodayPm25Level;
    private TextView mTodayPm25Quality;
    private ImageView mTodayWeatherImg;
    private TextView mTodayMomentCentigrade;
    private TextView mTodayDayCentigrade;
    private TextView mTodayNightCentigrade;
    private TextView mTodayWeather;
    private TextView mTodayWindtype;
    private TextView mTodayWindpower;
    private LinearLayout mTommorowPm25LinearLayout;
    private TextView mTommorowPm25Level;
    private TextView mTommorowPm25Quality;
    private ImageView mTommorowWeatherImg;
    private TextView mTommorowDayCentigrade;
    private TextView mTommorowNightCentigrade;
    private TextView mTommorowWeather;
    private LinearLayout mAlertLayout;
    private TextView mAlertIcon;
    private TextView mAlertMsg;
    /**
     * The template currently shown. updateView also compares against it by identity, so passing
     * the same instance again does nothing.
     */
    private TemplateWeather mTemplateWeather;
    /**
     * Scene data sent with every report and passed to the city list page. The constructor replaces
     * this default with the template's own.
     */
    private SceneCommData mSceneCommData = new SceneCommData();
    /**
     * Background colours for pm25 levels 1 to 6, in that order. Level 1 uses index 0. Any other
     * level leaves the badge transparent.
     */
    private String[] mBgColor = new String[]{"#a7cf88", "#f7d963", "#eca746", "#d3585c", "#b53678", "#8b1024"};
    /**
     * City read from preferences during updateView. The root click handler reuses it, so its
     * report names the same city as the page-view report.
     */
    private CityModel showCity;
    /**
     * Has 44 drawables, for icon ids 0 to 43. updateImage guards each lookup with that exact
     * range.
     */
    private int mImageViews[] = new int[]{R.drawable.newssdk_local_weather_icon0, R.drawable.newssdk_local_weather_icon1, R.drawable.newssdk_local_weather_icon2, R.drawable.newssdk_local_weather_icon3,
            R.drawable.newssdk_local_weather_icon4, R.drawable.newssdk_local_weather_icon5, R.drawable.newssdk_local_weather_icon6, R.drawable.newssdk_local_weather_icon7,
            R.drawable.newssdk_local_weather_icon8, R.drawable.newssdk_local_weather_icon9, R.drawable.newssdk_local_weather_icon10,
            R.drawable.newssdk_local_weather_icon11, R.drawable.newssdk_local_weather_icon12, R.drawable.newssdk_local_weather_icon13,
            R.drawable.newssdk_local_weather_icon14, R.drawable.newssdk_local_weather_icon15, R.drawable.newssdk_local_weather_icon16, R.drawable.newssdk_local_weather_icon17,
            R.drawable.newssdk_local_weather_icon18, R.drawable.newssdk_local_weather_icon19, R.drawable.newssdk_local_weather_icon20, R.drawable.newssdk_local_weather_icon21,
            R.drawable.newssdk_local_weather_icon22, R.drawable.newssdk_local_weather_icon23, R.drawable.newssdk_local_weather_icon24, R.drawable.newssdk_local_weather_icon25,
            R.drawable.newssdk_local_weather_icon26, R.drawable.newssdk_local_weather_icon27, R.drawable.newssdk_local_weather_icon28, R.drawable.newssdk_local_weather_icon29,
            R.drawable.newssdk_local_weather_icon30, R.drawable.newssdk_local_weather_icon31, R.drawable.newssdk_local_weather_icon32, R.drawable.newssdk_local_weather_icon33,
            R.drawable.newssdk_local_weather_icon34, R.drawable.newssdk_local_weather_icon35, R.drawable.newssdk_local_weather_icon36, R.drawable.newssdk_local_weather_icon37,
            R.drawable.newssdk_local_weather_icon38, R.drawable.newssdk_local_weather_icon39, R.drawable.newssdk_local_weather_icon40, R.drawable.newssdk_local_weather_icon41,
            R.drawable.newssdk_local_weather_icon42, R.drawable.newssdk_local_weather_icon43,};
    /**
     * Shown only while the effective scene theme id is 3, as set in onThemeChanged.
     */
    private View mTranslucentMask;
    /**
     * Effective theme id after the info-page rule: on those scenes, id 1 is replaced by 0.
     */
    private int sceneThemeId;
    private int sceneTheme;
    /**
     * The root's padding as inflated: left, top, right, bottom. updateLayout restores it before
     * deciding whether the alert row should clear it.
     */
    private int[] mRootPadding;

    /**
     * The layout-inflation constructors neither inflate nor bind views, so every view field stays
     * null until initView and updateView are called.
     */
    public ContainerWeather(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerWeather(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here. The theme must be resolved before views exist, initView must bind fields
     * before updateView fills them, and registration uses the template's rootScene, rootSubscene
     * and uniqueid as its key.
     */
    public ContainerWeather(Context context, TemplateWeather template) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        sceneThemeId = ThemeManager.getThemeIdWithScene(template.rootScene, template.rootSubscene);
        sceneTheme = ThemeManager.getThemeRStyleWithScene(template.rootScene, template.rootSubscene);
        // On the news, video and app info page scenes, theme id 1 falls back to id 0 with the
        // default style. onThemeChanged applies the same rule to later theme changes.
        if ((template.scene == NewsSDK.getNewsInfoPageScene() || template.scene == NewsSDK.getVideoInfoPageScene() || template.scene == NewsSDK.getAppInfoPageScene()) && sceneThemeId == 1) {
            sceneThemeId = 0;
            sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
        }
        mSceneCommData = template.getSceneCommData();
        // initView inflates into this LinearLayout itself, so the layout root becomes a child of
        // this card.
        this.initView(template);
        this.updateView(template);
        ThemeManager.registerSceneThemeChangeByUniqueid(template.rootScene, template.rootSubscene, template.uniqueid, this);
        GlobalControlManager.registerGlobalChangeByUniqueid(template.rootScene, template.rootSubscene, template.uniqueid, this);
    }


    /**
     * Inflates the header layout and binds every view field by id. It also snapshots the root
     * padding before any update can change it. The template argument is not read.
     */
    public void initView(TemplateWeather template) {
        inflate(getContext(), R.layout.newssdk_local_header_weather, this);
        mRoot = (ViewGroup) findViewById(R.id.rl_local_weather_root);
        // Captured once so that repeated updates can always go back to the original padding, even
        // after an alert cleared it.
        mRootPadding = new int[]{mRoot.getPaddingLeft(), mRoot.getPaddingTop(), mRoot.getPaddingRight(), mRoot.getPaddingBottom()};
        mCityChang = (LinearLayout) findViewById(R.id.tv_local_weather_citychang);
        mTodayPm25LinearLayout = (LinearLayout) findViewById(R.id.llbg_local_weather_td_pm25);
        mTodayPm25Level = (TextView) findViewById(R.id.tv_local_weather_td_pm_count);
        mTodayPm25Quality = (TextView) findViewById(R.id.tv_local_weather_td_pm_quality);
        mTodayWeatherImg = (ImageView) findViewById(R.id.iv_local_weather_td_img);
        mTodayMomentCentigrade = (TextView) findViewById(R.id.tv_local_weather_moment_centigrade);
        mTodayDayCentigrade = (TextView) findViewById(R.id.tv_local_weather_td_day_centigrade);
        mTodayNightCentigrade = (TextView) findViewById(R.id.tv_local_weather_td_night_centigrade);
        mTodayWeather = (TextView) findViewById(R.id.tv_local_weather_td_day_text);
        mTodayWindtype = (TextView) findViewById(R.id.tv_local_weather_td_day_windtype);
        mTodayWindpower = (TextView) findViewById(R.id.tv_local_weather_td_day_windpower);

        mTommorowPm25LinearLayout = (LinearLayout) findViewById(R.id.llbg_local_weather_tm_pm25);
        mTommorowPm25Level = (TextView) findViewById(R.id.tv_local_weather_tm_pm_count);
        mTommorowPm25Quality = (TextView) findViewById(R.id.tv_local_weather_tm_pm_quality);
        mTommorowWeatherImg = (ImageView) findViewById(R.id.iv_local_weather_tm_img);
        mTommorowDayCentigrade = (TextView) findViewById(R.id.tv_local_weather_tm_day_centigrade);
        mTommorowNightCentigrade = (TextView) findViewById(R.id.tv_local_weather_tm_night_centigrade);
        mTommorowWeather = (TextView) findViewById(R.id.tv_local_weather_tm_day_text);

        mAlertLayout = (LinearLayout) findViewById(R.id.ll_local_weather_alert);
        mAlertIcon = (TextView) findViewById(R.id.tv_local_weather_alert_icon);
        mAlertMsg = (TextView) findViewById(R.id.tv_local_weather_alert_msg);
        mTranslucentMask = findViewById(R.id.newssdk_local_weather_translucent_mask);
    }

    /**
     * Does nothing for null or for the template already shown. Otherwise it stores the template
     * and registers this view with ViewStatusSync under the template's scene, subscene and
     * uniqueid. On the main thread it refreshes everything; on any other thread it throws.
     */
    public void updateView(TemplateWeather template) {
        if (template == null || !(template instanceof TemplateWeather) || mTemplateWeather == template) {
            return;
        }
        mTemplateWeather = template;
        // The template is stored and registered before the thread check below, so both happen even
        // when the call then throws.
        ViewStatusSync.register(mTemplateWeather.scene, mTemplateWeather.subscene, mTemplateWeather.uniqueid, this);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // The later steps depend on this order. updateText fills views whose visibility
            // updateLayout has just set, and updateBgColor colours the pm25 badges and alert icon
            // that updateLayout decided to show.
            this.updateLayout();
            this.initClick();
            this.updateText();
            this.updateImage();
            this.updateBgColor();
            // The shown city is read here, and the root click handler later reuses it for its
            // report. The report's ext is "0" with no city, or "1_" plus the city's cityCode field.
            showCity = LocalPrefHelper.getShowCity(getContext());
            if (showCity == null) {
                ReportManager.reportNewsPvUrlBySceneCo(getContext(), mSceneCommData,
                        "bendi-weather", "list_top", SdkConst.getNewsCommonPvReportUrl(), null, "&ext=" + "0");
            } else {
                ReportManager.reportNewsPvUrlBySceneCo(getContext(), mSceneCommData,
                        "bendi-weather", "list_top", SdkConst.getNewsCommonPvReportUrl(), null, "&ext=" + "1" + "_" + showCity.cityCode);
            }
        } else {
            // View updates are only allowed from the looper thread, so any other caller gets a
            // RuntimeException.
            throw new RuntimeException("must called in Main thread");
        }
    }

    /**
     * Sets visibility only, never text. It reads weatherList entries 0 and 1 directly, so the list
     * must hold at least two entries with non-null pm25 strings.
     */
    private void updateLayout() {
        // 空气质量隐藏
        mTommorowPm25LinearLayout.setVisibility(View.VISIBLE);
        // A pm25 badge is hidden only when both curpm and quality are "-1". If just one of them is
        // "-1", the badge stays visible.
        if (mTemplateWeather.weatherList.get(1).pm25.curpm.equals("-1") && mTemplateWeather.weatherList.get(1).pm25.quality.equals("-1")) {
            mTommorowPm25LinearLayout.setVisibility(View.GONE);
        }
        mTodayPm25LinearLayout.setVisibility(View.VISIBLE);
        if (mTemplateWeather.weatherList.get(0).pm25.curpm.equals("-1") && mTemplateWeather.weatherList.get(0).pm25.quality.equals("-1")) {
            mTodayPm25LinearLayout.setVisibility(View.GONE);
        }
        // 预警隐藏
        mAlertLayout.setVisibility(View.GONE);
        // The alert row needs the type, the level and the level colour all non-empty. Showing it
        // also clears the root padding, which is first set back to the layout's original padding.
        mRoot.setPadding(mRootPadding[0], mRootPadding[1], mRootPadding[2], mRootPadding[3]);
        if (mTemplateWeather.alertList != null && mTemplateWeather.alertList.size() > 0 && mTemplateWeather.alertList.get(0) != null) {
            if (!TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp1) && !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2) && !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2Color)) {
                mRoot.setPadding(0, 0, 0, 0);
                mAlertLayout.setVisibility(View.VISIBLE);
            }
        }
        // 暂无风向
        mTodayWindtype.setVisibility(View.VISIBLE);
        // The wind-type row is hidden only when realtime exists and its windtype is empty. With
        // realtime null, the row stays visible and keeps its current text.
        if (mTodayWindtype != null && mTemplateWeather.realtime!=null&&TextUtils.isEmpty(mTemplateWeather.realtime.windtype)) {
            mTodayWindtype.setVisibility(View.GONE);
        }
    }


    /**
     * Sets up two click targets. The city strip opens the city list page. The whole card opens the
     * H5 detail page, and only when h5url is non-empty. Each click reports "1_" plus the city
     * code, or "0" when no city is stored.
     */
    private void initClick() {
        if (mCityChang != null) {
            mCityChang.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The debounce state is static, so a tap on any weather card within 500 ms of
                    // an accepted tap on any other is ignored.
                    if (isClickTooFast()) return;
                    Bundle extras = new Bundle();
                    // The scene data is serialised to JSON under this key so that the city list
                    // page can carry it onward.
                    extras.putString("extra_key_scene_comm_data", mSceneCommData.toJsonString());
                    ActionJump.actionJumpCityListPage(getContext(), extras);
                    // This handler reads the selected city, not showCity, and reads it at click
                    // time. Its report can therefore differ from the one made in updateView.
                    CityModel selectCity = LocalPrefHelper.getSelectCity(getContext());
                    if (selectCity == null) {
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData,
                                "bendi-city-weather", "list_top", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=" + "0");
                    } else {
                        ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData,
                                "bendi-city-weather", "list_top", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=" + "1" + "_" + selectCity.cityCode);
                    }
                }
            });
        }

        if (mRoot != null) {
            mRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (isClickTooFast()) return;
                    // An empty h5url makes the whole card inert: there is no jump and no click
                    // report.
                    if (!TextUtils.isEmpty(mTemplateWeather.h5url)) {
                        ActionJump.actionJumpAdWebviewWithTemplate(getContext(), mTemplateWeather.h5url, mTemplateWeather, "天气详情");
                        if (showCity == null) {
                            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData,
                                    "bendi-weather", "list_top", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=" + "0");
                        } else {
                            ReportManager.reportNewsNormalClickBySceneCo(getContext(), mSceneCommData,
                                    "bendi-weather", "list_top", SdkConst.getNewsCommonClickReportUrl(), null, "&ext=" + "1" + "_" + showCity.cityCode);
                        }
                    }
                }
            });
        }
    }


    // ---------------数据更新----------------------------------------
    private void updateText() {
        // ---------------pm25 空气质量-------------------------
        if (mTemplateWeather != null && mTemplateWeather.weatherList != null && mTemplateWeather.weatherList.size() > 0) {
            // Each field is written only when its value is non-empty and, for pm25, not "-1".
            // Otherwise the view keeps whatever text it already had, including text from an
            // earlier template.
            if (mTodayPm25Level != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).pm25.curpm) && !mTemplateWeather.weatherList.get(0).pm25.curpm.equals("-1")) {
                mTodayPm25Level.setText(mTemplateWeather.weatherList.get(0).pm25.curpm);
            }
            if (mTodayPm25Quality != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).pm25.quality) && !mTemplateWeather.weatherList.get(0).pm25.quality.equals("-1")) {
                mTodayPm25Quality.setText(mTemplateWeather.weatherList.get(0).pm25.quality);
            }
            // Like the lines just below, this one reads realtime only when it is not null.
            if (mTodayMomentCentigrade != null && mTemplateWeather.realtime != null && !TextUtils.isEmpty(mTemplateWeather.realtime.centigrade)) {
                // Temperatures go through a string resource that takes the raw centigrade text as
                // its argument, so the unit comes from the resource.
                mTodayMomentCentigrade.setText(getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.realtime.centigrade));
            }
            if (mTodayDayCentigrade != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).day.centigrade)) {
                mTodayDayCentigrade.setText(getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(0).day.centigrade));
            }
            if (mTodayNightCentigrade != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).night.centigrade)) {
                mTodayNightCentigrade.setText(getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(0).night.centigrade));
            }
            if (mTodayWindtype != null && mTemplateWeather.realtime!=null && !TextUtils.isEmpty(mTemplateWeather.realtime.windtype)) {
                mTodayWindtype.setText(mTemplateWeather.realtime.windtype);
            }
            if (mTodayWeather != null && mTemplateWeather.realtime!=null && !TextUtils.isEmpty(mTemplateWeather.realtime.text)) {
                mTodayWeather.setText(mTemplateWeather.realtime.text);
            }
            if (mTodayWindpower != null && mTemplateWeather.realtime!=null && !TextUtils.isEmpty(mTemplateWeather.realtime.windpower)) {
                // Removes every carriage return, line feed and space from the wind power before
                // showing it.
                mTodayWindpower.setText(mTemplateWeather.realtime.windpower.replaceAll("\r|\n| ", "").trim());
            }
            if (mTommorowPm25Level != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).pm25.curpm) && !mTemplateWeather.weatherList.get(1).pm25.curpm.equals("-1")) {
                mTommorowPm25Level.setText(mTemplateWeather.weatherList.get(1).pm25.curpm);
            }
            if (mTommorowPm25Quality != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).pm25.quality) && !mTemplateWeather.weatherList.get(1).pm25.quality.equals("-1")) {
                mTommorowPm25Quality.setText(mTemplateWeather.weatherList.get(1).pm25.quality);
            }
            if (mTommorowDayCentigrade != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).day.centigrade)) {
                mTommorowDayCentigrade.setText(getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(1).day.centigrade));
            }
            if (mTommorowNightCentigrade != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).night.centigrade)) {
                mTommorowNightCentigrade.setText(getContext().getString(R.string.newssdk_local_header_weather_centigrade, mTemplateWeather.weatherList.get(1).night.centigrade));
            }
            // Tomorrow's text combines day and night only when the night text is non-empty and
            // different from the day text. If they are equal, or the night text is empty, only the
            // day text is shown.
            if (mTommorowWeather != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).day.text)) {
                if (!TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).night.text) && !mTemplateWeather.weatherList.get(1).day.text.equals(mTemplateWeather.weatherList.get(1).night.text)) {
                    String day = getContext().getString(R.string.newssdk_local_header_weather_tomorrow_msg, mTemplateWeather.weatherList.get(1).day.text);
                    String all = day + mTemplateWeather.weatherList.get(1).night.text;
                    // Long combinations are cut back to the day text. For example, a formatted day
                    // part of 6 characters plus a night text of 7 makes 13, which is over 12, so
                    // only the day text is shown.
                    if (all.length() > 12) {
                        mTommorowWeather.setText(mTemplateWeather.weatherList.get(1).day.text);
                    } else {
                        mTommorowWeather.setText(all);
                    }
                } else {
                    mTommorowWeather.setText(mTemplateWeather.weatherList.get(1).day.text);
                }
            }
        }
        // 根据数据更新view状态
        if (mAlertMsg != null && mTemplateWeather.alertList != null && mTemplateWeather.alertList.size() > 0 && mTemplateWeather.alertList.get(0) != null) {
            // The message needs only alarmTp1 and alarmTp2. The row itself is shown only if
            // alarmTp2Color is also non-empty, as decided in updateLayout.
            if (!TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp1) && !TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2)) {
                String alertMsg = mTemplateWeather.alertList.get(0).alarmTp1 + getContext().getString(R.string.newssdk_local_header_weather_alertMsg, mTemplateWeather.alertList.get(0).alarmTp2);
                mAlertMsg.setText(alertMsg);
            }
        }
    }

    /**
     * Sets today's icon from realtime.imgid and tomorrow's from entry 1's day imgid. The ids are
     * parsed with Integer.valueOf, so non-numeric text throws NumberFormatException. Ids outside 0
     * to 43 leave the current icon unchanged.
     */
    private void updateImage() {
        if (mTemplateWeather != null && mTemplateWeather.realtime != null && !TextUtils.isEmpty(mTemplateWeather.realtime.imgid)) {
            int imgIndex = Integer.valueOf(mTemplateWeather.realtime.imgid);
            if (imgIndex >= 0 && imgIndex <= 43) {
                mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(mImageViews[imgIndex]));
            }
            // After the normal icon is set, ids 0, 1, 3 and 13 swap to their night drawables when
            // isNight is true. Every other id keeps its day drawable at night. For example, id 13
            // at 22:00 ends with the icon13 night drawable.
            switch (imgIndex) {
                case 0:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon0_night));
                    }
                    break;
                case 1:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon1_night));
                    }
                    break;
                case 3:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon3_night));
                    }
                    break;
                case 13:
                    if (isNight()) {
                        mTodayWeatherImg.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_local_weather_icon13_night));
                    }
                    break;
            }
        }
        // Tomorrow never uses a night drawable. This condition does not check weatherList for
        // null, unlike the realtime branch above.
        if (mTemplateWeather != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).day.imgid)) {
            int imgIndex = Integer.valueOf(mTemplateWeather.weatherList.get(1).day.imgid);
            if (imgIndex >= 0 && imgIndex <= 43) {
                mTommorowWeatherImg.setBackgroundDrawable(getResources().getDrawable(mImageViews[imgIndex]));
            }
        }
    }

    /**
     * Picks the day or night gradient for the root. It then colours the two pm25 badges from their
     * level and the alert icon from alarmTp2Color. Parse failures in a level or a colour string
     * throw from here.
     */
    private void updateBgColor() {
        //        gradient渐变背景色
        if (mRoot != null) {
            if (!isNight()) {
                mRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_bg_weather_gradient_day));
            } else {
                mRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.newssdk_bg_weather_gradient_night));
            }
        }
        if (mTemplateWeather != null) {
            // Fully transparent ARGB, kept when the level is empty or outside 1 to 6.
            String todayBgColor = "#00000000";
            if (mTodayPm25LinearLayout != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).pm25.level)) {
                // The level text is parsed as an integer. For example, "3" selects mBgColor[2],
                // and "0" or "7" keeps the transparent default.
                switch (Integer.valueOf(mTemplateWeather.weatherList.get(0).pm25.level)) {
                    case 1:
                        todayBgColor = mBgColor[0];
                        break;
                    case 2:
                        todayBgColor = mBgColor[1];
                        break;
                    case 3:
                        todayBgColor = mBgColor[2];
                        break;
                    case 4:
                        todayBgColor = mBgColor[3];
                        break;
                    case 5:
                        todayBgColor = mBgColor[4];
                        break;
                    case 6:
                        todayBgColor = mBgColor[5];
                        break;
                }
            }
            // Each badge is rebuilt as a solid drawable from a 4dp size converted to pixels and
            // the chosen colour. It replaces whatever background the badge had before.
            Drawable todayDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor(todayBgColor), false);
            mTodayPm25LinearLayout.setBackgroundDrawable(todayDrawable);
            String tommorowBgColor = "#00000000";
            if (mTommorowPm25LinearLayout != null && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(1).pm25.level)) {
                switch (Integer.valueOf(mTemplateWeather.weatherList.get(1).pm25.level)) {
                    case 1:
                        tommorowBgColor = mBgColor[0];
                        break;
                    case 2:
                        tommorowBgColor = mBgColor[1];
                        break;
                    case 3:
                        tommorowBgColor = mBgColor[2];
                        break;
                    case 4:
                        tommorowBgColor = mBgColor[3];
                        break;
                    case 5:
                        tommorowBgColor = mBgColor[4];
                        break;
                    case 6:
                        tommorowBgColor = mBgColor[5];
                        break;
                }
            }
            Drawable tommorowDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 4), 0, Color.parseColor(tommorowBgColor), false);
            mTommorowPm25LinearLayout.setBackgroundDrawable(tommorowDrawable);
        }
        if (mTemplateWeather.alertList != null && mTemplateWeather.alertList.size() > 0 && mTemplateWeather.alertList.get(0) != null) {
            if (!TextUtils.isEmpty(mTemplateWeather.alertList.get(0).alarmTp2Color)) {
                if (mAlertIcon != null) {
                    // The colour string is trimmed before Color.parseColor, so surrounding
                    // whitespace is accepted. Any other malformed value throws
                    // IllegalArgumentException.
                    Drawable bannerDrawable = BitmapUtil.createSolidDrawable(getContext(), DensityUtil.dip2px(getContext(), 2), 0, Color.parseColor(mTemplateWeather.alertList.get(0).alarmTp2Color.trim()), false);
                    mAlertIcon.setBackgroundDrawable(bannerDrawable);
                }
            }
        }
    }

    /**
     * The pause, destroy, timer, focus and force-notify callbacks do nothing for this card.
     */
    @Override
    public void onPause() {

    }

    /**
     * Only the time-dependent parts are redrawn: the night icon variants and the gradient. Both
     * depend on isNight, which may have changed while the page was paused. Text is left as it was.
     */
    @Override
    public void onResume() {
        if (mTemplateWeather != null) {
            updateImage();
            updateBgColor();
        }
    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returning false leaves back handling to the caller.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(final boolean focus) {

    }

    @Override
    public void forceHideIgnoreButtonNotify(final boolean hide) {

    }

    @Override
    public void forceJumpVideoDetailNotify(final boolean jump) {

    }

    @Override
    public void forceShowOnTopNotify(final boolean isSetOnTop) {

    }

    @Override
    public void forceShowFullscreenNotify(final boolean isFullScreen) {

    }

    @Override
    public void enableNoImageModeNotify(final boolean enable) {

    }

    /**
     * The same info-page fallback as in the constructor runs before the mask is decided. As a
     * result, theme id 1 on those scenes behaves as id 0, and only id 3 shows the translucent
     * mask.
     */
    @Override
    public void onThemeChanged(int sceneThemeId, int sceneTheme) {
        this.sceneThemeId = sceneThemeId;
        this.sceneTheme = sceneTheme;
        if ((getTemplate().scene == NewsSDK.getNewsInfoPageScene() || getTemplate().scene == NewsSDK.getVideoInfoPageScene() || getTemplate().scene == NewsSDK.getAppInfoPageScene()) && this.sceneThemeId == 1) {
            this.sceneThemeId = 0;
            this.sceneTheme = ThemeManager.THEME_R_STYLE_DEFAULT;
        }
        // The mask is reset to hidden first, so that moving away from theme 3 hides it again.
        mTranslucentMask.setVisibility(View.GONE);
        if (this.sceneThemeId == 3) {
            mTranslucentMask.setVisibility(View.VISIBLE);
        }
    }

    public TemplateBase getTemplate() {
        return mTemplateWeather;
    }

    /**
     * 判断是否是夜间，默认日出时间为6点, 日落时间为18点
     */
    public boolean isNight() {
        // Night means outside today's [sunrise, sunset) interval. It reads weatherList entry 0, so
        // a template must already be set.
        long now = System.currentTimeMillis();
        // Today's date, in the default time zone, is joined with the template's "HH:mm" times to
        // make full timestamps.
        String weatherDate = new SimpleDateFormat("yyyy-MM-dd").format(now);
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        //默认日出时间6点
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long daySunrise = calendar.getTimeInMillis();
        //默认日落时间18点
        calendar.set(Calendar.HOUR_OF_DAY, 18);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long daySunset = calendar.getTimeInMillis();
        // Both day.time and night.time must be non-empty for the template times to replace the
        // 6:00 and 18:00 defaults. For example, with "06:12" and "18:45", a time of 19:30 counts
        // as night.
        if (!TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).day.time) && !TextUtils.isEmpty(mTemplateWeather.weatherList.get(0).night.time)) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                daySunrise = dateFormat.parse(weatherDate + " " + mTemplateWeather.weatherList.get(0).day.time.trim()).getTime();
                daySunset = dateFormat.parse(weatherDate + " " + mTemplateWeather.weatherList.get(0).night.time.trim()).getTime();
            } catch (ParseException e) {
                // On a parse failure, whatever was already assigned stays. If sunrise parsed but
                // sunset did not, the parsed sunrise is mixed with the default 18:00 sunset.
                e.printStackTrace();
            }
        }
        // Sunrise is inclusive and sunset exclusive. So 18:45:00 exactly, with sunset "18:45", is
        // already night.
        if (now >= daySunrise && now < daySunset) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Static, so every ContainerWeather instance shares one debounce. It starts at 0, so the first
     * tap passes once uptime is at least 500 ms.
     */
    private static long mLastClick;
    /**
     * Minimum gap in milliseconds between two accepted taps.
     */
    private static long mClickInterval = 500;

    /**
     * Uses uptimeMillis, so changes to the wall clock do not affect it. A rejected tap does not
     * move mLastClick. For example, taps at 1000, 1300 and 1600 are accepted, ignored (300 is
     * under 500) and accepted (600 is not), in that order.
     */
    private static boolean isClickTooFast() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - mLastClick) < mClickInterval) {
            return true;
        }
        mLastClick = now;
        return false;
    }
}
