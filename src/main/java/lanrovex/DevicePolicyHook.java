package lanrovex;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;

import java.lang.reflect.Method;

/**
 * Hook table for the device policy service. Every handler below ignores its arguments and passes
 * one fixed value to the callback, so the value never depends on the caller or on which component
 * or user the arguments name.
 */
class DevicePolicyHook extends BaseHook {

    private final String tag = DevicePolicyHook.class.getSimpleName();
    private final IBinder binder;

    DevicePolicyHook(Context hostContext, IInterface origInterface) {
        super(hostContext,origInterface);
        binder = origInterface.asBinder();
    }


    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        hooks.put("isAdminActive", new IsAdminActiveHook(context));
        hooks.put("removeActiveAdmin", new RemoveAdminHook(context));
        hooks.put("lockNow", new LockNowHook(context));
        hooks.put("setPasswordQuality", new SetPasswordQualityHook(context));
        // The version checks only decide whether a handler is registered; on older releases these
        // method names get no entry from this class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            hooks.put("getTrustAgentConfiguration", new TrustAgentHook(context));
        }
        hooks.put("getPasswordQuality", new PasswordQualityHook(context));
        hooks.put("getCameraDisabled", new CameraDisabledHook(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hooks.put("getStorageEncryptionStatus", new StorageEncryptionHook(context));
        }

        // The entries below share one class and differ only in the int argument: 0 for
        // isCallerApplicationRestrictionsManagingPackage, 1 for every other name in this block.
        if (com.dralerio.droidplugin.client.CpuAbiDetector.isOreoOrLater()) {
            hooks.put("isCallerApplicationRestrictionsManagingPackage", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 0));

            hooks.put("enableSystemApp", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("enableSystemAppWithIntent", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("enforceCanManageCaCerts", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("getKeepUninstalledPackages", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("getPermissionGrantState", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("installCaCert", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("installKeyPair", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("isApplicationHidden", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("isPackageSuspended", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("removeKeyPair", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("setApplicationHidden", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("setApplicationRestrictions", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("setKeepUninstalledPackages", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("setPackagesSuspended", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("setPermissionGrantState", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("setPermissionPolicy", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("setUninstallBlocked", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
            hooks.put("uninstallCaCerts", new com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook(context, 1));
        }
    }

    final class IsAdminActiveHook extends com.dralerio.droidplugin.hook.MethodHook {

        IsAdminActiveHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            // The value handed over is false for whatever component is passed in args.
            callback.setResult(false);
            return true;
        }
    }

    final class RemoveAdminHook extends com.dralerio.droidplugin.hook.MethodHook {

        RemoveAdminHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            // removeActiveAdmin, lockNow, setPasswordQuality and getTrustAgentConfiguration all
            // pass null and never read args.
            callback.setResult(null);
            return true;
        }
    }

    final class LockNowHook extends com.dralerio.droidplugin.hook.MethodHook {

        LockNowHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(null);
            return true;
        }
    }

    final class SetPasswordQualityHook extends com.dralerio.droidplugin.hook.MethodHook {

        SetPasswordQualityHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(null);
            return true;
        }
    }

    final class TrustAgentHook extends com.dralerio.droidplugin.hook.MethodHook {

        TrustAgentHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            callback.setResult(null);
            return true;
        }
    }

    final class PasswordQualityHook extends com.dralerio.droidplugin.hook.MethodHook {

        PasswordQualityHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            // 0 is passed whichever admin or user the arguments name.
            callback.setResult(0);
            return true;
        }
    }

    final class CameraDisabledHook extends com.dralerio.droidplugin.hook.MethodHook {

        CameraDisabledHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            // false is passed for every admin and user.
            callback.setResult(false);
            return true;
        }
    }

    final class StorageEncryptionHook extends com.dralerio.droidplugin.hook.MethodHook {

        StorageEncryptionHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            // The DevicePolicyManager constant is passed instead of a literal, so the value always
            // matches the platform's own definition.
            callback.setResult(DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED);
            return true;
        }
    }
}
