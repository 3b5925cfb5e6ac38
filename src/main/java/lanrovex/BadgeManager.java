/*
 * Process-wide singleton that holds one BadgeHandler, chosen by the factory when the instance is
 * first built, and routes broadcasts, provider calls, notifications and cancellations to it.
 * Recognized results are forwarded to PluginManagerClient.handleBadge, and the boolean methods
 * report whether that happened. Notification badges take two calls: parseNotification yields a
 * BadgeInfo, then handleNotification recomputes its count against a NotifyRecord before
 * forwarding.
 */
package lanrovex;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;

import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;
import com.qihoo.lanrovex.MSBadgeManager;

public class BadgeManager {
    /**
     * volatile lets the double-checked lock below publish a fully built instance to other threads.
     */
    private static volatile BadgeManager instance;
    private static final String TAG = BadgeManager.class.getSimpleName();

    /**
     * Device detection runs once, when the singleton is built.
     */
    private final BadgeHandler badgeHandler = BadgeHandler.BadgeHandlerFactory.create();


    private BadgeManager() {

    }

    public static BadgeManager getInstance() {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager();
                }
            }
        }
        return instance;

    }

    public boolean handleBroadcast(Intent intent) {
        BadgeHandler.BadgeInfo result = badgeHandler.parseIntent(intent);
        if (result != null) {
            Log.d(TAG, "broadcast badge number " + result.pkg + ", " + result.className + ", " + result.badgeCount);
            PluginManagerClient.getInstance().handleBadge(result.pkg, result.pkg, result.className, result.badgeCount);
            return true;
        }
        return false;
    }

    public BadgeHandler.BadgeInfo parseNotification(Notification notification, String pkg) {
        return badgeHandler.parseNotification(notification, pkg);
    }

    public void handleCancelNotification(String pkg, int count) {

        Log.i(TAG, "handle cancel notification:count=" + count + ",pkg=" + pkg);

        badgeHandler.cancelNotification(pkg, count);
    }

    public boolean handleProviderCall(String auth, String method, String arg, Bundle extras) {
        BadgeHandler.BadgeInfo result = badgeHandler.parseProviderCall(auth, method, arg, extras);
        if (result != null) {
            Log.d(TAG, "provider call badge number " + result.pkg + ", " + result.className + ", " + result.badgeCount);
            PluginManagerClient.getInstance().handleBadge(result.pkg, result.pkg, result.className, result.badgeCount);
            return true;
        }
        return false;
    }

    /**
     * Returns false only when an argument is null; otherwise it always forwards. With a positive
     * queried count the total is current minus previous plus queried: count 3, lastCount 1 and
     * queried 4 give 6, and that value is also written back into badgeInfo. With a queried count
     * of 0 or less the parsed count is sent unchanged.
     */
    public boolean handleNotification(NotifyRecord notifyRecord, BadgeHandler.BadgeInfo badgeInfo) {
        if (notifyRecord == null || badgeInfo == null) {
            return false;
        }
        final int count = MSBadgeManager.getInstance().queryBadgeCount(badgeInfo.pkg);

        int result = badgeInfo.badgeCount;
        if (count > 0) {
            result = notifyRecord.count - notifyRecord.lastCount + count;
            badgeInfo.badgeCount = result;
        }
        Log.i(TAG, "handleNotification:total=" + count + ",current=" + notifyRecord.count + ",pre=" + notifyRecord.lastCount + ",result=" + result);
        PluginManagerClient.getInstance().handleBadge(badgeInfo.pkg, badgeInfo.pkg, badgeInfo.className, result);
        return true;
    }
}
