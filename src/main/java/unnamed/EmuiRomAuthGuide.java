/*
 * Guides the user to a vendor ROM's system settings pages so the app's permissions can be granted,
 * and reports permission states back to the shared PermissionChecker logic. isSupported parses the
 * ROM version into the static romType and romCode. setItems then builds the static PermissionMaps
 * from that type and from caller-supplied items whose result code matches romCode, and seeds the
 * stored auth statuses. isGrantable, isPermissionEnabled, getLevel, isDenied and getStatusFor
 * branch on romType and read these maps, so isSupported must run before setItems for the maps to
 * fit the device. Each open*Page helper starts an activity from the application context and
 * reports a tip key through GlobalConfig.guideCallback.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ROM detection results live in static fields, so every instance and the nested PermissionMaps see
 * the type set by the most recent isSupported call.
 */
public class EmuiRomAuthGuide extends PermissionChecker {
   /**
    * ROM family set by isSupported: 1 for versions from 4.0 up to but not including 5.0, 2 for 5.0
    * and 5.1, 3 for 3.1, and 4 for 8.0 and 8.1. It stays 0 until a supported version is seen. Page
    * choice, grantability and map contents all branch on it.
    */
   private static int romType = 0;

   /**
    * Result code matched against PermissionItem.getResultCode in initMaps; stays 0 until a supported
    * version is detected.
    */
   private static int romCode = 0;

   /**
    * Starts true and is only ever set to false, so once a call finds an unsupported version, this
    * instance keeps reporting false.
    */
   private boolean supported = true;

   /**
    * Name and version from the last isSupported call, returned by getDescription and getSummary;
    * both are null before that call.
    */
   private String romName;

   private String romVersion;



   @Override
   public boolean isSupported() {
      String version;
      Pair romNameVersionPair = RomUtils.getRomNameVersionPair2();
      this.romName = (String)romNameVersionPair.first;
      this.romVersion = (String)romNameVersionPair.second;

      try {
         // Empty versions and versions shorter than three characters are unsupported. Otherwise
         // only the first three characters are compared, so a version such as 4.1.2 is tested as
         // 4.1.
         if (!TextUtils.isEmpty(this.romVersion) && this.romVersion.length() >= 3) {
            version = this.romVersion.substring(0, 3);
            // This is a string comparison, not a numeric one. For 4.1, "4.0".compareTo("4.1") is
            // negative and "5.0".compareTo("4.1") is positive, so the version becomes type 1 with
            // code 201.
            if ("4.0".compareTo(version) <= 0 && "5.0".compareTo(version) > 0) {
               LogUtil.logDebug(GlobalConfig.sdkTag, "EMUI Rom version >= 4.0");
               romType = 1;
               romCode = 201;
            } else if (version.equals("5.0")) {
               LogUtil.logDebug(GlobalConfig.sdkTag, "EMUI Rom version == 5.0");
               romType = 2;
               romCode = 202;
            } else if (version.equals("5.1")) {
               LogUtil.logDebug(GlobalConfig.sdkTag, "EMUI Rom version == 5.1");
               romType = 2;
               romCode = 204;
            } else if (version.equals("8.0")) {
               LogUtil.logDebug(GlobalConfig.sdkTag, "EMUI Rom version == 8.0");
               romType = 4;
               romCode = 205;
            } else if (version.equals("8.1")) {
               LogUtil.logDebug(GlobalConfig.sdkTag, "EMUI Rom version == 8.1");
               romType = 4;
               romCode = 206;
            } else if ("3.1".compareTo(version) == 0) {
               LogUtil.logDebug(GlobalConfig.sdkTag, "EMUI Rom version 3.1");
               romType = 3;
               romCode = 203;
            } else {
               this.supported = false;
            }
         } else {
            this.supported = false;
         }
      } catch (Exception ex) {
         LogUtil.logError(GlobalConfig.sdkTag, ex.getMessage(), ex);
         this.supported = false;
      }

      return this.supported;
   }

