/*
 * Tracks the window tokens of chosen activities in this process so an exit callback can be told,
 * by activity class name, which one a given token belongs to. initParams must store the callback
 * and component list before initApp runs. initApp then drops components whose package differs from
 * DockerClient.getPackageName(), and registers a new shared instance for lifecycle events only if
 * any components remain. Resume records a token per tracked class and destroy removes it.
 * notifyActivityExit matches a passed object against the stored tokens.
 */
package com.dralerio.droidplugin.core;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.helper.Log;
import com.qihoo.lanrovex.MSPluginManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lanrovex.ActivityRef;

public class ActivityExitWatcher implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = ActivityExitWatcher.class.getSimpleName();
    private static ActivityExitWatcher instance = null;
    /**
     * Static state filled by initParams and read by initApp and the instance methods; both stay
     * null until initParams is called.
     */
    private static MSPluginManager.IActivityExitCallback exitCallback = null;
    private static List<ComponentName> componentNames = null;
    private final HashMap<String, IBinder> activityTokens = new HashMap<>();


    /**
     * Returns null until initApp has succeeded.
     */
    public static ActivityExitWatcher getInstance() {
        return instance;
    }

    public static void initParams(MSPluginManager.IActivityExitCallback exit, List<ComponentName> cns) {
        exitCallback = exit;
        componentNames = cns;
        Log.i(TAG, "initParam:");
    }

    protected static boolean initApp(Application application) {
        Log.i(TAG, "initApp");
        if (exitCallback == null || componentNames == null || componentNames.size() == 0) {
            return false;
        }

        // Walks backwards so that remove(i) only shifts entries already visited. With three
        // entries, removing index 2 and then index 0 never skips one. The removal changes the list
        // passed to initParams.
        for (int i = componentNames.size() - 1; i >= 0; --i) {
            ComponentName cn = componentNames.get(i);
            Log.i(TAG, i + ":" + cn.toString());
            if (!DockerClient.getPackageName().equals(cn.getPackageName())) {
                Log.i(TAG, "initApp: remove " + cn.getClassName());
                componentNames.remove(i);
            }
        }

        if (componentNames.size() > 0) {
            instance = new ActivityExitWatcher();
            application.registerActivityLifecycleCallbacks(instance);
            return true;
        }

        return false;
    }

    public ActivityExitWatcher() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }


    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        String clsName = activity.getClass().getName();
        for (ComponentName cn : componentNames) {
            if (cn.getClassName().equals(clsName)) {
                synchronized (activityTokens) {
                    // Keyed by class name, so a second resumed instance of the same class replaces
                    // the earlier token.
                    activityTokens.put(clsName, ActivityRef.mToken.get(activity));
                }
                break;
            }
        }
        Log.i(TAG, "onResumed:" + clsName);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.i(TAG, "onStopped:" + activity.getClass().getName() + ":" + activityTokens.size());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activityTokens) {
            // Removal is by class name, so with two live instances of one class the entry goes
            // when either is destroyed.
            activityTokens.remove(activity.getClass().getName());
        }
        Log.i(TAG, "onDestroyed:" + activity.getClass().getName());
    }


    /**
     * The lock is held while the callback runs, which keeps the map unchanged during iteration.
     */
    public void notifyActivityExit(Object packageName) {
        synchronized (activityTokens) {
            if (exitCallback == null || activityTokens.size() == 0) {
                return;
            }

            for (Map.Entry<String, IBinder> entry : activityTokens.entrySet()) {
                // Compares by reference against the stored IBinder values, not by package name.
                // Each matching entry fires the callback with its class name.
                if (entry.getValue() == packageName) {
                    exitCallback.onActivityExit(entry.getKey());
                }
            }
        }
    }

}
