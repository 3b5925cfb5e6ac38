package lanrovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RefFamilyTest {

    @Test
    public void refObjectReadsAndWritesHiddenFieldOfLiveIntent() {
        Intent intent = new Intent("a").putExtra("k", 1);
        Bundle extras = IntentRef.mExtras.get(intent);
        assertEquals(1, extras.getInt("k"));

        Bundle replaced = new Bundle();
        replaced.putString("k", "v");
        IntentRef.mExtras.set(intent, replaced);
        assertEquals("v", intent.getStringExtra("k"));
    }

    @Test
    public void staticMethodAndFieldReachTheRunningActivityThread() {
        Object thread = ActivityThreadRef.currentActivityThread.invoke();
        assertNotNull(thread);
        assertSame(RuntimeEnvironment.getApplication(), ActivityThreadRef.mInitialApplication.get(thread));
    }

    @Test
    public void missingClassGivesNullAndMissingMemberLeavesOnlyItsField() {
        // A vendor class absent from this platform.
        assertNull(IFlymePermissionServiceRef.Class);
        // ProviderClientRecord lost mName long ago but still has mProvider.
        assertNotNull(ActivityThreadRef.ProviderClientRecordLegacy.Class);
        assertNull(ActivityThreadRef.ProviderClientRecordLegacy.mName);
        assertNotNull(ActivityThreadRef.ProviderClientRecordLegacy.mProvider);
        // The 7-argument PendingResult constructor is gone; the 9-argument one with flags is not.
        assertNull(BroadcastReceiverRef.PendingResultRef.ctor);
        assertNotNull(BroadcastReceiverRef.PendingResultWithFlagsRef.ctor);
    }

    @Test
    public void reflectUtilsInvokePicksTheOverloadTheArgumentsFit() throws Exception {
        StringBuilder sb = new StringBuilder();
        ReflectUtils.invoke(sb, "append", "x");
        ReflectUtils.invoke(sb, "append", 7);
        ReflectUtils.invokeWithTypes(sb, "append", new Class[]{char.class}, new Object[]{'!'});
        assertEquals("x7!", sb.toString());
    }

    @Test
    public void fieldAccessFindsFieldsDeclaredInSuperclasses() throws Exception {
        Intent intent = new Intent() {
        };
        assertNull(FieldAccess.findField(Intent.class, "noSuchField", true));
        FieldAccess.writeField(intent, "mAction", "act");
        assertEquals("act", intent.getAction());
        assertEquals("act", FieldAccess.readField(intent, "mAction"));
    }
}
