/*
 * Fallback adapter that handles only codes 24 and 27: every other code maps to -1 in its table, so
 * setItems writes status 6 for it. isSupported reads the two statuses from the base class, stores
 * them in GuidePrefs2 and enables the adapter unless both are 6. Launching and grantability defer
 * to the base class request and settings checks for those two codes, and extraCodeMap holds only
 * what supplied items add.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonRomAdapter extends PermissionChecker {

	/**
	 * Set to 1 by isSupported and -1 before that; being static, it is shared by every instance,
	 * and it selects which PermissionItem entries initPermissionMaps merges.
	 */
	private static int romType = -1;
    /**
     * Both start at 6 and are replaced by the base class answers in isSupported.
     */
    private int usageState = 6;
	private int notificationState = 6;
	private boolean enabled = true;
	
	/**
	 * Rebuilds the tables, then writes status 6 for every code mapped to -1 and turns a stored
	 * status of 0 into 3 for codes 24 and 27.
	 */
	@Override
    public void setItems(List<PermissionItem> items) {
		CommonPermissionMaps.initPermissionMaps(items);
		for(Integer code : CommonPermissionMaps.authCodeMap.keySet()) {
			int value = CommonPermissionMaps.authCodeMap.get(code);
			if (value == -1) {
				GuidePrefs2.setAuthStatus(code, 6);
			} else if (GuidePrefs2.getAuthStatus(code) == 0) {
			    GuidePrefs2.setAuthStatus(code, 3);
			}
		}
	}

	@Override
	public boolean isSupported() {
	    romType = 1;
		this.usageState = super.getPermissionStatus(24);
		this.notificationState = super.getPermissionStatus(27);
		
		enabled = true;
		// For example, usage 6 with notification 3 keeps the adapter enabled; only both at 6
		// disables it.
		if (usageState == 6
				&& notificationState == 6) {
			enabled = false;
		}
		
		// Both statuses are stored even when the adapter ends up disabled.
		GuidePrefs2.setAuthStatus(24, usageState);
		GuidePrefs2.setAuthStatus(27, notificationState);
		
		return enabled;
	}

	@Override
	public boolean isPermissionEnabled(int authCode) {
		// Any code other than 24 or 27 returns false without launching anything.
		boolean result = false;
		if (authCode == 24) {
			result = super.requestPermission(authCode, "authguide_float_tip_meizu_usage");
		}
		if (authCode == 27) {
			result = super.requestPermission(authCode, "authguide_float_tip_meizu_notification");
		}
		return result;
	}
	
	@Override
	public boolean isDenied(int authCode) {
		return CommonPermissionMaps.extraCodeMap.containsKey(authCode);
	}
	
	@Override
    public int getStatusFor(int authCode) {
	    return CommonPermissionMaps.extraCodeMap.containsKey(authCode)
				? CommonPermissionMaps.extraCodeMap.get(authCode)
				: 3;
    }

	/**
	 * On Android M or later, a code with a non-empty entry in PermissionChecker.permissionNames is
	 * queried and recorded; codes 24 and 27 always are. Any other code returns 6 and records
	 * nothing.
	 */
	@Override
    public int getLevel(int authCode) {
		int level = 6;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(PermissionChecker.permissionNames.get(authCode))) {
		    level = super.getPermissionStatus(authCode);
            AuthRequestPrefs.recordAuthEvent(authCode, level);
		} else if (authCode == 24
                || authCode == 27) {
			level = super.getPermissionStatus(authCode);
			AuthRequestPrefs.recordAuthEvent(authCode, level);
		} else {
			return level;
		}
		return level;
    }

	@Override
    public boolean isGrantable(int authCode) {
	    boolean result = false;
		try {
			PackageManager packageManager = AppEnv.appContext
					.getPackageManager();
			Intent intent = new Intent();
			if (authCode == 24) {
				return super.hasUsageAccessSettings();
			} else if (authCode == 27) {
				return super.hasNotificationListenerSettings();
			}
			// Codes other than 24 and 27 reach this with an Intent that has no component or action
			// set.
			result = packageManager.resolveActivity(intent, 0) != null;
		} catch (Exception e) {
		    if (AppEnv.debugEnabled) {
		        LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
		    }
		}
		return result;
	}

	/**
	 * Every code counts as requested, whereas the ROM-specific adapter above accepts only 66 and
	 * 71.
	 */
	@Override
    public boolean isRequested(int authCode) {
	    return true;
    }
	
	@Override
    public void refresh() {
    }
	
	@Override
	public String getDescription() {
		return "CommonRom";
	}

	@Override
	public String getSummary() {
		return "1.0";
	}

	/**
	 * 1 after isSupported has run, -1 before.
	 */
	@Override
	public int getStatusCode() {
		return romType;
	}

	@Override
	public Boolean getOverride() {
	    return false;
	}
	
	/*
	 * 通用管理的权限对应码
	 */
	static class CommonPermissionMaps {
		/**
		 * Only codes 24 and 27 have a value other than -1.
		 */
		public static Map<Integer, Integer> authCodeMap;
		/**
		 * Starts empty and only supplied items fill it, so without items isDenied is false and
		 * getStatusFor returns 3 for every code.
		 */
		public static Map<Integer, Integer> extraCodeMap;

		public static void initPermissionMaps(List<PermissionItem> items) {
			authCodeMap = new HashMap<Integer, Integer>();
			extraCodeMap = new HashMap<Integer, Integer>();

			authCodeMap.put(1, -1);
			authCodeMap.put(2, -1);
			authCodeMap.put(3, -1);
			authCodeMap.put(4, -1);
			
			authCodeMap.put(5, -1);
			authCodeMap.put(6, -1);
			authCodeMap.put(7, -1);
			authCodeMap.put(8, -1);
			authCodeMap.put(9, -1);
			
			authCodeMap.put(10, -1);
			authCodeMap.put(11, -1);
			authCodeMap.put(12, -1);
			authCodeMap.put(13, -1);
			authCodeMap.put(14, -1);
			
			authCodeMap.put(15, -1);
			authCodeMap.put(16, -1);
			authCodeMap.put(17, -1);
			authCodeMap.put(18, -1);
			authCodeMap.put(19, -1);
			
			authCodeMap.put(20, -1);
			authCodeMap.put(21, -1);
			authCodeMap.put(22, -1);
			authCodeMap.put(23, -1);
			authCodeMap.put(24, 1);
			
			authCodeMap.put(25, -1);
			authCodeMap.put(26, -1);
			authCodeMap.put(27, 1);
			authCodeMap.put(28, -1);

			authCodeMap.put(43, -1);
			authCodeMap.put(44, -1);
			authCodeMap.put(82, -1);
			authCodeMap.put(83, -1);
			if (items == null) {
				return;
			}
			for (PermissionItem item : items) {
				// Only items whose result code equals romType are merged, and later items
				// overwrite earlier ones on the same key.
				if (item.getResultCode() == romType) {
					Map<Integer, Integer> map = item.getIntValues();
					for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
						int key = entry.getKey();
						int value = entry.getValue();
						extraCodeMap.put(key, value);
					}
				}
			}
		}
	}
}
