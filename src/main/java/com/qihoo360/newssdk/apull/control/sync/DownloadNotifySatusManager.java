/*
 * Relays two notification-click broadcasts to listeners held through weak references. init
 * registers one shared receiver for both actions. myNotifyAll turns each intent into a download id
 * plus a callback choice, then calls every live listener while holding the LISTENERS lock.
 * Listeners whose referents were collected are pruned on every register, unregister and dispatch.
 */
package com.qihoo360.newssdk.apull.control.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class DownloadNotifySatusManager {

    /**
     * A listener stays here only while some other object holds it strongly. Once it is collected,
     * the next updateLocked drops its entry.
     */
    private static final ArrayList<WeakReference<DownloadNotifySyncInterface>> LISTENERS = new ArrayList<WeakReference<DownloadNotifySyncInterface>>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myNotifyAll(intent);
        }
    };

    /**
     * Calling uninit first keeps repeated init calls from registering the receiver twice. uninit
     * swallows the exception raised when the receiver was not registered. RECEIVER_NOT_EXPORTED
     * keeps broadcasts from other apps out.
     */
    public static final void init(Context context) {
        uninit(context);
        try {
            IntentFilter intentfilter = new IntentFilter();
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_DOWNLOADED_NOTIFY_CLICKED");
            intentfilter.addAction("ACTION_QIHOO_NEWSDK_INSTALLED_NOTIFY_CLICKED");
            context.registerReceiver(receiver, intentfilter, Context.RECEIVER_NOT_EXPORTED);
        } catch(Exception e) {
        }
    }

    public static final void uninit(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch(Exception e) {
        }
    }

    /**
     * Entries are compared by identity, so registering the same object twice leaves a single
     * entry.
     */
    public static final void register(DownloadNotifySyncInterface i) {
        synchronized(LISTENERS) {
            updateLocked();
            for(WeakReference<DownloadNotifySyncInterface> listener : LISTENERS) {
                if(listener.get() == i) {
                    return;
                }
            }
            LISTENERS.add(new WeakReference<DownloadNotifySyncInterface>(i));
        }
    }

    public static final void unregister(DownloadNotifySyncInterface i) {
        synchronized(LISTENERS) {
            updateLocked();
            for(int n = LISTENERS.size() - 1; n >= 0; n--) {
                DownloadNotifySyncInterface l = LISTENERS.get(n).get();
                if(l == i) {
                    LISTENERS.remove(n);
                    break;
                }
            }
        }
    }

    /**
     * Code 1 means a downloaded-notification click and code 2 an installed-notification click. Any
     * other action leaves what at 0, so no callback fires. The loop runs over a copy, so a
     * listener may register or unregister from inside its callback. The lock is reentrant for the
     * same thread.
     */
    private static final void myNotifyAll(Intent intent) {
        int what = 0;
        Bundle bundle = intent.getExtras();
        String downloadid = null;
        if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_DOWNLOADED_NOTIFY_CLICKED")) {
            downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 1;
        } else if(intent.getAction().equals("ACTION_QIHOO_NEWSDK_INSTALLED_NOTIFY_CLICKED")) {
            downloadid = bundle.getString("KEY_DOWNLOAD_ID");
            what = 2;
        }

        synchronized(LISTENERS) {
            updateLocked();
            for(WeakReference<DownloadNotifySyncInterface> listener : new ArrayList<WeakReference<DownloadNotifySyncInterface>>(LISTENERS)) {
                DownloadNotifySyncInterface l = listener.get();
                if(l != null) {
                    if(1 == what) {
                        l.onDownloadedNotifyClicked(downloadid);
                    } else if(2 == what) {
                        l.onInstalledNotifyClicked(downloadid);
                    }
                }
            }
        }
    }

    /**
     * Walks from the end so that removing an index does not skip the next entry. Callers must
     * already hold the LISTENERS lock.
     */
    private static final void updateLocked() {
        for(int n = LISTENERS.size() - 1; n >= 0; n--) {
            DownloadNotifySyncInterface l = LISTENERS.get(n).get();
            if(l == null) {
                LISTENERS.remove(n);
            }
        }
    }
}
