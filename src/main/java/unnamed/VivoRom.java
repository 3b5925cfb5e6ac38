/*
 * Detects the ROM version from system properties and, for that version, picks the system settings
 * screen to open for each numeric permission code, checks whether that screen exists, and reports
 * a grant status. isSupported must run first: it fills the static romVersion, romVersionCode and
 * isFuntouchOs3Lite that initTables, isPermissionEnabled, isGrantable and getLevel all branch on.
 * setItems then builds the static code and override tables in PermissionTables and seeds stored
 * statuses through GuidePrefs2. Status is read back through content providers, the launcher's
 * favorites table and reflective calls on a system permission service, and most of these queries
 * fall back to a neutral value on failure.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements the PermissionChecker contract for one ROM family. The instance fields hold only the
 * display strings; the version state is static, so every instance and PermissionTables share it.
 */
public class VivoRom extends PermissionChecker {
   private String romName;
   private String romVersionFull;
   private boolean supported = true;
   /**
    * Numeric version code matched in isSupported, from 301 for "2.5" up to 306 for "4.0". It stays
    * 0 until a version matches, and initTables compares it with each PermissionItem's result code.
    */
   private static int romVersionCode = 0;
   /**
    * First three characters of the full version, such as "3.1". It stays the empty string until
    * isSupported reads a version of at least three characters.
    */
   private static String romVersion = "";
   /**
    * Only set to true, and only when the display id property equals the Lite 3.0 string. Several
    * switches route this build to the 2.5/2.6 branches, though case 83 sends it to the newer
    * startup screen.
    */
   private static boolean isFuntouchOs3Lite = false;

   @Override
   public void setItems(List<PermissionItem> items) {
      // The tables are rebuilt before the loop because the loop walks the fresh codeMap. The
      // version-dependent entries for 7 and 83 are only right if isSupported has already run.
      PermissionTables.initTables(items);
      Iterator<Map.Entry<Integer, Integer>> iterator = PermissionTables.codeMap.entrySet().iterator();

      while(iterator.hasNext()) {
         Map.Entry<Integer, Integer> entry = iterator.next();
         int code = entry.getKey();
         // Codes whose lookup value is -1 are stored as status 6, which isPermissionEnabled and
         // isGrantable treat as having no screen. A code with stored status 0 is moved to 3, and
         // any other stored status is left as it is, so repeated calls keep earlier results.
         if (entry.getValue() == -1) {
            GuidePrefs2.setAuthStatus(code, 6);
         } else if (GuidePrefs2.getAuthStatus(code) == 0) {
            GuidePrefs2.setAuthStatus(code, 3);
         }
      }
   }

   @Override
   public boolean isSupported() {
      // The name and full version come from RomUtils. They are kept for getDescription and
      // getSummary even when the version turns out unsupported.
      Pair<String, String> romNamePair = RomUtils.getRomNameVersionPair2();
      this.romName = romNamePair.first;
      this.romVersionFull = romNamePair.second;

      try {
         String romDisplayId = RomUtils.getSystemProperty("ro.vivo.os.build.display.id");
         if (!TextUtils.isEmpty(romDisplayId) && romDisplayId.equals("Funtouch OS_3.0 Lite")) {
            isFuntouchOs3Lite = true;
         }

         // Only the first three characters are matched, so "3.1.2" gives romVersion "3.1" and code
         // 304. A string shorter than three characters, or a prefix outside the six listed, marks
         // the ROM unsupported and leaves romVersionCode at its previous value.
         if (!TextUtils.isEmpty(this.romVersionFull) && this.romVersionFull.length() >= 3) {
            romVersion = this.romVersionFull.substring(0, 3);
            if (AppEnv.debugEnabled) {
               LogUtil.logDebug(AppEnv.sdkTag, "romVersion:" + romVersion);
            }

            if ("2.5".equals(romVersion)) {
               romVersionCode = 301;
            } else if ("2.6".equals(romVersion)) {
               romVersionCode = 302;
            } else if ("3.0".equals(romVersion)) {
               romVersionCode = 303;
            } else if ("3.1".equals(romVersion)) {
               romVersionCode = 304;
            } else if ("3.2".equals(romVersion)) {
               romVersionCode = 305;
            } else if ("4.0".equals(romVersion)) {
               romVersionCode = 306;
            } else {
               this.supported = false;
            }
         } else {
            this.supported = false;
         }
      } catch (Exception e) {
         // Any failure while reading the property or version also marks the ROM unsupported.
         // supported is never set back to true, so one failure sticks for this instance.
         LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         this.supported = false;
      }

      return this.supported;
   }

