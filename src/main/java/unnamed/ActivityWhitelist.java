/*
 * Keeps a fixed set of activity names, filled once in a static block, and answers whether a given
 * name is in that set.
 */
package unnamed;

import java.util.HashSet;

/**
 * Activity白名单
 *
 */
public class ActivityWhitelist {

    /**
     * Entries mix fully qualified class names with short names such as "JumpBridge". Lookup is
     * exact string matching, so a short entry matches only a caller that passes that same short
     * string, not a full class name ending with it.
     */
    private static HashSet<String> activityNames = new HashSet<>();

    static {
        // 系统保活页面
        activityNames.add("com.daemon.sdk.core.activity.KeepLiveActivity");
        // 应用锁
        activityNames.add("com.qihoo360.mobilesafe.passwdsdkui.GateKeeperActivity");
        // 快捷方式
        activityNames.add("ShortcutEntryActivity");
        // 加锁
        activityNames.add("LockEntryActivity");
        // 应用锁加锁
        activityNames.add("LockCheckActivity");
        activityNames.add("JumpBridge");
        // 卸载清理页
        activityNames.add("clean.uninstall.UnInstallCleanDialogActivity");

        // 应用锁
        activityNames.add("LockTipDialogActivity");
        activityNames.add("clear.ClearPushDialogActivity");
        activityNames.add("com.qihoo360.mobilesafe.passwdsdkui.RetrievePasswordActivity");

        // 安装引导
        activityNames.add("GuideInstallPackageActivity");

        // 引导安装v2
        activityNames.add("GuideInstallPackageV2Activity");

        // 浮动窗口设置界面
        activityNames.add("FloatSettingActivity");

        // 充电屏锁屏
        activityNames.add("ChargeScreenActivity");

        // 设置
        activityNames.add("SettingActivity");
        activityNames.add("NewsWebViewPag");
        activityNames.add("AppEnterActivity");
    }

    /**
     * <p>true if the name of the activity is in the whitelist.</p>
     */
    public static boolean isWhitelistedActivity(String name) {
        // A null name returns false, since HashSet accepts a null lookup and null is never added.
        return activityNames.contains(name);
    }
}
