package com.dralerio.droidplugin.stub;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.dralerio.droidplugin.PluginApplicationTest;
import com.dralerio.droidplugin.client.DockerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A stub activity the system brings back on its own closes and relaunches only a runnable plug-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PluginApplicationTest.HostApp.class)
public class ActivityProxyTest {

    @Test
    public void recreatedStubOfAPluginThisProcessCannotRunJustCloses() {
        ActivityInfo info = new ActivityInfo();
        info.packageName = "com.example.absent";
        info.name = "com.example.absent.MainActivity";
        info.processName = "com.example.absent";
        Intent original = new Intent().setComponent(new ComponentName(info.packageName, info.name));
        // The stub intent as the activity-manager hook wrote it before the process died.
        Intent stub = new Intent();
        stub.putExtra("com.dralerio.droidplugin.OldIntent", original);
        stub.putExtra("target_info", info);
        stub.putExtra("target_vuid", 10123);

        try {
            ActivityProxy proxy = Robolectric.buildActivity(ActivityProxy.P0.class, stub).create().get();
            assertTrue(proxy.isFinishing());
            assertNull(shadowOf(proxy).getNextStartedActivity());
        } finally {
            // The attempt took the stub's user for this process; the next start picks it again.
            DockerClient.setDefaultVuid(-1);
        }
    }
}
