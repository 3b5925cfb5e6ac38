/*
 * Intercepts calls on a user-manager binder interface and routes them to
 * MiniUserManager.getInstance(). registerHooks pairs interface method names with hook objects.
 * Every hook except AsBinderHook logs the call, runs its PackageNameHook base steps, then calls
 * the same-named method on MiniUserManager by reflection with the caller's args. Some hooks hand
 * that return value to the callback and the rest drop it. ArgFixer, GetUsersHook and
 * GetUserIconHook adapt arguments or results for certain call shapes or older SDKs. asBinder is
 * answered with the binder captured when the hook was built.
 */
package lanrovex;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.special.MiniUserManager;

import com.dralerio.helper.Log;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Holds the wrapped interface's binder and the table of per-method hooks. All nested hooks share
 * the TAG below for their log lines.
 */
final class UserManagerHook extends BaseHook {
    /**
     * Uses the simple class name, so every nested hook's log line carries the same tag rather than
     * its own class name.
     */
    private static final String TAG = UserManagerHook.class.getSimpleName();
    /**
     * Read once in the constructor and never reassigned. AsBinderHook returns this same object on
     * every asBinder call.
     */
    private final IBinder binder;

    /**
     * The base interface must not be null, because asBinder is called on it right away, before any
     * hook runs.
     */
    UserManagerHook(Context hostContext, IInterface base) {
        super(hostContext, base);
        // Taken after super runs, so the base class has already received hostContext and base by
        // the time the binder is stored.
        binder = base.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        proxyHooks.put("asBinder", new AsBinderHook(context));
        proxyHooks.put("createUser", new CreateUserHook(context));
        proxyHooks.put("getApplicationRestrictions", new GetApplicationRestrictionsHook(context));
        proxyHooks.put("getUserInfo", new GetUserInfoHook(context));
        proxyHooks.put("getUserRestrictions", new GetUserRestrictionsHook(context));
        proxyHooks.put("hasUserRestriction", new HasUserRestrictionHook(context));
        proxyHooks.put("setUserRestrictions", new SetUserRestrictionsHook(context));
        proxyHooks.put("getProfileParent", new GetProfileParentHook(context));
        proxyHooks.put("getCredentialOwnerProfile", new GetCredentialOwnerProfileHook(context));
        proxyHooks.put("createProfileForUser", new CreateProfileForUserHook(context));
        proxyHooks.put("setUserEnabled", new SetUserEnabledHook(context));
        proxyHooks.put("removeUser", new RemoveUserHook(context));
        proxyHooks.put("setUserName", new SetUserNameHook(context));
        proxyHooks.put("setUserIcon", new SetUserIconHook(context));
        proxyHooks.put("getUserIcon", new GetUserIconHook(context));
        proxyHooks.put("getUsers", new GetUsersHook(context));
        proxyHooks.put("getProfiles", new GetProfilesHook(context));
        proxyHooks.put("canAddMoreManagedProfiles", new CanAddMoreManagedProfilesHook(context));
        proxyHooks.put("getUserCreationTime", new GetUserCreationTimeHook(context));
        proxyHooks.put("isRestricted", new IsRestrictedHook(context));
        proxyHooks.put("getUserSerialNumber", new GetUserSerialNumberHook(context));
        proxyHooks.put("getUserHandle", new GetUserHandleHook(context));
        proxyHooks.put("setSystemControlledUserRestriction", new SetSystemControlledUserRestrictionHook(context));
        proxyHooks.put("setApplicationRestrictions", new SetApplicationRestrictionsHook(context));
        proxyHooks.put("getApplicationRestrictionsForUser", new GetApplicationRestrictionsForUserHook(context));
        proxyHooks.put("removeRestrictions", new RemoveRestrictionsHook(context));
        proxyHooks.put("setDefaultGuestRestrictions", new SetDefaultGuestRestrictionsHook(context));
        proxyHooks.put("getDefaultGuestRestrictions", new GetDefaultGuestRestrictionsHook(context));
        proxyHooks.put("markGuestForDeletion", new MarkGuestForDeletionHook(context));
        proxyHooks.put("setRestrictionsChallenge", new SetRestrictionsChallengeHook(context));
        proxyHooks.put("checkRestrictionsChallenge", new CheckRestrictionsChallengeHook(context));
        proxyHooks.put("hasRestrictionsChallenge", new HasRestrictionsChallengeHook(context));
        proxyHooks.put("setGuestEnabled", new SetGuestEnabledHook(context));
        proxyHooks.put("isGuestEnabled", new IsGuestEnabledHook(context));
        // wipeUser is the last entry. Its hook, like the other entries, is created once here and
        // reused for every call of that method.
        proxyHooks.put("wipeUser", new WipeUserHook(context));
    }

