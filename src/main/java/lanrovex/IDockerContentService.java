/*
 * Declares a Binder IPC contract for account sync control and content-change observers, with each
 * call tagged by a user id, plus the two classes that carry it between processes. Proxy runs on
 * the client side: it writes the descriptor token and each argument into a Parcel, calls transact
 * with that method's transaction code, then reads back any exception and result. Stub runs on the
 * server side: onTransact matches the code, checks the token, reads the arguments back in the same
 * order and hands them to the abstract methods that a subclass implements, then writes the reply.
 * asInterface decides which side a caller talks to: the Stub object itself when it lives in the
 * same process, otherwise a Proxy around the remote binder. Both ends depend on the same
 * transaction constants, the same argument order and the same 1/0 marker written before each
 * nullable Parcelable, so a change to any of these must be made in Proxy and Stub together.
 */
package lanrovex;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Every method declares RemoteException because Proxy calls can fail on the remote side or while
 * crossing processes; a same-process Stub returned by asInterface is called directly, with no
 * Parcel in between.
 */
public interface IDockerContentService extends IInterface {

    /**
     * Proxy writes account, authority, extras and userId in that order, and the Stub requestSync
     * case reads them back in that order; the account and extras may be null, and each is sent
     * with a 0 marker in that case.
     */
    void requestSync(Account account, String authority, Bundle extras, int userId) throws RemoteException;

    /**
     * The same layout as requestSync with one more int: initiatedBy is written after userId, and
     * the Stub reads it after userId.
     */
    void startSync(final Account account, final String authority, final Bundle extras, final int userId, int initiatedBy) throws RemoteException;

    /**
     * The observer crosses the process boundary as a binder reference rather than as a copy; a
     * null observer is sent as a null binder and arrives as null.
     */
    void unregisterContentObserver(IContentObserver cb) throws RemoteException;

    /**
     * syncToNetwork is an int, not a boolean, so its value passes through unchanged;
     * observerWantsSelfNotifications goes on the wire as 1 or 0 and comes before the observer
     * binder.
     */
    void notifyChange(Uri uri, boolean observerWantsSelfNotifications, IContentObserver observer, int syncToNetwork, int userId, int initiatedBy) throws RemoteException;

    /**
     * In this call the observer binder comes before the boolean, the reverse of notifyChange; each
     * Proxy method matches only its own Stub case, so the two orders must not be swapped.
     */
    void registerContentObserver(Uri uri, IContentObserver observer, boolean notifyForDescendentsForCallingUid, int userId, int initiatedBy) throws RemoteException;

    /**
     * The whole SyncRequest is written as a Parcelable behind a 1/0 null marker, followed by
     * userId and then initiatedBy.
     */
    void scheduleSync(SyncRequest request, int userId, int initiatedBy) throws RemoteException;

    void requestSyncForComponent(Account account, String authority, ComponentName componentName, int userId) throws RemoteException;

    /**
     * Returns a boolean that the Stub writes as 1 or 0 after writeNoException; Proxy treats any
     * non-zero int as true.
     */
    boolean isSyncActive(Account account, String authority, int userId) throws RemoteException;

    void setSyncAutomatically(Account account, String providerName, boolean sync, int userId) throws RemoteException;

    /**
     * The list comes back through writeTypedList and createTypedArrayList, so the elements are
     * rebuilt by PeriodicSync.CREATOR; a null list from the implementation reaches the caller as
     * null.
     */
    List<PeriodicSync> getPeriodicSyncs(Account account, String providerName, ComponentName componentName, int userId) throws RemoteException;

    /**
     * pollFrequency is the one long argument in the interface; it is written with writeLong and
     * read with readLong, so both sides must keep it a long or the fields after it will shift.
     */
    void addPeriodicSync(Account account, String providerName, Bundle extras, long pollFrequency, int userId) throws RemoteException;

    /**
     * The int result is passed through unchanged, so any value the implementation returns,
     * negative ones included, reaches the caller as is.
     */
    int getIsSyncable(Account account, String providerName, int userId) throws RemoteException;

    void setIsSyncable(Account account, String providerName, int syncable, int userId) throws RemoteException;

