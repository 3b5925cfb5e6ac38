/*
 * Relays share success and failure broadcasts to in-process listeners held through weak
 * references. init() registers one static receiver, limited to senders with the package-scoped
 * permission. Each intent goes through myNotifyAll(), which calls onSuccess() or onFail(errorCode)
 * on every live listener while holding the lock on LISTENERS. register, unregister and
 * updateLocked() share that lock, and updateLocked() drops collected references before each use.
 */
package com.qihoo360.newssdk.control.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ShareStatusManager {

    private static final ArrayList<WeakReference<ShareSyncInterface>> LISTENERS = new ArrayList<WeakReference<ShareSyncInterface>>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myNotifyAll(intent);
        }
    };

    public static final void init(Context context) {
        // Unregistering first keeps repeated init() calls to one registration; the exception when
        // none exists is ignored.
        uninit(context);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_QIHOO_NEWSDK_SHARE_FAIL");
            filter.addAction("ACTION_QIHOO_NEWSDK_SHARE_SUCCESS");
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
     * Identity check, so the same listener is stored at most once.
     */
    public static final void register(ShareSyncInterface ssi) {
        synchronized (LISTENERS) {
            updateLocked();

            for (WeakReference<ShareSyncInterface> wr : LISTENERS) {
                ShareSyncInterface l = wr.get();
                if (l == ssi) {
                    return;
                }
            }

            LISTENERS.add(new WeakReference<ShareSyncInterface>(ssi));
        }
    }

    /**
     * Success gives 1 and failure gives 2, with KEY_ERROR_CODE defaulting to 0. Unknown actions
     * leave 0 and notify no one. No extras are passed on.
     */
    private static final void myNotifyAll(Intent intent) {
        int type = 0;
        int errorCode = 0;

        if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHARE_SUCCESS")) {
            type = 1;
        } else if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHARE_FAIL")) {
            type = 2;
            errorCode = intent.getIntExtra("KEY_ERROR_CODE", 0);
        }

        synchronized (LISTENERS) {
            updateLocked();

            // A copy is iterated so listeners may register or unregister from inside a callback on
            // the same thread.
            for (WeakReference<ShareSyncInterface> wr : new ArrayList<WeakReference<ShareSyncInterface>>(LISTENERS)) {
                ShareSyncInterface l = wr.get();
                if (l != null) {
                    if (type == 1) {
                        l.onSuccess();
                    } else if (type == 2) {
                        l.onFail(errorCode);
                    }
                }
            }
        }
    }

    public static final void unregister(ShareSyncInterface ssi) {
        synchronized (LISTENERS) {
            updateLocked();

            // Backward search removes the last matching entry and stops.
            for (int i = LISTENERS.size() - 1; i >= 0; i--) {
                ShareSyncInterface l = LISTENERS.get(i).get();
                if (l == ssi) {
                    LISTENERS.remove(i);
                    return;
                }
            }
        }
    }

    private static final void updateLocked() {
        // Reverse order keeps the indices still to visit valid after each removal.
        for (int i = LISTENERS.size() - 1; i >= 0; i--) {
            ShareSyncInterface l = LISTENERS.get(i).get();
            if (l == null) {
                LISTENERS.remove(i);
            }
        }
    }
}
