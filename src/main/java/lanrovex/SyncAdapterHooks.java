/*
 * Replaces the sync and content-observer methods of a wrapped service interface with handlers
 * stored by method name in the inherited hooks map. The account-based handlers share one pattern:
 * check the leading arguments, ask MiniAccountManager for accounts of the same type under
 * DockerClient.getDefaultVuid() and getProcessName(), and on a non-null array call the matching
 * SyncClient method, set its value as the result and return true. A failed check or a null array
 * leaves the call to super.beforeCall. The handlers hold no fields of their own; the only shared
 * state is the binder captured in the constructor and whatever SyncClient keeps.
 */
package lanrovex;

import android.accounts.Account;
import android.accounts.special.MiniAccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dralerio.droidplugin.hook.MethodHook;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Hooks for sync and content-observer calls on the wrapped service interface. Calls that pass the
 * argument checks are handled through SyncClient; the rest go to super.beforeCall.
 */
public class SyncAdapterHooks extends BaseHook {
    private static final String TAG = SyncAdapterHooks.class.getSimpleName();
    /**
     * The original interface's binder, captured once in the constructor. AsBinderHook returns it,
     * so asBinder on the hooked interface yields the original's binder.
     */
    private final IBinder binder;

    public SyncAdapterHooks(Context hostContext, IInterface origin) {
        super(hostContext, origin);
        binder = origin.asBinder();
    }

    /**
     * Returns true unconditionally, so nothing in this class gates the hooks on platform version
     * or configuration.
     */
    @Override
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Each entry maps a method name to its handler. The AsUser forms get their own instance of the
     * same handler class, which checks the same leading indexes. Arguments beyond the ones a
     * handler checks are not read on its local path.
     */
    @Override
    protected void registerHooks() {
        hooks.put("unregisterContentObserver", new UnregisterContentObserverHook(hostContext));
        hooks.put("registerContentObserver", new RegisterContentObserverHook(hostContext));
        hooks.put("notifyChange", new NotifyChangeHook(hostContext));
        hooks.put("requestSync", new RequestSyncHook(hostContext));
        hooks.put("sync", new SyncHook(hostContext));
        // syncAsUser shares SyncHook, which inspects only index 0, so both forms take the local
        // path under the same conditions.
        hooks.put("syncAsUser", new SyncHook(hostContext));
        hooks.put("cancelSync", new CancelSyncHook(hostContext));
        hooks.put("cancelSyncAsUser", new CancelSyncHook(hostContext));
        hooks.put("getSyncAutomatically", new GetSyncAutomaticallyHook(hostContext));
        hooks.put("getSyncAutomaticallyAsUser", new GetSyncAutomaticallyHook(hostContext));
        hooks.put("setSyncAutomatically", new SetSyncAutomaticallyHook(hostContext));
        hooks.put("setSyncAutomaticallyAsUser", new SetSyncAutomaticallyHook(hostContext));
        hooks.put("getPeriodicSyncs", new GetPeriodicSyncsHook(hostContext));
        hooks.put("addPeriodicSync", new AddPeriodicSyncHook(hostContext));
        hooks.put("removePeriodicSync", new RemovePeriodicSyncHook(hostContext));
        hooks.put("getIsSyncable", new GetIsSyncableHook(hostContext));
        hooks.put("getIsSyncableAsUser", new GetIsSyncableHook(hostContext));
        hooks.put("setIsSyncable", new SetIsSyncableHook(hostContext));
        hooks.put("isSyncActive", new IsSyncActiveHook(hostContext));
        hooks.put("getCurrentSyncs", new GetCurrentSyncsHook(hostContext));
        hooks.put("getCurrentSyncsAsUser", new GetCurrentSyncsHook(hostContext));
        hooks.put("isSyncPending", new IsSyncPendingHook(hostContext));
        hooks.put("isSyncPendingAsUser", new IsSyncPendingHook(hostContext));
        hooks.put("addStatusChangeListener", new AddStatusChangeListenerHook(hostContext));
        hooks.put("removeStatusChangeListener", new RemoveStatusChangeListenerHook(hostContext));
        hooks.put("setMasterSyncAutomatically", new SetMasterSyncAutomaticallyHook(hostContext));
        hooks.put("setMasterSyncAutomaticallyAsUser", new SetMasterSyncAutomaticallyHook(hostContext));
        hooks.put("getMasterSyncAutomatically", new GetMasterSyncAutomaticallyHook(hostContext));
        hooks.put("getMasterSyncAutomaticallyAsUser", new GetMasterSyncAutomaticallyHook(hostContext));
        hooks.put("getSyncAdapterPackagesForAuthorityAsUser", new GetSyncAdapterPackagesHook(hostContext));
        // asBinder is hooked as well, so even this basic call is answered from the stored binder
        // field rather than by the original.
        hooks.put("asBinder", new AsBinderHook(hostContext));

    }

