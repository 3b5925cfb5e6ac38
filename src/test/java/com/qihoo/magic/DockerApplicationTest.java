package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;

import com.nornezo.hook.handle.PluginInstrumentation;

import com.qihoo360.mobilesafe.ipcpref.IpcPrefManagerImpl;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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

    @Test
    @Config(qualifiers = "zh")
    public void aCloneResumedAfterTheSystemDialogsClosedStartsTheResumeAd() {
        Application app = RuntimeEnvironment.getApplication();
        Activity clone = Robolectric.buildActivity(Activity.class).setup().get();
        PluginInstrumentation.StubInjector injector = ReflectionHelpers.getStaticField(PluginInstrumentation.class, "stubInjector");
        injector.onPostActivityOnResume(clone, 0);
        assertNull(nextResumeAd(app));

        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        injector.onPostActivityOnResume(clone, 0);
        Intent ad = nextResumeAd(app);
        assertEquals("ACTION_SHOW_AVATAR_RESUME_AD", ad.getAction());
        assertEquals(clone.getComponentName(), ad.getParcelableExtra("EXTRA_COMPONENT_NAME"));
    }

    private static Intent nextResumeAd(Application app) {
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if ("com.qihoo.magic.ad.ADCoreService".equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
