package com.qihoo.sdk.report.common;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when connectivity changes and when the app goes to the foreground or the
 * background.
 */
public class StateMonitor {

    public static abstract class Listener {
        public abstract void onConnectivityChanged(boolean isWifi, int networkType);
        public abstract void onForeground(boolean isWifi, int networkType);
        public abstract void onBackground(boolean isWifi, int networkType);
    }

    private static final List<Listener> listeners = new ArrayList<Listener>();
    private static boolean registered;
    private static int started;

    public static synchronized void register(Context context, Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (registered) {
            return;
        }
        registered = true;
        Context app = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(receiver, filter);
        }
        if (app instanceof Application) {
            ((Application) app).registerActivityLifecycleCallbacks(lifecycle);
        }
    }

    public static synchronized void unregister(Context context, Listener listener) {
        listeners.remove(listener);
    }

    private static synchronized List<Listener> snapshot() {
        return new ArrayList<Listener>(listeners);
    }

    private static int networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = networkType(context);
            for (Listener l : snapshot()) {
                l.onConnectivityChanged(Utils.isWifi(context), type);
            }
        }
    };

    private static final Application.ActivityLifecycleCallbacks lifecycle = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityStarted(Activity activity) {
            if (started++ == 0) {
                for (Listener l : snapshot()) {
                    l.onForeground(Utils.isWifi(activity), networkType(activity));
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (started > 0 && --started == 0) {
                for (Listener l : snapshot()) {
                    l.onBackground(Utils.isWifi(activity), networkType(activity));
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };
}