   /**
    * Opens the vendor background-protection page. Type 2 gets the v5 tip, types 1 and 3 get the v4
    * tip, and any other type gets an empty tip; isPermissionEnabled never calls this on type 4.
    */
   private void openBackgroundProtectPage(int id) {
      LogUtil.logDebug(GlobalConfig.sdkTag, "openBackgroundProtectActivity()");
      Intent intent = new Intent();
      intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
      // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
      // application context rather than an Activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      GlobalConfig.appContext.startActivity(intent);
      String tip = "";
      if(romType == 2) {
         tip = "authguide_float_tip_huawei_protect_app_v5";
      } else if(romType == 1 || romType == 3) {
         tip = "authguide_float_tip_huawei_protect_app_v4";
      }
      GlobalConfig.guideCallback.onSuggest(2, id, tip);
   }

   /**
    * Opens the platform app-details screen for this app; several ids share it and each passes its
    * own tip key.
    */
   private void openAllowNotificationPage(int id, String tip) {
      LogUtil.logDebug(GlobalConfig.sdkTag, "openAllowNotification()");
      Intent intent = new Intent();
      intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
      // The package extra is filled from the app's own package name.
      intent.putExtra("package", GlobalConfig.appContext.getPackageName());
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      GlobalConfig.appContext.startActivity(intent);
      GlobalConfig.guideCallback.onSuggest(2, id, tip);
   }

   /**
    * Opens the vendor permission manager's main screen; it is reached only from the default branch
    * of isPermissionEnabled when romType is 3.
    */
   private void openNormalAuthPage(int id, String tip) {
      LogUtil.logDebug(GlobalConfig.sdkTag, "openNormalAuthSetting()");
      Intent intent = new Intent();
      intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      GlobalConfig.appContext.startActivity(intent);
      GlobalConfig.guideCallback.onSuggest(2, id, tip);
   }

   /**
    * Collapses the vendor selection into three values: 1 and 2 pass through, and everything else
    * becomes 3, including the -1 that queryPermissionSelection returns on failure. getLevel treats
    * 3 as having no live reading and falls back to the stored status.
    */
   public int getPermissionState() {
      try {
         int selection = this.queryPermissionSelection(16777216);
         if(1 == selection) {
            return 1;
         }

         if(2 == selection) {
            return 2;
         }
      } catch (Exception ex) {
         LogUtil.logError(GlobalConfig.sdkTag, ex.getMessage(), ex);
      }

      return 3;
   }

   // Reads the stored selection from Huawei's permission manager through reflection.
   public int queryPermissionSelection(int permId) {
      // The static method is invoked with a null receiver and four arguments: the permission id,
      // this app's uid, the current process id and a null string. A missing class or method, an
      // invocation failure or a non-Integer result each give -1.
      try {
         Class clazz = Class.forName("com.huawei.hsm.permission.StubController");
         Method method = clazz.getDeclaredMethod("holdForGetPermissionSelection", new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class});
         Object obj = method.invoke((Object)null, new Object[]{Integer.valueOf(permId), Integer.valueOf(PermissionHelper.getUid(GlobalConfig.appContext.getApplicationContext())), Integer.valueOf(Process.myPid()), null});
         if(obj != null && obj instanceof Integer) {
            return ((Integer)obj).intValue();
         }
      } catch (Exception ex) {
         LogUtil.logError(GlobalConfig.sdkTag, ex.getMessage(), ex);
      }

