package lanrovex;

import android.content.Intent;

import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.helper.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class PackageFilter {
    private static final String logTag = PackageFilter.class.getSimpleName();
    /**
     * Built from the two Google package lists; compared against the default process name, not
     * against packageName.
     */
    private static final Set<String> hostPackages = new HashSet<String>() {{
        addAll(BroadcastFilterConfig.GOOGLE_SERVICE_PACKAGES);
        addAll(BroadcastFilterConfig.GOOGLE_PLAY_PACKAGES);
    }};
    private static final HashMap<String, String> wearableBindActions = new HashMap<>();
    private static final HashSet<String> meizuPackages = new HashSet<>();
    private static final HashSet<String> sonyPackages = new HashSet<>();
    private static final HashSet<String> emailPackages = new HashSet<>();
    /**
     * Filled only through addExtraPackages; read by needsManualAttach.
     */
    private static final HashSet<String> extraPackages = new HashSet<>();
    private static final HashSet<String> bilibiliPackages = new HashSet<>();
    private static final HashSet<String> securityActions = new HashSet<>();
    /**
     * Nothing in this class ever adds to this set, so isSpecialIntent always returns false unless
     * entries are added here.
     */
    private static final HashSet<String> specialActions = new HashSet<>();

    static {
        securityActions.add("com.facebook.zero.ACTION_ZERO_REFRESH_TOKEN");
        securityActions.add("com.google.android.gms.settings.SECURITY_SETTINGS");
        securityActions.add("com.google.android.gms.settings.ADM_SETTINGS");
        securityActions.add("android.app.action.ADD_DEVICE_ADMIN");
        securityActions.add("com.google.android.apps.plus.PRIVACY_SETTINGS");

        // b站
        bilibiliPackages.add("com.bilibili.app.in");
        bilibiliPackages.add("tv.danmaku.bili");
        bilibiliPackages.add("com.bilibili.app.blue");
        // 谷歌邮箱
        emailPackages.add("com.google.android.email");
        // 索尼
        sonyPackages.add("com.sonymobile.home.resourceprovider");
        // 魅族
        meizuPackages.add("com.meizu.gamecenter.service");

        // android wear
        wearableBindActions.put("com.google.android.wearable.app.cn",
                "com.google.android.gms.wearable.BIND");
        wearableBindActions.put("com.google.android.wearable.app",
                "com.google.android.gms.wearable.BIND");
    }

    /**
     * HashSet accepts null, so a null name simply returns false.
     */
    public static boolean isEmailPackage(String packageName) {
        return emailPackages.contains(packageName);
    }

    public static boolean isSonyResourceProvider(String packageName) {
        return packageName != null && sonyPackages.contains(packageName);
    }

    /**
     * Null or empty arrays are ignored; duplicates are collapsed by the set.
     */
    public static void addExtraPackages(String[] packages) {
        if (packages != null && packages.length > 0) {
            Collections.addAll(extraPackages, packages);
        }
    }

    /**
     * Whether a plug-in process gets its Application built and attached directly, not through
     * the instrumentation: the processes of the extra packages.
     */
    public static boolean needsManualAttach(String processName) {
        return processName != null && extraPackages.contains(processName);
    }

    /*
     android wear绑定请求
     */
    public static boolean isWearableBindIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        final String action = intent.getAction();
        final String pkg = intent.getPackage();

        if (action != null && pkg != null) {
            String bindAction = wearableBindActions.get(pkg);
            if (bindAction != null && bindAction.equalsIgnoreCase(action)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isMeizuPackage(String packageName) {
        return meizuPackages.contains(packageName);
    }

    /**
     * A package registered while installed is true never counts; otherwise the answer depends only
     * on whether the current default process name is a Google package.
     */
    public static boolean isInSpecialList(boolean installed, String packageName) {
        boolean result = false;
        if (!installed || !PackageRegistry.contains(packageName)) {
            String pn = PluginProcessManager.getDefaultProcessName();
            Log.i(logTag, "pn = " + pn);
            if (pn != null) {
                result = hostPackages.contains(pn);
            }
        }
        return result;
    }

    public static boolean isBilibiliPackage(String packageName) {
        return bilibiliPackages.contains(packageName);
    }

    /**
     * Exact, case-sensitive match on the action string.
     */
    public static boolean isSecurityIntent(Intent intent) {
        return intent != null && intent.getAction() != null
                && securityActions.contains(intent.getAction());
    }

    public static boolean isSpecialIntent(Intent intent) {
        return intent != null && intent.getAction() != null
                && specialActions.contains(intent.getAction());
    }
}
