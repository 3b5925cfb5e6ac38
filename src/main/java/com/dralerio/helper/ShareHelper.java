package com.dralerio.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.RemoteException;

import com.dralerio.droidplugin.pm.IPluginManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.BroadcastFilterConfig;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps, per user, a map from package to share targets. It toggles the host components
 * "magic.share_<package>" and "magic.share_remain.apps".
 */
public final class ShareHelper {

    /**
     * Packages with a dedicated share component; every other package goes through
     * "magic.share_remain.apps".
     */
    public static final HashSet<String> SHARE_PACKAGES = new HashSet<String>();

    static
    {
        SHARE_PACKAGES.add("com.tencent.mm");
        SHARE_PACKAGES.add("com.facebook.katana");
        SHARE_PACKAGES.add("com.instagram.android");
    }

    public static final HashSet<String> SHARE_MIME_PREFIXES = new HashSet<String>();

    static
    {
        SHARE_MIME_PREFIXES.add("image/");
        SHARE_MIME_PREFIXES.add("video/");
        SHARE_MIME_PREFIXES.add("audio/");
        SHARE_MIME_PREFIXES.add("text/");
    }

    /**
     * Keyed by user id. Only the outer map is concurrent; the inner HashMaps have no
     * synchronization.
     */
    public static final ConcurrentHashMap<Integer, HashMap<String, HashSet<ShareTargetInfo>>> pluginShareMap =
            new ConcurrentHashMap<Integer, HashMap<String, HashSet<ShareTargetInfo>>>();

    private static Object lock = new Object();

    public static class ShareTargetInfo {
        public String packageName;
        public String componentName;
        public int labelRes;
        public int icon;
        public String targetActivity;
        public int userId;

        @Override public String toString() {
            return "packageName = " + packageName + "   componentName = " + componentName
                    + "   targetActivity = " + targetActivity + "   labRes = " + labelRes
                    + "   labIcon = " + icon;
        }
    }

