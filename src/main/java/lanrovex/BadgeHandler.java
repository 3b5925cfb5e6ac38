/*
 * Turns badge-count signals from three sources (broadcast intents, content-provider calls and
 * posted notifications) into a BadgeInfo of package, class name and count. The base class answers
 * null from every parser and ignores cancellations. Each nested subclass overrides the parser for
 * the one source and format its device family uses. BadgeHandlerFactory picks exactly one subclass
 * from DeviceUtils checks and falls back to the base. A null result means the input was not a
 * badge signal for the chosen handler, and callers then forward nothing.
 */
package lanrovex;

import android.app.Notification;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.utils.DeviceUtils;
import com.dralerio.helper.Log;
import com.qihoo.lanrovex.MSBadgeManager;

import java.lang.reflect.Field;

public class BadgeHandler {
    private static final String TAG = BadgeHandler.class.getSimpleName();


    /**
     * Recognizes only the BADGE_COUNT_UPDATE action; a null intent or any other action gives null.
     * The package and class extras may come back null, and a missing count extra reads as 0, which
     * is forwarded as a real zero badge.
     */
    static class BadgeCountUpdateHandler extends BadgeHandler {
        private BadgeCountUpdateHandler() {
        }

        @Nullable
        @Override
        public BadgeInfo parseIntent(@Nullable Intent intent) {
            if (intent != null && "android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("badge_count_package_name");
                String className = intent.getStringExtra("badge_count_class_name");
                int badgeCount = intent.getIntExtra("badge_count", 0);
                return new BadgeInfo(packageName, className, badgeCount);
            } else {
                return null;
            }
        }
    }

    /**
     * Same contract as the broadcast handler above, for a different action and different extra
     * keys.
     */
    static class LauncherBadgeHandler extends BadgeHandler {
        private LauncherBadgeHandler() {
        }

        @Nullable
        @Override
        public BadgeInfo parseIntent(@Nullable Intent intent) {
            if (intent != null && "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM".equals(intent.getAction())) {
                String packageName = intent.getStringExtra("packageName");
                String className = intent.getStringExtra("className");
                int badgeCount = intent.getIntExtra("notificationNum", 0);
                return new BadgeInfo(packageName, className, badgeCount);
            } else {
                return null;
            }
        }
    }

    /**
     * Matches one authority and method pair; anything else falls to the base, which returns null.
     */
    static class AppBadgeHandler extends BadgeHandler {
        private AppBadgeHandler() {
        }

        @Nullable
        @Override
        public BadgeInfo parseProviderCall(String auth, String method, String args, Bundle extras) {
            if ("com.android.badge".equals(auth) && "setAppBadgeCount".equals(method)) {
                // extras is used without a check, so a matching call with null extras throws
                // NullPointerException; a missing count reads as 0.
                String className = extras.getString("app_shortcut_class_name");
                int badgeCount = extras.getInt("app_badge_count");
                // The call carries no package, so the result's pkg is null and BadgeManager passes
                // that null on as both package arguments.
                return new BadgeInfo(null, className, badgeCount);
            } else {
                return super.parseProviderCall(auth, method, args, extras);
            }
        }
    }

    /**
     * Same shape as the handler above for a different launcher-settings authority, and this one
     * does read the package from the extras.
     */
    static class HuaweiBadgeHandler extends BadgeHandler {
        private HuaweiBadgeHandler() {
        }

        @Nullable
        @Override
        public BadgeInfo parseProviderCall(String auth, String method, String args, Bundle extras) {
            if ("com.huawei.android.launcher.settings".equals(auth) && "change_badge".equals(method)) {
                String packageName = extras.getString("package");
                String className = extras.getString("class");
                int badgeCount = extras.getInt("badgenumber");
                return new BadgeInfo(packageName, className, badgeCount);
            } else {
                return super.parseProviderCall(auth, method, args, extras);
            }
        }

    }

    /**
     * Reads the count by reflection from an object held in a field of the notification, not from
     * any intent or provider call.
     */
    static class MiuiBadgeHandler extends BadgeHandler {

        /**
         * Stays null when the class or field lookup in the constructor fails, and then
         * parseNotification always returns null.
         */
        private Field messageCountField;