   /**
    * Opens the power-consumption manager screen, then asks the guide callback to show the
    * background tip. The callback runs only if startActivity did not throw.
    */
   private void openPowerManagerSettings(int permId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openBackgroundHighConsumption()");
      Intent intent = new Intent();
      intent.setClassName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
      // Intent.FLAG_ACTIVITY_NEW_TASK is required because these activities are
      // started from the application context, not from an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, "authguide_float_tip_vivo_background");
   }

   /**
    * Opens the system app-details screen for the app's own package, then shows the
    * floating tip named by msgId.
    */
   private void openAppDetails(int permId, String msgId) {
      Intent intent = new Intent();
      intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.putExtra("package", AppEnv.appContext.getPackageName());
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   /**
    * Delegates straight to openAppDetails. Case 28 routes through it in every branch except "3.2",
    * which uses the status-bar settings screen instead.
    */
   private void openAppDetailsFallback(int permId, String msgId) {
      this.openAppDetails(permId, msgId);
   }

   /**
    * Used only for code 28 on "3.2"; isGrantable checks the same component for that version.
    */
   private void openStatusBarSettings(int permId, String msgId) {
      Intent intent = new Intent();
      intent.setClassName("com.android.systemui", "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   /**
    * Prefers the first of the two permission-detail activities when hasIqooSecureActivity resolves
    * it, otherwise the permission-manager one. Both receive the app's package name, and customerId
    * as the title extra.
    */
   private void openNormalAuthSetting(int permId, String msgId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openNormalAuthSetting()");
      Intent intent = new Intent();
      if (this.hasIqooSecureActivity()) {
         intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
      } else {
         intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
      }

      intent.putExtra("packagename", AppEnv.appContext.getPackageName());
      intent.putExtra("title", AppEnv.customerId);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   /**
    * Opens the same screen with the same extras as the fallback branch of openNormalAuthSetting,
    * but without the resolve check. It serves 3.1, 3.2 and 4.0, where isGrantable checks this same
    * component.
    */
   private void openNormalAuthSettingV3V42(int permId, String msgId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openNormalAuthSettingV3V4()");
      Intent intent = new Intent();
      intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
      intent.putExtra("packagename", AppEnv.appContext.getPackageName());
      intent.putExtra("title", AppEnv.customerId);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   /**
    * Opens the startup manager screen, which isPermissionEnabled uses for code 83 on the Lite
    * build and on 3.0 through 4.0.
    */
   private void openSecondaryLaunchV32V4(int permId, String msgId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openSecondaryLauchV32V4()");
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30");
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   /**
    * Opens the launcher's shortcut permission screen for code 26 on versions other than 3.2 and
    * 4.0. The caller picks the tip id by whether the build is non-Lite 3.1.
    */
   private void openShortCutActivity(int permId, String msgId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openShortCutActivity()");
      Intent intent = new Intent();
      intent.setClassName("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   /**
    * Opens the security app's main screen. This is the target for codes 5 and 11 on 2.5, 2.6 and
    * the Lite build, for code 83 on 2.5, and for code 7 outside 3.0, 3.2 and 4.0.
    */
   private void openSecureMainActivity(int permId, String msgId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openSecureMainActivity()");
      Intent intent = new Intent();
      intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   /**
    * Opens the permission tab screen, used for code 7 on 3.0, 3.2 and 4.0.
    */
   private void openPurviewTabActivity(int permId, String msgId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openPurviewTabActivity()");
      Intent intent = new Intent();
      intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppEnv.appContext.startActivity(intent);
      AppEnv.guideCallback.onSuggest(2, permId, msgId);
   }

   // Maps the launcher's shortcut permission bits to a status; 3 when unknown.
   private int queryPermissionState(String className) {
      try {
         // The launch intent only gates the query: queryShortcutPermissions returns an empty list
         // when it is null. Rows are matched by the app's visible label, and when that finds none
         // a second, fixed title is tried.
         Intent ext = AppEnv.appContext.getPackageManager().getLaunchIntentForPackage(className);
         PackageManager pckMan = AppEnv.appContext.getPackageManager();
         CharSequence name = pckMan.getApplicationInfo(AppEnv.appContext.getPackageName(), 0).loadLabel(pckMan);
         String label = name.toString();
         List<Integer> array = this.queryShortcutPermissions(AppEnv.appContext, label, ext);
         if (array == null || array.size() <= 0) {
            array = this.queryShortcutPermissions(AppEnv.appContext, " 360卫士", ext);
         }

         Iterator<Integer> iterator;
         if (array != null && array.size() > 0) {
            iterator = array.iterator();

            // Only the low four bits of each value are read, and the first value whose low bits
            // are 0, 1 or 2 decides: 0 gives 1, 1 gives 2 and 2 gives 8. For example, 18 (binary
            // 10010) has low bits 2 and yields 8, while a list such as [3, 7] is walked to its end
            // and yields 3.
            while(true) {
               if (!iterator.hasNext()) {
                  return 3;
               }

               int value = iterator.next();
               if ((value & 15) == 0) {
                  return 1;
               }

               if ((value & 15) == 1) {
                  return 2;
               }

               if ((value & 15) == 2) {
                  return 8;
               }
            }
         }
      } catch (Throwable e) {
         // Any failure, including missing application info, falls back to 3, the value getLevel
         // treats as no reading and does not record.
         LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
      }

      return 3;
   }

   /**
    * Returns an empty list, never null, when the intent or context is null, when the query fails,
    * or when no row matches. With an empty title the query has no selection and returns every
    * favorites row.
    */
   private List<Integer> queryShortcutPermissions(Context context, String packageName, Intent intent) {
      List<Integer> permissionList = new ArrayList();
      if (intent != null && context != null) {
         Cursor cursor = null;

         try {
            String select = null;
            String[] selectArgs = null;
            if (!TextUtils.isEmpty(packageName)) {
               select = String.format("title=?");
               selectArgs = new String[]{packageName};
            }

            // The authority comes from LauncherHelper, so the favorites table of the current
            // launcher is read, and only the shortcutPermission column is requested.
            cursor = context.getContentResolver().query(Uri.parse("content://" + LauncherHelper.getAuthority(context) + "/" + "favorites" + "?" + "notify" + "=" + "true"), new String[]{"shortcutPermission"}, select, selectArgs, (String)null);
            if (cursor != null) {
               int indexPermission = cursor.getColumnIndex("shortcutPermission");

               while(cursor.moveToNext()) {
                  int permission = cursor.getInt(indexPermission);
                  permissionList.add(permission);
               }
            }
         } catch (Throwable e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         } finally {
            // Close errors are caught on their own, so a failing close still returns the values
            // already read.
            try {
               if (cursor != null) {
                  cursor.close();
               }
            } catch (Throwable closeError) {
               LogUtil.logError(AppEnv.sdkTag, closeError.getMessage(), closeError);
            }

         }
      }

      return permissionList;
   }

   @Override
   public boolean isPermissionEnabled(int code) {
      // Starts the settings screen for the code and reports whether it did. result starts true and
      // becomes false only for a version with no screen, a stored status of 6, a false from
      // requestPermission for 24 and 27, or an exception such as ActivityNotFoundException from
      // startActivity. Some branches, such as code 28 or 83 on an unmatched version, start nothing
      // yet still return true.
      boolean result = false;
      LogUtil.logDebug(AppEnv.sdkTag, "VIVORom.startAuthGuide()");

      try {
         result = true;
         switch(code) {
         case 5:
            // For codes 5 and 11, the 2.5, 2.6 and Lite builds go to the security main screen and
            // 3.0 goes to the resolve-checked detail screen. 3.1 through 4.0 go to the
            // permission-manager detail screen, and any other version returns false.
            if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
               if ("3.0".equals(romVersion)) {
                  this.openNormalAuthSetting(code, "authguide_float_tip_vivo_float_windows_v3v4");
               } else if (!"3.1".equals(romVersion) && !"3.2".equals(romVersion) && !"4.0".equals(romVersion)) {
                  result = false;
               } else {
                  this.openNormalAuthSettingV3V42(code, "authguide_float_tip_vivo_float_windows_v3v4");
               }
            } else {
               this.openSecureMainActivity(code, "authguide_float_tip_vivo_float_windows_v2");
            }
            break;
         case 7:
            // Non-Lite 3.1 has no screen for code 7, the same case in which initTables maps 7 to
            // -1. Every other version opens the permission tab (3.0, 3.2, 4.0) or the security
            // main screen.
            if (isFuntouchOs3Lite || !"3.1".equals(romVersion)) {
               if ("3.0".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                  this.openPurviewTabActivity(code, "authguide_float_tip_app_info_v32");
                  break;
               }

               this.openSecureMainActivity(code, "authguide_float_tip_app_info");
            } else {
               result = false;
            }
            break;
         case 11:
            if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
               if ("3.0".equals(romVersion)) {
                  this.openNormalAuthSetting(code, "authguide_float_tip_vivo_autostart_v3v4");
               } else if (!"3.1".equals(romVersion) && !"3.2".equals(romVersion) && !"4.0".equals(romVersion)) {
                  result = false;
               } else {
                  this.openNormalAuthSettingV3V42(code, "authguide_float_tip_vivo_autostart_v3v4");
               }
            } else {
               this.openSecureMainActivity(code, "authguide_float_tip_vivo_autostart_v2");
            }
            break;
         case 12:
            // Code 12 opens the power screen on every version. It passes no tip id because
            // openPowerManagerSettings supplies its own.
            this.openPowerManagerSettings(code);
            break;
         case 24:
            // Codes 24 and 27 go through the base class, whose return value becomes the result.
            result = super.requestPermission(code, "authguide_float_tip_vivo_usage");
            break;
         case 26:
            if (!"3.2".equals(romVersion) && !"4.0".equals(romVersion)) {
               if (!isFuntouchOs3Lite && "3.1".equals(romVersion)) {
                  this.openShortCutActivity(code, "authguide_float_tip_short_cut_v31");
               } else {
                  this.openShortCutActivity(code, "authguide_float_tip_short_cut");
               }
            } else {
               this.openNormalAuthSettingV3V42(code, "authguide_float_tip_short_cut_v32v4");
            }
            break;
         case 27:
            result = super.requestPermission(code, "authguide_float_tip_vivo_notification");
            break;
         case 28:
            if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
               if ("3.0".equals(romVersion)) {
                  // Code 28 has no branch for a version outside the six listed unless it is the
                  // Lite build, so in that case nothing is opened while result stays true.
                  this.openAppDetailsFallback(code, "authguide_float_tip_vivo_allow_notification_V3");
               } else if ("3.1".equals(romVersion)) {
                  this.openAppDetailsFallback(code, "authguide_float_tip_vivo_allow_notification_V3");
               } else if ("3.2".equals(romVersion)) {
                  this.openStatusBarSettings(code, "authguide_float_tip_vivo_allow_notification_V32");
               } else if ("4.0".equals(romVersion)) {
                  this.openAppDetailsFallback(code, "authguide_float_tip_vivo_allow_notification_V4");
               }
            } else {
               this.openAppDetailsFallback(code, "authguide_float_tip_vivo_allow_notification_V2");
            }
            break;
         case 43:
            // Codes 43 and 44 share one app-details screen and tip; getLevel likewise records both
            // codes together.
            this.openAppDetails(code, "authguide_float_tip_vivo_read_and_write_sdcard_auth");
            break;
         case 44:
            this.openAppDetails(code, "authguide_float_tip_vivo_read_and_write_sdcard_auth");
            break;
         case 82:
            // For code 82 the version choice is made inside openCleanLockActivity.
            this.openCleanLockActivity(code);
            break;
         case 83:
            if ("2.5".equals(romVersion)) {
               this.openSecureMainActivity(code, "authguide_float_tip_vivo_secondary_launchv25");
            } else if (isFuntouchOs3Lite || "3.0".equals(romVersion) || "3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
               this.openSecondaryLaunchV32V4(code, "authguide_float_tip_vivo_secondary_launch");
            }
            break;
         default:
            // Other codes first check the stored status: 6, which setItems writes for codes with
            // lookup -1, means no screen. The 2.5, 2.6 and Lite builds use openNormalAuthSetting
            // with the v2 tip, and its resolve check picks the component.
            if (GuidePrefs2.getAuthStatus(code) == 6) {
               result = false;
            } else if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
               if ("3.0".equals(romVersion)) {
                  this.openNormalAuthSetting(code, "authguide_float_tip_vivo_normal_auth_v3");
               } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                  this.openNormalAuthSettingV3V42(code, "authguide_float_tip_vivo_normal_auth_v3v4");
               }
            } else {
               this.openNormalAuthSetting(code, "authguide_float_tip_vivo_normal_auth_v2");
            }
         }
      } catch (Exception e) {
         LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         // Any exception from startActivity or the callback turns the answer into false after
         // logging.
         result = false;
      }

      return result;
   }

   /**
    * Returns true when the package manager can resolve the first of the two permission-detail
    * activities. openNormalAuthSetting and the 3.0 branches of isGrantable use it to choose
    * between the two components.
    */
   private boolean hasIqooSecureActivity() {
      PackageManager pm = AppEnv.appContext.getPackageManager();
      Intent intent = new Intent();
      intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
      return pm.resolveActivity(intent, 0) != null;
   }

   @Override
   public boolean isGrantable(int code) {
      // Follows the branches of isPermissionEnabled: each code picks the component that method
      // would start, and the answer is whether the package manager resolves it. A few codes answer
      // directly: on 3.0 it returns true once the first detail activity resolves, 24 and 27 defer
      // to the base class, non-Lite 3.1 gives false for 7, and 82 gives true where only a tip is
      // shown.
      try {
         PackageManager pm = AppEnv.appContext.getPackageManager();
         Intent intent = new Intent();
         if (code == 11) {
            if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
               if ("3.0".equals(romVersion)) {
                  if (this.hasIqooSecureActivity()) {
                     return true;
                  }

                  intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
               } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                  intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
               }
            } else {
               intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
            }
         } else if (code == 83) {
            if ("2.5".equals(romVersion)) {
               intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
            } else if (isFuntouchOs3Lite || "3.0".equals(romVersion) || "3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
               intent.setClassName("com.vivo.appfilter", "com.vivo.appfilter.activity.StartupManagerActivityRom30");
            }
         } else if (code == 5) {
            if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
               if ("3.0".equals(romVersion)) {
                  if (this.hasIqooSecureActivity()) {
                     return true;
                  }

                  intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
               } else if ("3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                  intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
               }
            } else {
               intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
            }
         } else if (code == 12) {
            intent.setClassName("com.vivo.abe", "com.vivo.applicationbehaviorengine.ui.ExcessivePowerManagerActivity");
         } else if (code == 7) {
            if (!isFuntouchOs3Lite && "3.1".equals(romVersion)) {
               return false;
            }

            if ("3.0".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
               intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.PurviewTabActivity");
            } else {
               intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
            }
         } else if (code != 43 && code != 44) {
            if (code == 26) {
               if (!"3.2".equals(romVersion) && !"4.0".equals(romVersion)) {
                  intent.setClassName("com.bbk.launcher2", "com.bbk.launcher2.installshortcut.PurviewActivity");
               } else {
                  intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
               }
            } else if (code == 24) {
               return super.hasUsageAccessSettings();
            } else if (code == 27) {
               return super.hasNotificationListenerSettings();
            } else if (code == 28) {
               if ("3.2".equals(romVersion)) {
                  intent.setClassName("com.android.systemui", "com.vivo.systemui.statusbar.notification.settings.StatusbarSettingActivity");
               } else {
                  intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
               }
            } else if (code == 82) {
               if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
                  return true;
               }

               intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
            } else if (PermissionTables.codeMap.containsKey(code) && PermissionTables.codeMap.get(code) != -1 && GuidePrefs2.getAuthStatus(code) != 6) {
               if (!"3.1".equals(romVersion) && !"3.2".equals(romVersion) && !"4.0".equals(romVersion)) {
                  if ("3.0".equals(romVersion)) {
                     if (this.hasIqooSecureActivity()) {
                        return true;
                     }

                     intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
                  } else {
                     intent.setClassName("com.iqoo.secure", "com.iqoo.secure.safeguard.SoftPermissionDetailActivity");
                  }
               } else {
                  intent.setClassName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity");
               }
            }
         } else if ("4.0".equals(romVersion)) {
            intent.setClassName("com.iqoo.secure", "com.iqoo.secure.MainActivity");
         }

         // resolveActivity returns null when no activity matches, and the method then returns
         // false. Exceptions are logged only when AppEnv.debugEnabled is set, and they also give
         // false.
         if (pm.resolveActivity(intent, 0) != null) {
            return true;
         }
      } catch (Exception e) {
         if (AppEnv.debugEnabled) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         }
      }

