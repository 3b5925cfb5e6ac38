/*
 * Redirects account-manager binder calls that pass through a proxy to MiniAccountManager, which is
 * called by reflection. registerHooks maps each intercepted method name to a hook object. Most
 * hooks log the name in beforeCall and do the work in afterCall. There they reshape the argument
 * array, wrap an IAccountManagerResponse in a ResponseCallback so replies reach the caller's own
 * object, and invoke the same-named MiniAccountManager method with a fixed parameter-type list.
 * ArgumentAdjuster pads or rewrites arrays by API level before several of these calls. Hooks that
 * yield a value store it in the CallResult and pass it on to their superclass.
 */
package lanrovex;

import android.accounts.Account;
import android.accounts.AccountManagerCallback;
import android.accounts.IAccountManagerResponse;
import android.accounts.special.MiniAccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.os.UserHandle;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Hook set for one account-manager interface instance, built from the host context and the
 * original interface, whose binder it keeps. The keys that registerHooks puts into proxyHooks are
 * interface method names as plain strings, so a key must match the method name exactly to be of
 * any use.
 */
final class AccountManagerHook extends BaseHook {


    /**
     * Log tag used by every nested hook's beforeCall. getSimpleName gives the bare class name
     * without the package prefix.
     */
    private final static String TAG = AccountManagerHook.class.getSimpleName();
    private static HashMap<IAccountManagerResponse, Object> pendingResponses = new HashMap<>();
    /**
     * Binder of the original interface, read once in the constructor. AsBinderHook hands it back,
     * so asBinder on the proxied interface returns this object.
     */
    private final IBinder binder;

    /**
     * origInterface must be non-null, because asBinder is called on it right away and its binder
     * is kept for the life of this hook set.
     */
    AccountManagerHook(Context base, IInterface origInterface) {
        super(base, origInterface);
        this.binder = origInterface.asBinder();
    }

