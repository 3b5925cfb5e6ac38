package com.qihoo.magic;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;

import com.qihoo360.mobilesafe.ipcpref.IpcPrefManagerImpl;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppHolder;
import unnamed.CrashConfig;
import unnamed.LogcatController;
import unnamed.NetworkUtils5;

/** The program's Application, built by Robolectric from the manifest, in its two host processes. */
@RunWith(RobolectricTestRunner.class)
public class DockerApplicationTest {

    @Test
    public void mainProcessSetsUpPrefsKeepAliveAndInstallTime() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DockerApplication);
        assertSame(app, DockerApplication.getAppContext());
        assertTrue(NetworkUtils5.isMainProcess());
        assertTrue(Pref.sImpl instanceof IpcPrefManagerImpl);
        assertSame(app, AppHolder.context);
        assertTrue(Pref.getDefaultSharedPreferences().contains("timestamp_installed"));
        // The crash handler's limits for this process come from crash_config.ini.
        assertTrue(new CrashConfig(app).getString(app.getPackageName() + "_0").contains("\"max\":5"));
        // The core process's receivers are not registered in the main process.
        assertFalse(hasCoreReceiver(app));
    }

    @Test
    public void coreServiceProcessRegistersItsReceivers() {
        Application main = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(main.getPackageName() + ":CoreService");
        DockerApplication core = new DockerApplication();
        core.attachBaseContext(main.getBaseContext());
        core.onCreate();

        assertTrue(NetworkUtils5.isCoreServiceProcess());
        assertTrue(hasCoreReceiver(main));
        // This process's receivers are kept in static fields; the next test's Application must not
        // see them.
        ReflectionHelpers.setStaticField(DockerApplication.class, "updateReceiver", null);
        ReflectionHelpers.setStaticField(LogcatController.class, "screenReceiver", null);
    }

    private static boolean hasCoreReceiver(Application app) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver r = w.getBroadcastReceiver();
            if (r instanceof CoreProcessReceiver && w.getIntentFilter().hasAction(Intent.ACTION_SCREEN_ON)) {
                return true;
            }
        }
        return false;
    }
}
