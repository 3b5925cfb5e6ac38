/*
 * Shows a settings screen of four switch rows over the lock screen, taking their starting state
 * from ChargeScreenSettings and writing each tap back to it. onCreate may first seed defaults,
 * then initViews sets titles, checked state and visibility and attaches the listeners; the seeding
 * must come first so the rows reflect it. The guard switch controls two extra rows. Turning it on
 * stores open value 3 and forces alert, news and ads on. Turning it off stores 1, clears all three
 * and hides the rows. Statistics events are reported for the screen view and for each toggle.
 */
package com.qihoo360.mobilesafe.charge.plugin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ui.common.layout.CommonListRowSwitcher;

import unnamed.ChargeScreenController;
import unnamed.MonitorFacade;
import unnamed.StatisticsReporter;
import unnamed.ChargeScreenSettings;
import unnamed.ChargeScreenHelper;
import unnamed.ChargeScreenPolicy;

public class SettingActivity extends Activity {
    private static final String TAG = SettingActivity.class.getSimpleName();
    /**
     * All four rows are assigned in initViews, and the listeners dereference them, so clicks rely
     * on initViews having run.
     */
    CommonListRowSwitcher publicDeviceSwitch = null;
    CommonListRowSwitcher chargeGuardSwitch = null;
    CommonListRowSwitcher hotNewsSwitch = null;
    CommonListRowSwitcher fullChargeSwitch = null;
    private ChargeScreenController settingHelper = null;