      return false;
   }

   @Override
   public boolean isDenied(int code) {
      // Returns true for any code present in overrideMap, whether it came from the fixed entries
      // or from a matching PermissionItem, whatever its value.
      return PermissionTables.overrideMap.containsKey(code);
   }

   @Override
   public int getStatusFor(int code) {
      // Returns the override value, or 3 when the code has none. For example, code 5 gives 5
      // unless a matching item replaced that entry.
      return PermissionTables.overrideMap.containsKey(code) ? PermissionTables.overrideMap.get(code) : 3;
   }

   @Override
   public int getLevel(int code) {
      // Starts from the stored status and replaces it with a live reading where one exists,
      // recording each reading through AuthRequestPrefs. On 4.0 with API 23 or newer, any code
      // with a runtime permission name uses the base class check ahead of the per-code branches.
      int level = GuidePrefs2.getAuthStatus(code);
      if ("4.0".equals(romVersion) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(PermissionChecker.permissionNames.get(code))) {
         level = super.getPermissionStatus(code);
         AuthRequestPrefs.recordAuthEvent(code, level);
      } else if (code == 44 || code == 43) {
         level = super.getPermissionStatus(code);
         // One reading is recorded under both 43 and 44 so the two codes stay in step.
         AuthRequestPrefs.recordAuthEvent(43, level);
         AuthRequestPrefs.recordAuthEvent(44, level);
      } else {
         int state;
         if (code == 11) {
            // For code 11 the forbid-list provider is asked first, and the start-up provider only
            // if that returns 3. A final 3 leaves the stored status in place and unrecorded.
            state = PermissionTables.queryForbidBgStartApps();
            if (state == 3) {
               state = PermissionTables.queryBgStartUpState();
            }

            if (state != 3) {
               level = state;
               AuthRequestPrefs.recordAuthEvent(code, state);
            }
         } else if (code == 5) {
            state = PermissionTables.queryFloatWindowMode();
            if (state != 3) {
               level = state;
               AuthRequestPrefs.recordAuthEvent(code, state);
            }
         } else if (code != 28 && code != 12 && code != 25 && code != 7) {
            if (code == 26) {
               state = this.queryPermissionState(AppEnv.appContext.getPackageName());
               if (state != 3) {
                  level = state;
                  AuthRequestPrefs.recordAuthEvent(code, state);
               }
            } else if (code != 8 && code != 10) {
               // Codes 24, 27, 66 and 71 use the base class reading. For 82 the stored status is
               // returned without recording.
               if (code != 24 && code != 27 && code != 66 && code != 71) {
                  if (code == 82) {
                     return level;
                  }

                  // Only codes with a real lookup value are queried. A code outside codeMap, or
                  // one mapped to -1, keeps its stored status but is still recorded below.
                  if (PermissionTables.codeMap.containsKey(code) && PermissionTables.codeMap.get(code) != -1) {
                     // A trusted-list entry for this package overrides any per-permission result
                     // with 1.
                     if (PermissionTables.isTrustedApp()) {
                        level = 1;
                        AuthRequestPrefs.recordAuthEvent(code, 1);
                        return level;
                     }

                     state = PermissionTables.getPermissionStatus(code);
                     // For the six known versions the raw result maps 0 or 1 to 1, 2 to 2 and 3 to
                     // 8, and any other value keeps the stored status. For an unmatched version, 0
                     // maps to 1, -1 to 2, 4 to 5 and 1 to 8. For example, a raw 3 on "3.1"
                     // records 8.
                     if ("2.5".equals(romVersion) || "2.6".equals(romVersion) || "3.0".equals(romVersion) || "3.1".equals(romVersion) || "3.2".equals(romVersion) || "4.0".equals(romVersion)) {
                        if (state != 1 && state != 0) {
                           if (state == 2) {
                              level = 2;
                           } else if (state == 3) {
                              level = 8;
                           }
                        } else {
                           level = 1;
                        }
                     } else {
                        if (state == 0) {
                           level = 1;
                        } else if (state == -1) {
                           level = 2;
                        } else if (state == 4 || state == 0) {
                           level = 5;
                        } else if (state == 1) {
                           level = 8;
                        }
                     }
                  }
               } else {
                  level = super.getPermissionStatus(code);
               }

               AuthRequestPrefs.recordAuthEvent(code, level);
            }
         }
      }

      return level;
   }

   @Override
   public boolean isRequested(int code) {
      // Returns true for every code on 4.0, and otherwise only for 66 and 71.
      return "4.0".equals(romVersion) || code == 66 || code == 71;
   }

   @Override
   public void refresh() {
   }

   private void openCleanLockActivity(int permId) {
      LogUtil.logDebug(AppEnv.sdkTag, "openCleanLockActivity()");
      // On builds other than 2.5, 2.6 and Lite no screen is started, and the callback receives
      // suggestion type 4. The older builds open the whitelist screen and send type 2, as the
      // other open methods do.
      if (!"2.5".equals(romVersion) && !"2.6".equals(romVersion) && !isFuntouchOs3Lite) {
         AppEnv.guideCallback.onSuggest(4, permId, "letv_vivo_oppo_miui_clean_lock_v1");
      } else {
         Intent intent = new Intent();
         intent.setClassName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity");
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         AppEnv.appContext.startActivity(intent);
         AppEnv.guideCallback.onSuggest(2, permId, "authguide_float_tip_clean_clock");
      }

   }

   @Override
   public String getDescription() {
      // Both this and getSummary return null until isSupported has run.
      return this.romName;
   }

   @Override
   public String getSummary() {
      return this.romVersionFull;
   }

   @Override
   public int getStatusCode() {
      // Returns 0 until isSupported has matched one of the six version prefixes.
      return romVersionCode;
   }

   @Override
   public Boolean getOverride() {
      return false;
   }

   /**
    * Static tables shared by every VivoRom. codeMap turns a permission code into the lookup value
    * passed to the permission service, with -1 meaning no lookup, and overrideMap holds the values
    * that getStatusFor and isDenied report. Both maps are null until initTables runs, so setItems
    * must come before any method that reads them.
    */
   static class PermissionTables {
      public static Map<Integer, Integer> codeMap;
      public static Map<Integer, Integer> overrideMap;

      public static void initTables(List<PermissionItem> items) {
         // Each call replaces both maps, which drops any overrides added by earlier items.
         codeMap = new HashMap();
         overrideMap = new HashMap();
         codeMap.put(1, 0);
         codeMap.put(2, 4);
         codeMap.put(3, 8);
         codeMap.put(4, 10);
         codeMap.put(5, 1);
         codeMap.put(6, 13);
         codeMap.put(8, -1);
         codeMap.put(9, 14);
         codeMap.put(10, -1);
         codeMap.put(11, 1);
         codeMap.put(12, 1);
         codeMap.put(13, 2);
         codeMap.put(14, 1);
         codeMap.put(15, 3);
         codeMap.put(16, 4);
         codeMap.put(17, 9);
         codeMap.put(18, 5);
         codeMap.put(19, 12);
         codeMap.put(20, 16);
         codeMap.put(21, 18);
         codeMap.put(22, 19);
         codeMap.put(23, 5);
         codeMap.put(24, 100);
         codeMap.put(25, -1);
         codeMap.put(26, 1);
         codeMap.put(27, 1);
         codeMap.put(28, 1);
         codeMap.put(43, 1);
         codeMap.put(44, 1);
         codeMap.put(82, 1);
         // Code 83 gets a real lookup and override 5 on 2.5, the Lite build and 3.0 through 4.0.
         // On 2.6 and unmatched versions it maps to -1.
         if (!"2.5".equals(VivoRom.romVersion) && !VivoRom.isFuntouchOs3Lite && !"3.0".equals(VivoRom.romVersion) && !"3.1".equals(VivoRom.romVersion) && !"3.2".equals(VivoRom.romVersion) && !"4.0".equals(VivoRom.romVersion)) {
            codeMap.put(83, -1);
         } else {
            codeMap.put(83, 1);
            overrideMap.put(83, 5);
         }

         // Code 7 maps to -1 only for non-Lite 3.1, the same case in which isPermissionEnabled and
         // isGrantable give false. Otherwise it gets override 4.
         if (!VivoRom.isFuntouchOs3Lite && "3.1".equals(VivoRom.romVersion)) {
            codeMap.put(7, -1);
         } else {
            codeMap.put(7, 1);
            overrideMap.put(7, 4);
         }

         overrideMap.put(4, 5);
         overrideMap.put(1, 5);
         overrideMap.put(28, 5);
         overrideMap.put(5, 5);
         overrideMap.put(26, 5);
         overrideMap.put(82, 5);
         // Items whose result code equals romVersionCode add or replace overrides, and a later
         // item wins on a shared code. For example, with romVersionCode 304 an item holding {5: 2}
         // turns getStatusFor(5) from 5 into 2. A null list keeps only the fixed overrides.
         if (items != null) {
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
               PermissionItem item = (PermissionItem)itemIterator.next();
               if (item.getResultCode() == VivoRom.romVersionCode) {
                  Iterator entryIterator = item.getIntValues().entrySet().iterator();

                  while(entryIterator.hasNext()) {
                     Map.Entry<Integer, Integer> entry = (Map.Entry)entryIterator.next();
                     int code = entry.getKey();
                     int value = entry.getValue();
                     overrideMap.put(code, value);
                  }
               }
            }
         }

      }

      /**
       * Calls getAppPermission on the named system service by reflection for this package, then
       * getPermissionResult with the lookup value. A missing service, a missing method or any
       * other exception yields 0.
       */
      private static int queryAppPermissionResult(int lookup) {
         int res = 0;

         try {
            Object permissionService = AppEnv.appContext.getSystemService("vivo_permission_service");
            Object appInfo = permissionService.getClass().getDeclaredMethod("getAppPermission", String.class).invoke(permissionService, AppEnv.appContext.getPackageName());
            res = (Integer)appInfo.getClass().getDeclaredMethod("getPermissionResult", Integer.TYPE).invoke(appInfo, lookup);
         } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
            res = 0;
         }

         return res;
      }

      /**
       * Walks the trusted app list from the same service by reflection and returns true on the
       * first entry whose getPackageName equals this package. Any failure returns false.
       */
      private static Boolean isTrustedApp() {
         boolean result = false;

         try {
            Object permissionService = AppEnv.appContext.getSystemService("vivo_permission_service");
            List array = (List)permissionService.getClass().getDeclaredMethod("getTrustedAppList").invoke(permissionService);

            for(int i = 0; i < array.size(); ++i) {
               Object obj = array.get(i);
               String packageName = (String)obj.getClass().getDeclaredMethod("getPackageName").invoke(obj);
               if (packageName.equals(AppEnv.appContext.getPackageName())) {
                  result = true;
                  break;
               }
            }
         } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         }

         return result;
      }

      /**
       * Returns the service result for a code with a real lookup value. Codes outside codeMap give
       * 0, and a code mapped to -1 also gives 0 unless it is 5.
       */
      public static int getPermissionStatus(int lookup) {
         if (codeMap.containsKey(lookup)) {
            int type = codeMap.get(lookup);
            if (type != -1) {
               return queryAppPermissionResult(type);
            }

            if (lookup == 5) {
               return queryFloatWindowMode();
            }
         }

         return 0;
      }

      private static int queryForbidBgStartApps() {
         Cursor cr = null;
         try {
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/forbidbgstartappslist");
            cr = AppEnv.appContext.getContentResolver().query(uri, (String[])null, "pkgname=?", new String[]{AppEnv.appContext.getPackageName()}, (String)null);
            if (cr != null) {
               // A row for this package in the forbid list gives 2 (denied), an empty result 1
               // (granted), and a null cursor or error 3. The cursor is closed in the finally block.
               if (cr.getCount() > 0) {
                  return 2;
               }

               return 1;
            }
         } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         } finally {
            if (cr != null) {
               cr.close();
            }
         }

         return 3;
      }

      /**
       * Reads currentstate from the first matching row: 1 gives 2 and any other value gives 1. No
       * row, a null cursor or an error gives 3.
       */
      private static int queryBgStartUpState() {
         Cursor cursor = null;
         try {
            Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/bg_start_up_apps");
            cursor = AppEnv.appContext.getContentResolver().query(uri, new String[]{"currentstate"}, "pkgname=?", new String[]{AppEnv.appContext.getPackageName()}, (String)null);
            if (cursor != null && cursor.getCount() > 0) {
               cursor.moveToFirst();
               int state = cursor.getInt(0);
               return state == 1 ? 2 : 1;
            }
         } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }

         return 3;
      }

      /**
       * Returns the column value from the last matching row, because the loop overwrites str for
       * each row. No row gives the empty string, and an error returns whatever had been read so
       * far.
       */
      private static String queryProviderString(String uriStr, String column) {
         String str = "";
         Cursor cursor = null;

         try {
            Uri uri = Uri.parse(uriStr);
            cursor = AppEnv.appContext.getContentResolver().query(uri, (String[])null, "pkgname=?", new String[]{AppEnv.appContext.getPackageName()}, (String)null);
            if (cursor != null && cursor.moveToFirst()) {
               do {
                  int index = cursor.getColumnIndex(column);
                  str = cursor.getString(index);
               } while(cursor.moveToNext());
            } else {
               str = "";
            }
         } catch (Exception e) {
            LogUtil.logError(AppEnv.sdkTag, e.getMessage(), e);
         } finally {
            if (cursor != null) {
               cursor.close();
            }
         }

         return str;
      }

      /**
       * The first provider's column is spelled currentlmode and the second currentmode, each used
       * as it stands, and the second provider is asked only when the first gives an empty string.
       * A parsed 0 gives 1, 1 gives 2, and anything else 3. Integer.valueOf throws
       * NumberFormatException on a non-numeric value, and that is not caught here.
       */
      private static int queryFloatWindowMode() {
         int state = 3;
         String str = queryProviderString("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp", "currentlmode");
         if (TextUtils.isEmpty(str)) {
            str = queryProviderString("content://com.vivo.permissionmanager.provider.permission/float_window_apps", "currentmode");
         }

         if (TextUtils.isEmpty(str)) {
            state = 3;
         } else {
            int value = Integer.valueOf(str);
            if (value == 0) {
               state = 1;
            } else if (value == 1) {
               state = 2;
            } else {
               state = 3;
            }
         }

         return state;
      }
   }
}