    /**
     * Adjusts the argument array just before it is forwarded to MiniUserManager. Both callers
     * reassign args to whatever fixArgs returns.
     */
    static class ArgFixer {
        /**
         * Single entry point that simply delegates to the SDK-specific rewrite, so all callers go
         * through the same version check.
         */
        static Object[] fixArgs(Method method, Object[] args) {
            return fixSdkArgs(method, args);
        }

        /**
         * Works on the array in place and hands the same array back, so the caller's args object
         * itself carries any change.
         */
        private static Object[] fixSdkArgs(Method method, Object[] args) {
            // Up to API 22, the argument at index 2 of these two methods is replaced with the client's value
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The name comparison ignores case but is otherwise exact, so a name that only
                // starts with one of these strings does not match.
                if (method.getName().equalsIgnoreCase("setUserRestriction")
                        || method.getName().equalsIgnoreCase("setSystemControlledUserRestriction")) {
                    // Needs args to hold at least three elements, or the assignment throws
                    // ArrayIndexOutOfBoundsException. The slot is overwritten with whatever
                    // DockerClient.obtainVuid() returns.
                    args[2] = com.dralerio.droidplugin.client.DockerClient.obtainVuid();
                }
            }

            // On API 23 and above nothing above runs, and the array comes back exactly as passed.
            return args;
        }
    }

    /**
     * Forwards wipeUser and hands nothing to the callback. The same holds for the other
     * setter-style hooks that never call callback.setResult.
     */
    static class WipeUserHook extends PackageNameHook{

        /**
         * Receives the shared context from registerHooks. The same one-line constructor shape
         * repeats in every PackageNameHook subclass below.
         */
        public WipeUserHook(Context context) {
            super(context);
        }

        /**
         * Logs the intercepted method name, runs the inherited step, and then reports true
         * whatever that step returned. Every PackageNameHook subclass below repeats these three
         * steps unchanged.
         */
        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        /**
         * The inherited afterCall runs first, so the reflective wipeUser call only happens after
         * that step has returned without throwing. The caller's args are forwarded unchanged.
         */
        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            // The return value of the reflective call is discarded. If it throws, the exception
            // leaves afterCall as one of its declared types, and the callback is never touched.
            ReflectUtils.invoke(MiniUserManager.getInstance(), "wipeUser", args);
        }
    }

    /**
     * Answers isGuestEnabled from MiniUserManager. The value it returns becomes the call's result
     * through the callback.
     */
    static class IsGuestEnabledHook extends PackageNameHook{

        public IsGuestEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            // The method is found by name and given the caller's args as they are, so
            // MiniUserManager must have an isGuestEnabled that accepts that argument list.
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "isGuestEnabled", args);
            // Reached only when the reflective call returned normally. A null answer is passed on
            // as null.
            callback.setResult(data);
        }
    }

    /**
     * Forwards setGuestEnabled to MiniUserManager and leaves the callback untouched.
     */
    static class SetGuestEnabledHook extends PackageNameHook{
        public SetGuestEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setGuestEnabled", args);
        }
    }

    /**
     * Answers hasRestrictionsChallenge from MiniUserManager and places its return value in the
     * callback.
     */
    static class HasRestrictionsChallengeHook extends PackageNameHook{

        public HasRestrictionsChallengeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "hasRestrictionsChallenge", args);
            callback.setResult(data);
        }
    }

    /**
     * Hands the caller's challenge arguments to MiniUserManager as given. Whatever comes back is
     * placed in the callback without conversion.
     */
    static class CheckRestrictionsChallengeHook extends PackageNameHook{
        public CheckRestrictionsChallengeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "checkRestrictionsChallenge", args);
            callback.setResult(data);
        }
    }

    /**
     * Unlike SetGuestEnabledHook or SetUserNameHook, this setter-named hook forwards
     * MiniUserManager's return value to the callback.
     */
    static class SetRestrictionsChallengeHook extends PackageNameHook{
        public SetRestrictionsChallengeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "setRestrictionsChallenge", args);
            callback.setResult(data);
        }
    }

    /**
     * Also forwards its return value, so markGuestForDeletion's answer from MiniUserManager
     * becomes the call's result.
     */
    static class MarkGuestForDeletionHook extends PackageNameHook{
        public MarkGuestForDeletionHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "markGuestForDeletion", args);
            callback.setResult(data);
        }
    }

    /**
     * Passes args straight through, which may be an empty array if the interface method takes no
     * parameters. The returned restrictions object goes to the callback.
     */
    static class GetDefaultGuestRestrictionsHook extends PackageNameHook{
        public GetDefaultGuestRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getDefaultGuestRestrictions", args);
            callback.setResult(data);
        }
    }

    /**
     * Forwards setDefaultGuestRestrictions and discards the return value, like the other hooks
     * that never call callback.setResult.
     */
    static class SetDefaultGuestRestrictionsHook extends PackageNameHook{
        public SetDefaultGuestRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setDefaultGuestRestrictions", args);
        }
    }

    /**
     * Forwards removeRestrictions and leaves the callback untouched.
     */
    static class RemoveRestrictionsHook extends PackageNameHook{
        public RemoveRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "removeRestrictions", args);
        }
    }

    /**
     * Resolved by name from the runtime args, unlike GetApplicationRestrictionsHook, which passes
     * an explicit parameter type list.
     */
    static class GetApplicationRestrictionsForUserHook extends PackageNameHook{
        public GetApplicationRestrictionsForUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getApplicationRestrictionsForUser", args);
            callback.setResult(data);
        }
    }

    /**
     * Forwards setApplicationRestrictions without setting a result.
     */
    static class SetApplicationRestrictionsHook extends PackageNameHook{
        public SetApplicationRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setApplicationRestrictions", args);
        }
    }

    /**
     * The only hook besides SetUserRestrictionsHook that passes its args through ArgFixer before
     * forwarding.
     */
    static class SetSystemControlledUserRestrictionHook extends PackageNameHook{
        public SetSystemControlledUserRestrictionHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            // ArgFixer's name check matches this method, so on API 22 and below args[2] is
            // replaced before the call. For example, with SDK_INT 22 and args {a, b, c},
            // MiniUserManager receives {a, b, value from obtainVuid}. With SDK_INT 23 it receives
            // {a, b, c}. The inherited afterCall above ran before this change.
            args = ArgFixer.fixArgs(method, args);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setSystemControlledUserRestriction", args);
        }
    }

    /**
     * Answers getUserHandle from MiniUserManager and puts its return value in the callback.
     */
    static class GetUserHandleHook extends PackageNameHook{
        public GetUserHandleHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getUserHandle", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getUserSerialNumber from MiniUserManager. The value, including any null, is handed
     * to the callback as returned.
     */
    static class GetUserSerialNumberHook extends PackageNameHook{
        public GetUserSerialNumberHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getUserSerialNumber", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers isRestricted from MiniUserManager rather than leaving the result unset.
     */
    static class IsRestrictedHook extends PackageNameHook{
        public IsRestrictedHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "isRestricted", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getUserCreationTime from MiniUserManager and sets that value as the result.
     */
    static class GetUserCreationTimeHook extends PackageNameHook{
        public GetUserCreationTimeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getUserCreationTime", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers canAddMoreManagedProfiles from MiniUserManager with the caller's args unchanged.
     */
    static class CanAddMoreManagedProfilesHook extends PackageNameHook{
        public CanAddMoreManagedProfilesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "canAddMoreManagedProfiles", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getProfiles from MiniUserManager. The list it returns goes to the callback as is.
     */
    static class GetProfilesHook extends PackageNameHook{
        public GetProfilesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getProfiles", args);
            callback.setResult(data);
        }
    }

    /**
     * Adds the getUsers call with the argument-count adaptation. Otherwise it is the same pattern
     * as the other getter hooks.
     */
    static class GetUsersHook extends PackageNameHook{
        public GetUsersHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        /**
         * Example: args {true, false, true} has length 3, so MiniUserManager receives
         * getUsers(false). args {true} is passed as it is. Any other length, including 2 or 0, is
         * also forwarded unchanged.
         */
        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            // The user list from MiniUserManager replaces whatever the base step produced; the
            // device's getUsers(excludePartial, excludeDying, excludePreCreated) is its getUsers(excludeDying).
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getUsers", args.length == 3 ? new Object[]{args[1]} : args);
            callback.setResult(data);
        }
    }

    /**
     * Returns the user icon, converting its form on older SDKs before it reaches the caller.
     */
    static class GetUserIconHook extends PackageNameHook{
        public GetUserIconHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        /**
         * The icon is fetched first, then possibly decoded, and only then set as the result. An
         * exception from the fetch or the decode means no result is set.
         */
        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getUserIcon", args);
            // On API 22 and below, MiniUserManager's answer is treated as a ParcelFileDescriptor
            // and turned into a Bitmap. On newer SDKs the fetched object is passed through
            // untouched.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                // A null answer skips decoding and stays null as the result.
                if (data != null) {
                    // The cast throws ClassCastException if the object returned on these SDKs is
                    // not a ParcelFileDescriptor.
                    ParcelFileDescriptor pfd = (ParcelFileDescriptor) data;
                    try {
                        // BitmapFactory returns null when the descriptor's data cannot be decoded,
                        // so the result can be null even when an icon descriptor was returned.
                        data = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                    } finally {
                        try {
                            pfd.close();
                        } catch (IOException e) {
                            // A close failure is only logged, so the decoded bitmap, or the
                            // exception from decoding, still goes on as before.
                            Log.i(TAG, "close icon descriptor failed: " + e);
                        }
                    }
                }
            }
            // Holds the Bitmap on API 22 and below, or the unconverted object on newer SDKs.
            callback.setResult(data);
        }
    }

    /**
     * Forwards setUserIcon with the caller's args and sets no result.
     */
    static class SetUserIconHook extends PackageNameHook{
        public SetUserIconHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setUserIcon", args);
        }
    }

    /**
     * Forwards setUserName and discards whatever MiniUserManager returns.
     */
    static class SetUserNameHook extends PackageNameHook{
        public SetUserNameHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setUserName", args);
        }
    }

    /**
     * Forwards removeUser and, unlike the set-style hooks around it, passes MiniUserManager's
     * answer to the callback.
     */
    static class RemoveUserHook extends PackageNameHook{
        public RemoveUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "removeUser", args);
            callback.setResult(data);
        }
    }

    /**
     * Forwards setUserEnabled and leaves the callback untouched.
     */
    static class SetUserEnabledHook extends PackageNameHook{
        public SetUserEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setUserEnabled", args);
        }
    }

    /**
     * Returns the profile MiniUserManager creates. A null from MiniUserManager reaches the caller
     * as null.
     */
    static class CreateProfileForUserHook extends PackageNameHook{
        public CreateProfileForUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "createProfileForUser", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getCredentialOwnerProfile from MiniUserManager with the caller's args.
     */
    static class GetCredentialOwnerProfileHook extends PackageNameHook{
        public GetCredentialOwnerProfileHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getCredentialOwnerProfile", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getProfileParent from MiniUserManager and sets it as the result.
     */
    static class GetProfileParentHook extends PackageNameHook{
        public GetProfileParentHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getProfileParent", args);
            callback.setResult(data);
        }
    }

    /**
     * Forwards setUserRestrictions after ArgFixer and sets no result.
     */
    static class SetUserRestrictionsHook extends PackageNameHook{
        public SetUserRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            // ArgFixer rewrites index 2 only on API 22 and below and only when this method's name
            // passes its case-insensitive check. Otherwise the same array comes back unchanged.
            args = ArgFixer.fixArgs(method, args);
            ReflectUtils.invoke(MiniUserManager.getInstance(), "setUserRestrictions", args);
        }
    }

    /**
     * Answers hasUserRestriction from MiniUserManager. The restriction key and any user argument
     * are forwarded as given.
     */
    static class HasUserRestrictionHook extends PackageNameHook{
        public HasUserRestrictionHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "hasUserRestriction", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getUserRestrictions from MiniUserManager and puts the returned object in the
     * callback.
     */
    static class GetUserRestrictionsHook extends PackageNameHook{
        public GetUserRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getUserRestrictions", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getUserInfo from MiniUserManager with the caller's args.
     */
    static class GetUserInfoHook extends PackageNameHook{
        public GetUserInfoHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            Object data = ReflectUtils.invoke(MiniUserManager.getInstance(), "getUserInfo", args);
            callback.setResult(data);
        }
    }

    /**
     * Answers getApplicationRestrictions through a lookup with a fixed parameter list.
     */
    static class GetApplicationRestrictionsHook extends PackageNameHook{
        public GetApplicationRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            // The explicit type list has one entry, String, so args is expected to hold exactly
            // one value that fits it. An array of any other length or type does not match that
            // list.
            Object data = ReflectUtils.invokeWithTypes(MiniUserManager.getInstance(), "getApplicationRestrictions", new Class[]{String.class}, args);
            callback.setResult(data);
        }
    }

    /**
     * Creates the user through MiniUserManager and returns what it produces.
     */
    static class CreateUserHook extends PackageNameHook{
        public CreateUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method:" + method.getName());
            super.beforeCall(receiver, method, args, callback);
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            super.afterCall(receiver, method, args, result, callback);
            // The type list is (String, int), so args must carry two values in that order. For
            // example, a name string followed by an integer. A different count does not fit the
            // declared types.
            Object data = ReflectUtils.invokeWithTypes(MiniUserManager.getInstance(), "createUser", new Class[]{String.class, int.class}, args);
            callback.setResult(data);
        }
    }

    /**
     * This is a non-static inner class so it can read the outer binder field. It therefore has to
     * be created from an instance, as registerHooks does.
     */
    class AsBinderHook extends com.dralerio.droidplugin.hook.MethodHook {

        /**
         * Built with the host context only. The binder comes from the enclosing UserManagerHook
         * instance rather than from a constructor argument.
         */
        AsBinderHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected final boolean beforeCall(Object receiver, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) {
            // Always the object captured from base.asBinder() in the outer constructor, never a
            // freshly fetched binder.
            callback.setResult(binder);
            return true;
        }
    }


}
