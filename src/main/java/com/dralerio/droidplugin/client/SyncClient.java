/*
 * Forwards content-observer and sync-adapter calls to the remote IDockerContentService and adds
 * the default vuid from DockerClient to each. Some calls also send DockerClient.obtainVuid(). Each
 * method logs the call, catches RemoteException, logs it, and returns a fallback: false, -1, null
 * or an empty list, depending on the method. The service is set once through init and shared by
 * the single instance that getInstance returns.
 */
package com.dralerio.droidplugin.client;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ISyncStatusObserver;
import android.content.PeriodicSync;
import android.content.SyncRequest;
import android.database.IContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import com.dralerio.helper.Log;

import java.util.ArrayList;
import java.util.List;

import lanrovex.IDockerContentService;

public class SyncClient {

    private final String tag = SyncClient.class.getSimpleName();

    /**
     * Created by the first init call. getInstance returns null before that, and later init calls
     * keep the first service.
     */
    private static volatile SyncClient instance;

    private final IDockerContentService service;

    private SyncClient(IDockerContentService service) {
        this.service = service;
    }

    /**
     * Being synchronized on the class, concurrent first calls still create only one instance.
     */
    public synchronized static void init(IDockerContentService service) {
        if (SyncClient.instance == null) {
            SyncClient.instance = new SyncClient(service);
        }
    }

    public synchronized static SyncClient getInstance() {
        return instance;
    }

    public void unregisterContentObserver(IContentObserver contentObserver) {
        try {
            Log.i(tag, "Call unregisterContentObserver");
            // The observer calls are skipped when init was given a null service. The sync calls
            // below use service without this check, so they need a non-null service.
            if (service != null) {
                service.unregisterContentObserver(contentObserver);
            }
        } catch (RemoteException e) {
            Log.e(tag, "unregisterContentObserver " + e);
        }
    }

    /**
     * The userId argument is not forwarded; the default vuid and the caller's uid from
     * DockerClient are sent instead.
     */
    public void registerContentObserver(Uri uri, boolean notifyForDescendants, IContentObserver contentObserver, int userId) {
        try {
            Log.i(tag, "Call registerContentObserver");
            if (service != null) {
                service.registerContentObserver(uri, contentObserver, notifyForDescendants, DockerClient.getDefaultVuid(), DockerClient.obtainVuid());
            }
        } catch (RemoteException e) {
            Log.e(tag, "registerContentObserver " + e);
        }
    }

    public void notifyChange(Uri uri, IContentObserver contentObserver, boolean syncToNetwork, int userId, int flags) {
        try {
            Log.i(tag, "Call notifyChange");
            if (service != null) {
                // The flags argument is not forwarded. The second argument is always false,
                // syncToNetwork is sent as 1 or 0, and userId is passed through, followed by the
                // default vuid.
                service.notifyChange(uri, false, contentObserver, syncToNetwork ? 1 : 0, userId, DockerClient.getDefaultVuid());
            }
        } catch (RemoteException e) {
            Log.e(tag, "notifyChange " + e);
        }
    }

    public void requestSync(Account account, String authority, Bundle extras) {
        try {
            Log.i(tag, "Call requestSync");
            // Sends both the default vuid and obtainVuid(), as sync and registerContentObserver
            // do.
            service.startSync(account, authority, extras, DockerClient.getDefaultVuid(), DockerClient.obtainVuid());
        } catch (RemoteException e) {
            Log.e(tag, "requestSync " + e);
        }
    }

    public void sync(SyncRequest request) {
        try {
            Log.i(tag, "Call sync");
            service.scheduleSync(request, DockerClient.getDefaultVuid(), DockerClient.obtainVuid());
        } catch (RemoteException e) {
            Log.e(tag, "sync " + e);
        }
    }

    public void cancelSync(Account account, String authority, ComponentName cn) {
        try {
            Log.i(tag, "Call cancelSync");
            service.cancelSync(account, authority, cn, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "cancelSync " + e);
        }
    }

    public boolean getSyncAutomatically(Account account, String providerName) {
        // Returns false both when auto-sync is off and when the remote call fails.
        boolean result = false;
        try {
            Log.i(tag, "Call getSyncAutomatically");
            result = service.getSyncAutomatically(account, providerName, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "getSyncAutomatically " + e);
        }
        return result;
    }

