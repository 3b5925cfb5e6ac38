/*
 * Relays login success, failure and logout broadcasts to in-process listeners. init() registers
 * one static receiver for the three actions; each delivered intent goes through myNotifyAll(),
 * which maps the action to a callback and invokes it on every live listener. Listeners are held
 * through weak references in LISTENERS, and every access runs under the lock on that list.
 * updateLocked() prunes collected entries and expects that lock to be held.
 */
package com.qihoo360.newssdk.control.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoginStatusManager {

    /**
     * Weak references keep registration from holding listeners alive; a listener that is not
     * strongly held elsewhere silently stops getting callbacks.
     */
    private static final ArrayList<WeakReference<LoginSyncInterface>> LISTENERS = new ArrayList<WeakReference<LoginSyncInterface>>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myNotifyAll(intent);
        }
    };

    public static final void init(Context context) {
        // Unregistering first makes repeated init() calls leave a single registration. The
        // exception thrown when nothing was registered is swallowed.
        uninit(context);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS");
            filter.addAction("ACTION_QIHOO_NEWSDK_LOGIN_FAIL");
            filter.addAction("ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT");
            // Only senders holding the package-scoped permission reach the receiver. With no
            // handler given, onReceive and therefore every listener callback run on the main
            // thread.
            context.registerReceiver(receiver, filter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null);
        } catch (Exception e) {
        }
    }

    public static final void uninit(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    /**
     * Duplicates are checked by identity, so registering the same object twice keeps one entry.
     */
    public static final void register(LoginSyncInterface lsi) {
        synchronized (LISTENERS) {
            updateLocked();

            for (WeakReference<LoginSyncInterface> wr : LISTENERS) {
                LoginSyncInterface l = wr.get();
                if (l == lsi) {
                    return;
                }
            }

            LISTENERS.add(new WeakReference<LoginSyncInterface>(lsi));
        }
    }

    /**
     * Action to callback: success gives 1 (onSuccess), fail gives 2 (onFail, error code defaulting
     * to 0 when missing), logout gives 3 (onLogout). Any other action leaves 0 and calls no one.
     * The extras bundle may be null.
     */
    private static final void myNotifyAll(Intent intent) {
        Bundle b = null;
        int type = 0;
        int errorCode = 0;

        if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_LOGIN_SUCCESS")) {
            type = 1;
            b = intent.getExtras();
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_LOGIN_FAIL")) {
            type = 2;
            errorCode = intent.getIntExtra("KEY_ERROR_CODE", 0);
            b = intent.getExtras();
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_LOGIN_LOGOUT")) {
            type = 3;
            b = intent.getExtras();
        }

        synchronized (LISTENERS) {
            updateLocked();

            // Iterates a copy: the lock is reentrant, so a listener that registers or unregisters
            // during its callback would otherwise change the list being traversed.
            for (WeakReference<LoginSyncInterface> wr : new ArrayList<WeakReference<LoginSyncInterface>>(LISTENERS)) {
                LoginSyncInterface l = wr.get();
                if (l != null) {
                    if (type == 1) {
                        l.onSuccess(b);
                    } else if (type == 2) {
                        l.onFail(errorCode, b);
                    } else if (type == 3) {
                        l.onLogout(b);
                    }
                }
            }
        }
    }

    /**
     * Removes only the first match found from the end; an object not registered is ignored.
     */
    public static final void unregister(LoginSyncInterface lsi) {
        synchronized (LISTENERS) {
            updateLocked();

            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                LoginSyncInterface l = LISTENERS.get(i).get();
                if (l == lsi) {
                    LISTENERS.remove(i);
                    return;
                }
            }
        }
    }

    private static final void updateLocked() {
        // Walks backwards so a removal does not shift unvisited entries. With entries [A, null,
        // B], i=2 keeps B, i=1 removes the null one, and i=0 keeps A.
        for (int i = LISTENERS.size() - 1; i >= 0; i--) {
            LoginSyncInterface l = LISTENERS.get(i).get();
            if (l == null) {
                LISTENERS.remove(i);
            }
        }
    }
}