    final class AsBinderHook extends MethodHook {

        public AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) {
            // The binder captured at construction becomes the result, and the original interface
            // is not called.
            callback.setResult(binder);
            return true;
        }
    }

    /**
     * Routes requestSync to SyncClient when the account's type yields a non-null account list
     * under the DockerClient vuid and process name. The account, authority and extras are passed
     * on exactly as the caller supplied them.
     */
    final class RequestSyncHook extends MethodHook {

        public RequestSyncHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // All three leading arguments must have the expected types. Otherwise the call goes to
            // super.beforeCall unchanged.
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Bundle) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                Bundle extras = (Bundle) args[2];
                // The lookup uses the account's type only. Any non-null array, even an empty one,
                // takes the local path; only a null result falls back to super.beforeCall.
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(account.type, com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(), com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    // The request is passed to SyncClient.requestSync() and callback.setResult(null) is called in place of
                    // forwarding, so super.beforeCall is skipped for this call.
                    com.dralerio.droidplugin.client.SyncClient.getInstance().requestSync(account, authority, extras);
                    callback.setResult(null);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Declared static, so unlike the inner hooks it holds no reference to the enclosing
     * SyncAdapterHooks and cannot reach its binder field; it works only from its arguments and
     * SyncClient.
     */
    static class NotifyChangeHook extends MethodHook {
        NotifyChangeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) {
            // With five or more arguments the change goes to SyncClient.notifyChange(). With fewer, nothing is
            // forwarded at all, yet callback.setResult(null) still runs and true is returned. This hook
            // never reaches super.beforeCall.
            if (args != null && args.length > 4) {
                // Index 3 carries either a Boolean or an int, and both forms are reduced to the
                // int notifyFlags that SyncClient receives.
                int notifyFlags = 0;
                if (args[3] instanceof Boolean) {
                    if ((boolean) args[3]) {
                        // A Boolean true maps to flags 1, while false leaves the initial 0. For
                        // example, Boolean.TRUE at index 3 gives notifyFlags 1.
                        notifyFlags = 1;
                    }
                } else {
                    // Any non-Boolean value is cast to Integer and unboxed. For example, 3 passes
                    // through as notifyFlags 3, while a value of any other boxed type throws
                    // ClassCastException here.
                    notifyFlags = (int) args[3];
                }
                // SyncClient receives the arguments reordered: index 4 comes before the computed
                // flags. Index 2 is unboxed to boolean, so a null there throws before SyncClient
                // is called.
                com.dralerio.droidplugin.client.SyncClient.getInstance().notifyChange(
                        (Uri) args[0],
                        (IContentObserver) args[1],
                        (boolean) args[2],
                        (Integer) args[4],
                        notifyFlags);
            }
            callback.setResult(null);
            return true;
        }
    }

    /**
     * Static like NotifyChangeHook, so it uses only its arguments and SyncClient, and has no
     * access to the enclosing instance.
     */
    static class RegisterContentObserverHook extends MethodHook {
        RegisterContentObserverHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // At least four arguments are needed. With fewer, nothing is recorded in SyncClient
            // and the call only goes to super.beforeCall.
            if (args != null && args.length > 3) {
                // On N and later, a fifth argument, if present, is overwritten with 22. The
                // SyncClient call below reads only indexes 0 to 3, so this overwrite affects only
                // what super.beforeCall receives.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (args.length > 4) {
                        args[4] = 22;
                    }
                }
                // Registration is recorded through SyncClient.registerContentObserver() and then also forwarded to super.beforeCall, so
                // both paths see the observer. Index 1 is unboxed to boolean, so a null there
                // throws.
                com.dralerio.droidplugin.client.SyncClient.getInstance().registerContentObserver(
                        (Uri) args[0],
                        (boolean) args[1],
                        (IContentObserver) args[2],
                        (Integer) args[3]);
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class UnregisterContentObserverHook extends MethodHook {

        public UnregisterContentObserverHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Any non-empty array enters this branch, with no type check on index 0. A value there
            // that is not an IContentObserver throws ClassCastException at the cast below.
            if (args != null && args.length > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (args.length > 4) {
                        // This only rewrites index 4 when there are more than four arguments. The
                        // SyncClient.unregisterContentObserver() call below reads only index 0.
                        args[4] = 22;
                    }
                }
                com.dralerio.droidplugin.client.SyncClient.getInstance().unregisterContentObserver((IContentObserver) args[0]);
            }
            // Reached in every case, including after the local unregister, so the original
            // interface also sees each unregister call.
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Serves both sync and syncAsUser. The local path needs a SyncRequest at index 0 whose
     * reflectively read account maps to a non-null account list for its type.
     */
    final class SyncHook extends MethodHook {

        public SyncHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof SyncRequest) {

                // The account is read reflectively from the SyncRequest. A null account skips the
                // local path and goes to super.beforeCall.
                Account account = SyncRequestFields.mAccountToSync.get(args[0]);
                if (account != null) {
                    Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                            account.type,
                            com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                            com.dralerio.droidplugin.client.DockerClient.getProcessName());
                    if (accounts != null) {
                        // The whole SyncRequest goes to SyncClient. The extracted account serves
                        // only to gate the lookup and is not passed on separately.
                        com.dralerio.droidplugin.client.SyncClient.getInstance().sync((SyncRequest) args[0]);
                        callback.setResult(null);
                        return true;
                    }
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class CancelSyncHook extends MethodHook {

        public CancelSyncHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // An Account and a String authority are required. Only account.type feeds the lookup,
            // so two accounts of the same type get the same outcome.
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                // The component is optional. It stays null when a third argument is missing or is
                // not a ComponentName, and SyncClient then receives null.
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                // A null result from the lookup is the only case that sends the cancel to super.beforeCall.
                if (accounts != null) {
                    com.dralerio.droidplugin.client.SyncClient.getInstance().cancelSync(account, authority, cn);
                    callback.setResult(null);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class GetSyncAutomaticallyHook extends MethodHook {

        public GetSyncAutomaticallyHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                // The lookup keys only on account.type with the DockerClient vuid and process
                // name. The account's name plays no part in choosing the path.
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    // The boolean from SyncClient.getSyncAutomatically() is handed to the callback as the result, and the call
                    // is not forwarded.
                    boolean syncAutomatically = com.dralerio.droidplugin.client.SyncClient.getInstance().getSyncAutomatically(account, authority);
                    callback.setResult(syncAutomatically);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class SetSyncAutomaticallyHook extends MethodHook {

        public SetSyncAutomaticallyHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // The third argument must be a Boolean. A null or other type sends the call to super.beforeCall
            // untouched.
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Boolean) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                // The instanceof Boolean check above ensures a non-null Boolean, so this unboxing
                // cannot throw.
                boolean sync = (boolean) args[2];
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    com.dralerio.droidplugin.client.SyncClient.getInstance().setSyncAutomatically(account, authority, sync);
                    // A null result and true are returned, so the setting is recorded only through
                    // SyncClient and not through the original interface.
                    callback.setResult(null);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class GetPeriodicSyncsHook extends MethodHook {

        public GetPeriodicSyncsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                // The optional component follows the same rule as in CancelSyncHook: it is null
                // unless index 2 is a ComponentName.
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    // The list from SyncClient.getPeriodicSyncs() is handed on as returned, including a null list.
                    List<PeriodicSync> list = com.dralerio.droidplugin.client.SyncClient.getInstance().getPeriodicSyncs(account, authority, cn);
                    callback.setResult(list);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class AddPeriodicSyncHook extends MethodHook {

        public AddPeriodicSyncHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // All four leading types must match. For example, a poll frequency boxed as Integer
            // rather than Long fails the instanceof Long check, so the call goes to
            // super.beforeCall untouched.
            if (args != null && args.length > 3 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Bundle && args[3] instanceof Long) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                Bundle extras = (Bundle) args[2];
                // The instanceof Long check ensures this unboxing succeeds. The frequency is
                // passed to SyncClient without any range check here, so 0 or a negative value goes
                // through as given.
                long pollFrequency = (long) args[3];
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    com.dralerio.droidplugin.client.SyncClient.getInstance().addPeriodicSync(account, authority, extras, pollFrequency);
                    callback.setResult(null);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class RemovePeriodicSyncHook extends MethodHook {

        public RemovePeriodicSyncHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Unlike the add path, no poll frequency is read. Only the account, authority and
            // extras are checked and passed to SyncClient.
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Bundle) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                Bundle extras = (Bundle) args[2];
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    com.dralerio.droidplugin.client.SyncClient.getInstance().removePeriodicSync(account, authority, extras);
                    callback.setResult(null);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class GetIsSyncableHook extends MethodHook {

        public GetIsSyncableHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                // If this lookup returns null, the query is answered by super.beforeCall instead
                // of SyncClient.
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    // The int from SyncClient.getIsSyncable() is handed on as the syncable result for this account
                    // and authority.
                    int syncable = com.dralerio.droidplugin.client.SyncClient.getInstance().getIsSyncable(account, authority);
                    callback.setResult(syncable);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class SetIsSyncableHook extends MethodHook {

        public SetIsSyncableHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // The value must be boxed as an Integer. Its sign and range are not checked here, so
            // any int, for example -1, reaches SyncClient unchanged.
            if (args != null && args.length > 2 && args[0] instanceof Account && args[1] instanceof String && args[2] instanceof Integer) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                int syncable = (int) args[2];
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    com.dralerio.droidplugin.client.SyncClient.getInstance().setIsSyncable(account, authority, syncable);
                    callback.setResult(null);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class IsSyncActiveHook extends MethodHook {

        public IsSyncActiveHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                // The optional component follows the same rule as in CancelSyncHook and
                // GetPeriodicSyncsHook.
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    // The boolean from SyncClient becomes the result. On this path, whether a sync
                    // is active is answered only by SyncClient.
                    boolean result = com.dralerio.droidplugin.client.SyncClient.getInstance().isSyncActive(account, authority, cn);
                    callback.setResult(result);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class GetCurrentSyncsHook extends MethodHook {

        public GetCurrentSyncsHook(Context context) {
            super(context);
        }

        /**
         * Declares no checked exceptions because it never calls super.beforeCall.
         */
        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) {
            // Both variants always answer from SyncClient.getCurrentSyncs() without looking at any argument, and this
            // hook never forwards.
            callback.setResult(com.dralerio.droidplugin.client.SyncClient.getInstance().getCurrentSyncs());
            return true;
        }
    }

    final class IsSyncPendingHook extends MethodHook {

        public IsSyncPendingHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 1 && args[0] instanceof Account && args[1] instanceof String) {
                Account account = (Account) args[0];
                String authority = (String) args[1];
                // The optional component follows the same rule as the other account hooks: null
                // unless index 2 is a ComponentName.
                ComponentName cn = null;
                if (args.length > 2 && args[2] instanceof ComponentName) {
                    cn = (ComponentName) args[2];
                }
                Account[] accounts = MiniAccountManager.getInstance().getAccountsAsUser(
                        account.type,
                        com.dralerio.droidplugin.client.DockerClient.getDefaultVuid(),
                        com.dralerio.droidplugin.client.DockerClient.getProcessName());
                if (accounts != null) {
                    // The pending state comes only from SyncClient, and its boolean becomes the
                    // result.
                    boolean result = com.dralerio.droidplugin.client.SyncClient.getInstance().isSyncPending(account, authority, cn);
                    callback.setResult(result);
                    return true;
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class AddStatusChangeListenerHook extends MethodHook {

        public AddStatusChangeListenerHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Index 0 must be an Integer mask and index 1 the observer. The listener is kept
            // locally and never registered through super.beforeCall.
            if (args != null && args.length > 1 && args[0] instanceof Integer && args[1] instanceof ISyncStatusObserver) {
                // The mask is passed through as given; no bits are filtered or checked here.
                int mask = (int) args[0];
                ISyncStatusObserver syncStatusObserver = (ISyncStatusObserver) args[1];
                com.dralerio.droidplugin.client.SyncClient.getInstance().addStatusChangeListener(mask, syncStatusObserver);
                callback.setResult(null);
                return true;
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class RemoveStatusChangeListenerHook extends MethodHook {

        public RemoveStatusChangeListenerHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Only an ISyncStatusObserver at index 0 is accepted. A null there fails instanceof,
            // so the removal goes to super.beforeCall and SyncClient is not called.
            if (args != null && args.length > 0 && args[0] instanceof ISyncStatusObserver) {
                ISyncStatusObserver syncStatusObserver = (ISyncStatusObserver) args[0];
                com.dralerio.droidplugin.client.SyncClient.getInstance().removeStatusChangeListener(syncStatusObserver);
                callback.setResult(null);
                return true;
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class SetMasterSyncAutomaticallyHook extends MethodHook {

        public SetMasterSyncAutomaticallyHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Unlike the account hooks, no account lookup gates this path. Any Boolean at index 0
            // goes to SyncClient, and the original interface is not called.
            if (args != null && args.length > 0 && args[0] instanceof Boolean) {
                boolean flag = (boolean) args[0];
                com.dralerio.droidplugin.client.SyncClient.getInstance().setMasterSyncAutomatically(flag);
                callback.setResult(null);
                return true;
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    final class GetMasterSyncAutomaticallyHook extends MethodHook {

        public GetMasterSyncAutomaticallyHook(Context context) {
            super(context);
        }

        /**
         * Declares no checked exceptions because super.beforeCall is never reached.
         */
        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) {
            // Both variants answer from SyncClient.getMasterSyncAutomatically() alone and never forward.
            callback.setResult(com.dralerio.droidplugin.client.SyncClient.getInstance().getMasterSyncAutomatically());
            return true;
        }
    }

    final class GetSyncAdapterPackagesHook extends MethodHook {

        public GetSyncAdapterPackagesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // Unlike the account hooks, no account lookup gates this path. The authority at index
            // 0 and the Integer at index 1 go straight to SyncClient, and the returned array, null
            // included, becomes the result.
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String[] packages = com.dralerio.droidplugin.client.SyncClient.getInstance().getSyncAdapterPackagesForAuthorityAsUser((String) args[0], (Integer) args[1]);
                callback.setResult(packages);
                return true;
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }
}
