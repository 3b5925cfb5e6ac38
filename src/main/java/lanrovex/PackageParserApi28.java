package lanrovex;

import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Process;

import com.dralerio.helper.Log;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * Parser of API 28 and later: a no-argument PackageParser, parsePackage(File, int), static
 * generate calls taking a user state object and the user id. The calls are matched by name and
 * argument types, because the user state type changed (PackageUserState, then
 * FrameworkPackageUserState from API 33).
 */
public class PackageParserApi28 extends PluginPackageBase {
    private static final String TAG = "PackageParser";

    protected Object userState;
    protected int userId;

    PackageParserApi28(File apkFile) {
        super(apkFile);
    }

    protected Object call(String name, Object... args) {
        try {
            return ReflectUtils.invoke(parser, name, args);
        } catch (Exception e) {
            Log.e(TAG, "%s %s failed", e, name, apkFile);
            return null;
        }
    }

    private static Object defaultUserState() {
        if (PackageUserStateRef.ctor != null) {
            return PackageUserStateRef.ctor.newInstance();
        }
        try {
            return Class.forName("android.content.pm.pkg.FrameworkPackageUserState").getField("DEFAULT").get(null);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void parse(int flags) {
        try {
            parser = Class.forName("android.content.pm.PackageParser").newInstance();
        } catch (Exception e) {
            Log.e(TAG, "no package parser", e);
            return;
        }
        parsedPackage = call("parsePackage", apkFile, flags);
        userState = defaultUserState();
        userId = UserHandleRef.getUserId.invoke(Process.myUid());
        super.parse(flags);
    }

    @Override
    public void collectCertificates(int flags) {
        // skipVerify false: the APK's signatures are checked.
        call("collectCertificates", parsedPackage, false);
    }

    @Override
    public PackageInfo generatePackageInfo(int flags, List<String> grantedPermissions) {
        return (PackageInfo) call("generatePackageInfo", parsedPackage, groupIds, withBootMatch(flags),
                apkFile.lastModified(), apkFile.lastModified(), new HashSet<String>(grantedPermissions), userState);
    }

    @Override
    public ApplicationInfo generateApplicationInfo(int flags) {
        return (ApplicationInfo) call("generateApplicationInfo", parsedPackage, flags, userState);
    }

    @Override
    public ActivityInfo generateActivityInfo(Object activity, int flags) {
        return withProcessName((ActivityInfo) call("generateActivityInfo", activity, withBootMatch(flags), userState, userId));
    }

    @Override
    public ActivityInfo generateReceiverInfo(Object receiver, int flags) {
        return withProcessName((ActivityInfo) call("generateActivityInfo", receiver, withBootMatch(flags), userState, userId));
    }

    @Override
    public ServiceInfo generateServiceInfo(Object service, int flags) {
        return withProcessName((ServiceInfo) call("generateServiceInfo", service, withBootMatch(flags), userState, userId));
    }

    @Override
    public ProviderInfo generateProviderInfo(Object provider, int flags) {
        return withProcessName((ProviderInfo) call("generateProviderInfo", provider, withBootMatch(flags), userState, userId));
    }

    /**
     * Components match in PackageParser only for a direct-boot flag; like the system's package
     * manager, a query without one asks for both.
     */
    /** A component without a process of its own runs in its package's process, as the system sets it. */
    private static <T extends android.content.pm.ComponentInfo> T withProcessName(T info) {
        if (info != null && info.processName == null) {
            info.processName = info.packageName;
        }
        return info;
    }

    private static int withBootMatch(int flags) {
        if ((flags & (PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE)) == 0) {
            flags |= PackageManager.MATCH_DIRECT_BOOT_AWARE | PackageManager.MATCH_DIRECT_BOOT_UNAWARE;
        }
        return flags;
    }
}
