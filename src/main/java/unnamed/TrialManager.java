/*
 * Decides whether the configured notification and promotion may be shown, and records when they
 * were. Each kind becomes showable again only after PushConfigManager.getLastLoadTime moves past
 * the timestamp stored when that kind was last marked shown, so each config is offered once per
 * kind.
 */
package unnamed;

import android.content.SharedPreferences;

import com.dralerio.helper.Log;
import com.qihoo360.mobilesafe.ipcpref.Pref;

public class TrialManager {
    /**
     * Refreshes first so a newer asset can replace the parsed info before the check. Example:
     * stored 0 and load time 5000 give true; once markNotifyShown stores 5000, the result stays
     * false until the load time grows.
     */
    public static boolean shouldShowNotify() {
        PushConfigManager configManager = PushConfigManager.getInstance();
        configManager.refresh();
        PushConfigManager.NotifyInfo notifyInfo = configManager.getNotifyInfo();
        boolean result = false;
        if (notifyInfo != null && notifyInfo.enabled) {
            SharedPreferences pref = Pref.getSharedPreferences(null);
            long lastShowNotifyTime = pref.getLong("push_notify_timestamp", 0);
            long lastLoadTime = PushConfigManager.getLastLoadTime();
            Log.d("TrialManager", "notify "+lastShowNotifyTime + "  real "+ lastLoadTime);
            if (lastShowNotifyTime < lastLoadTime){
                result = true;
            }
        }
        return result;
    }

    public static boolean shouldShowPromotion() {
        PushConfigManager configManager = PushConfigManager.getInstance();
        configManager.refresh();
        PushConfigManager.PromotionInfo promotionInfo = configManager.getPromotionInfo();
        boolean result = false;
        if(promotionInfo != null && promotionInfo.enabled){
            SharedPreferences pref = Pref.getSharedPreferences(null);
            long lastShowPromotionTime = pref.getLong("push_promotion_timestamp", 0);
            long lastLoadTime = PushConfigManager.getLastLoadTime();
            Log.d("TrialManager", "promotion "+lastShowPromotionTime + "  real "+ lastLoadTime);
            if(lastShowPromotionTime < lastLoadTime) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Writes to the same Pref store that shouldShowNotify reads; commit is synchronous.
     */
    public static void markNotifyShown() {
        PushConfigManager configManager = PushConfigManager.getInstance();
        PushConfigManager.NotifyInfo info = configManager.getNotifyInfo();
        if(info != null && info.enabled) {
            SharedPreferences.Editor editor = Pref.getSharedPreferences(null).edit();
            editor.putLong("push_notify_timestamp", PushConfigManager.getLastLoadTime());
            editor.commit();
        }
    }

    /**
     * Unlike markNotifyShown, this records the time for any parsed promotion, enabled or not.
     */
    public static void markPromotionShown() {
        PushConfigManager configManager = PushConfigManager.getInstance();
        PushConfigManager.PromotionInfo promotionInfo = configManager.getPromotionInfo();
        if(promotionInfo != null) {
            SharedPreferences.Editor editor = Pref.getSharedPreferences(null).edit();
            editor.putLong("push_promotion_timestamp", PushConfigManager.getLastLoadTime());
            editor.commit();
        }
    }
}
