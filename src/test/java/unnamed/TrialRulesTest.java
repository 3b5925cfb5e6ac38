package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.pm.PackageInfo;

import com.qihoo.magic.databases.DockerDBProvider;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;

/** Runs on the app's own Application: the code reads DockerApplication's context. */
@RunWith(RobolectricTestRunner.class)
public class TrialRulesTest {

    /** The home screen's promotion check keeps the trial and push configs it read in singletons. */
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(TrialConfigManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PushConfigManager.class, "sInstance", null);
    }

    /** An app among the clones: installed, and a row in the host's plugins table. */
    private static void cloneApp(Application app, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(DockerDBProvider.class, DockerDbHelper.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("package_name", pkg);
        row.put("groupid", 0);
        row.put("position_index", 0);
        row.put("mutiple_name", pkg);
        app.getContentResolver().insert(DockerDbHelper.PluginsTable.CONTENT_URI, row);
    }

    @Test
    public void promotionAndTrialExpiryFollowTheConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis() / 1000L;
        JSONObject config = new JSONObject().put("enabled", true).put("type", 1).put("title", "Try it")
                .put("content", "free").put("btn", "ok").put("start_time", now - 60).put("end_time", now + 10 * 86400)
                .put("pkg", "com.tencent.mm").put("stime", 2).put("trialday", 5);
        // A downloaded config (private file) is preferred to the bundled asset.
        FileOutputStream out = app.openFileOutput("trial_config.conf", 0);
        out.write(config.toString().getBytes("UTF-8"));
        out.close();

        // The promoted app must be among the clones.
        assertFalse(TrialPromotionPrefs.shouldShowPromotion());
        cloneApp(app, "com.tencent.mm");
        assertTrue(TrialPromotionPrefs.shouldShowPromotion());

        // Once shown (the home screen's promotion dialog), it waits a day.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        final String[] chosen = {null};
        new TrialPromotionDialogHelper().show(home, pkg -> chosen[0] = pkg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(TrialPromotionPrefs.shouldShowPromotion());
        // After the day it shows again, until it was shown "stime" (2) times.
        Pref.getSharedPreferences(null).edit().putLong("trail_promotion_duration", now - 1).commit();
        assertTrue(TrialPromotionPrefs.shouldShowPromotion());
        TrialPromotionPrefs.incrementPromotionCount();
        assertFalse(TrialPromotionPrefs.shouldShowPromotion());

        // No chosen app: no trial to expire.
        assertFalse(TrialPromotionPrefs.isPromotionFinal());

        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("com.tencent.mm", chosen[0]);
        TrialPromotionPrefs.setPromotionPkg(chosen[0]);
        TrialPromotionPrefs.savePromotionFinalTime();
        assertFalse(TrialPromotionPrefs.isPromotionFinal());
        assertEquals(5, TrialPromotionPrefs.getLeftDays());
        // A chosen app means no more promotion.
        Pref.getSharedPreferences(null).edit().putLong("trail_promotion_duration", 0).commit();
        assertFalse(TrialPromotionPrefs.shouldShowPromotion());

        // Past the final time the trial is over, and stays over even if the time moves again.
        Pref.getSharedPreferences(null).edit().putLong("trail_promotion_final", now - 2 * 86400).commit();
        assertTrue(TrialPromotionPrefs.isPromotionFinal());
        assertEquals(0, TrialPromotionPrefs.getLeftDays());
        Pref.getSharedPreferences(null).edit().putLong("trail_promotion_final", now + 86400).commit();
        assertTrue(TrialPromotionPrefs.isPromotionFinal());
    }

    @Test
    public void pushNotificationIsPostedOnceForEachConfig() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        JSONObject notify = new JSONObject().put("enabled", true).put("type", 2).put("title", "News")
                .put("content", "open it").put("dest", "").put("url", "http://example.org/")
                .put("startTime", now - 60000).put("endTime", now + 86400000L);
        FileOutputStream out = app.openFileOutput("push_config.dat", 0);
        out.write(new JSONObject().put("notify", notify).toString().getBytes("UTF-8"));
        out.close();
        ConfigStreams.notifyConfigUpdated(app, "push_config.dat"); // as the config download does

        assertTrue(TrialManager.shouldShowNotify());
        new PushNotifier().showNotification();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("News", shadowOf(shadowOf(nm).getNotification(179912)).getContentTitle().toString());
        // Shown for this config: not again until the config changes.
        assertFalse(TrialManager.shouldShowNotify());
    }
}
