package com.qihoo.magic.favor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import unnamed.FavorUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavorableCommentActivityTest {

    @Test
    public void ratingOpensTheStorePageAndEndsThePrompts() {
        FavorableCommentActivity activity = Robolectric.buildActivity(FavorableCommentActivity.class).setup().get();
        activity.findViewById(R.id.btn_favor_comment).performClick();

        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(3, Pref.getSharedPreferences(null).getInt("favor_state", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void promptIsDueOnlyAfterTheIntervalAndNotAfterTwoCloses() {
        Application app = RuntimeEnvironment.getApplication();
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);

        assertTrue(FavorUtil.checkVersionUpgrade());
        assertFalse(FavorUtil.checkVersionUpgrade());
        FavorUtil.saveActiveTime();
        assertFalse("due right after the active time", FavorUtil.isFavorDue());

        long fourDaysAgo = System.currentTimeMillis() - 4 * 24 * 60 * 60 * 1000L;
        Pref.getSharedPreferences(null).edit().putLong("favor_active_time", fourDaysAgo).commit();
        assertTrue(FavorUtil.isFavorDue());

        FavorableCommentActivity first = Robolectric.buildActivity(FavorableCommentActivity.class).setup().get();
        first.findViewById(R.id.btn_close).performClick();
        assertEquals(1, Pref.getSharedPreferences(null).getInt("favor_state", 0));
        assertFalse("closing restarts the wait", FavorUtil.isFavorDue());

        Pref.getSharedPreferences(null).edit().putLong("favor_active_time", fourDaysAgo).commit();
        FavorableCommentActivity second = Robolectric.buildActivity(FavorableCommentActivity.class).setup().get();
        second.findViewById(R.id.btn_close).performClick();
        Pref.getSharedPreferences(null).edit().putLong("favor_active_time", fourDaysAgo).commit();
        assertFalse("no prompt after the second close", FavorUtil.isFavorDue());
    }
}
