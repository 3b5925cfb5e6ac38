package com.nornezo.hook.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import com.dralerio.droidplugin.PluginApplicationTest;
import com.dralerio.droidplugin.client.ReceiverManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import lanrovex.ActivityRef;
import lanrovex.ActivityRegistry;

/** Activities the ActivityThread runs go through PluginInstrumentation once it is installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.HostApp.class)
public class PluginInstrumentationTest {

    @Test
    public void pluginActivityIsRegisteredAndTheHostIsToldOfEachStep() throws Exception {
        final List<String> calls = new ArrayList<>();
        PluginInstrumentation.setStubInjector(new PluginInstrumentation.StubInjector() {
            public void onPreNewApplication(ClassLoader cl, String className, Context context, int vuid) { }
            public void onPostApplicationOnCreate(Application app, int vuid) { }
            public void onPreActivityOnCreate(Activity activity, int vuid) { calls.add("preCreate"); }
            public void onPostActivityOnCreate(Activity activity, int vuid) { calls.add("postCreate"); }
            public void onPostActivityOnStart(Activity activity, int vuid) { calls.add("start"); }
            public void onPostActivityOnResume(Activity activity, int vuid) { calls.add("resume"); }
            public void onPostActivityOnPause(Activity activity, int vuid) { calls.add("pause"); }
            public void onPostActivityOnStop(Activity activity, int vuid) { calls.add("stop"); }
            public void onPostActivityOnDestroy(Activity activity, int vuid) { calls.add("destroy"); }
        });
        try {
            // A process has one ActivityThread, which the engine caches; Robolectric makes one a test.
            java.lang.reflect.Field cached = lanrovex.ActivityThreadHolder.class.getDeclaredField("cachedActivityThread");
            cached.setAccessible(true);
            cached.set(null, null);
            PluginInstrumentation.getInstance().checkInstrumentation();

            ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, new Intent());
            Activity activity = controller.get();
            IBinder token = ActivityRef.mToken.get(activity);
            // What the activity-manager hook leaves for a stub launched for a plug-in activity.
            ActivityInfo pluginInfo = new ActivityInfo();
            pluginInfo.packageName = "com.example.plugin";
            pluginInfo.name = "com.example.plugin.MainActivity";
            pluginInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            ActivityInfo stubInfo = new ActivityInfo();
            stubInfo.packageName = activity.getPackageName();
            stubInfo.name = "com.dralerio.droidplugin.stub.ActivityProxy$P0";
            ReceiverManager.addReceiverRecord(new ReceiverManager.ReceiverRecord(token, new Intent(), new Intent(), pluginInfo, stubInfo));

            controller.create().start().resume();
            assertSame(activity, ActivityRegistry.getActivity(token));
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

            controller.pause().stop().destroy();
            assertNull(ActivityRegistry.getActivity(token));
            assertNull(ReceiverManager.findReceiverRecord(token));
            assertEquals("[preCreate, postCreate, start, resume, pause, stop, destroy]", calls.toString());
        } finally {
            PluginInstrumentation.setStubInjector(null);
        }
    }

    @Test
    public void pluginPermissionRequestStartsTheDialogForTheActivitysResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        ActivityRegistry.register(activity, null, null);
        Intent request = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{"android.permission.CAMERA"});
        Object[] args = {null, null, request, null, ActivityRef.mToken.get(activity), "@android:requestPermissions:", 7};
        assertTrue(com.qihoo.view.ChooserActivity.handlePermissionRequest(request, args, 5));
        assertEquals(7, org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
        ActivityRegistry.unregister(activity);
    }
}
