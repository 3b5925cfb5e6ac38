/*
 * Relays a show-news broadcast to registered in-view news views and broadcasts back whether one of
 * them showed it. init registers a receiver for the show action that requires the package's
 * NEWS_SDK_BROADCAST permission from senders. On receipt, myNotifyAll offers the news id and JSON
 * to each live view in registration order until one accepts. It then sends a result broadcast
 * carrying the id and the outcome. Views are held weakly in a list that is locked on itself, and
 * dead references are dropped before each pass.
 */
package com.qihoo360.newssdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InViewNewsManager {
    private static final String TAG = "InViewNewsManager";
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Guarded by synchronizing on this list; registerView, unregisterView and myNotifyAll touch it
     * only inside synchronized(sViews).
     */
    private static final ArrayList<WeakReference<InViewNewsInterface>> sViews = new ArrayList<WeakReference<InViewNewsInterface>>();

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myNotifyAll(intent);
        }
    };

    /**
     * NewsSDK.init may run more than once in a process (the host's feed and the charge screen
     * both start it): the receiver is dropped first, so it stays registered once.
     */
    public static void init(Context context) {
        uninit(context);
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW");
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and the
            // permission adds a sender check. A failed registration is ignored, and then no view
            // is ever notified.
            context.registerReceiver(receiver, intentFilter, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST", null, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception ignored) {
        }
    }

    public static void uninit(Context context) {
        try {
            // unregisterReceiver throws when the receiver is not registered, as on the first init,
            // and that exception is swallowed.
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * A view already present is not added twice; the check is by identity. So a view registered
     * twice is still offered each news item once.
     */
    public static void registerView(InViewNewsInterface niv) {
        synchronized (sViews) {
            updateLocked();
            for (WeakReference<InViewNewsInterface> ref : sViews) {
                if (ref.get() == niv) {
                    return;
                }
            }

            sViews.add(new WeakReference<InViewNewsInterface>(niv));
        }
    }

    public static void unregisterView(InViewNewsInterface niv) {
        synchronized (sViews) {
            // Walks backwards so that removing at index i does not shift the entries still to be
            // checked. Every matching entry is removed.
            for (int i = sViews.size() - 1; i >= 0; i--) {
                if (sViews.get(i).get() == niv) {
                    sViews.remove(i);
                }
            }
        }
    }

    private static final void myNotifyAll(Intent intent) {
        boolean bShowed = false;
        long taskId = 0;
        String jsonStr = null;
        int type = 0;

        Bundle extras = intent.getExtras();
        // For any other action, type stays 0 and no view is asked. A result with id 0 and false is
        // still broadcast.
        if (intent.getAction().equals("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW")) {
            taskId = extras.getLong("KEY_NEWS_ID");
            jsonStr = extras.getString("KEY_NEWS_JSON_STR");
            type = 1;
        }

        synchronized (sViews) {
            updateLocked();

            for (WeakReference<InViewNewsInterface> ref : sViews) {
                InViewNewsInterface niv = ref.get();
                if (niv != null && type == 1) {
                    bShowed = niv.showNews(taskId, jsonStr);
                    if (DEBUG) {
                        Log.d(TAG, "taskId:" + taskId + " bShowed:" + bShowed);
                    }
                    // The first view that returns true takes the item, and later views are not
                    // asked.
                    if (bShowed) {
                        break;
                    }
                }
            }
        }

        Intent result = new Intent("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW");
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_NEWS_ID", taskId);
        bundle.putBoolean("KEY_NEWS_RET", bShowed);
        result.putExtras(bundle);

        Context context = NewsSDK.getContext();
        if (context != null) {
            // The result goes only to receivers holding the same permission. When the SDK has no
            // context, the result is dropped.
            context.sendBroadcast(result, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    private static final void updateLocked() {
        for (int i = sViews.size() - 1; i >= 0; i--) {
            WeakReference<InViewNewsInterface> ref = sViews.get(i);
            if (ref.get() == null) {
                sViews.remove(i);
            }
        }
    }

}