    boolean isSyncEnabledForComponent(Account account, String authority, ComponentName componentName, int userId) throws RemoteException;

    /**
     * A raw List sent with writeList; Proxy rebuilds it with readArrayList and the Proxy class's
     * own class loader, so element classes have to be reachable from that loader.
     */
    List getCurrentSyncs(int userId) throws RemoteException;

    boolean isSyncPendingForComponent(Account account, String authority, ComponentName componentName, int userId) throws RemoteException;

    /**
     * mask is an opaque int, passed through without checks; the callback travels as a binder so
     * that the server can call back into the caller's process.
     */
    void addStatusChangeListener(int mask, ISyncStatusObserver callback, int userId) throws RemoteException;

    void removeStatusChangeListener(ISyncStatusObserver callback, int userId) throws RemoteException;

    void setMasterSyncAutomatically(boolean flag, int userId) throws RemoteException;

    boolean getMasterSyncAutomatically(int userId) throws RemoteException;

    /**
     * Returned with writeStringArray and rebuilt with createStringArray, so a null array from the
     * implementation reaches the caller as null rather than as an empty array.
     */
    String[] getPackagesForAuthority(String authority, int userId) throws RemoteException;

    void cancelSync(Account account, String authority, ComponentName componentName, int userId) throws RemoteException;

    boolean getSyncAutomatically(Account account, String providerName, int userId) throws RemoteException;

    void removePeriodicSync(Account account, String providerName, Bundle extras, int userId) throws RemoteException;

    /**
     * Server-side base class: a subclass implements the interface methods, and this class turns
     * each incoming transaction into one of those calls; as the Binder object, it is also what
     * gets handed to other processes.
     */
    public static abstract class Stub extends Binder implements IDockerContentService {
        public Stub() {
            // Registers this object under the descriptor string, so that queryLocalInterface in
            // the same process returns it and asInterface can skip the Proxy and the Parcel round
            // trip.
            this.attachInterface(this, "com.dralerio.droidplugin.service.IDockerContentService");
        }