    public void setSyncAutomatically(Account account, String providerName, boolean sync) {
        try {
            Log.i(tag, "Call setSyncAutomatically");
            service.setSyncAutomatically(account, providerName, sync, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "setSyncAutomatically " + e);
        }
    }

    public List<PeriodicSync> getPeriodicSyncs(Account account, String provider, ComponentName cn) {
        List<PeriodicSync> result = null;
        try {
            Log.i(tag, "Call getPeriodicSyncs");
            result = service.getPeriodicSyncs(account, provider, cn, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "getPeriodicSyncs " + e);
            // On failure this returns an empty list, unlike getCurrentSyncs, which returns null. A
            // null result from the service itself is passed on unchanged.
            result = new ArrayList<PeriodicSync>();
        }
        return result;
    }

    public void addPeriodicSync(Account account, String providerName, Bundle extras, long pollFrequency) {
        try {
            Log.i(tag, "Call addPeriodicSync");
            service.addPeriodicSync(account, providerName, extras, pollFrequency, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "addPeriodicSync " + e);
        }
    }

    public void removePeriodicSync(Account account, String providerName, Bundle extras) {
        try {
            Log.i(tag, "Call removePeriodicSync");
            service.removePeriodicSync(account, providerName, extras, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "removePeriodicSync " + e);
        }
    }

    public int getIsSyncable(Account account, String providerName) {
        // -1 is returned when the remote call fails.
        int result = -1;
        try {
            Log.i(tag, "Call getIsSyncable");
            result = service.getIsSyncable(account, providerName, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "getIsSyncable " + e);
        }
        return result;
    }

    public void setIsSyncable(Account account, String providerName, int syncable) {
        try {
            Log.i(tag, "Call setIsSyncable");
            service.setIsSyncable(account, providerName, syncable, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "setIsSyncable " + e);
        }
    }

    public boolean isSyncActive(Account account, String authority, ComponentName cn) {
        boolean result = false;
        try {
            Log.i(tag, "Call isSyncActive");
            // cn is not forwarded; only the account, the authority and the default vuid are sent.
            result = service.isSyncActive(account, authority, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "isSyncActive " + e);
        }
        return result;
    }

    public List getCurrentSyncs() {
        List result = null;
        try {
            Log.i(tag, "Call getCurrentSyncs");
            // Returns null when the remote call fails.
            result = service.getCurrentSyncs(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "getCurrentSyncs " + e);
        }
        return result;
    }

    public boolean isSyncPending(Account account, String authority, ComponentName cn) {
        boolean result = false;
        try {
            Log.i(tag, "Call isSyncPending");
            // Unlike isSyncActive, this forwards the component.
            result = service.isSyncPendingForComponent(account, authority, cn, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "isSyncPending " + e);
        }
        return result;
    }

    public void addStatusChangeListener(int mask, ISyncStatusObserver callback) {
        try {
            Log.i(tag, "Call addStatusChangeListener");
            // The mask is forwarded unchanged with the default vuid.
            service.addStatusChangeListener(mask, callback, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "addStatusChangeListener " + e);
        }
    }

    public void removeStatusChangeListener(ISyncStatusObserver callback) {
        try {
            Log.i(tag, "Call removeStatusChangeListener");
            service.removeStatusChangeListener(callback, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "removeStatusChangeListener " + e);
        }
    }

    public void setMasterSyncAutomatically(boolean sync) {
        try {
            Log.i(tag, "Call setMasterSyncAutomatically");
            service.setMasterSyncAutomatically(sync, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "setMasterSyncAutomatically " + e);
        }
    }

    public boolean getMasterSyncAutomatically() {
        boolean result = false;
        try {
            Log.i(tag, "Call getMasterSyncAutomatically");
            result = service.getMasterSyncAutomatically(DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "getMasterSyncAutomatically " + e);
        }
        return result;
    }

    public String[] getSyncAdapterPackagesForAuthorityAsUser(String authority, int userId) {
        String[] result = null;
        try {
            Log.i(tag, "Call getSyncAdapterPackagesForAuthorityAsUser");
            // userId is not forwarded, so the lookup always uses the default vuid. It returns null
            // on failure.
            result = service.getPackagesForAuthority(authority, DockerClient.getDefaultVuid());
        } catch (RemoteException e) {
            Log.e(tag, "getSyncAdapterPackagesForAuthorityAsUser " + e);
        }
        return result;
    }
}
