package com.qihoo360.mobilesafe.charge.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.qihoo360.chargescreensdk.ChargeScreenActivity;
import com.qihoo360.chargescreensdk.view.PortalNestedScrollView;
import com.qihoo360.chargescreensdk.weather.FwWeather;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.BatteryRegistry;
import unnamed.ChargeScreenSettings;
import unnamed.R;
import unnamed.RightView;
import unnamed.ScreenMessageBus;
import unnamed.ScreenStateListener;
import unnamed.SecurityAppManager;
import unnamed.WeatherInfo;

/**
 * The charge screen: ChargeScreenService hears power connected (through BatteryRegistry) and,
 * while the setting is on and the phone charges, starts ChargeScreenActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChargeScreenServiceTest {

    private Application app;
    private ServiceController<ChargeScreenService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startServiceWithBattery(int level, int scale, int plugged) {
        service = Robolectric.buildService(ChargeScreenService.class).create();
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, level);
        battery.putExtra(BatteryManager.EXTRA_SCALE, scale);
        battery.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        battery.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING);
        app.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent connectPower() {
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void powerConnectedShowsChargeScreenWithBatteryLevel() {
        ChargeScreenSettings.setSettingOpen(app, 6, false);
        startServiceWithBattery(37, 50, BatteryManager.BATTERY_PLUGGED_AC);

        Intent started = connectPower();

        assertNotNull(started);
        assertEquals(ChargeScreenActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(74, BatteryRegistry.getBatteryData().level);
        // Today's charging-dot guide was shown already (it breathes until tapped).
        ChargeScreenSettings.setDotGuideDate(app, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        ChargeScreenActivity screen = Robolectric.buildActivity(ChargeScreenActivity.class, started).setup().get();
        assertFalse(screen.isFinishing());
        // Once the screen is ready its center page shows the level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TextView level = screen.findViewById(R.id.chargescreen_center_battery_level_text);
        assertEquals("74", String.valueOf(level.getText()));
        // Its setting button has a size to tap, and the level sits above the time, not on it.
        View setting = screen.findViewById(R.id.chargescreen_center_setting_button);
        assertTrue(setting.getWidth() > 0 && setting.getHeight() > 0);
        int[] levelAt = new int[2];
        int[] timeAt = new int[2];
        level.getLocationInWindow(levelAt);
        screen.findViewById(R.id.chargescreen_center_time_text).getLocationInWindow(timeAt);
        assertTrue(levelAt[1] + level.getHeight() <= timeAt[1]);
    }

    @Test
    public void screenOffWhileChargingShowsChargeScreen() {
        ChargeScreenSettings.setSettingOpen(app, 6, false);
        startServiceWithBattery(80, 100, BatteryManager.BATTERY_PLUGGED_USB);

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ChargeScreenActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void settingOffKeepsChargeScreenAway() {
        ChargeScreenSettings.setSettingOpen(app, 1, false);
        startServiceWithBattery(50, 100, BatteryManager.BATTERY_PLUGGED_USB);

        assertNull(connectPower());
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, BatteryRegistry.getBatteryData().plugType);
    }

    @Test
    public void notChargingKeepsChargeScreenAway() {
        ChargeScreenSettings.setSettingOpen(app, 6, false);
        startServiceWithBattery(40, 100, 0);

        assertNull(connectPower());
        assertEquals(40, BatteryRegistry.getBatteryData().level);
    }

    @Test
    public void onAGoodNetworkBeforeNewsIsAllowedTheScreenAsksForTheAdsView() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        SecurityAppManager.setCleanCount(1);
        final int[] asked = {-1};
        SecurityAppManager.setNewsViewInterface((context, type, callback) -> asked[0] = type);
        try {
            // Opened just now, so news waits two days; the wifi bit is allowed, so ads show.
            ChargeScreenSettings.setSettingOpen(app, 6, false);
            startServiceWithBattery(50, 100, BatteryManager.BATTERY_PLUGGED_AC);
            ChargeScreenSettings.setDotGuideDate(app, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            Robolectric.buildActivity(ChargeScreenActivity.class, connectPower()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(2, asked[0]);
        } finally {
            SecurityAppManager.setCleanCount(0);
            SecurityAppManager.setNewsViewInterface(null);
        }
    }

    private static WeatherInfo weather(int level, String img) {
        WeatherInfo info = new WeatherInfo();
        info.weather = FwWeather.parse("{aqi:{aqi:50,level:" + level + ",quality:q},area:{name:A},weather:[],"
                + "pubTime:t,direct:d,temperature:20,info:i,img:'" + img + "',windspeed:w,humidity:h,power:p,feelslike_c:f}");
        return info;
    }

    @Test
    public void laterWeatherResetsAqiColorAndShowsIcon() {
        RightView right = new RightView(app);
        right.onWeatherChanged(weather(2, "-1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        right.onWeatherChanged(weather(3, "0"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        TextView aqi = right.findViewById(R.id.chargescreen_right_weather_aqi);
        assertEquals(0xffffffff, aqi.getCurrentTextColor());
        assertEquals(View.VISIBLE, right.findViewById(R.id.chargescreen_right_weather_icon).getVisibility());
    }

    private int reportedMaxScroll = -1;
    private final ScreenStateListener scrollListener = msg -> {
        if (msg.what == 0) {
            reportedMaxScroll = msg.arg2;
        }
    };

    @Test
    public void thePortalReportsTheMaxScrollOfItsContentAfterTheContentGrows() {
        ScreenMessageBus.postEvent(scrollListener);
        PortalNestedScrollView portal = new PortalNestedScrollView(app);
        View content = new View(app);
        content.setMinimumHeight(300);
        portal.addView(content);
        portal.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        portal.layout(0, 0, 100, 100);
        portal.scrollTo(0, 10);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200, reportedMaxScroll);

        content.setMinimumHeight(1000);
        portal.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        portal.layout(0, 0, 100, 100);
        portal.scrollTo(0, 20);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(900, reportedMaxScroll);
    }
}
