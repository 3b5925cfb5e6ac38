package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.qihoo.magicmutiple.R;
import com.qihoo360.chargescreensdk.ChargeScreenActivity;
import com.qihoo360.mobilesafe.ipcpref.Pref;
import com.qihoo360.mobilesafe.charge.plugin.GuideDialog;
import com.qihoo360.mobilesafe.charge.plugin.SettingActivity;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

/**
 * Runs on the app's own Application: the charge screen's controller reads DockerApplication's
 * context. The controller lives once per process, so the test asks for its own class loader
 * (instrumentedPackages). The start test runs first, while the controller is still fresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.qihoo360.chargescreensdk")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChargeScreenStartTest {

    @Test
    public void listedByTheToolboxOrSwitchedOnInItsSettingsPowerConnectedOnTheHomeScreenShowsTheChargeScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The home screen is in front.
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.example.launcher";
        home.activityInfo.name = "Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.launcher", "Home");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // The app's start brought the charge screen's news SDK up (its scene 17003); the host's
        // news feed comes up beside it with its own settings.
        Map<String, ?> policies = ReflectionHelpers.getStaticField(PolicyConfig.class, "sLocalPolicies");
        String chargeNews = SceneKeyUtil.getFullId(17003, 0, 0, "youlike");
        for (int i = 0; i < 200 && !policies.containsKey(chargeNews); i++) {
            Thread.sleep(25);
        }
        assertTrue(NewsSDK.isSupportLogin());
        NewsStatsManager.getInstance();
        assertEquals("magicmutiple", NewsSDK.getProduct());
        assertTrue(NewsSDK.isSupportDownload());
        assertTrue(policies.containsKey(chargeNews));
        assertTrue(policies.containsKey(SceneKeyUtil.getFullId(17002, 0, 0, "youlike")));

        // Never chosen (setting 0), the charge screen waits for the toolbox to list it (item 37);
        // then it is on with all its extras and its monitor hears the battery.
        for (int i = 0; i < 200 && ReflectionHelpers.getStaticField(SharedPrefsStore.class, "changeListener") == null; i++) {
            Thread.sleep(25);
        }
        assertEquals(0, ChargeScreenSettings.getSettingOpen(app));
        Pref.getSharedPreferences("pref_tools_installed_items_v7").edit().putString("key_tools_installed_items", "12,37").commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, ChargeScreenSettings.getSettingOpen(app));
        assertEquals(1, ChargeScreenSettings.getSettingNews(app));
        Intent started = null;
        long end = System.currentTimeMillis() + 10000;
        while (started == null && System.currentTimeMillis() < end) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_LEVEL, 55)
                    .putExtra(BatteryManager.EXTRA_SCALE, 100)
                    .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
            app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getNextStartedActivity();
            Thread.sleep(20);
        }
        assertNotNull("charge screen not started", started);
        assertEquals(ChargeScreenActivity.class.getName(), started.getComponent().getClassName());

        // Put back to 0 by the test (nothing in the app does so while the monitor runs), power
        // connected offers the guide instead.
        ChargeScreenSettings.setSettingOpen(app, 0, false);
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuideDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The settings screen (feature_config.json lets the charge screen on) finds the toolbox's
        // charge screen at setting 0 and shows it on, with its extra rows.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View onOff = settings.findViewById(R.id.chargescreen_setting_list_item1);
        View news = settings.findViewById(R.id.chargescreen_setting_list_item3);
        assertEquals(6, ChargeScreenSettings.getSettingOpen(app));
        assertEquals(View.VISIBLE, onOff.getVisibility());
        assertEquals(View.VISIBLE, news.getVisibility());

        // Switched off in its settings, power connected starts nothing.
        onOff.performClick();
        assertEquals(1, ChargeScreenSettings.getSettingOpen(app));
        assertEquals(View.GONE, news.getVisibility());
        // Ending the charge screen's news SDK leaves the host's feed its SDK.
        assertNotNull(ReflectionHelpers.getStaticField(PolicyConfig.class, "sContext"));
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Switched on again, it shows its extra rows and the charge screen at once.
        onOff.performClick();
        assertEquals(3, ChargeScreenSettings.getSettingOpen(app));
        assertEquals(View.VISIBLE, news.getVisibility());
        assertEquals(ChargeScreenActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldSettingsWithTheOpenSwitchOffAreMigratedOnlyOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Run alone, the start registers the monitor just before its own migration, which finds
        // no old data.
        for (int i = 0; i < 200 && ReflectionHelpers.getStaticField(SharedPrefsStore.class, "changeListener") == null; i++) {
            Thread.sleep(25);
        }
        Pref.getDefaultSharedPreferences().edit().putBoolean("chargescreen_open", false)
                .putBoolean("chargescreen_plugin_key_ads_switcher", true).commit();
        OldSettingsMigrator.migrateOldSettings();
        assertEquals(1, PrefUtil.getPrefLong(app, "NEW_SHAREDPREF_KEY_SETTING_ADS", 0));
        // The user turns the ads off; the next start keeps that.
        ChargeScreenSettings.setSettingAds(app, 0);
        OldSettingsMigrator.migrateOldSettings();
        assertEquals(0, PrefUtil.getPrefLong(app, "NEW_SHAREDPREF_KEY_SETTING_ADS", 0));
    }
}