        public MiuiBadgeHandler() {
            // Every failure is swallowed, so construction never throws and the factory always gets
            // a handler.
            try {
                Class clazz = Class.forName("android.app.MiuiNotification");
                messageCountField = clazz.getDeclaredField("messageCount");
                messageCountField.setAccessible(true);
            } catch (ClassNotFoundException e) {
            } catch (NoSuchFieldException e) {
            } catch (Exception e) {
            }
        }

        @Nullable
        @Override
        public BadgeInfo parseNotification(Notification notification, String packageName) {

            BadgeInfo badgeInfo = null;
            if (messageCountField != null) {

                // The holder field is looked up on each call; a missing or inaccessible field, or
                // a null holder object, lands in the catch below.
                try {
                    //noinspection JavaReflectionMemberAccess Miui reflection
                    Object extraNotification = notification.getClass().getDeclaredField("extraNotification").get(notification);
                    int badgeCount = (int) messageCountField.get(extraNotification);
                    Log.i(TAG, badgeCount + "--parse:" + extraNotification.toString());
                    badgeInfo = new BadgeInfo(packageName, null, badgeCount);
                } catch (Throwable e) {

                    // The base returns null, so any reflection failure ends as a null result.
                    badgeInfo = super.parseNotification(notification, packageName);
                }
            }
            return badgeInfo;
        }

        /**
         * Lowers the package's queried count by the number cancelled and clamps at zero. A current
         * 5 and count 2 pushes 3; a current 1 and count 3 gives -2, which is logged and pushed as
         * 0. Nothing is pushed when the queried count is 0 or below.
         */
        @Override
        void cancelNotification(String pkg, int count) {

            final int currentCount = MSBadgeManager.getInstance().queryBadgeCount(pkg);
            if (currentCount > 0) {
                int cur = currentCount - count;
                if (cur < 0) {
                    Log.e(TAG, "cancel notification\uff1apkg=" + pkg + ",count=" + count + ",total=" + cur + ",cur=" + currentCount);
                    cur = 0;
                }
                // pkg fills both package arguments and the class name is null.
                PluginManagerClient.getInstance().handleBadge(pkg, pkg, null, cur);
            }
            super.cancelNotification(pkg, count);
        }
    }

    /**
     * Checks run in a fixed order and the first true one wins, so a device passing several checks
     * gets the earliest handler; the method never returns null.
     */
    static class BadgeHandlerFactory {
        @NonNull
        static BadgeHandler create() {
            if (DeviceUtils.isBadgeCountUpdateDevice()) {
                return new BadgeCountUpdateHandler();
            } else if (DeviceUtils.isAppBadgeDevice()) {
                return new AppBadgeHandler();
            } else if (DeviceUtils.isLauncherBadgeDevice()) {
                return new LauncherBadgeHandler();
            } else if (DeviceUtils.isHuaweiDevice()) {
                return new HuaweiBadgeHandler();
            } else if (DeviceUtils.isMiuiDevice()) {
                return new MiuiBadgeHandler();
            } else {
                return new BadgeHandler();
            }
        }
    }

    /**
     * No-op by default; only the reflection-based subclass reacts to cancellations.
     */
    void cancelNotification(String pkg, int count) {

    }


    /**
     * Base parsers all return null, meaning "not recognized"; each subclass overrides just the one
     * it needs.
     */
    @Nullable
    BadgeInfo parseIntent(@Nullable Intent intent) {
        return null;
    }

    @Nullable
    BadgeInfo parseProviderCall(String auth, String method, String args, Bundle extras) {
        return null;
    }

    @Nullable
    BadgeInfo parseNotification(Notification notification, String packageName) {
        return null;
    }

    /**
     * pkg and className are fixed at creation; badgeCount is public and mutable because
     * BadgeManager.handleNotification overwrites it with an adjusted total.
     */
    public static class BadgeInfo {
        final String pkg;
        final String className;
        public int badgeCount;

        BadgeInfo(String pkg, String className, int badgeCount) {
            this.pkg = pkg;
            this.className = className;
            this.badgeCount = badgeCount;
        }
    }
}
