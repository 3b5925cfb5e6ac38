package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrialRulesTest {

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
        UserPluginHelper.PluginRecord record = new UserPluginHelper.PluginRecord();
        record.packageName = "com.tencent.mm";
        record.packageInfo = new PackageInfo();
        UserPluginHelper.records.add(record);
        assertTrue(TrialPromotionPrefs.shouldShowPromotion());

        // Once shown, it waits a day.
        TrialPromotionPrefs.incrementPromotionCount();
        TrialPromotionPrefs.setPromotionDuration();
        assertFalse(TrialPromotionPrefs.shouldShowPromotion());
        // After the day it shows again, until it was shown "stime" (2) times.
        Pref.getSharedPreferences(null).edit().putLong("trail_promotion_duration", now - 1).commit();
        assertTrue(TrialPromotionPrefs.shouldShowPromotion());
        TrialPromotionPrefs.incrementPromotionCount();
        assertFalse(TrialPromotionPrefs.shouldShowPromotion());

        // No chosen app: no trial to expire.
        assertFalse(TrialPromotionPrefs.isPromotionFinal());

        TrialPromotionPrefs.setPromotionPkg("com.tencent.mm");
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
}
