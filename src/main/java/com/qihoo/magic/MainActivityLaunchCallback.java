/*
 * Tracks launch progress for MainActivity, in the same way as the callback inside JumpBridge.
 * Every event hops onto the activity's uiHandler and reads and writes activity.launchingFloatwin
 * directly, so that field is the shared state. A cold launch shows the float window and a loading
 * indicator and starts a timer. Creation of the target activity stops the timer, and the later
 * events hide the indicator and dismiss the window, each with its own delay.
 */
package com.qihoo.magic;

import android.content.Intent;

import com.dralerio.droidplugin.client.IActivityCallback;

import unnamed.DurationTracker;
import unnamed.StatReporter;
import unnamed.UserPluginHelper;

class MainActivityLaunchCallback extends IActivityCallback.Stub {

    final MainActivity activity;
    /**
     * Same key prefix as in JumpBridge; the start and stop calls must build identical keys from
     * the window's package name.
     */
    String launchTagPrefix = "launchTimeCounterTag-";

    MainActivityLaunchCallback( MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColdLaunch(final boolean nonplugin, final Intent intent, final String pluginPkgName, final String pluginName, boolean isTarget64) {
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only nonplugin cold launches proceed, and a window that is already showing is
                // kept. showLaunchLoading runs even when showLaunchingFloatwin returns null, while
                // the timer starts only when a window exists.
                if (!nonplugin) return;
                if (null != activity.launchingFloatwin && activity.launchingFloatwin.isShowing() == true) {
                    return;
                }
                activity.launchingFloatwin = UserPluginHelper.showLaunchingFloatwin(activity, intent, 0);
                activity.showLaunchLoading();
                if (activity.launchingFloatwin != null) {
                    DurationTracker.start(launchTagPrefix + activity.launchingFloatwin.getLaunchPackageName());
                }
            }
        });
    }

    @Override
    public void onLaunchActivity() {

    }

    @Override
    public void onApplicationCreate(String pluginPkgName, String pluginName) {

    }

    @Override
    public void onActivityCreate() {
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Create, first frame and destroy all hide the loading indicator. The window goes
                // after 1500 ms, at once or after 500 ms respectively, and only create stops the
                // timer and reports the cold-start time.
                activity.dismissLaunchLoading();
                if (activity.launchingFloatwin != null) {
                    int launchTime = DurationTracker.stop(launchTagPrefix + activity.launchingFloatwin.getLaunchPackageName());
                    StatReporter.reportPluginColdStart(activity.launchingFloatwin.getLaunchPackageName(), launchTime);
                    activity.launchingFloatwin.dismissDelayed(1500);
                }
            }
        });
    }

    /**
     * Resume does nothing here, whereas JumpBridge's callback dismisses its window after 1000 ms.
     */
    @Override
    public void onActivityResume() {
    }

    @Override
    public boolean onActivityFirstFrame() {
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissLaunchLoading();
                if (activity.launchingFloatwin != null) {
                    activity.launchingFloatwin.dismiss();
                }
            }
        });
        return true;
    }

    @Override
    public boolean onActivityDestroy() {
        activity.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                activity.dismissLaunchLoading();
                if (activity.launchingFloatwin != null) {
                    activity.launchingFloatwin.dismissDelayed(500);
                }
            }
        });
        return true;
    }
}