    /**
     * Groups entries by package and merges them into the user's existing map; a group replaces
     * that package's old set. Entries from one package must be adjacent, otherwise a later run
     * overwrites an earlier one. Returns false only for a null list.
     */
    private static boolean buildShareMap(List<ResolveInfo> infos, int userId) {
        // 解析share列表
        if (infos != null) {
            HashMap<String, HashSet<ShareTargetInfo>> shareMap = null;
            if (pluginShareMap.containsKey(userId)) {
                shareMap = pluginShareMap.get(userId);
            } else {
                shareMap = new HashMap<String, HashSet<ShareTargetInfo>>();
            }
            HashSet<ShareTargetInfo> infoList = null;
            String packageName = null;
            for (int i = 0; i < infos.size(); i++) {
                ResolveInfo info = infos.get(i);
                if (!BroadcastFilterConfig.GOOGLE_SERVICE_PACKAGES.contains(info.activityInfo.packageName)) {
                    // The first entry that is not skipped starts the first group.
                    if (packageName == null) {
                        packageName = info.activityInfo.packageName;
                        infoList = new HashSet<ShareTargetInfo>();
                    }
                    // On a package change, store the finished group and start a new one.
                    if (!packageName.equals(info.activityInfo.packageName)) {
                        shareMap.put(packageName, infoList);
                        packageName = info.activityInfo.packageName;
                        infoList = new HashSet<ShareTargetInfo>();
                    }
                    ShareTargetInfo shareTargetInfo = new ShareTargetInfo();
                    shareTargetInfo.packageName = info.activityInfo.packageName;
                    shareTargetInfo.componentName = info.activityInfo.name;
                    shareTargetInfo.targetActivity = info.activityInfo.targetActivity;
                    shareTargetInfo.icon = info.activityInfo.icon;
                    shareTargetInfo.labelRes = info.labelRes;
                    shareTargetInfo.userId = userId;

                    infoList.add(shareTargetInfo);
                    // The last list entry flushes the final group.
                    if (i == (infos.size() - 1)) {
                        shareMap.put(packageName, infoList);
                    }
                }
            }
            pluginShareMap.put(userId, shareMap);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queries only pkgName's ACTION_SEND activities, so only that package's entry is replaced.
     */
    private static void refreshShareTargets(Context context, String pkgName, int userId) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        shareIntent.setPackage(pkgName);
        List<ResolveInfo> infos =
                PluginManagerClient.getInstance().queryIntentActivities(shareIntent, (String) null, 0, userId);
        buildShareMap(infos, userId);
    }

    /**
     * Rebuilds from every ACTION_SEND handler of any type. Packages already in the map stay unless
     * replaced. Returns false on a null list or RemoteException.
     */
    public static boolean refreshShareMap(Context context, IPluginManager pm, int userId) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("*/*");
        List<ResolveInfo> infos = null;
        try {
            infos = pm.queryIntentActivities(shareIntent, (String) null, 0, userId);
            return buildShareMap(infos, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Needs a map for userId, built by refreshShareMap or buildShareMap, or shareMap is null.
     */
    public static void updateShareComponents(Context context, int userId) {
        HashMap<String, HashSet<ShareTargetInfo>> shareMap = pluginShareMap.get(userId);

        int havenShareCount = 0;

        for (String packageName : SHARE_PACKAGES) {
            String componetName = "magic.share_" + packageName;
            boolean isShare = shareMap.containsKey(packageName);
            // Counts the SHARE_PACKAGES entries present in the map.
            if (isShare) {
                havenShareCount++;
            }
            try {
                ComponentName componentName = new ComponentName(context.getPackageName(), componetName);
                context.getPackageManager().setComponentEnabledSetting(componentName, (isShare ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED), PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Log.i("Share", "DroidPlugin not Support Share");
            }
        }

        // E.g. a map of WeChat and one other package enables the remain component; a map of
        // WeChat alone disables it.
        boolean haveRemainApps = havenShareCount < shareMap.size();

        try {
            ComponentName componentName = new ComponentName(context.getPackageName(),
                "magic.share_remain.apps");
            context.getPackageManager().setComponentEnabledSetting(componentName,
                (haveRemainApps ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    : PackageManager.COMPONENT_ENABLED_STATE_DISABLED),
                PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            Log.i("Share", "DroidPlugin not Support Share");
        }

    }

    /**
     * Acts only if packageName handles ACTION_SEND. It enables the dedicated or remain component,
     * then reloads that package's targets. Returns quietly on RemoteException.
     */
    public static void enableShareComponent(Context context, String packageName, IPluginManager pm, int userId) {
        if (packageName != null) {
            // 是否在支持分享列表
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            List<ResolveInfo> infos = null;
            try {
                infos = pm.queryIntentActivities(shareIntent, (String) null, 0, userId);
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
            boolean isAppShare = false;
            for (ResolveInfo info : infos) {
                if (info.activityInfo != null && info.activityInfo.packageName != null && info.activityInfo.packageName.equals(packageName)) {
                    isAppShare = true;
                    break;
                }
            }

            if (isAppShare) {
                String componetName = null;
                for (String pkgName : SHARE_PACKAGES) {
                    // A package not in SHARE_PACKAGES leaves this null, which selects the remain
                    // component.
                    componetName = pkgName.equals(packageName) ? ("magic.share_" + packageName) : componetName;
                }

                try {
                    String cn = componetName == null ? "magic.share_remain.apps" : componetName;
                    ComponentName componentName = new ComponentName(context.getPackageName(), cn);
                    context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                } catch (Exception e) {
                    Log.i("Share", "DroidPlugin not Support Share");
                }

                refreshShareTargets(context, packageName, userId);
            }
        }
    }

    public static void disableShareComponent(Context context, String packageName, int userId) {
        if (packageName != null) {
            String componetName = null;
            for (String pkgName : SHARE_PACKAGES) {
                componetName = pkgName.equals(packageName) ? ("magic.share_" + packageName) : componetName;
            }

            try {
                String cn = componetName == null ? "magic.share_remain.apps" : componetName;
                ComponentName componentName = new ComponentName(context.getPackageName(), cn);
                context.getPackageManager().setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            } catch (Exception e) {
                Log.i("Share", "DroidPlugin not Support Share");
            }

            // Requires an existing map for userId.
            pluginShareMap.get(userId).remove(packageName);
        }
    }
}