    private View.OnClickListener publicDeviceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each listener flips its own row first and then stores the new value, so the row and
            // the stored setting stay in step.
            boolean toChecked = !publicDeviceSwitch.isChecked();
            publicDeviceSwitch.setChecked(toChecked);
            if (toChecked) {
                ChargeScreenSettings.setChargingGuardOn(SettingActivity.this, true);
            } else {
                ChargeScreenSettings.setChargingGuardOn(SettingActivity.this, false);
            }
        }
    };

    private View.OnClickListener chargeGuardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean toChecked = !chargeGuardSwitch.isChecked();
            chargeGuardSwitch.setChecked(toChecked);
            if (toChecked) {
                // 3 is above the threshold of 2 that initViews tests, so reopening the screen
                // shows the guard on. 1 stays distinct from the never-set value 0.
                ChargeScreenSettings.setSettingOpen(SettingActivity.this, 3, false);
                enableExtras();
                StatisticsReporter.reportStringValue("charge_screen_switcher_open_state", 1);
            } else {
                ChargeScreenSettings.setSettingOpen(SettingActivity.this, 1, false);
                disableExtras();
                StatisticsReporter.reportStringValue("charge_screen_switcher_open_state", 0);
            }
        }
    };

    private View.OnClickListener fullChargeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean toChecked = !fullChargeSwitch.isChecked();
            fullChargeSwitch.setChecked(toChecked);
            if (toChecked) {
                // Alert is stored as 1 or 0 to match the == 1 test in initViews; on and off report
                // separate event codes.
                ChargeScreenSettings.setSettingAlert(SettingActivity.this, 1);
                StatisticsReporter.reportEvent(205, 1);
            } else {
                ChargeScreenSettings.setSettingAlert(SettingActivity.this, 0);
                StatisticsReporter.reportEvent(206, 1);
            }
        }
    };

    private View.OnClickListener hotNewsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            boolean toChecked = !hotNewsSwitch.isChecked();
            hotNewsSwitch.setChecked(toChecked);
            if (toChecked) {
                ChargeScreenSettings.setSettingNews(SettingActivity.this, 1);
                StatisticsReporter.reportEvent(203, 1);
            } else {
                ChargeScreenSettings.setSettingNews(SettingActivity.this, 0);
                StatisticsReporter.reportEvent(204, 1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must precede setContentView. The added flags ask for the window to
        // appear over the lock screen and to dismiss the keyguard.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        lp.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        setContentView(R.layout.activity_chargescreen_setting_ms);

        MonitorFacade.startMonitor();

        // Seeds defaults only when the toolbox charge screen is installed and open is still 0.
        // Example: a fresh install reads 0 and is written 6; since 6 > 2, initViews then shows the
        // guard on with both extras checked.
        if (ChargeScreenSettings.isToolboxChargeScreenInstalled(this) && ChargeScreenSettings.getSettingOpen(this) == 0) {
            ChargeScreenSettings.setSettingOpen(this, 6, true);
            ChargeScreenSettings.setSettingAlert(this, 1);
            ChargeScreenSettings.setSettingNews(this, 1);
            ChargeScreenSettings.setSettingAds(this, 1);
        }

        initViews();
        StatisticsReporter.reportEvent(101, 1);
    }

    private void initViews() {
        publicDeviceSwitch = (CommonListRowSwitcher) findViewById(R.id.chargescreen_setting_list_item0);
        publicDeviceSwitch.setTitleText("公共设备充电防护");
        publicDeviceSwitch.setSummaryText("监控危险行为，及时预警处理");
        chargeGuardSwitch = (CommonListRowSwitcher) findViewById(R.id.chargescreen_setting_list_item1);
        chargeGuardSwitch.setTitleText("开启充电保护");
        fullChargeSwitch = (CommonListRowSwitcher) findViewById(R.id.chargescreen_setting_list_item2);
        fullChargeSwitch.setTitleText("开启满电提醒");
        fullChargeSwitch.setSummaryText("满电后请及时拔掉电源，避免损害电池");
        hotNewsSwitch = (CommonListRowSwitcher) findViewById(R.id.chargescreen_setting_list_item3);
        hotNewsSwitch.setTitleText("开启今日爆点");
        hotNewsSwitch.setSummaryText("最受欢迎的新闻资讯");
        publicDeviceSwitch.setChecked(ChargeScreenSettings.isChargingGuardOn(this));// 充电监控
        // The guard shows on only when open exceeds 2 and policy is not restricted. For example,
        // open 3 shows all rows, while open 1 hides both extras. An extra row is checked only when
        // its stored value is exactly 1.
        if (ChargeScreenSettings.getSettingOpen(this) > 2 && !ChargeScreenPolicy.isRestricted()) {
            chargeGuardSwitch.setChecked(true);
            fullChargeSwitch.setVisibility(View.VISIBLE);
            hotNewsSwitch.setVisibility(View.VISIBLE);
            fullChargeSwitch.setChecked(ChargeScreenSettings.getSettingAlert(this) == 1);
            hotNewsSwitch.setChecked(ChargeScreenSettings.getSettingNews(this) == 1);
        } else {
            chargeGuardSwitch.setChecked(false);
            fullChargeSwitch.setVisibility(View.GONE);
            hotNewsSwitch.setVisibility(View.GONE);
        }

        publicDeviceSwitch.setOnClickListener(publicDeviceListener);
        chargeGuardSwitch.setOnClickListener(chargeGuardListener);
        fullChargeSwitch.setOnClickListener(fullChargeListener);
        hotNewsSwitch.setOnClickListener(hotNewsListener);
        // Any exception, such as a missing root view, is swallowed, so the background color is
        // optional.
        try {
            View root = findViewById(R.id.chargescreen_setting_root);
            root.setBackgroundColor(0xfff0f0f0);
        } catch (Exception ex) {
        }

        // Runs after the branch above, so a restricted policy also hides the guard row and leaves
        // only the public-device row.
        if (ChargeScreenPolicy.isRestricted()) {
            chargeGuardSwitch.setVisibility(View.GONE);
            fullChargeSwitch.setVisibility(View.GONE);
            hotNewsSwitch.setVisibility(View.GONE);
        }

    }

    /**
     * Overwrites earlier per-extra choices by setting news, alert and ads to 1 and checking both
     * rows. It then enables the monitor and launches the charge screen directly.
     */
    private void enableExtras() {
        fullChargeSwitch.setVisibility(View.VISIBLE);
        hotNewsSwitch.setVisibility(View.VISIBLE);
        ChargeScreenSettings.setSettingNews(this, 1);
        ChargeScreenSettings.setSettingAlert(this, 1);
        ChargeScreenSettings.setSettingAds(this, 1);
        fullChargeSwitch.setChecked(true);
        hotNewsSwitch.setChecked(true);
        MonitorFacade.enableMonitor();
        ChargeScreenHelper.startChargeScreenDirect(this, true);
    }

    /**
     * Stores 0 for all three extras and stops the monitor. The rows keep their checked state while
     * hidden; enableExtras re-checks them.
     */
    private void disableExtras() {

        fullChargeSwitch.setVisibility(View.GONE);
        hotNewsSwitch.setVisibility(View.GONE);
        ChargeScreenSettings.setSettingNews(this, 0);
        ChargeScreenSettings.setSettingAlert(this, 0);
        ChargeScreenSettings.setSettingAds(this, 0);
        MonitorFacade.stopMonitor();
    }

}
