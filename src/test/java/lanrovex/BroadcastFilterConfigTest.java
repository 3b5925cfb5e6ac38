package lanrovex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.dralerio.droidplugin.DockerConfig;
import com.qihoo.lanrovex.LanroVex;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The package and action rules the receiver and notification code filter broadcasts by. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BroadcastFilterConfigTest {

    // The manifest Application (run by other tests in this JVM) turns multiple-device mode on.
    @Before
    @After
    public void restoreFlags() {
        LanroVex.isMultipleDeviceEnabled = false;
        DockerConfig.hostHidingDisabled = false;
    }

    @Test
    public void hostHidingAndMultipleDeviceModeDecideThePackageRules() {
        assertTrue(BroadcastFilterConfig.isHiddenHostPackage("com.tencent.mm"));
        assertFalse(BroadcastFilterConfig.isHiddenHostPackage("com.example.plugin"));
        DockerConfig.hostHidingDisabled = true;
        assertFalse(BroadcastFilterConfig.isHiddenHostPackage("com.tencent.mm"));

        // This process is none of the special host packages until multiple-device mode is on.
        assertFalse(BroadcastFilterConfig.isSpecialHostPackage());
        LanroVex.isMultipleDeviceEnabled = true;
        assertTrue(BroadcastFilterConfig.isSpecialHostPackage());

        assertTrue(BroadcastFilterConfig.isC2dmReceiveIntent(new Intent("com.google.android.c2dm.intent.RECEIVE")));
        assertFalse(BroadcastFilterConfig.isC2dmReceiveIntent(new Intent("com.google.android.c2dm.intent.REGISTRATION")));
    }
}