        /**
         * Null binder in, null out; a binder whose local interface is an IDockerContentService is
         * returned as that object, and anything else, usually a binder from another process, is
         * wrapped in a new Proxy.
         */
        public static IDockerContentService asInterface(IBinder ibinder) {
            if (ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface("com.dralerio.droidplugin.service.IDockerContentService");
            // The instanceof check guards the cast in case some other interface object is
            // registered under the same descriptor string; in that case the code falls back to a
            // Proxy.
            if (iinterface != null && (iinterface instanceof IDockerContentService))
                return (IDockerContentService) iinterface;
            else
                return new Proxy(ibinder);
        }

        @Override
        public IBinder asBinder() {
            // Stub is itself the Binder, so it returns this, and callers can place it in a Parcel
            // or pass it to asInterface.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers a descriptor query by writing the descriptor string; this case skips
                // enforceInterface because the caller sends no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.dralerio.droidplugin.service.IDockerContentService");
                    return true;
                case TRANSACTION_requestSync: {
                    // Reads the token that Proxy wrote first and compares it with this interface's
                    // descriptor; on a mismatch it throws a SecurityException before any argument
                    // is read.
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    // The int before each nullable Parcelable works as a presence flag: 1 means an
                    // Account follows and is read by its CREATOR, and 0 means null with nothing
                    // more to read. Skipping this int would shift every later read by one field.
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    // Read as a plain string with no presence flag, because writeString can encode
                    // null on its own.
                    java.lang.String providerName = data.readString();
                    Bundle extras;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    int userId = data.readInt();
                    requestSync(account, providerName, extras, userId);
                    // writeNoException must come before any result, since Proxy calls
                    // readException first; for a void method like this one it is the entire reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startSync: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (data.readInt() != 0) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    java.lang.String providerName = data.readString();
                    Bundle extras;
                    if (data.readInt() != 0) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    int userId = data.readInt();
                    // initiatedBy is read after userId, matching Proxy.startSync; if the two were
                    // read in the other order, each value would land in the other parameter.
                    int initiatedBy = data.readInt();
                    startSync(account, providerName, extras, userId, initiatedBy);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterContentObserver: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    // Stub.asInterface turns the received binder into an observer: the local
                    // object when the observer lives in this process, otherwise a proxy, and null
                    // when a null binder was sent.
                    IContentObserver observer = IContentObserver.Stub.asInterface(data.readStrongBinder());
                    unregisterContentObserver(observer);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyChange: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Uri uri;
                    if (data.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }
                    boolean observerWantsSelfNotifications;
                    // Any non-zero int counts as true, while Proxy writes exactly 1 or 0, so for
                    // example 1 gives true and 0 gives false.
                    observerWantsSelfNotifications = (0 != data.readInt());
                    android.database.IContentObserver observer = android.database.IContentObserver.Stub.asInterface(data.readStrongBinder());
                    // Read as an int and passed on unchanged, because Proxy wrote it with writeInt
                    // rather than as a boolean flag.
                    int syncToNetwork = data.readInt();
                    int userId = data.readInt();
                    int initiatedBy = data.readInt();
                    notifyChange(uri, observerWantsSelfNotifications, observer, syncToNetwork, userId, initiatedBy);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerContentObserver: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Uri uri;
                    if (data.readInt() != 0) {
                        uri = Uri.CREATOR.createFromParcel(data);
                    } else {
                        uri = null;
                    }
                    // Here the observer is read before the boolean, which fits
                    // Proxy.registerContentObserver; notifyChange uses the opposite order.
                    android.database.IContentObserver observer = android.database.IContentObserver.Stub.asInterface(data.readStrongBinder());
                    boolean notifyForDescendentsForCallingUid;
                    notifyForDescendentsForCallingUid = (0 != data.readInt());
                    int userId = data.readInt();
                    int initiatedBy = data.readInt();
                    registerContentObserver(uri, observer, notifyForDescendentsForCallingUid, userId, initiatedBy);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_scheduleSync: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    SyncRequest request;
                    // A 0 marker gives a null request, and the implementation receives it as null
                    // without any check here.
                    if (0 != data.readInt()) {
                        request = SyncRequest.CREATOR.createFromParcel(data);
                    } else {
                        request = null;
                    }
                    int userId = data.readInt();
                    int initiatedBy = data.readInt();
                    scheduleSync(request, userId, initiatedBy);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_requestSyncForComponent: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    ComponentName componentName;
                    if (0 != data.readInt()) {
                        // A ComponentName uses the same 1/0 marker scheme as Account; with account
                        // null and componentName present the stream reads 0, authority, 1,
                        // component fields, userId.
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        componentName = null;
                    }
                    int userId = data.readInt();
                    requestSyncForComponent(account, providerName, componentName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSyncActive: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    java.lang.String providerName = data.readString();
                    int userId = data.readInt();
                    // The implementation runs before writeNoException, so an exception it throws
                    // leaves the method and no result int is written here.
                    boolean result = isSyncActive(account, providerName, userId);
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and Proxy.isSyncActive turns it back with a
                    // non-zero test.
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSyncAutomatically: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    boolean sync;
                    // The sync flag is decoded from an int the same way as the other booleans,
                    // where any non-zero value gives true.
                    sync = (0 != data.readInt());
                    int userId = data.readInt();
                    setSyncAutomatically(account, providerName, sync, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPeriodicSyncs: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    ComponentName componentName;
                    if (0 != data.readInt()) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        componentName = null;
                    }
                    int userId = data.readInt();
                    List<PeriodicSync> result = getPeriodicSyncs(account, providerName, componentName, userId);
                    reply.writeNoException();
                    // writeTypedList writes the element count and then each element; a null list
                    // is encoded so that Proxy's createTypedArrayList returns null.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_addPeriodicSync: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    Bundle extras;
                    if (0 != data.readInt()) {
                        extras = Bundle.CREATOR.createFromParcel(data);
                    } else {
                        extras = null;
                    }
                    // Reads eight bytes as a long, matching Proxy's writeLong; reading an int here
                    // would misalign userId.
                    long pollFrequency = data.readLong();
                    int userId = data.readInt();
                    addPeriodicSync(account, providerName, extras, pollFrequency, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getIsSyncable: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    int userId = data.readInt();
                    int result = getIsSyncable(account, providerName, userId);
                    reply.writeNoException();
                    // The syncable state is returned as a raw int with no mapping in either
                    // direction.
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_setIsSyncable: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    // syncable is passed through as an int, so the implementation alone decides
                    // what each value means.
                    int syncable = data.readInt();
                    int userId = data.readInt();
                    setIsSyncable(account, providerName, syncable, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isSyncEnabledForComponent: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    ComponentName componentName;
                    if (0 != data.readInt()) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        componentName = null;
                    }
                    int userId = data.readInt();
                    boolean result = isSyncEnabledForComponent(account, providerName, componentName, userId);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getCurrentSyncs: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    int userId = data.readInt();
                    List result = getCurrentSyncs(userId);
                    reply.writeNoException();
                    // writeList tags each element with its type, which lets Proxy rebuild a raw
                    // List without knowing the element class ahead of time.
                    reply.writeList(result);
                    return true;
                }
                case TRANSACTION_isSyncPendingForComponent: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account;
                    if (0 != data.readInt()) {
                        account = Account.CREATOR.createFromParcel(data);
                    } else {
                        account = null;
                    }
                    String providerName = data.readString();
                    ComponentName componentName;
                    if (0 != data.readInt()) {
                        componentName = ComponentName.CREATOR.createFromParcel(data);
                    } else {
                        componentName = null;
                    }
                    int userId = data.readInt();
                    boolean result = isSyncPendingForComponent(account, providerName, componentName, userId);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addStatusChangeListener: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    // mask is read before the callback binder, which matches the order
                    // Proxy.addStatusChangeListener writes them.
                    int mask = data.readInt();
                    ISyncStatusObserver callback = ISyncStatusObserver.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    addStatusChangeListener(mask, callback, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeStatusChangeListener: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    // A callback removed in another call arrives as the same kind of binder-backed
                    // object; whether it matches an earlier registration is left to the
                    // implementation.
                    ISyncStatusObserver callback = ISyncStatusObserver.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    removeStatusChangeListener(callback, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMasterSyncAutomatically: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    boolean flag;
                    // The master-sync flag uses the same non-zero test, so 1 means enabled and 0
                    // disabled as Proxy writes them.
                    flag = (0 != data.readInt());
                    int userId = data.readInt();
                    setMasterSyncAutomatically(flag, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMasterSyncAutomatically: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    int userId = data.readInt();
                    boolean result = getMasterSyncAutomatically(userId);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPackagesForAuthority: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    String authority = data.readString();
                    int userId = data.readInt();
                    String[] result = getPackagesForAuthority(authority, userId);
                    reply.writeNoException();
                    // The array is written with its length; a null array is encoded so that
                    // Proxy's createStringArray returns null.
                    reply.writeStringArray(result);
                    return true;
                }
                case TRANSACTION_cancelSync: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    // This shorter ternary form gives the same wire format as the if/else blocks
                    // in the earlier cases: a marker, then the Account only when the marker is
                    // non-zero.
                    Account account = 0 != data.readInt() ? Account.CREATOR.createFromParcel(data) : null;
                    String authority = data.readString();
                    ComponentName componentName = 0 != data.readInt() ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    cancelSync(account, authority, componentName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSyncAutomatically: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account = 0 != data.readInt() ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    int userId = data.readInt();
                    boolean result = getSyncAutomatically(account, providerName, userId);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_removePeriodicSync: {
                    data.enforceInterface("com.dralerio.droidplugin.service.IDockerContentService");
                    Account account = 0 != data.readInt() ? Account.CREATOR.createFromParcel(data) : null;
                    String providerName = data.readString();
                    // extras uses the 1/0 marker and is read before userId, matching
                    // Proxy.removePeriodicSync.
                    Bundle extras = 0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    removePeriodicSync(account, providerName, extras, userId);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes outside this interface, such as the standard binder control codes other than
            // INTERFACE_TRANSACTION, are left to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IDockerContentService {
            /**
             * The binder of the remote Stub; set once in the constructor and used for every
             * transact call.
             */
            private IBinder remote;

            Proxy(IBinder ibinder) {
                remote = ibinder;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder rather than this, so passing a Proxy through a Parcel
                // sends the original remote object.
                return remote;
            }

            @Override
            public void requestSync(Account account, String providerName, Bundle extras, int userId) throws RemoteException {
                // Parcels come from a shared pool and go back to it in the finally block; using
                // either Parcel after recycle would be invalid.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token has to come first, because the Stub's enforceInterface reads it
                    // before any argument.
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    // Writes the presence marker that the Stub checks with readInt: 1 followed by
                    // the Account, or 0 alone for null.
                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);
                    // Flags 0 make this a two-way call, so the thread waits until the Stub
                    // finishes and the reply Parcel is filled.
                    remote.transact(TRANSACTION_requestSync, data, reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; for a void
                    // method, reading nothing further is correct.
                    reply.readException();
                } finally {
                    // Runs even when transact or readException throws, so both Parcels always
                    // return to the pool.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void startSync(Account account, String providerName, Bundle extras, int userId, int initiatedBy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);
                    // initiatedBy is written last, after userId, which is where Stub's startSync
                    // case expects it.
                    data.writeInt(initiatedBy);
                    remote.transact(TRANSACTION_startSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterContentObserver(IContentObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");
                    // Sends the observer's binder; for an observer created in this process the
                    // remote side receives a reference through which it can call back here.
                    data.writeStrongBinder((observer != null ? observer.asBinder() : null));
                    remote.transact(TRANSACTION_unregisterContentObserver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyChange(Uri uri, boolean observerWantsSelfNotifications, IContentObserver observer, int syncToNetwork, int userId, int initiatedBy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The boolean is encoded as 1 or 0, and its position before the observer
                    // binder fits the Stub's notifyChange case.
                    data.writeInt(observerWantsSelfNotifications ? 1 : 0);
                    data.writeStrongBinder((observer != null ? observer.asBinder() : null));
                    data.writeInt(syncToNetwork);
                    data.writeInt(userId);
                    data.writeInt(initiatedBy);
                    remote.transact(TRANSACTION_notifyChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerContentObserver(Uri uri, IContentObserver observer, boolean notifyForDescendentsForCallingUid, int userId, int initiatedBy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (uri != null) {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder((observer != null ? observer.asBinder() : null));
                    // The boolean comes after the observer binder here, which fits the Stub's
                    // registerContentObserver case rather than notifyChange.
                    data.writeInt((notifyForDescendentsForCallingUid ? 1 : 0));
                    data.writeInt(userId);
                    data.writeInt(initiatedBy);
                    remote.transact(TRANSACTION_registerContentObserver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void scheduleSync(SyncRequest request, int userId, int initiatedBy) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (request != null) {
                        data.writeInt(1);
                        // SyncRequest writes itself into the Parcel after the 1 marker, and the
                        // Stub rebuilds it through SyncRequest.CREATOR.
                        request.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);
                    data.writeInt(initiatedBy);
                    remote.transact(TRANSACTION_scheduleSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void requestSyncForComponent(Account account, String providerName, ComponentName componentName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    // The component is optional; a null component sends only the 0 marker, and the
                    // Stub then hands null to the implementation.
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);
                    remote.transact(TRANSACTION_requestSyncForComponent, data, reply, 0);
                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSyncActive(Account account, String providerName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_isSyncActive, data, reply, 0);

                    // readException must come before readInt, because the reply holds the
                    // exception status first and the result after it.
                    reply.readException();

                    // Any non-zero int counts as true; the Stub writes 1 for true and 0 for false.
                    result = (0 != reply.readInt());

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setSyncAutomatically(Account account, String providerName, boolean sync, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    // The sync flag is written as 1 or 0, and the Stub decodes it with a non-zero
                    // test.
                    data.writeInt(sync ? 1 : 0);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_setSyncAutomatically, data, reply, 0);

                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<PeriodicSync> getPeriodicSyncs(Account account, String providerName, ComponentName cname, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List<PeriodicSync> result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    if (cname != null) {
                        data.writeInt(1);
                        cname.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_getPeriodicSyncs, data, reply, 0);

                    reply.readException();

                    // The PeriodicSync objects are rebuilt through their CREATOR; a list the Stub
                    // sent as null comes back as null.
                    result = reply.createTypedArrayList(PeriodicSync.CREATOR);

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void addPeriodicSync(Account account, String providerName, Bundle extras, long pollFrequency, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Written as a long, matching readLong in the Stub, and placed between extras
                    // and userId.
                    data.writeLong(pollFrequency);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_addPeriodicSync, data, reply, 0);

                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }


            @Override
            public int getIsSyncable(Account account, String providerName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_getIsSyncable, data, reply, 0);

                    reply.readException();

                    // The raw int that the Stub wrote is returned unchanged.
                    result = reply.readInt();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void setIsSyncable(Account account, String providerName, int syncable, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(providerName);
                    data.writeInt(syncable);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_setIsSyncable, data, reply, 0);

                    reply.readException();

                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isSyncEnabledForComponent(Account account, String authority, ComponentName componentName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(authority);
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_isSyncEnabledForComponent, data, reply, 0);

                    reply.readException();

                    // Reads the boolean result with the same non-zero rule used by the other
                    // boolean getters.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public List getCurrentSyncs(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                List result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    // userId is the only argument here.
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_getCurrentSyncs, data, reply, 0);

                    reply.readException();

                    // The loader of the Proxy class resolves the classes of the list elements; an
                    // element class that this loader cannot find will break the read.
                    result = reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isSyncPendingForComponent(Account account, String authority, ComponentName componentName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    if (account != null) {
                        data.writeInt(1);
                        account.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeString(authority);
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_isSyncPendingForComponent, data, reply, 0);

                    reply.readException();

                    // Reads the pending flag; this runs only when readException did not throw.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void addStatusChangeListener(int mask, ISyncStatusObserver callback, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    data.writeInt(mask);
                    // A null callback is sent as a null binder, and the Stub's asInterface turns
                    // it back into null.
                    data.writeStrongBinder((callback != null ? callback.asBinder() : null));
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_addStatusChangeListener, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeStatusChangeListener(ISyncStatusObserver callback, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    // The callback binder comes first and userId second, the order that Stub's
                    // removeStatusChangeListener case reads.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_removeStatusChangeListener, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setMasterSyncAutomatically(boolean flag, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    // The flag is written as 1 or 0 ahead of userId.
                    data.writeInt(flag ? 1 : 0);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_setMasterSyncAutomatically, data, reply, 0);

                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getMasterSyncAutomatically(int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    data.writeInt(userId);

                    remote.transact(TRANSACTION_getMasterSyncAutomatically, data, reply, 0);

                    reply.readException();

                    // A reply int of 0 gives false and any other value gives true.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public String[] getPackagesForAuthority(String authority, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String[] result;
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");

                    data.writeString(authority);
                    data.writeInt(userId);

                    remote.transact(TRANSACTION_getPackagesForAuthority, data, reply, 0);

                    reply.readException();

                    // Rebuilds the array from a length and its elements; a null array sent by the
                    // Stub is returned as null.
                    result = reply.createStringArray();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Writes the same 1/0 marker and Account layout as the inline blocks in the other
             * methods; cancelSync, getSyncAutomatically and removePeriodicSync call it, and the
             * wire format stays the same whichever form a method uses.
             */
            private static void writeAccount(Parcel data, Account account) {
                if (account != null) {
                    data.writeInt(1);
                    account.writeToParcel(data, 0);
                } else {
                    data.writeInt(0);
                }
            }

            @Override
            public void cancelSync(Account account, String authority, ComponentName componentName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");
                    // The Account goes right after the token, so the Stub's cancelSync case can
                    // read the marker first.
                    writeAccount(data, account);
                    data.writeString(authority);
                    if (componentName != null) {
                        data.writeInt(1);
                        componentName.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);
                    remote.transact(TRANSACTION_cancelSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean getSyncAutomatically(Account account, String providerName, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");
                    writeAccount(data, account);
                    data.writeString(providerName);
                    data.writeInt(userId);
                    remote.transact(TRANSACTION_getSyncAutomatically, data, reply, 0);
                    reply.readException();
                    // The result is read into a boolean before the finally block recycles the
                    // reply, so returning from inside the try is correct.
                    return 0 != reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removePeriodicSync(Account account, String providerName, Bundle extras, int userId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.dralerio.droidplugin.service.IDockerContentService");
                    writeAccount(data, account);
                    data.writeString(providerName);
                    // extras is optional and uses the same marker scheme; the Stub's
                    // removePeriodicSync case reads it between providerName and userId.
                    if (extras != null) {
                        data.writeInt(1);
                        extras.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    data.writeInt(userId);
                    remote.transact(TRANSACTION_removePeriodicSync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        /**
         * Transaction codes are FIRST_CALL_TRANSACTION plus an offset from 0 to 23, each used
         * once; requestSync takes offset 10 though it is listed first, so its code sits between
         * addPeriodicSync (9) and getIsSyncable (11). Proxy and Stub read the same constants, so
         * changing an offset only works if both ends of the connection are built from this file.
         */
        private static final int TRANSACTION_requestSync = (IBinder.FIRST_CALL_TRANSACTION + 10);
        /**
         * These constants are private to Stub, yet Proxy can use them because it is nested inside
         * Stub; each of offsets 0 to 23 belongs to one method, so a new method needs a fresh
         * offset on both sides.
         */
        private static final int TRANSACTION_startSync = (IBinder.FIRST_CALL_TRANSACTION + 0);
        private static final int TRANSACTION_unregisterContentObserver = (IBinder.FIRST_CALL_TRANSACTION + 1);
        private static final int TRANSACTION_notifyChange = (IBinder.FIRST_CALL_TRANSACTION + 2);
        private static final int TRANSACTION_registerContentObserver = (IBinder.FIRST_CALL_TRANSACTION + 3);
        private static final int TRANSACTION_scheduleSync = (IBinder.FIRST_CALL_TRANSACTION + 4);

        private static final int TRANSACTION_requestSyncForComponent = (IBinder.FIRST_CALL_TRANSACTION + 5);
        private static final int TRANSACTION_isSyncActive = (IBinder.FIRST_CALL_TRANSACTION + 6);

        private static final int TRANSACTION_setSyncAutomatically = (IBinder.FIRST_CALL_TRANSACTION + 7);
        private static final int TRANSACTION_getPeriodicSyncs = (IBinder.FIRST_CALL_TRANSACTION + 8);

        private static final int TRANSACTION_addPeriodicSync = (IBinder.FIRST_CALL_TRANSACTION + 9);
        private static final int TRANSACTION_getIsSyncable = (IBinder.FIRST_CALL_TRANSACTION + 11);

        private static final int TRANSACTION_setIsSyncable = (IBinder.FIRST_CALL_TRANSACTION + 12);
        private static final int TRANSACTION_isSyncEnabledForComponent = (IBinder.FIRST_CALL_TRANSACTION + 13);

        private static final int TRANSACTION_getCurrentSyncs = (IBinder.FIRST_CALL_TRANSACTION + 14);
        private static final int TRANSACTION_isSyncPendingForComponent = (IBinder.FIRST_CALL_TRANSACTION + 15);

        private static final int TRANSACTION_addStatusChangeListener = (IBinder.FIRST_CALL_TRANSACTION + 16);
        private static final int TRANSACTION_removeStatusChangeListener = (IBinder.FIRST_CALL_TRANSACTION + 17);

        private static final int TRANSACTION_setMasterSyncAutomatically = (IBinder.FIRST_CALL_TRANSACTION + 18);
        private static final int TRANSACTION_getMasterSyncAutomatically = (IBinder.FIRST_CALL_TRANSACTION + 19);
        private static final int TRANSACTION_getPackagesForAuthority = (IBinder.FIRST_CALL_TRANSACTION + 20);
        private static final int TRANSACTION_cancelSync = (IBinder.FIRST_CALL_TRANSACTION + 21);
        private static final int TRANSACTION_getSyncAutomatically = (IBinder.FIRST_CALL_TRANSACTION + 22);
        /**
         * Offset 23 is the highest in use, and every offset from 0 to 23 is taken.
         */
        private static final int TRANSACTION_removePeriodicSync = (IBinder.FIRST_CALL_TRANSACTION + 23);


    }

}
