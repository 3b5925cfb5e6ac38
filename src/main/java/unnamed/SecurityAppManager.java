/*
 * Process-wide static state for an Android component: a context, app credentials, package names, a
 * check mode and several callback interfaces, each stored by a setter and returned by a getter.
 * handleUpdateCheck and handleUpdateCheckLegacy decide whether this component should turn itself
 * on. They read the stored open state through ChargeScreenSettings and a scene id through
 * resolveVersion. The id is mapped to a package with getPackageById and checked for installation.
 * They then either report and decline, or write enabled settings and report. tryStartPrompt and
 * clearSharedPrefs change the same persisted settings.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SecurityAppManager {
	private static Context appContext;
	private static String pkgAppStore;
	private static SdkListener sdkListener;
	private static String pkgPermMgr;
	private static String appKey;
	private static String appSecret;
	private static String appChannel;
	private static int versionCode;
	private static int buildFlags;
	/**
	 * Default limit returned by getMaxCount; this class only reads it.
	 */
	private static int maxCount = 10;
	private static ViewCallback newsViewInterface;
	private static ActionHandler actionInterface;
	private static PluginInterface pluginInterface;
	private static PageLauncher eventListener;
	private static String pkgMobileSafe;
	private static String pkgCleanAndroid;
	private static String pkgMagic;
	private static final String TAG = SecurityAppManager.class.getSimpleName();
	/**
	 * Public and mutable; getPackageById fills it on its first call while it is empty.
	 */
	public static final List<AppEntry> appList = new ArrayList<AppEntry>();
	/**
	 * Uses the same id space as getPackageById: the update checks compare it against the resolved
	 * id, so a matching id never counts as another package to defer to.
	 */
	private static int checkMode = 4;
	private static int scene;
	private static int subScene;
	private static int reserved = 0;
	private static StatusInterface statusInterface;
	private static int cleanCount;
	private static int installCount;

	public static int getCheckMode() {
		return checkMode;
	}

	public static void setCheckMode(int checkMode) {
		SecurityAppManager.checkMode = checkMode;
	}

	public static void setScene(int scene) {
		SecurityAppManager.scene = scene;
	}

	public static void setSubScene(int subScene) {
		SecurityAppManager.subScene = subScene;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static int getCleanCount() {
		return cleanCount;
	}

	public static void setCleanCount(int count) {
		cleanCount = count;
	}

	public static void setInstallCount(int installCount2) {
		installCount = installCount2;
	}

	public static String getPkgMobileSafe() {
		return pkgMobileSafe;
	}

	public static String getPkgCleanAndroid() {
		return pkgCleanAndroid;
	}

	public static String getPkgAppStore() {
		return pkgAppStore;
	}

	public static String getPkgMagic() {
		return pkgMagic;
	}

	public static String getPkgPermMgr() {
		return pkgPermMgr;
	}

	public static int getMaxCount() {
		return maxCount;
	}

	/**
	 * Of these values, only appKey has a getter in this class.
	 */
	public static void setAppInfo(String appkey, String secret, String channel,
			int version, int flags) {
		appKey = appkey;
		appSecret = secret;
		appChannel = channel;
		versionCode = version;
		buildFlags = flags;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static void setPluginInterface(PluginInterface callbackInterface) {
		pluginInterface = callbackInterface;
	}

	public static PluginInterface getPluginInterface() {
		return pluginInterface;
	}

	public static PageLauncher getEventListener() {
		return eventListener;
	}

	public static void setEventListener(PageLauncher listener) {
		eventListener = listener;
	}

	public static ViewCallback getNewsViewInterface() {
		return newsViewInterface;
	}

	public static void setNewsViewInterface(
			ViewCallback newsViewInterface) {
		Logger4.logDebug(TAG, "setNewsViewInterface");
		SecurityAppManager.newsViewInterface = newsViewInterface;
	}

	public static ActionHandler getActionInterface() {
		return actionInterface;
	}

	public static void setActionInterface(ActionHandler actionInterface) {
		Logger4.logDebug(TAG, "setActionInterface");
		SecurityAppManager.actionInterface = actionInterface;
	}

	public static StatusInterface getStatusInterface() {
		return statusInterface;
	}

	public static void setStatusInterface(StatusInterface statusInterface) {
		SecurityAppManager.statusInterface = statusInterface;
	}

	private static PendantCallback callbackInterface;

	private static SecurityConfig config = null;

	public static void setCallbackInterface(PendantCallback callbackInterface) {
		SecurityAppManager.callbackInterface = callbackInterface;
	}

	public static PendantCallback getCallbackInterface() {
		return callbackInterface;
	}

	static class AppEntry {
		public AppEntry(int id, String name) {
			this.id = id;
			this.name = name;
		}

		int id;
		String name;
	}

	public static void setSdkListener(SdkListener sdkListener) {
		SecurityAppManager.sdkListener = sdkListener;
	}

	public static SdkListener getSdkListener() {
		return sdkListener;
	}

	/**
	 * Stores the context later returned by getAppContext.
	 */
	public static void init(Context context) {
		appContext = context;
		Logger4.logDebug(TAG, "init");
		int checkMode = getCheckMode();
		if (checkMode != 2) {
		}
	}

	private static int[] idArray = null;

	/**
	 * Returns the stored scene id only when it is nonzero and the stored open type is at least 0;
	 * otherwise 0. Example: scene 3 with type -1 gives 0, scene 3 with type 0 gives 3.
	 */
	public static int resolveVersion(Context context) {
		boolean willUpdate = false;
		int remoteVersion = ChargeConfigStorage
				.getOpenScene(context);
		int result;
		if (remoteVersion != 0) {
			willUpdate = ChargeConfigStorage.getOpenType(context) >= 0;
		}

		if (willUpdate) {
			result = remoteVersion;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Linear search over ids 1 to 6; any other id returns the empty string, which then goes to the
	 * installation check.
	 */
	public static String getPackageById(int id) {
		if (appList.size() == 0) {
			appList.add(new AppEntry(1, "com.qihoo360.mobilesafe"));
			appList.add(new AppEntry(2, "com.qihoo.cleandroid_cn"));
			appList.add(new AppEntry(3, "com.qihoo.appstore"));
			appList.add(new AppEntry(4, "com.qihoo.magic"));
			appList.add(new AppEntry(5, "com.qihoo.permmgr"));
			appList.add(new AppEntry(6, "com.doubleopen.wxskzs"));
		}
		for (AppEntry entry : appList) {
			if (entry.id == id) {
				return entry.name;
			}
		}
		return "";
	}

	/**
	 * Returns false when another package should handle the check or PluginGuard reports guarded.
	 * It returns true when it enables itself, and also when the open state is already above 2, in
	 * which case it writes nothing.
	 */
	public static boolean handleUpdateCheck(Context context) {
		boolean result = true;

		// Reported on every call, before any state is read; the legacy variant omits it.
		StatisticsReporter.reportEvent(306, 1);

		boolean pdDisconnected = ChargeScreenSettings
				.getSettingOpen(context) > 2 ? true : false;
		if (pdDisconnected) {
			StatisticsReporter.reportEvent(406, 0);
		} else {
			int requiredVersion = SecurityAppManager
					.resolveVersion(context);

			// The installation check runs only when the id is positive and differs from checkMode.
			// Example: id 3 with checkMode 4 looks up the third package; if it is installed, the
			// method returns false.
			boolean need = (requiredVersion > 0)
					&& (requiredVersion != checkMode)
					&& (PackageUtil2.isPackageInstalled(context,
							getPackageById(requiredVersion)));
			if (need) {
				StatisticsReporter.reportEvent(16, 1);
				result = false;
				StatisticsReporter.reportEvent(308, 1);
			} else {
				StatisticsReporter.reportEvent(16, 0);
				if (PluginGuard.isGuarded()) {
					StatisticsReporter.reportEvent(406, 0);
					result = false;
				} else {
					// Writing open state 4 makes later calls see a value above 2, so they take the
					// first branch and return true without rewriting settings.
					ChargeScreenSettings.setSettingOpen(
							context,
							4, true);
					ChargeScreenSettings.setSettingAlert(
							context, 1);
					ChargeScreenSettings.setSettingNews(
							context, 1);
					ChargeScreenSettings.setSettingAds(
							context, 1);
					StatisticsReporter.reportEvent(406, 1);
					StatisticsReporter.reportEvent(307, 1);
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * Same flow as handleUpdateCheck, except it skips the opening report and declines without
	 * writing anything when the stored open state is exactly 1.
	 */
	public static boolean handleUpdateCheckLegacy(Context context) {
		boolean result = true;

		boolean pdDisconnected = ChargeScreenSettings
				.getSettingOpen(context) > 2 ? true : false;
		if (pdDisconnected) {
			StatisticsReporter.reportEvent(406, 0);
		} else {
			int requiredVersion = SecurityAppManager
					.resolveVersion(context);

			boolean need = (requiredVersion > 0)
					&& (requiredVersion != checkMode)
					&& (PackageUtil2.isPackageInstalled(context,
							getPackageById(requiredVersion)));
			if (need) {
				StatisticsReporter.reportEvent(16, 1);
				result = false;
				StatisticsReporter.reportEvent(308, 1);
			} else {
				StatisticsReporter.reportEvent(16, 0);
				if (PluginGuard.isGuarded()) {
					StatisticsReporter.reportEvent(406, 0);
					result = false;
				} else {
					int flag = ChargeScreenSettings
							.getSettingOpen(context);
					if (flag == 1) {
						result = false;
					} else {
						ChargeScreenSettings.setSettingOpen(
								context,
								4, true);
						ChargeScreenSettings.setSettingAlert(
								context, 1);
						ChargeScreenSettings.setSettingNews(
								context, 1);
						ChargeScreenSettings.setSettingAds(
								context, 1);
						StatisticsReporter.reportEvent(406, 1);
						StatisticsReporter.reportEvent(307, 1);
						result = true;
					}
				}
			}
		}
		return result;
	}

	public static void clearSharedPrefs(Context context) {
		Logger4.logDebug(TAG, "clearSharedPrefData");
		PrefUtil.clearAll(context);
	}

	/**
	 * Any state other than 3 is overwritten with 2, which is still not above 2, so the update
	 * checks go on past their first test afterwards.
	 */
	public static boolean tryStartPrompt(Context context) {
		int prevState = ChargeScreenSettings.getSettingOpen(context);
		boolean result;
		if (prevState != 3) {
			ChargeScreenSettings.setSettingOpen(context, 2, true);
			result = true;
		} else {
			result = false;
		}
		return result;
	}
}
