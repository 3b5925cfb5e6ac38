/*
 * Sends a news display request out as a broadcast and routes the replies back to the caller's
 * callback by task id. showNews stores the callback and then sends the request; the receiver that
 * init registers picks up the show, ok and cancel replies and passes each to myNotifyAll. A show
 * reply leaves the entry in place, so it may come any number of times, while an ok or cancel reply
 * ends the task. Replies reach callbacks only after init has registered the receiver.
 */
package com.qihoo360.newssdk.export;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * 控制每个坑显示的新闻
 *
 */
public class InViewNewsControl {

    private static final String TAG = "InViewNewsControl";

    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * The request action plus the three reply actions; the receiver's filter admits only the three
     * replies.
     */
    interface Action {
        public static final String SHOW_NEWS_IN_VIEW_SHOW = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_SHOW";
        public static final String SHOW_NEWS_IN_VIEW_OK = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK";
        public static final String SHOW_NEWS_IN_VIEW_CANCEL = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL";
        public static final String SHOW_NEWS_IN_VIEW = "ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW";
    }

    /**
     * Extra names shared by the request and the replies; NEWS_RET is read only from show replies.
     */
    interface Key {
        public static final String NEWS_ID = "KEY_NEWS_ID";
        public static final String NEWS_RET = "KEY_NEWS_RET";
        public static final String NEWS_JSON_STR = "KEY_NEWS_JSON_STR";
    }

    /**
     * Implemented by callers of showNews; after onOk or onCancel for a task id, its entry is gone
     * and no further reply reaches this callback.
     */
    public interface Callback {

        /**
         * @param ret false : NOT shown, true : shown
         */
        public void onShow(long taskId, boolean ret);

        public void onOk(long taskId);

        public void onCancel(long taskId);
    }

    /**
     * Keyed by task id; an entry is removed once its ok or cancel reply arrives, and a reused id
     * replaces the earlier callback.
     */
    private static final Map<Long, Callback> sCallbacks = new HashMap<Long, Callback>();

    /**
     * Registers the static receiver for the show, ok and cancel replies; failures are swallowed.
     * A second call (NewsSDK.init runs again) drops the earlier registration first, so each reply
     * reaches the callback once.
     */
    public static void init(Context context) {
        uninit(context);
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Action.SHOW_NEWS_IN_VIEW_SHOW);
            filter.addAction(Action.SHOW_NEWS_IN_VIEW_OK);
            filter.addAction(Action.SHOW_NEWS_IN_VIEW_CANCEL);
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
        }
    }

    /**
     * Unregistering a receiver that is not registered throws, and the catch lets init call this
     * first on every run.
     */
    public static void uninit(Context context) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
        }
    }

    public static void showNews(long taskId, String newsJsonStr, Callback callback) {

        if (DEBUG) {
            Log.d(TAG, "InViewNewsControl#showNews taskId:" + taskId);
        }

        // The entry is stored before the context check, so it stays in the map even when no
        // request is sent.
        sCallbacks.put(taskId, callback);

        Intent intent = new Intent(Action.SHOW_NEWS_IN_VIEW);
        Bundle bundle = new Bundle();
        bundle.putLong(Key.NEWS_ID, taskId);
        bundle.putString(Key.NEWS_JSON_STR, newsJsonStr);
        intent.putExtras(bundle);

        Context context = NewsSDK.getContext();
        if (context != null) {
            // Only receivers that hold the package's NEWS_SDK_BROADCAST permission get the
            // request.
            context.sendBroadcast(intent, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
        }
    }

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            myNotifyAll(intent);
        }
    };

    /**
     * Maps the reply action to 1 for show, 2 for ok and 3 for cancel, then looks up the callback
     * by task id. For example, an ok reply carrying KEY_NEWS_ID 42 removes entry 42 and then calls
     * onOk(42). A reply without an id reads as 0 and reaches only a callback registered under 0.
     */
    private static final void myNotifyAll(Intent intent) {

        int actionId = 0;
        long taskId = 0;
        boolean ret = false;

        Bundle bundle = intent.getExtras();
        if (intent.getAction().equals(Action.SHOW_NEWS_IN_VIEW_SHOW)) {
            actionId = 1;
            taskId = bundle.getLong(Key.NEWS_ID, 0);
            ret = bundle.getBoolean(Key.NEWS_RET, false);
        } else if (intent.getAction().equals(Action.SHOW_NEWS_IN_VIEW_OK)) {
            actionId = 2;
            taskId = bundle.getLong(Key.NEWS_ID, 0);
        } else if (intent.getAction().equals(Action.SHOW_NEWS_IN_VIEW_CANCEL)) {
            actionId = 3;
            taskId = bundle.getLong(Key.NEWS_ID, 0);
        }

        Callback callback = sCallbacks.get(taskId);
        if (callback != null) {
            if (actionId == 1) {
                callback.onShow(taskId, ret);
            } else if (actionId == 2) {
                // The entry is removed before the call, so a callback that starts a new showNews
                // under the same id keeps its new entry.
                sCallbacks.remove(taskId);
                callback.onOk(taskId);
            } else if (actionId == 3) {
                sCallbacks.remove(taskId);
                callback.onCancel(taskId);
            }
        }
    }
}
