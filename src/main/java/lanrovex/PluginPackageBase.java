/*
 * Base for the version-specific wrappers around the platform package parser: create picks one
 * subclass by the running API level, the subclass's parse fills parser and parsedPackage, and the
 * getters here read component lists and fields out of parsedPackage through reflection mirrors.
 * The base parse only copies the package name, so subclasses must set parsedPackage before calling
 * it, and the getters return data only after parse. Group ids are static and shared by every
 * instance, loaded once from the host app's own package info.
 */
package lanrovex;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.support.annotation.Nullable;

import java.io.File;
import java.util.List;

public abstract class PluginPackageBase {
   /**
    * Set after the first attempt with a non-null context, even when the lookup fails, so groupIds
    * can stay null for the whole process; a call with a null context leaves it false and a later
    * call retries.
    */
   protected static boolean gidsLoaded = false;
   protected static int[] groupIds;
   protected final File apkFile;
   protected Object parser;
   protected Object parsedPackage;
   protected String packageName;

   PluginPackageBase(File apkFile) {
      this.apkFile = apkFile;
   }

   /**
    * Levels are tested from newest down, so the first matching branch wins; for example API 26
    * fails the P check and takes the N branch. Below ICE_CREAM_SANDWICH it throws instead of
    * returning.
    */
   public static PluginPackageBase create(Context context, File apkFile) {
      if (!gidsLoaded && context != null) {
         try {
            groupIds = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).gids;
         } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
         }

         gidsLoaded = true;
      }
      PluginPackageBase pkg = null;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
         pkg = new PackageParserApi28(apkFile);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
         pkg = new PackageParserApi24(apkFile);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
         pkg = new PackageParserApi23(apkFile);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
         pkg = new PluginPackageV4(apkFile);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         // If building the LOLLIPOP wrapper throws, the LOLLIPOP_MR1 wrapper is used instead.
         try {
            pkg = new PluginPackageV3(apkFile);
         } catch (Exception e) {
            pkg = new PluginPackageV4(apkFile);
         }
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
         pkg = new PluginPackageV2(apkFile);
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         pkg = new LegacyPluginPackage(apkFile);
      } else {
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            throw new RuntimeException("Android API Level to low!!!");
         }
         pkg = new PackageParserApi14(apkFile);
      }

      return pkg;
   }

   @Nullable
   public abstract ActivityInfo generateActivityInfo(Object activity, int flag);

   @Nullable
   public abstract ActivityInfo generateReceiverInfo(Object receiver, int flag);

   @Nullable
   public abstract ApplicationInfo generateApplicationInfo(int flag);

   @Nullable
   public abstract ProviderInfo generateProviderInfo(Object provider, int flag);

   @Nullable
   public abstract ServiceInfo generateServiceInfo(Object service, int flag);

   @Nullable
   public abstract PackageInfo generatePackageInfo(int flag, List<String> strings);

   public abstract void collectCertificates(int flag);

   /**
    * Subclasses call this only after setting parsedPackage, because getPackageName reads the name
    * from it.
    */
   public void parse(int flags) {
      this.packageName = this.getPackageName();
   }

   // The parsed package class changed in API 28, so each accessor picks the matching reflection mirror.
   public List getActivities() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.activities.get(this.parsedPackage) : PackageReflection.PackageApi28.activities.get(this.parsedPackage);
   }

   public List getServices() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.services.get(this.parsedPackage) : PackageReflection.PackageApi28.services.get(this.parsedPackage);
   }

   public List getProviders() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.providers.get(this.parsedPackage) : PackageReflection.PackageApi28.providers.get(this.parsedPackage);
   }

   public List getPermissions() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.permissions.get(this.parsedPackage) : PackageReflection.PackageApi28.permissions.get(this.parsedPackage);
   }

   /**
    * Static because it reads a single parser-side permission object passed in, not this instance's
    * parsed package; getPermissionGroup works the same way.
    */
   public static PermissionInfo getPermission(Object permission) {
      return PackageReflection.Permission.info.get(permission);
   }

   public List getPermissionGroups() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.permissionGroups.get(this.parsedPackage) : PackageReflection.PackageApi28.permissionGroups.get(this.parsedPackage);
   }

   public static PermissionGroupInfo getPermissionGroup(Object permissionGroup) {
      return PackageReflection.PermissionGroup.info.get(permissionGroup);
   }

   public List<String> getRequestedPermissions() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.requestedPermissions.get(this.parsedPackage) : PackageReflection.PackageApi28.requestedPermissions.get(this.parsedPackage);
   }

   public List getReceivers() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.receivers.get(this.parsedPackage) : PackageReflection.PackageApi28.receivers.get(this.parsedPackage);
   }

   public String getPackageName() {
      return Build.VERSION.SDK_INT < Build.VERSION_CODES.P ? PackageReflection.Package.packageName.get(this.parsedPackage) : PackageReflection.PackageApi28.packageName.get(this.parsedPackage);
   }

   /**
    * Unlike the list getters, this reads through a single mirror with no API-level branch.
    */
   public String getClassName(Object component) {
      return PackageReflection.Component.className.get(component);
   }

   public List<IntentFilter> getIntentFilters(Object component) {
      return PackageReflection.Component.intents.get(component);
   }

   /**
    * At P and above this does nothing, so signatures passed here are stored only on parsed
    * packages from older levels.
    */
   public void setSignatures(Signature[] signature) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
         PackageReflection.Package.mSignatures.set(this.parsedPackage, signature);
      }
   }
}
