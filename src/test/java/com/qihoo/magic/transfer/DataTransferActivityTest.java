package com.qihoo.magic.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataTransferActivityTest {

    private static Intent transferIntent() {
        return new Intent().putExtra("plugin_pkg_name", "com.qihoo.magic").putExtra("pkg_name", "com.tencent.mm")
                .putExtra("user_id", 1).putExtra("need_user_confirm", false);
    }

    private static void assertRefused(String caller) {
        ActivityController<DataTransferActivity> controller = Robolectric.buildActivity(DataTransferActivity.class, transferIntent());
        if (caller != null) {
            shadowOf(controller.get()).setCallingPackage(caller);
        }
        DataTransferActivity activity = controller.create().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void onlyTheCompanionAppWithItsSignatureMayTakeData() {
        // Started without a result (no caller), by another app, and by the companion's package
        // name signed with another key: all refused.
        assertRefused(null);
        assertRefused("com.example.other");

        PackageInfo fake = new PackageInfo();
        fake.packageName = "com.qihoo.magic";
        fake.signatures = new Signature[]{new Signature(new byte[]{1, 2, 3, 4})};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fake);
        assertRefused("com.qihoo.magic");
    }
}
