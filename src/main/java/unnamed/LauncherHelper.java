/*
 * Finds the home-screen app and a content provider it exposes. getLauncherPackage asks the package
 * manager for the default HOME activity and falls back to the preferred-activity list.
 * findSettingsProviders gathers providers from HOME apps, limited to that package when known.
 * getLauncherProvider picks one of them, and getAuthority returns its authority or a built-in one
 * chosen by API level. Once found, both results are cached in static fields for the life of the
 * process.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LauncherHelper {

    /**
     * getAuthority always leaves this non-empty, so it is computed once.
     */
    private static String cachedAuthority = null;

    /**
     * Null results are not cached, so each call repeats the search until a provider is found.
     */
    static ProviderInfo cachedProvider;

    public static String getAuthority(Context context){
        if(cachedAuthority == null) {
            ProviderInfo info = getLauncherProvider(context);
            if (info != null) {
                cachedAuthority = info.authority;
            } else {
                cachedAuthority = null;
            }

            // Empty covers both no provider and a provider with no authority. The fallback is the
            // first value below API 8 and the second below API 19. Example: on API 21 with no
            // provider found, the launcher3 value is used.
            if (TextUtils.isEmpty(cachedAuthority)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    cachedAuthority = "com.android.launcher.settings";
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    cachedAuthority = "com.android.launcher2.settings";
                } else {
                    cachedAuthority = "com.android.launcher3.settings";
                }
            }
        }

        return cachedAuthority;
    }

    public static String getLauncherPackage(Context context){
        String str = resolveLauncherPackage(context);
        if (TextUtils.isEmpty(str)){
            // An empty result means either no home app resolved or the system chooser was
            // resolved.
            str = findPreferredLauncherPackage(context);
        }
        return str;
    }

    private static String findPreferredLauncherPackage(Context context) {
        List<ComponentName> prefActList = new ArrayList<ComponentName>();
        List<IntentFilter> intentList = new ArrayList<IntentFilter>();
        PackageManager pm = context.getPackageManager();
        // Fills the two lists in parallel, so the filter at each index belongs to the component at
        // the same index; a null package means all packages.
        pm.getPreferredActivities(intentList, prefActList, null);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName cn = null;
        for(int i=0; i < intentList.size(); i++) {
            IntentFilter pIntFilter = intentList.get(i);
            // matchCategories returns null when every category matches. The loop does not break,
            // so the last matching entry wins.
            if (pIntFilter.hasAction(intent.getAction())
                    && pIntFilter.matchCategories(intent.getCategories()) == null) {
                cn = prefActList.get(i);
            }
        }
        if (cn != null && !TextUtils.isEmpty(cn.getPackageName())) {
            return cn.getPackageName();
        }
        return null;
    }

    private static String resolveLauncherPackage(Context context){
        if (context == null){
            return null;
        }
        String pkgName = null;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = null;
        try {
            resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        } catch (RuntimeException re) {
            LogUtil.logError("LauncherHelper", re.getMessage(),re);
        }
        if ((resolveInfo != null) && (resolveInfo.activityInfo != null)){
            // When no single home app is set as default, the resolver answers with the android
            // package, which is not a launcher, so null is returned.
            if (resolveInfo.activityInfo.packageName.equals("android")) {
                LogUtil.logError("LauncherHelper", "有多个桌面程序存在，且未指定默认项");
            } else {

                LogUtil.logError("LauncherHelper", "launcher:" + resolveInfo.activityInfo.packageName);

                pkgName = resolveInfo.activityInfo.packageName;
            }
        } else {
            LogUtil.logError("LauncherHelper", "是否安装了桌面");
        }
        return pkgName;
    }

    /**
     * Example: if the first HOME package has only ordinary providers, its first one is stored. A
     * later package with a settings authority then adds that provider and ends the scan, so the
     * map can hold two entries. Packages after the first fallback add nothing unless they have a
     * settings provider.
     */
    private static Map<PackageInfo, ProviderInfo> findSettingsProviders(Context context){
        final Map<PackageInfo, ProviderInfo> providers = new HashMap<PackageInfo, ProviderInfo>();

        List<ResolveInfo> resolveInfoList = null;
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            resolveInfoList = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (RuntimeException re) {
            // A failing query yields an empty map, which getLauncherProvider treats as no
            // provider.
            return providers;
        }

        String launcher = getLauncherPackage(context);

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            // When the launcher is unknown, every HOME app is examined.
            if (!TextUtils.isEmpty(launcher)) {
                if (!launcher.equals(packageName)){
                    continue;
                }
            }
            try {
                PackageInfo pkgInfo = packageManager
                        .getPackageInfo(packageName,
                                PackageManager.GET_PROVIDERS);

                ProviderInfo[] pInfos = null;
                if (pkgInfo != null) {
                    pInfos = pkgInfo.providers;
                }
                if (pInfos != null && pInfos.length > 0) {
                    int length = pInfos.length;
                    // a provider whose authority mentions "settings" wins outright
                    for (int i = 0; i < length; ++i) {
                        ProviderInfo pInfo = pInfos[i];
                        if (pInfo != null && !TextUtils.isEmpty(pInfo.authority) && pInfo.authority.contains("settings")) {
                            providers.put(pkgInfo, pInfo);
                            return providers;
                        }
                    }
                    if (providers.size() == 0) {
                        providers.put(pkgInfo, pInfos[0]);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return providers;
    }

    /**
     * A single candidate is returned as is. Otherwise three passes look for a provider whose read
     * and write permissions are both non-empty and granted to this app: the launcher's own
     * provider first, then any package not flagged as an updated system app, then any package. If
     * none qualifies, the result is null and is not cached.
     */
    public static ProviderInfo getLauncherProvider(Context context){
        if (cachedProvider != null)
            return cachedProvider;
        Map<PackageInfo, ProviderInfo> map = findSettingsProviders(context);
        if ((map == null) || (map.isEmpty())) {
            cachedProvider = null;
            return cachedProvider;
        }
        List<ProviderInfo> list = new ArrayList<ProviderInfo>();
        list.addAll(map.values());
        if(map.size() == 1){
            cachedProvider = list.get(0);
            return cachedProvider;
        }

        String launcherPackage = getLauncherPackage(context);
        String selfPackage = context.getPackageName();
        PackageManager pkgManager = context.getPackageManager();
        for (Iterator<?> its1 = map.keySet().iterator(); its1.hasNext();) {
            PackageInfo pkgInfo = (PackageInfo)its1.next();
            ProviderInfo providerInfo = map.get(pkgInfo);
            // An unknown launcher makes this first pass find nothing.
            if ((providerInfo == null) || (TextUtils.isEmpty(launcherPackage))) continue;
            if ((TextUtils.equals(launcherPackage, providerInfo.packageName)) && (!TextUtils.isEmpty(providerInfo.readPermission)) && (!TextUtils.isEmpty(providerInfo.writePermission))){
                int readResult = checkPermission(pkgManager, providerInfo.readPermission, selfPackage);
                int writeResult = checkPermission(pkgManager, providerInfo.writePermission, selfPackage);
                if ((writeResult == 0) && (readResult == 0)){
                    cachedProvider = providerInfo;
                    return cachedProvider;
                }
            }
        }

        for (Iterator<?> its1 = map.keySet().iterator(); its1.hasNext();) {
            PackageInfo pkgInfo = (PackageInfo)its1.next();
            ProviderInfo providerInfo = map.get(pkgInfo);
            // Only packages flagged both system and updated-system are skipped; plain system apps
            // still count.
            if ((providerInfo == null) || (((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) && ((pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0))){
                continue;
            }
            if ((!TextUtils.isEmpty(providerInfo.readPermission)) && (!TextUtils.isEmpty(providerInfo.writePermission))){
                int readResult = checkPermission(pkgManager, providerInfo.readPermission, selfPackage);
                int writeResult = checkPermission(pkgManager, providerInfo.writePermission, selfPackage);
                if ((writeResult == 0) && (readResult == 0)){
                    cachedProvider = providerInfo;
                    return cachedProvider;
                }
            }
        }

        for (Iterator<?> its1 = map.keySet().iterator(); its1.hasNext();) {
            PackageInfo pkgInfo = (PackageInfo)its1.next();
            ProviderInfo providerInfo = map.get(pkgInfo);
            if (providerInfo == null) {
                continue;
            }
            if ((TextUtils.isEmpty(providerInfo.readPermission)) || (TextUtils.isEmpty(providerInfo.writePermission))){
                continue;
            }
            int readResult = checkPermission(pkgManager, providerInfo.readPermission, selfPackage);
            int writeResult = checkPermission(pkgManager, providerInfo.writePermission, selfPackage);
            if ((writeResult == 0) && (readResult == 0)){
                cachedProvider = providerInfo;
                return cachedProvider;
            }
        }

        cachedProvider = null;
        return cachedProvider;
    }

    /**
     * Returns -1, the PERMISSION_DENIED value, if the lookup throws NullPointerException, so that
     * case counts as not granted.
     */
    private static int checkPermission(PackageManager packageManager, String permission, String packageName) {
        int i = -1;
        try {
            i = packageManager.checkPermission(permission, packageName);
        } catch (NullPointerException e) {
        }
        return i;
    }

}
