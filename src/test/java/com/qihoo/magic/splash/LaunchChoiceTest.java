package com.qihoo.magic.splash;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import unnamed.GuidePrefs;
import unnamed.SignatureUtil;

/** The rules AppEnterActivity decides by: its signature check, then guide versus splash. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LaunchChoiceTest {

    @Test
    public void guideOnFreshInstallSplashOnceGuideCompleted() {
        assertTrue(GuidePrefs.isGuideNeeded());
        GuidePrefs.completeGuide(true);
        assertFalse(GuidePrefs.isGuideNeeded());
        assertFalse(GuidePrefs.isGuideVersionMissing());
        assertTrue(Pref.getDefaultSharedPreferences().getBoolean("user_experience_plan", false));
    }

    @Test
    public void signatureCheckRefusesThisBuild() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SignatureUtil.verifyVpnKey(context.getPackageName(), context));
        assertFalse(SignatureUtil.isVpnUidApp(context.getApplicationInfo().uid, context));
    }
}
