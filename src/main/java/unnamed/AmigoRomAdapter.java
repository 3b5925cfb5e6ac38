/*
 * Adapts the permission guide to one ROM family: isSupported parses the ROM version into static
 * major and minor numbers and a guide version, setItems builds the two code tables from those
 * numbers, and the other overrides answer per permission code from the tables and from
 * GuidePrefs2. isSupported has to run before setItems, because the table entries for codes 5 and
 * 11 and the filter on supplied items read the static version fields, which stay -1 until a parse
 * succeeds. isPermissionEnabled opens a version-specific system screen and then passes a tip key
 * to AppEnv.guideCallback, while isGrantable checks whether that same screen resolves. The statics
 * and both tables are shared by every instance.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmigoRomAdapter extends PermissionChecker {

	private static final String TAG = AppEnv.sdkTag;
	/**
	 * Major and minor numbers parsed by isSupported; being static, every instance sees the values
	 * from the last parse, and -1 means no parse has filled them.
	 */
	private static int romMajorVersion = -1;
	private static int romMinorVersion = -1;
	/**
	 * Set to 601, 602, 603 or 604 for versions 3.0, 3.5, 4.0 and 5.0; any other version leaves it
	 * unchanged. getStatusCode returns it, and initPermissionMaps matches PermissionItem result
	 * codes against it.
	 */
	private static int authGuideVersion = -1; 
	/**
	 * Raw ROM name and version from RomUtils, null until isSupported runs; getDescription and
	 * getSummary return them.
	 */
	private String romName;
	private String romVersion;
	/**
	 * Once isSupported sets this to false, nothing sets it back to true on this instance.
	 */
	private boolean enabled = true;
	
	/**
	 * Rebuilds both static tables, then seeds stored statuses: a code whose table value is -1 is
	 * written as status 6, a code whose stored status is 0 becomes 3, and any other stored status
	 * is kept. For example, on 4.0 code 5 maps to -1 and is written as 6, while code 11 maps to 1
	 * and changes only if its stored status is 0.
	 */
	@Override
	public void setItems(List<PermissionItem> items) {
		AmigoPermissionMaps.initPermissionMaps(items);
		for(Integer code : AmigoPermissionMaps.authCodeMap.keySet()) {
			int value = AmigoPermissionMaps.authCodeMap.get(code);
			if (value == -1) {
				GuidePrefs2.setAuthStatus(code, 6);
			} else if (GuidePrefs2.getAuthStatus(code) == 0) {
			    GuidePrefs2.setAuthStatus(code, 3);
			}
		}
	}

	/**
	 * Splits the version on dots, takes the whole first part as major and only the first character
	 * of the second part as minor, so "3.5.2" gives 3 and 5, and "4.01" gives 4 and 0. A version
	 * with no dot leaves the previous static values in place. Only the pairs 3.0, 3.5, 4.0 and 5.0
	 * enable the adapter.
	 */
	@Override
	public boolean isSupported() {
		Pair<String, String> pair = RomUtils.getRomNameVersionPair2();
		romName = pair.first;
		romVersion = pair.second;
		if (romVersion.contains(".")) {
			String[] vers = romVersion.split("\\.");
			if (vers.length >= 2) {
				romMajorVersion = Integer.valueOf(vers[0]);
				romMinorVersion = Integer.valueOf(vers[1].substring(0, 1));
			}
		}
		if (AppEnv.debugEnabled) {
		    LogUtil.logDebug(TAG, "subver " + romMinorVersion);
		}
		if (romMajorVersion == 3 && romMinorVersion == 0) {
			authGuideVersion = 601;
		} else if (romMajorVersion == 3 && romMinorVersion == 5) {
			authGuideVersion = 602;
		} else if (romMajorVersion == 4 && romMinorVersion == 0) {
            authGuideVersion = 603;
        } else if (romMajorVersion == 5 && romMinorVersion == 0) {
            authGuideVersion = 604;
        } else {
			enabled = false;
		}
		return enabled;
	}

	/**
	 * Chooses a system screen by code and version; true means a screen was started, or for 24 and
	 * 27, whatever requestPermission reports. Any exception from a launch, such as a missing
	 * activity, is logged and turns the result to false.
	 */
	@Override
	public boolean isPermissionEnabled(int authCode) {
		boolean result = false;
		LogUtil.logDebug(TAG, "AmigoRom.startAuthGuide()");
		try {
			switch (authCode) {
				case 11:
					// Only 4.0 and 5.0 have this screen; on other versions the result stays false.
					if ((romMajorVersion == 4 && romMinorVersion == 0)
							|| (romMajorVersion == 5 && romMinorVersion == 0)) {
						startMainActivity(authCode);
						result = true;
					}
					break;
				case 5:
					startSuspendMgrActivity(authCode);
					result = true;
					break;
				case 12:
					startWhiteListActivity(authCode);
					result = true;
					break;
				case 28:
					if (romMajorVersion == 3 && romMinorVersion == 0) {
						startInstalledAppDetails(authCode, "authguide_float_tip_jinli_allow_notification_v0");
						result = true;
					} else if (romMajorVersion == 3 && romMinorVersion == 5) {
						startInstalledAppDetails(authCode, "authguide_float_tip_jinli_allow_notification_v5");
						result = true;
					} else if (romMajorVersion == 4 && romMinorVersion == 0) {
                        startInstalledAppDetails(authCode, "authguide_float_tip_jinli_allow_notification_v40");
                        result = true;
                    } else if (romMajorVersion == 5 && romMinorVersion == 0) {
                        startInstalledAppDetails(authCode, "authguide_float_tip_jinli_allow_notification_v40");
                        result = true;
                    }
					break;
				case 43:
				case 44:
					// 4.0 and 5.0 open the app details screen with different tips; every other
					// version opens the screen reached through startAppPermissionActivity.
					if (romMajorVersion == 4 && romMinorVersion == 0) {
						startInstalledAppDetails(authCode,
								"authguide_float_tip_jinli_read_and_write_sdcard_auth_v40");
						result = true;
                    } else if (romMajorVersion == 5 && romMinorVersion == 0) {
                        startInstalledAppDetails(authCode,
                                "authguide_float_tip_jinli_read_and_write_sdcard_auth_v50");
                        result = true;
                    } else {
						startAppPermissionActivity(authCode,
								"authguide_float_tip_jinli_read_and_write_sdcard_auth");
						result = true;
					}
					break;
				case 24:
					result = super.requestPermission(authCode, "authguide_float_tip_jinli_usage_operation1");
					break;
				case 27:
					result = super.requestPermission(authCode, "authguide_float_tip_jinli_notification");
					break;
				default:
					// A stored status of 6, which setItems writes for codes whose table value is
					// -1, skips any launch and leaves the result false.
					if (GuidePrefs2.getAuthStatus(authCode) != 6) {
						if (romMajorVersion == 3 && romMinorVersion == 0) {
							startPermissionDetail(authCode);
							result = true;
						} else if (romMajorVersion == 3 && romMinorVersion == 5) {
							startAppPermissionActivity(authCode,
									"authguide_float_tip_jinli_normal_auth");
							result = true;
						} else if ((romMajorVersion == 4 && romMinorVersion == 0)
								|| (romMajorVersion == 5 && romMinorVersion == 0)) {
							startInstalledAppDetails(authCode,
									"authguide_float_tip_jinli_normal_auth_v40");
							result = true;
						} else {
							// 其他版本不跳转，但仍视为已处理
							result = true;
						}
					}
					break;
			}
		} catch (Exception e) {
			LogUtil.logError(TAG, e.getMessage(), e);
			result = false;
		}
		return result;
	}

	/**
	 * Builds the explicit Intent the launch path would use for the code and reports whether
	 * PackageManager resolves it; codes 24 and 27 defer to the base class checks and code 82 is
	 * always false. Codes missing from authCodeMap return false, and if setItems has never run the
	 * map is null, so the exception is caught and the result is also false.
	 */
	@Override
	public boolean isGrantable(int authCode) {
	    boolean result = false;
		try {
		    if (!AmigoPermissionMaps.authCodeMap.containsKey(authCode)) {
		        return result;
		    }
			PackageManager packageManager = AppEnv.appContext
					.getPackageManager();
			Intent intent = new Intent(); 
			// As in the launch path, code 11 is only offered on 4.0 and 5.0.
			if (authCode == 11) {
				if (!(romMajorVersion == 4 && romMinorVersion == 0)
						&& !(romMajorVersion == 5 && romMinorVersion == 0)) {
				    return result;
				}
				intent.setClassName("com.gionee.softmanager",
						"com.gionee.softmanager.MainActivity");
			} else if (authCode == 43
					|| authCode == 44) {
				if (romMajorVersion == 4 && romMinorVersion == 0) {
					intent.setClassName("com.android.settings",
							"com.android.settings.applications.InstalledAppDetails");
				} else if (romMajorVersion == 5 && romMinorVersion == 0) {
                    intent.setClassName("com.android.settings",
                            "com.android.settings.applications.InstalledAppDetails");
                } else {
				    intent.setClassName("com.mediatek.security",
						"com.mediatek.security.ui.AppToPermissionActivity");
					}
			} else if (authCode == 24) {
				return super.hasUsageAccessSettings();
			} else if (authCode == 27) {
				return super.hasNotificationListenerSettings();
			} else if (authCode == 12) {
				intent.setClassName("com.gionee.softmanager",
						"com.gionee.softmanager.oneclean.WhiteListMrgActivity");
            } else if (authCode == 28) {
                intent.setClassName("com.android.settings",
                        "com.android.settings.applications.InstalledAppDetails");
            } else if (authCode == 82) {
                return false;
            } else if (authCode == 5) {
				// Code 5 is only checked on 5.0, the one version where the table gives it a value
				// other than -1.
				if (!(romMajorVersion == 5 && romMinorVersion == 0)) {
				    return result;
				}				
				intent.setClassName("com.gionee.softmanager",
						"com.gionee.softmanager.softmanager.SuspendMrgActivity");
			} else if (AmigoPermissionMaps.authCodeMap.containsKey(authCode)
					&& AmigoPermissionMaps.authCodeMap.get(authCode) != -1
					&& GuidePrefs2.getAuthStatus(authCode) != 6) {
				// Reached only for table codes with a value other than -1 and a stored status
				// other than 6; on any other version, or when those conditions fail, the Intent
				// reaches resolveActivity with no component set.
				if (romMajorVersion == 3 && romMinorVersion == 0) {
					intent.setClassName("com.android.settings",
							"com.android.settings.permission.PermissionAppDetail");
				} else if (romMajorVersion == 3 && romMinorVersion == 5) {
					intent.setClassName("com.mediatek.security",
							"com.mediatek.security.ui.AppToPermissionActivity");
				} else if ((romMajorVersion == 4 && romMinorVersion == 0)
				        || (romMajorVersion == 5 && romMinorVersion == 0)) {
					intent.setClassName("com.android.settings",
							"com.android.settings.applications.InstalledAppDetails");
				}
			}
			result = packageManager.resolveActivity(intent, 0) != null;
		} catch (Exception e) {
		    // The exception is logged only when AppEnv.debugEnabled is set; the result stays false
		    // either way.
		    if (AppEnv.debugEnabled) {
		        LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
		    }
		}
		return result;
	}

	/**
	 * Only 66 and 71 count as requested; getLevel also refreshes both of these codes from the base
	 * class.
	 */
	@Override
    public boolean isRequested(int authCode) {
        return authCode == 66
                || authCode == 71;
    }
	
	/**
	 * Opens the cleaning white-list screen, then reports the tip key; if startActivity throws,
	 * onSuggest is not reached.
	 */
	private void startWhiteListActivity(int authCode) {
		Intent intent = new Intent(); 
		// Android requires NEW_TASK when an activity is started from a Context that is not an
		// Activity, as AppEnv.appContext may be.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.gionee.softmanager",
                "com.gionee.softmanager.oneclean.WhiteListMrgActivity");
        AppEnv.appContext
		        .startActivity(intent);
        // Each launch helper reports type 2 with its tip key only after startActivity returns.
        int type = 2;
        String extra = "authguide_float_tip_jinli_clean_white_list";
        AppEnv.guideCallback.onSuggest(type, authCode, extra);
	}
	
	private void startSuspendMgrActivity(int authCode) {
		Intent intent = new Intent(); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.gionee.softmanager",
				"com.gionee.softmanager.softmanager.SuspendMrgActivity");
		AppEnv.appContext
				.startActivity(intent);
		int type = 2;
		String extra = "authguide_float_tip_jinli_float_window";
		AppEnv.guideCallback.onSuggest(type, authCode, extra);
	}
	
	private void startMainActivity(int authCode) {
		Intent intent = new Intent(); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.gionee.softmanager",
				"com.gionee.softmanager.MainActivity");
		AppEnv.appContext
		        .startActivity(intent);
		int type = 2;
		String extra = "authguide_float_tip_jinli_autostart_v40";
		AppEnv.guideCallback.onSuggest(type, authCode, extra);
	}
	
	private void startPermissionDetail(int authCode) {
		Intent intent = new Intent(); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.android.settings",
				"com.android.settings.permission.PermissionAppDetail");
		// Passes the app's package name and AppEnv.customerId as extras; the same package name is
		// used by the other settings launches.
		intent.putExtra("packagename", AppEnv.appContext.getPackageName());
		intent.putExtra("title", AppEnv.customerId);
		intent.putExtra("from_myself", true);
		AppEnv.appContext
		        .startActivity(intent);
		int type = 2;
		String extra = "authguide_float_tip_jinli_normal_auth";
		AppEnv.guideCallback.onSuggest(type, authCode, extra);
	}
	
	
	/**
	 * This screen gets the package name under the key pkgName; callers pass the tip key because it
	 * differs by version.
	 */
	private void startAppPermissionActivity(int authCode, String extra) {
		Intent intent = new Intent(); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.mediatek.security",
				"com.mediatek.security.ui.AppToPermissionActivity");
		intent.putExtra("pkgName", AppEnv.appContext.getPackageName());
        AppEnv.appContext
		        .startActivity(intent);
		int type = 2;
		AppEnv.guideCallback.onSuggest(type, authCode, extra);
	}
	
	private void startInstalledAppDetails(int authCode, String extra) {
		Intent intent = new Intent(); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClassName("com.android.settings",
				"com.android.settings.applications.InstalledAppDetails");
		// This screen reads the package name under the key package, not pkgName or packagename as
		// the other two launch helpers use.
		intent.putExtra("package", AppEnv.appContext.getPackageName());
		AppEnv.appContext
				.startActivity(intent);
		int type = 2;
		AppEnv.guideCallback.onSuggest(type, authCode, extra);
	}

	/**
	 * True for any code with an entry in extraCodeMap, whether it came from the defaults or from
	 * supplied items.
	 */
	@Override
	public boolean isDenied(int authCode) {
		return AmigoPermissionMaps.extraCodeMap.containsKey(authCode);
	}
	
	/**
	 * Falls back to 3 when there is no entry; for example code 28 gives 4 unless a matching item
	 * overrides it, and code 5 gives 5 only on 5.0.
	 */
	@Override
    public int getStatusFor(int authCode) {
	    return AmigoPermissionMaps.extraCodeMap.containsKey(authCode)
				? AmigoPermissionMaps.extraCodeMap.get(authCode)
				: 3;
    }
	
	/**
	 * Starts from the stored status; for the listed codes it asks the base class instead and
	 * records the answer, which updates the stored status, the per-code change time and the global
	 * change time on every call.
	 */
	@Override
    public int getLevel(int authCode) {
	    int level = GuidePrefs2.getAuthStatus(authCode);
        if (authCode == 43
				|| authCode == 44) {
			// 43 and 44 share one answer, queried with whichever of the two was asked, and it is
			// recorded for both.
			level = super.getPermissionStatus(authCode);
			AuthRequestPrefs.recordAuthEvent(43, level);
			AuthRequestPrefs.recordAuthEvent(44, level);
	    } else if (authCode == 24
				|| authCode == 27
        		|| authCode == 66
        		|| authCode == 71) {
        	level = super.getPermissionStatus(authCode);
            AuthRequestPrefs.recordAuthEvent(authCode, level);
        }
	    return level;
    }
	
	@Override
    public void refresh() {
    }

	/**
	 * Null until isSupported runs.
	 */
	@Override
	public String getDescription() {
		return romName;
	}

	@Override
	public String getSummary() {
		return romVersion;
	}

	/**
	 * Stays -1 if no handled version was ever parsed.
	 */
	@Override
	public int getStatusCode() {
		return authGuideVersion;
	}
	
	@Override
    public Boolean getOverride() {
        return false;
    }
	
	/*
	 * 金立系统的权限对应码
	 */
	static class AmigoPermissionMaps {
		/**
		 * Maps each permission code to a value; -1 marks codes this ROM does not handle, which
		 * setItems writes as status 6 and which both the launch path and isGrantable then skip.
		 */
		public static Map<Integer, Integer> authCodeMap;
		/**
		 * Per-code status returned by getStatusFor; the mere presence of a code makes isDenied
		 * true.
		 */
		public static Map<Integer, Integer> extraCodeMap;

		/**
		 * Replaces both tables with fresh maps on every call, so overrides from an earlier call do
		 * not survive a rebuild.
		 */
		public static void initPermissionMaps(List<PermissionItem> items) {
			authCodeMap = new HashMap<Integer, Integer>();
			extraCodeMap = new HashMap<Integer, Integer>();

			authCodeMap.put(1, 20);
			authCodeMap.put(2, 14);
			authCodeMap.put(3, 4);
			authCodeMap.put(4, 6);
			// The entries for codes 5 and 11 depend on the version that isSupported parsed.
			if (romMajorVersion == 5 && romMinorVersion == 0) {
				authCodeMap.put(5, 1);
				extraCodeMap.put(5, 5);
			} else {
			    authCodeMap.put(5, -1);
			}
			
			authCodeMap.put(6, -1);
			authCodeMap.put(7, -1);
			authCodeMap.put(8, -1);
			authCodeMap.put(9, 26);
			authCodeMap.put(10, -1);
			
			if ((romMajorVersion == 4 && romMinorVersion == 0)
			        || (romMajorVersion == 5 && romMinorVersion == 0)) {
			    authCodeMap.put(11, 1);
			    extraCodeMap.put(11, 5);
			} else {
			    authCodeMap.put(11, -1);
			}
			authCodeMap.put(12, 1);
			authCodeMap.put(13, 13);
			authCodeMap.put(14, 20);
			authCodeMap.put(15, -1);
			authCodeMap.put(16, 18);
			authCodeMap.put(17, 5);
			authCodeMap.put(18, 15);

			authCodeMap.put(19, 1);
			authCodeMap.put(20, 27);
			authCodeMap.put(21, 10);
			authCodeMap.put(22, 39);
			authCodeMap.put(23, 18);
			authCodeMap.put(24, 1);
			authCodeMap.put(25, -1);
			authCodeMap.put(26, -1);
			authCodeMap.put(27, 1);
			authCodeMap.put(28, 1);

			authCodeMap.put(43, 1);
			authCodeMap.put(44, 1);
			authCodeMap.put(82, -1);
			authCodeMap.put(83, -1);

			extraCodeMap.put(1, 8);
			extraCodeMap.put(2, 8);
			extraCodeMap.put(3, 8);
			extraCodeMap.put(4, 8);
			extraCodeMap.put(9, 8);
			extraCodeMap.put(12, 5);
			extraCodeMap.put(13, 8);
			extraCodeMap.put(14, 8);
			extraCodeMap.put(16, 8);
			extraCodeMap.put(17, 8);
			extraCodeMap.put(18, 8);
			extraCodeMap.put(19, 8);
			extraCodeMap.put(20, 8);
			extraCodeMap.put(21, 8);
			extraCodeMap.put(22, 8);
			extraCodeMap.put(23, 8);
			extraCodeMap.put(28, 4);
			// With no items, only the built-in defaults apply.
			if (items == null) {
				return;
			}
			// Entries from every item whose result code equals authGuideVersion overwrite the
			// defaults, and later items win on the same key; for example, on 3.5 an item with
			// result code 602 holding 28 to 2 makes getStatusFor(28) return 2 instead of 4.
			for (PermissionItem item : items) {
				if (item.getResultCode() == authGuideVersion) {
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