    /**
     * Returns true unconditionally. No API-level or configuration check gates this hook set here.
     */
    @Override
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Fills proxyHooks with one hook per method name. confirmCredentialsAsUser is mapped to
     * ConfirmCredentialsWithPromptHook, which forwards to the five-parameter confirmCredentials.
     * AsBinderHook and AddAccountExplicitlyWithVisibilityHook are inner classes tied to this
     * instance; all other hooks are static nested classes that get only the context.
     */
    @Override
    protected void registerHooks() {
        proxyHooks.put("asBinder", new AsBinderHook(context));
        proxyHooks.put("getAccountsAsUser", new GetAccountsAsUserHook(context));
        proxyHooks.put("getAccounts", new GetAccountsHook(context));
        proxyHooks.put("getAccountsByTypeForPackage", new GetAccountsByTypeForPackageHook(context));
        proxyHooks.put("addAccount", new AddAccountHook(context));
        proxyHooks.put("addAccountExplicitly", new AddAccountExplicitlyHook(context));
        proxyHooks.put("clearPassword", new ClearPasswordHook(context));
        proxyHooks.put("confirmCredentials", new ConfirmCredentialsHook(context));
        proxyHooks.put("confirmCredentialsAsUser", new ConfirmCredentialsWithPromptHook(context));
        proxyHooks.put("editProperties", new EditPropertiesHook(context));
        proxyHooks.put("getAuthToken", new GetAuthTokenHook(context));
        proxyHooks.put("getAuthenticatorTypes", new GetAuthenticatorTypesHook(context));
        proxyHooks.put("getPassword", new GetPasswordHook(context));
        proxyHooks.put("getPreviousName", new GetPreviousNameHook(context));
        proxyHooks.put("getUserData", new GetUserDataHook(context));
        proxyHooks.put("hasFeatures", new HasFeaturesHook(context));
        proxyHooks.put("invalidateAuthToken", new InvalidateAuthTokenHook(context));
        proxyHooks.put("peekAuthToken", new PeekAuthTokenHook(context));
        proxyHooks.put("removeAccount", new RemoveAccountHook(context));
        proxyHooks.put("removeAccountExplicitly", new RemoveAccountExplicitlyHook(context));
        proxyHooks.put("setAuthToken", new SetAuthTokenHook(context));
        proxyHooks.put("setPassword", new SetPasswordHook(context));
        proxyHooks.put("setUserData", new SetUserDataHook(context));
        proxyHooks.put("updateCredentials", new UpdateCredentialsHook(context));
        proxyHooks.put("updateAppPermission", new UpdateAppPermissionHook(context));
        proxyHooks.put("getAuthTokenLabel", new GetAuthTokenLabelHook(context));
        proxyHooks.put("accountAuthenticated", new AccountAuthenticatedHook(context));
        proxyHooks.put("addSharedAccountAsUser", new AddSharedAccountAsUserHook(context));
        proxyHooks.put("getSharedAccountsAsUser", new GetSharedAccountsAsUserHook(context));
        proxyHooks.put("removeSharedAccountAsUser", new RemoveSharedAccountAsUserHook(context));
        proxyHooks.put("renameAccount", new RenameAccountHook(context));
        proxyHooks.put("renameSharedAccountAsUser", new RenameSharedAccountAsUserHook(context));
        proxyHooks.put("getAccountsByFeatures", new GetAccountsByFeaturesHook(context));
        // addAccountExplicitlyWithVisibility is registered only on API 26 (O) and up. On older
        // levels no hook exists under that name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            proxyHooks.put("addAccountExplicitlyWithVisibility", new AddAccountExplicitlyWithVisibilityHook(context));
        }
    }
    /**
     * Non-static inner class so that it can read the outer binder field. It answers asBinder
     * without any reflection or logging.
     */
    class AsBinderHook extends MethodHook {
        public AsBinderHook(Context hostContext) {
            super(hostContext);
        }

        /**
         * Stores the binder saved at construction as the call's result and returns true. The
         * arguments are not looked at.
         */
        @Override
        protected final boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) {
            resultHandle.setResult(binder);
            return true;
        }
    }

    /**
     * Binder-side IAccountManagerResponse that relays both callbacks to the caller's original
     * response object by reflective name lookup. Hooks put one in slot 0 of the argument array
     * before forwarding. MiniAccountManager then talks to a real Stub while the answer still
     * reaches the object the caller supplied.
     */
    static class ResponseCallback extends IAccountManagerResponse.Stub {

        /**
         * The caller's original slot-0 argument. It is held as Object because only its onResult
         * and onError methods are used, and those are found by name when each callback fires.
         */
        private final Object target;

        public ResponseCallback(Object target) {
            this.target = target;
        }

        /**
         * Passes the bundle on to target.onResult. Reflection failures are printed and swallowed,
         * so a target without a matching method makes the reply disappear rather than throw back
         * through the binder callback.
         */
        @Override
        public void onResult(Bundle bundle) {
            try {
                //noinspection ResultOfMethodCallIgnored
                ReflectUtils.invoke(target, "onResult", bundle);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        /**
         * Same relay for errors: the int code and the message go to target.onError in that order.
         * Reflection failures are handled the same print-and-continue way.
         */
        @Override
        public void onError(int i, String s) {
            try {
                //noinspection ResultOfMethodCallIgnored
                ReflectUtils.invoke(target, "onError", i, s);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adapts the hooked arguments to the parameter lists expected on API 22 and below API 21.
     */
    static class ArgumentAdjuster {
        /**
         * Runs fillPackageArgs first, which may overwrite slots in place, then reshapes the array
         * by API level. On API 22 the listed getAccounts-style calls get one trailing null. Below
         * API 21 the same calls get a trailing null, and a few removal and authenticator calls are
         * rebuilt. On API 21 and on 23 and up only the fillPackageArgs step applies. The return
         * value may be the input array or a new one, so callers must use what is returned.
         */
        static Object[] adjustArgs(Method method, Object[] args) {
            args = fillPackageArgs(method, args);
            Object[] newArgs;
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                if (method.getName().equalsIgnoreCase("getAccounts")
                        || method.getName().equalsIgnoreCase("getAccountsForPackage")
                        || method.getName().equalsIgnoreCase("getAccountsByTypeForPackage")
                        || method.getName().equalsIgnoreCase("getAccountsAsUser")
                        || method.getName().equalsIgnoreCase("hasFeatures")
                        || method.getName().equalsIgnoreCase("getAccountsByFeatures")
                        ) {
                    // Example: getAccounts with [type] becomes [type, null]. The copy keeps every
                    // earlier argument at its index and only grows the array by one.
                    newArgs = new Object[args.length + 1];
                    System.arraycopy(args, 0, newArgs, 0, args.length);
                    newArgs[newArgs.length - 1] = null;
                    args = newArgs;
                } else if (method.getName().equalsIgnoreCase("getAccountsForPackage")) {

                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (method.getName().equalsIgnoreCase("getAccounts")
                        || method.getName().equalsIgnoreCase("getAccountsForPackage")
                        || method.getName().equalsIgnoreCase("getAccountsByTypeForPackage")
                        || method.getName().equalsIgnoreCase("getAccountsAsUser")
                        || method.getName().equalsIgnoreCase("hasFeatures")
                        || method.getName().equalsIgnoreCase("getAccountsByFeatures")
                        ) {
                    // Below API 21 the same names get the same treatment, so an array [a, b]
                    // becomes [a, b, null].
                    newArgs = new Object[args.length + 1];
                    System.arraycopy(args, 0, newArgs, 0, args.length);
                    newArgs[newArgs.length - 1] = null;
                    args = newArgs;
                } else if (method.getName().equalsIgnoreCase("removeAccountAsUser")) {
                    // removeAccountAsUser goes from [response, account, user] to [response,
                    // account, false, user]. false is inserted at index 2 and the third argument
                    // moves to index 3.
                    newArgs = new Object[args.length + 1];
                    newArgs[0] = args[0];
                    newArgs[1] = args[1];
                    newArgs[2] = false;
                    newArgs[3] = args[2];
                    args = newArgs;
                } else if (method.getName().equalsIgnoreCase("removeAccount")) {
                    // removeAccount goes from [response, account] to [response, account, false].
                    // This matches the (IAccountManagerResponse, Account, boolean) types
                    // RemoveAccountHook forwards with.
                    newArgs = new Object[args.length + 1];
                    newArgs[0] = args[0];
                    newArgs[1] = args[1];
                    newArgs[2] = false;
                    args = newArgs;
                } else if (method.getName().equalsIgnoreCase("getAuthenticatorTypes")) {
                    // Builds an array whose first slot is this process's user id from
                    // UserHandle.myUserId(). An empty input yields [userId], the single int
                    // GetAuthenticatorTypesHook forwards. Input slots are not copied into the new
                    // array.
                    newArgs = new Object[args.length + 1];
                    newArgs[0] = UserHandle.myUserId();
                    args = newArgs;
                }
            }
            return args;
        }

        /**
         * On API 18 (JELLY_BEAN_MR2) and up, writes DockerClient.obtainVuid() into a fixed slot of
         * the caller's own array: index 1 for getAccountsForPackage and index 2 for
         * updateAppPermission. The array is changed in place and also returned. It must be long
         * enough for that index, or an ArrayIndexOutOfBoundsException is thrown.
         */
        private static Object[] fillPackageArgs(Method method, Object[] args) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (method.getName().equalsIgnoreCase("getAccountsForPackage")) {
                    args[1] = DockerClient.obtainVuid();
                } else if (method.getName().equalsIgnoreCase("updateAppPermission")) {
                    // For updateAppPermission, index 2 is the int slot of the (Account, String,
                    // int, boolean) list that UpdateAppPermissionHook forwards with.
                    args[2] = DockerClient.obtainVuid();
                }
            }
            return args;
        }


    }

    /**
     * Forwards getAccountsByFeatures with a wrapped response and, when the caller's array is
     * short, the process name as a fourth string.
     */
    static class GetAccountsByFeaturesHook extends PackageNameHook {
        public GetAccountsByFeaturesHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args = ArgumentAdjuster.adjustArgs(method, args);
            args[0] = new ResponseCallback(args[0]);
            Object[] replace = args;
            if (args.length <= 3) {
                replace = new Object[]{args[0], args[1], args[2], DockerClient.getProcessName()};
            }

            // These four types select the MiniAccountManager method and must line up, index by
            // index, with the elements of replace.
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, String.class, String[].class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getAccountsByFeatures", parTyps, replace);


            // super.afterCall receives args, with slot 0 already wrapped but without the appended
            // process name, and the unchanged fourth parameter.
            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Forwards renameSharedAccountAsUser as (Account, String, int) with the array unchanged. The
     * type list has no callback slot, and nothing is written to resultHandle.
     */
    static class RenameSharedAccountAsUserHook extends PackageNameHook {
        public RenameSharedAccountAsUserHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{Account.class, String.class, int.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "renameSharedAccountAsUser", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Wraps slot 0 in place and forwards renameAccount as (IAccountManagerResponse, Account,
     * String). Because the caller's array itself is changed, super.afterCall also sees the
     * wrapper.
     */
    static class RenameAccountHook extends PackageNameHook {
        public RenameAccountHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args[0] = new ResponseCallback(args[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, Account.class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "renameAccount", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Returns MiniAccountManager's getPreviousName for the account in slot 0.
     */
    static class GetPreviousNameHook extends PackageNameHook {
        public GetPreviousNameHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method   method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Class[] parTyps = new Class[]{Account.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getPreviousName", parTyps, args);
            // The reflective result is stored here and also handed to super.afterCall in place of
            // the original fourth parameter.
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Forwards (Account, int) as given. The reflective return is discarded, and super.afterCall
     * receives the original fourth parameter.
     */
    static class RemoveSharedAccountAsUserHook extends PackageNameHook {
        public RemoveSharedAccountAsUserHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{Account.class, int.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "removeSharedAccountAsUser", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Forwards the single int argument. Whatever MiniAccountManager returns is dropped, since
     * nothing is written to resultHandle here.
     */
    static class GetSharedAccountsAsUserHook extends PackageNameHook {
        public GetSharedAccountsAsUserHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{int.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getSharedAccountsAsUser", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Forwards (Account, int). No padding or trimming is done, so the array goes through at
     * whatever length the caller gave.
     */
    static class AddSharedAccountAsUserHook extends PackageNameHook {
        public AddSharedAccountAsUserHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{Account.class, int.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "addSharedAccountAsUser", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Value-returning: forwards the account, stores the reflective result, and passes that same
     * object to super.afterCall.
     */
    static class AccountAuthenticatedHook extends PackageNameHook {
        public AccountAuthenticatedHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Class[] parTyps = new Class[]{Account.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "accountAuthenticated", parTyps, args);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Callback form: slot 0 becomes a ResponseCallback and two strings follow. No result is stored
     * here, so any answer has to come back through the wrapped response.
     */
    static class GetAuthTokenLabelHook extends PackageNameHook {
        public GetAuthTokenLabelHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args[0] = new ResponseCallback(args[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, String.class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getAuthTokenLabel", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * adjustArgs touches this call only through fillPackageArgs. On API 18 and up, [a, s, n, b]
     * becomes [a, s, vuid, b] before the four-argument call.
     */
    static class UpdateAppPermissionHook extends PackageNameHook {
        public UpdateAppPermissionHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args = ArgumentAdjuster.adjustArgs(method, args);
            Class[] parTyps = new Class[]{Account.class, String.class, int.class, boolean.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "updateAppPermission", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Forwards updateCredentials with five arguments. The trailing boolean and Bundle pass through
     * as the caller gave them.
     */
    static class UpdateCredentialsHook extends PackageNameHook {
        public UpdateCredentialsHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // Index 0 is wrapped; the types are those of the binder call the args come from.
            args[0] = new ResponseCallback(args[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, Account.class, String.class, boolean.class, Bundle.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "updateCredentials", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Three arguments typed (Account, String, String) are forwarded as given, and resultHandle is
     * left untouched.
     */
    static class SetUserDataHook extends PackageNameHook {
        public SetUserDataHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{Account.class, String.class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "setUserData", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Two arguments, (Account, String), go straight through. Like the other setters, this hook
     * leaves resultHandle unset.
     */
    static class SetPasswordHook extends PackageNameHook {
        public SetPasswordHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{Account.class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "setPassword", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Same shape as SetUserDataHook: three arguments typed (Account, String, String), no wrapping
     * and no result stored.
     */
    static class SetAuthTokenHook extends PackageNameHook {
        public SetAuthTokenHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{Account.class, String.class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "setAuthToken", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Value-returning removal: the reflective return for the single Account argument becomes the
     * call's result and is passed to super.afterCall.
     */
    static class RemoveAccountExplicitlyHook extends PackageNameHook {
        public RemoveAccountExplicitlyHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Class[] parTyps = new Class[]{Account.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "removeAccountExplicitly", parTyps, args);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Relies on adjustArgs below API 21, where a two-element array gains the false third argument
     * that the boolean type expects. The reflective return is stored as the call's result.
     */
    static class RemoveAccountHook extends PackageNameHook {
        public RemoveAccountHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            args = ArgumentAdjuster.adjustArgs(method, args);
            // Wrapping comes after adjustment. adjustArgs copies index 0 unchanged into any new
            // array, so the caller's response object is what gets wrapped.
            args[0] = new ResponseCallback(args[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, Account.class, boolean.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "removeAccount", parTyps, args);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Returns MiniAccountManager's peekAuthToken value for (Account, String) as the call's result.
     */
    static class PeekAuthTokenHook extends PackageNameHook {
        public PeekAuthTokenHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Class[] parTyps = new Class[]{Account.class, String.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "peekAuthToken", parTyps, args);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Both arguments are strings and there is no Account or response slot, so the array goes
     * through untouched and no result is set.
     */
    static class InvalidateAuthTokenHook extends PackageNameHook {
        public InvalidateAuthTokenHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{String.class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "invalidateAuthToken", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Like GetAccountsByFeaturesHook but with an Account second. When fewer than four elements are
     * present, the process name is appended as the fourth string: [response, account, features]
     * becomes [response, account, features, processName].
     */
    static class HasFeaturesHook extends PackageNameHook {
        public HasFeaturesHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args = ArgumentAdjuster.adjustArgs(method, args);
            args[0] = new ResponseCallback(args[0]);
            Object[] replace = args;
            if (args.length < 4) {
                replace = new Object[]{args[0], args[1], args[2], DockerClient.getProcessName()};
            }

            // The forwarded array is replace, but super.afterCall below still gets args without
            // the appended name.
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, Account.class, String[].class, String.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "hasFeatures", parTyps, replace);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * The forwarded list is a single int. Below API 21, adjustArgs builds it from the current user
     * id; on other levels the caller's array is forwarded as received.
     */
    static class GetAuthenticatorTypesHook extends PackageNameHook {
        public GetAuthenticatorTypesHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            args = ArgumentAdjuster.adjustArgs(method, args);
            Class[] parTyps = new Class[]{int.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getAuthenticatorTypes", parTyps, args);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Six arguments: the wrapped response first, then Account, String, two booleans and a Bundle.
     * There is no adjustment and no stored result.
     */
    static class GetAuthTokenHook extends PackageNameHook {
        public GetAuthTokenHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args[0] = new ResponseCallback(args[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, Account.class, String.class, boolean.class, boolean.class, Bundle.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getAuthToken", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Returns MiniAccountManager.getAccounts(String, String) as the call's result, with the
     * process name filled in when the caller's array is short.
     */
    static class GetAccountsHook extends PackageNameHook {
        public GetAccountsHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            args = ArgumentAdjuster.adjustArgs(method, args);
            Object[] newArgs = args;
            // The process name is appended only if the adjusted array has a single element: [type]
            // becomes [type, processName]. Arrays of two or more go through as they are. An empty
            // array fails at newArgs[0] with an ArrayIndexOutOfBoundsException.
            if (newArgs.length > 1) {
                //nothing
            } else {
                newArgs = new Object[]{
                        newArgs[0],
                        DockerClient.getProcessName()
                };
            }
            Class[] parTyps = new Class[]{String.class, String.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getAccounts", parTyps, newArgs);
            resultHandle.setResult(result);
            // super.afterCall receives the adjusted args, not newArgs, together with the
            // reflective result.
            super.afterCall(who, method, args, result, resultHandle);

        }
    }

    /**
     * Forwards editProperties as (response, String, boolean), with slot 0 wrapped in place in the
     * caller's array.
     */
    static class EditPropertiesHook extends PackageNameHook {
        public EditPropertiesHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args[0] = new ResponseCallback(args[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, String.class, boolean.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "editProperties", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Registered under confirmCredentialsAsUser. Forwards to the five-parameter confirmCredentials
     * overload, whose last type is int.
     */
    static class ConfirmCredentialsWithPromptHook extends PackageNameHook {
        public ConfirmCredentialsWithPromptHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // Works on a copy, so the caller's array keeps its original slot-0 object and
            // super.afterCall sees it unwrapped. The other wrapping hooks change args in place
            // instead.
            Object[] newArgs = new Object[args.length];
            System.arraycopy(args, 0, newArgs, 0, newArgs.length);
            newArgs[0] = new ResponseCallback(newArgs[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, Account.class, Bundle.class, boolean.class, int.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "confirmCredentials", parTyps, newArgs);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Four-parameter confirmCredentials overload. It differs from ConfirmCredentialsWithPromptHook
     * in the missing trailing int and in wrapping slot 0 of the caller's array directly.
     */
    static class ConfirmCredentialsHook extends PackageNameHook {
        public ConfirmCredentialsHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            args[0] = new ResponseCallback(args[0]);
            Class[] parTyps = new Class[]{IAccountManagerResponse.class, Account.class, Bundle.class, boolean.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "confirmCredentials", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);

        }
    }

    /**
     * A single Account argument is forwarded. The reflective return is ignored and resultHandle is
     * left as it was.
     */
    static class ClearPasswordHook extends PackageNameHook {
        public ClearPasswordHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Class[] parTyps = new Class[]{Account.class,};
            ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "clearPassword", parTyps, args);


            super.afterCall(who, method, args, accountManager, resultHandle);
        }
    }

    /**
     * Value-returning add: the result of addAccountExplicitly is stored and passed on to
     * super.afterCall.
     */
    static class AddAccountExplicitlyHook extends PackageNameHook {
        public AddAccountExplicitlyHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            // Arrays.copyOf in the call below always yields exactly three slots. A shorter array
            // is padded with null up to index 2.
            Class[] parTyps = new Class[]{Account.class, String.class, Bundle.class,};
            // From API 26 the call carries the calling package as a fourth argument; it is dropped.
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "addAccountExplicitly", parTyps, java.util.Arrays.copyOf(args, 3));
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Redirects addAccount only when the plugin package's mode under the default vuid is 1 and a
     * vuid is present. Otherwise the result is set to null and the original fourth parameter goes
     * to super.afterCall.
     */
    static class AddAccountHook extends PackageNameHook {
        public AddAccountHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());

            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;

            // Both conditions must hold. getPackageMode is asked with the plugin's package name
            // and DockerClient.getDefaultVuid().
            if (PluginManagerClient.getInstance().getPackageMode(PluginClient.getPluginPackageName(), DockerClient.getDefaultVuid()) == 1 && DockerClient.hasVuid()) {
                Class[] parTyps;
                // A three-element array is forwarded with (Account, String, Bundle) types and no
                // wrapping. Any other length is treated as the six-argument callback form, whose
                // slot 0 is wrapped first.
                if (args.length == 3) {
                    parTyps = new Class[]{Account.class, String.class, Bundle.class,};
                } else {
                    args[0] = new ResponseCallback(args[0]);
                    parTyps = new Class[]{IAccountManagerResponse.class, String.class, String.class, String[].class, boolean.class, Bundle.class,};
                }
                result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "addAccount", parTyps, args);
                resultHandle.setResult(result);
            } else {
                // Fallback path: the result handle is set to null, and the fourth afterCall
                // parameter is passed on unchanged as result.
                resultHandle.setResult(null);
                result = accountManager;
            }

            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Takes (Account, String) and stores MiniAccountManager's getUserData value as the result.
     */
    static class GetUserDataHook extends PackageNameHook {
        public GetUserDataHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Class[] parTyps = new Class[]{Account.class, String.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getUserData", parTyps, args);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Takes one Account and stores MiniAccountManager's getPassword value as the call's result.
     */
    static class GetPasswordHook extends PackageNameHook {
        public GetPasswordHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Class[] parTyps = new Class[]{Account.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getPassword", parTyps, args);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Forwards three strings. When fewer than three arguments remain after adjustment, the process
     * name is added as the third: [a, b] becomes [a, b, processName].
     */
    static class GetAccountsByTypeForPackageHook extends PackageNameHook {
        public GetAccountsByTypeForPackageHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method   method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            args = ArgumentAdjuster.adjustArgs(method, args);
            Object[] newArgs = args;
            if (args.length < 3) {
                newArgs = new Object[]{
                        args[0],
                        args[1],
                        DockerClient.getProcessName()
                };
            }
            Class[] parTyps = new Class[]{String.class, String.class, String.class,};
            // newArgs is what MiniAccountManager sees, while super.afterCall below gets the
            // adjusted args.
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getAccountsByTypeForPackage", parTyps, newArgs);
            resultHandle.setResult(result);
            super.afterCall(who, method, args, result, resultHandle);


        }
    }

    /**
     * Forwards (String, int, String). A two-element array [s, n] gains the process name as its
     * third slot, and arrays of three or more are passed as they are.
     */
    static class GetAccountsAsUserHook extends PackageNameHook {
        public GetAccountsAsUserHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Object[] newArgs;
            args = ArgumentAdjuster.adjustArgs(method, args);
            if (args.length < 3) {
                newArgs = new Object[]{
                        args[0],
                        args[1],
                        DockerClient.getProcessName()
                };
            } else {
                newArgs = args;
            }
            // Index 1 must hold an int value, since the int type selects the MiniAccountManager
            // overload.
            Class[] parTyps = new Class[]{String.class, int.class, String.class,};
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "getAccountsAsUser", parTyps, newArgs);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }

    /**
     * Registered only on API 26 and up. It extends MethodHook directly rather than PackageNameHook
     * and forwards to addAccountExplicitly. Its reflective result becomes the call's result.
     */
    class AddAccountExplicitlyWithVisibilityHook extends MethodHook {
        public AddAccountExplicitlyWithVisibilityHook(Context hostContext)
        {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object who, Method method, Object[] args, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(TAG, "method.name:" + method.getName());
            super.beforeCall(who, method, args, resultHandle);
            return true;
        }

        @Override
        protected void afterCall(Object who, Method method, Object[] args, Object accountManager, MethodHook.CallResult resultHandle) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            Object result;


            Class[] parTyps = new Class[]{Account.class, String.class, Bundle.class,};
            // Arrays of three or fewer elements are forwarded without change.
            Object[] replace = args;
            // A call of four or more arguments is cut to its first three elements so it fits the
            // three-parameter addAccountExplicitly; the rest are dropped and never forwarded.
            if (args.length >= 4) {
                replace = new Object[]{args[0], args[1], args[2]};
            }
            result = ReflectUtils.invokeWithTypes(MiniAccountManager.getInstance(), "addAccountExplicitly", parTyps, replace);
            resultHandle.setResult(result);


            super.afterCall(who, method, args, result, resultHandle);
        }
    }
}