      return -1;
   }

   @Override
   public boolean isPermissionEnabled(int id) {
      LogUtil.logDebug(GlobalConfig.sdkTag, "EMUIRom.startAuthGuide()");

      try {
         // Java matches case labels by value, so ids 11 and 28, placed after default, still reach
         // their own branches. The default branch always returns or breaks, so it never falls into
         // case 11.
         switch(id) {
            // Ids 27 and 24 delegate to the base-class request logic with a ROM-specific tip.
            case 27:
               return super.requestPermission(id, "authguide_float_tip_huawei_notification");
            case 43:
            case 44:
               this.openAllowNotificationPage(id, "authguide_float_tip_huawei_read_and_write_sdcard_auth");
               return true;
            case 24:
               return super.requestPermission(id, "authguide_float_tip_huawei_usage_operation1");
            case 7:
            case 26:
               this.openAllowNotificationPage(id, "authguide_float_tip_huawei_normal_auth_v4_v5_v8");
               return true;
            // Id 82 starts no activity; it only sends a suggestion through the callback.
            case 82:
               this.openCleanLockPage(id);
               return true;
            case 5:
               this.openFloatWindowPage(id);
               return true;
            // Id 12 has no background-protect page on type 4, matching the -1 entry that initMaps
            // puts for it there.
            case 12:
               if(romType == 4) {
                  return false;
               } else {
                  this.openBackgroundProtectPage(id);
                  return true;
               }
            case 83:
               if(romType == 2) {
                  this.openStartupListPage(id, "authguide_float_tip_huawei_secondary_launch");
                  return true;
               }
               // Other types have no page for this id.
               return false;
            default:
               // Any other id counts only if initMaps listed it with a value other than -1. Types
               // 1, 2 and 4 get the app-details page and type 3 gets the permission manager. Type
               // 0 breaks out and returns true without opening anything.
               if(PermissionMaps.supportedPermissions.containsKey(id) && PermissionMaps.supportedPermissions.get(Integer.valueOf(id)).intValue() != -1) {
                  if(romType != 1 && romType != 2 && romType != 4) {
                     if(romType != 3) {
                        break;
                     }

                     this.openNormalAuthPage(id, "authguide_float_tip_huawei_normal_auth_v3");
                     return true;
                  }

                  this.openAllowNotificationPage(id, "authguide_float_tip_huawei_normal_auth_v4_v5_v8");
                  return true;
               }

               return false;
            // The autostart page depends on the type: type 3 gets the boot-start page, type 4 the
            // startup-control page with the v8 tip, and all others, including 0, the startup list.
            case 11:
               if(romType == 3) {
                  this.openBootStartPage(id);
               } else if(romType == 4) {
                  this.openAutostartV8Page(id);
               } else {
                  this.openStartupListPage(id, "authguide_float_tip_huawei_autostart");
               }

               return true;
            case 28:
               // Type 3 and types 1, 2 and 4 open the same app-details page with different tip
               // keys; type 0 returns false.
               if(romType == 3) {
                  this.openAllowNotificationPage(id, "authguide_float_tip_huawei_allow_notification_V3");
                  return true;
               }

               if(romType == 1 || romType == 2 || romType == 4) {
                  this.openAllowNotificationPage(id, "authguide_float_tip_huawei_allow_notification_V4_V5");
                  return true;
               }

               return false;
         }

         // Reached after break from the default branch.
         return true;
      } catch (Exception ex) {
         LogUtil.logError(GlobalConfig.sdkTag, ex.getMessage(), ex);
         return false;
      }
   }

   @Override
   public boolean isGrantable(int id) {
      try {
         if(PermissionMaps.supportedPermissions.containsKey(id)) {
            PackageManager packageManager = GlobalConfig.appContext.getPackageManager();
            Intent intent = new Intent();
            // Resolves the same autostart activity that isPermissionEnabled chooses for each type.
            if(id == 11) {
               if(romType == 3) {
                  intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
               } else if(romType == 4) {
                  intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
               } else {
                  intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
               }
            } else if(id == 83) {
               // Id 83 exists only on type 2 and id 12 is absent on type 4, matching the -1
               // entries in initMaps.
               if(romType != 2) {
                  return false;
               }

               intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            } else if(id == 5) {
               intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
            } else if(id == 12) {
               if(romType == 4) {
                  return false;
               }

               intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
            } else {
               // Ids 24 and 27 defer to the base-class checks for their settings pages.
               if(id == 24) {
                  return super.hasUsageAccessSettings();
               }

               if(id == 27) {
                  return super.hasNotificationListenerSettings();
               }

               if(id == 28) {
                  if(romType == 1 || romType == 2 || romType == 3 || romType == 4) {
                     intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                  }
               } else {
                  // Id 82 needs no activity, so it is always grantable once listed.
                  if(id == 82) {
                     return true;
                  }

                  // A status of 6 is what setItems stores for ids mapped to -1.
                  if(PermissionMaps.supportedPermissions.containsKey(id) && PermissionMaps.supportedPermissions.get(Integer.valueOf(id)).intValue() != -1 && GuidePrefs2.getAuthStatus(id) != 6) {
                     if(romType == 1 || romType == 2 || romType == 4) {
                        intent.setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails");
                     } else if(romType == 3) {
                        intent.setClassName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity");
                     }
                  }
               }
            }

            // A null result means nothing on the device handles the intent, so the id is reported
            // as not grantable.
            ResolveInfo info = packageManager.resolveActivity(intent, 0);
            return info != null;
         }
      } catch (Exception ex) {
         if(GlobalConfig.debugEnabled) {
            LogUtil.logError(GlobalConfig.sdkTag, ex.getMessage(), ex);
         }
      }

      return false;
   }

   /**
    * Opens the same window-monitor activity that isGrantable resolves for id 5.
    */
   private void openFloatWindowPage(int id) {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
      GlobalConfig.appContext.startActivity(intent);
      GlobalConfig.guideCallback.onSuggest(2, id, "authguide_float_tip_huawei_float_windows");
   }

   /**
    * Opens the startup app list. Id 83 uses it on type 2, and id 11 uses it on types other than 3
    * and 4, each with its own tip.
    */
   private void openStartupListPage(int id, String tip) {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
      GlobalConfig.appContext.startActivity(intent);
      GlobalConfig.guideCallback.onSuggest(2, id, tip);
   }

   /**
    * Autostart page used for id 11 on type 4 only.
    */
   private void openAutostartV8Page(int id) {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity");
      GlobalConfig.appContext.startActivity(intent);
      GlobalConfig.guideCallback.onSuggest(2, id, "authguide_float_tip_huawei_autostart_v8");
   }

   /**
    * Autostart page used for id 11 on type 3 only.
    */
   private void openBootStartPage(int id) {
      Intent intent = new Intent();
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity");
      GlobalConfig.appContext.startActivity(intent);
      GlobalConfig.guideCallback.onSuggest(2, id, "authguide_float_tip_huawei_autostart");
   }

   /**
    * Starts no activity and passes 4 rather than 2 as the first callback argument. Types 1 and 3
    * get the v2 key and all other types get v1.
    */
   private void openCleanLockPage(int id) {
      if(romType == 3 || romType == 1) {
         GlobalConfig.guideCallback.onSuggest(4, id, "huawei_clean_lock_v2");
      } else {
         GlobalConfig.guideCallback.onSuggest(4, id, "huawei_clean_lock_v1");
      }

   }

   @Override
   public boolean isDenied(int id) {
      return PermissionMaps.guideTypes.containsKey(id);
   }

   @Override
   public int getStatusFor(int id) {
      return PermissionMaps.guideTypes.containsKey(Integer.valueOf(id)) ? PermissionMaps.guideTypes.get(Integer.valueOf(id)).intValue() : 3;
   }

   @Override
   public void setItems(List<PermissionItem> items) {
      PermissionMaps.initMaps(items);
      for (Map.Entry<Integer, Integer> entry : PermissionMaps.supportedPermissions.entrySet()) {
         final int id = entry.getKey();
         if (entry.getValue() == -1) {
            GuidePrefs2.setAuthStatus(id, 6);
         } else {
            if (GuidePrefs2.getAuthStatus(id) == 0) {
               GuidePrefs2.setAuthStatus(id, 3);
            }
         }
      }
   }

   @Override
   public void refresh() {

   }

   @Override
   public int getLevel(int id) {
      int status = GuidePrefs2.getAuthStatus(id);
      int rawStatus;
      // On API 23 and later, any id with a non-empty name in permissionNames is read here, even 43
      // or 44. The shared-recording branch below therefore applies only on older releases or to
      // unnamed ids.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(PermissionChecker.permissionNames.get(id))) {
         rawStatus = super.getPermissionStatus(id);
         AuthRequestPrefs.recordAuthEvent(id, rawStatus);
         return rawStatus;
      } else if (id == 43 || id == 44) {
         // One reading serves both ids, so it is recorded under 43 and 44 alike.
         rawStatus = super.getPermissionStatus(id);
         AuthRequestPrefs.recordAuthEvent(43, rawStatus);
         AuthRequestPrefs.recordAuthEvent(44, rawStatus);
         return rawStatus;
      } else if (id == 24 || id == 27) {
         rawStatus = super.getPermissionStatus(id);
         AuthRequestPrefs.recordAuthEvent(id, rawStatus);
         return rawStatus;
      } else if (id == 5) {
         // Id 5 reads the app-op state for op code 24; a result of 3 falls through to the stored
         // status.
         rawStatus = PermissionHelper.getAppOpState(GlobalConfig.appContext, 24);
         if (rawStatus != 3) {
            AuthRequestPrefs.recordAuthEvent(id, rawStatus);
            return rawStatus;
         }
      } else if (id == 26) {
         // Id 26 is marked supported only on types 2 and 4, so other types skip straight to the
         // stored status.
         if (PermissionMaps.supportedPermissions.containsKey(id) && PermissionMaps.supportedPermissions.get(Integer.valueOf(id)).intValue() != -1) {
            // A readable Huawei selection is recorded and returned; otherwise the stored status is
            // returned.
            rawStatus = getPermissionState();
            if (rawStatus != 3) {
               AuthRequestPrefs.recordAuthEvent(id, rawStatus);
               return rawStatus;
            }
         }
      }
      return status;
   }

   @Override
   public boolean isRequested(int id) {
      return true;
   }

   @Override
   public String getDescription() {
      return this.romName;
   }

   @Override
   public String getSummary() {
      return this.romVersion;
   }

   @Override
   public int getStatusCode() {
      return romCode;
   }

   @Override
   public Boolean getOverride() {
      return false;
   }

   /**
    * Static maps shared by every instance and rebuilt from scratch on each initMaps call.
    * supportedPermissions holds 1 or -1 per known id. guideTypes holds the value that getStatusFor
    * returns and that isDenied tests. Both stay null until the first initMaps call.
    */
   static class PermissionMaps {
      // A value of -1 marks a permission this ROM does not offer.
      public static Map<Integer, Integer> supportedPermissions = null;
      public static Map<Integer, Integer> guideTypes = null;

      /**
       * Reads the static romType and romCode, so it must follow isSupported. Called earlier, it
       * sees type 0 and code 0: it lists 12 as supported, sets 26, 7 and 83 to -1, and applies
       * items whose result code is 0.
       */
      public static void initMaps(List<PermissionItem> items) {
         PermissionMaps.supportedPermissions = new HashMap();
         PermissionMaps.guideTypes = new HashMap();

         PermissionMaps.supportedPermissions.put(1, 1);
         PermissionMaps.supportedPermissions.put(2, 1);
         PermissionMaps.supportedPermissions.put(3, 1);
         PermissionMaps.supportedPermissions.put(4, 1);
         PermissionMaps.supportedPermissions.put(5, 1);
         PermissionMaps.supportedPermissions.put(6, 1);
         PermissionMaps.supportedPermissions.put(8, -1);
         PermissionMaps.supportedPermissions.put(9, 1);
         PermissionMaps.supportedPermissions.put(10, -1);
         PermissionMaps.supportedPermissions.put(11, 1);
         // Type 4 lists 12 as unavailable, matching the false returns for id 12 in
         // isPermissionEnabled and isGrantable.
         if (EmuiRomAuthGuide.romType == 4) {
            PermissionMaps.supportedPermissions.put(12, -1);
         } else {
            PermissionMaps.supportedPermissions.put(12, 1);
         }
         PermissionMaps.supportedPermissions.put(13, 1);
         PermissionMaps.supportedPermissions.put(14, 1);
         PermissionMaps.supportedPermissions.put(15, -1);
         PermissionMaps.supportedPermissions.put(16, 1);
         PermissionMaps.supportedPermissions.put(17, 1);
         PermissionMaps.supportedPermissions.put(18, -1);
         PermissionMaps.supportedPermissions.put(19, 1);
         PermissionMaps.supportedPermissions.put(20, 1);
         PermissionMaps.supportedPermissions.put(21, 1);
         PermissionMaps.supportedPermissions.put(22, 1);
         PermissionMaps.supportedPermissions.put(23, -1);
         PermissionMaps.supportedPermissions.put(24, 1);
         PermissionMaps.supportedPermissions.put(25, -1);
         PermissionMaps.supportedPermissions.put(27, 1);
         PermissionMaps.supportedPermissions.put(28, 1);
         PermissionMaps.supportedPermissions.put(43, 1);
         PermissionMaps.supportedPermissions.put(44, 1);
         // Ids 26 and 7 are offered, with guide types, only on types 2 and 4. Other types map them
         // to -1 and give them no guide type, so isDenied is false for them there.
         if (EmuiRomAuthGuide.romType != 2 && EmuiRomAuthGuide.romType != 4) {
            PermissionMaps.supportedPermissions.put(26, -1);
            PermissionMaps.supportedPermissions.put(7, -1);
         } else {
            PermissionMaps.supportedPermissions.put(26, 1);
            PermissionMaps.supportedPermissions.put(7, 1);
            PermissionMaps.guideTypes.put(26, 5);
            PermissionMaps.guideTypes.put(7, 4);
         }
         PermissionMaps.supportedPermissions.put(82, 1);
         // Id 83 is offered, with guide type 5, only on type 2.
         if (EmuiRomAuthGuide.romType == 2) {
            PermissionMaps.supportedPermissions.put(83, 1);
            PermissionMaps.guideTypes.put(83, 5);
         } else {
            PermissionMaps.supportedPermissions.put(83, -1);
         }

         // Default guide types; 12 gets one even on type 4, where it is listed as -1.
         PermissionMaps.guideTypes.put(1, 8);
         PermissionMaps.guideTypes.put(2, 8);
         PermissionMaps.guideTypes.put(3, 8);
         PermissionMaps.guideTypes.put(4, 8);
         PermissionMaps.guideTypes.put(5, 5);
         PermissionMaps.guideTypes.put(6, 4);
         PermissionMaps.guideTypes.put(9, 8);
         PermissionMaps.guideTypes.put(11, 5);
         PermissionMaps.guideTypes.put(12, 5);
         PermissionMaps.guideTypes.put(13, 8);
         PermissionMaps.guideTypes.put(14, 8);
         PermissionMaps.guideTypes.put(16, 8);
         PermissionMaps.guideTypes.put(17, 8);
         PermissionMaps.guideTypes.put(19, 8);
         PermissionMaps.guideTypes.put(20, 8);
         PermissionMaps.guideTypes.put(21, 8);
         PermissionMaps.guideTypes.put(22, 8);
         PermissionMaps.guideTypes.put(28, 4);
         PermissionMaps.guideTypes.put(82, 5);

         // Items are applied after the defaults, so a matching item overrides a default guide
         // type, and a later item overrides an earlier one for the same id. Items change only
         // guideTypes, never supportedPermissions. A null list leaves only the defaults.
         if(items != null) {
            for (PermissionItem resultInfo : items) {
               if (resultInfo.getResultCode() == EmuiRomAuthGuide.romCode) {
                  Map<Integer, Integer> values = resultInfo.getIntValues();
                  for (Map.Entry<Integer, Integer> entry : values.entrySet()) {
                     int id = entry.getKey();
                     int status = entry.getValue();
                     PermissionMaps.guideTypes.put(id, status);
                  }
               }
            }
         }
      }
   }
}
