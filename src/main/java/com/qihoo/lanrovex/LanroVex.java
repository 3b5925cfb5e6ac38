/*
 * Holds process-wide settings as volatile static fields, so a value written on one thread is seen
 * by readers on others without locking. It also holds shared constants and two accessors.
 * pluginManager and badgeManager return the singletons from MSPluginManagerImpl and
 * MSBadgeManager, so callers reach both managers through this class instead of constructing them.
 */
package com.qihoo.lanrovex;

public class LanroVex {
    /**
     * 是否允许分享功能
     */
    public static volatile boolean isShareEnabled = false;

    /**
     * 收到广播时是否预加载
     */
    public static volatile boolean isPreloadWhenBroadcastEnabled = false;

    /**
     * 是否开启了多设备支持
     */
    public static volatile boolean isMultipleDeviceEnabled = false;

    /**
     * APP的版本号信息
     */
    public static volatile String appVersionName = "1.0.0";

    /**
     * 是否使用XInlineHook方式
     */
    public static volatile boolean useXInlineHook = false;

    public static final int EXTERN_USER_HANDLE_OTHER = -1;
    /**
     * Result codes returned by MSPluginManager.injectPluginDexIfNeeded: INJECT_SUCCESS is 0 and
     * each nonzero value from 1 to 11 is a distinct failure code.
     */
    public static final int INJECT_SUCCESS = 0;
    public static final int INJECT_ERR_PARAM = 1;
    public static final int INJECT_ERR_NOT_REGISTERED = 2;
    public static final int INJECT_ERR_FILE_NOT_EXISTS = 3;
    public static final int INJECT_ERR_ADD_ASSETS1 = 4;
    public static final int INJECT_ERR_ADD_ASSETS2 = 5;
    public static final int INJECT_ERR_ADD_DEX = 6;
    public static final int INJECT_ERR_ADD_SET = 7;
    public static final int INJECT_ERR_OUTREF = 8;
    public static final int INJECT_ERR_VERSION = 9;
    public static final int INJECT_ERR_CLZ = 10;
    public static final int INJECT_ERR_VERIFY = 11;

    public static final String EXTERN_EXTRA_BROADCAST_PARAM = "com.dralerio.droidplugin.broadcast.param";
    public static final String EXTRA_INITIATIVE_START = "initiative_start";
    public static final String EXTRA_APP_CLICK_START = "app_start";
    public static final String EXTRA_ACTIVITY_AD = "activity_ad";

    public static final String MMBAKCHAT_START = "MMBakchatServiceStart";
    public static final String MMBAKCHAT_STOP = "MMBakchatServiceStop";

    public static final String EXTRA_360OS_KILL_TYPE = "type";
    public static final String ACTION_360_OS_ONE_KEY_CLEAN = "com.qihoo.magic.onekeyclean";


    /**
     * Returns the instance from MSPluginManagerImpl.getInstance, typed as the MSPluginManager
     * interface so callers depend only on the interface.
     */
    public static MSPluginManager pluginManager() {
        return MSPluginManagerImpl.getInstance();
    }

    public static MSBadgeManager badgeManager() {
        return MSBadgeManager.getInstance();
    }

}
