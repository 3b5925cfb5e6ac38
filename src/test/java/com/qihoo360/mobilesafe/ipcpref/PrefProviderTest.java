package com.qihoo360.mobilesafe.ipcpref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The test runs in the main process: Pref reaches the files through SpreferenceProvider. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefProviderTest {

    @Test
    public void writeThroughPrefLandsInProviderFileAndReadsBack() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(SpreferenceProvider.isProviderProcess);

        assertTrue(Pref.getSharedPreferences("pendant_table").edit()
                .putString("web_rul", "http://a/b").putInt("count", 3).commit());
        Pref.getDefaultSharedPreferences().edit().putBoolean("notify_switch", false).apply();

        SharedPreferences file = context.getSharedPreferences("pendant_table", Context.MODE_PRIVATE);
        assertEquals("http://a/b", file.getString("web_rul", ""));
        assertEquals(3, Pref.getSharedPreferences("pendant_table").getInt("count", 0));
        assertFalse(context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE)
                .getBoolean("notify_switch", true));
        assertFalse(Pref.getDefaultSharedPreferences().getBoolean("notify_switch", true));

        Pref.getSharedPreferences("pendant_table").edit().remove("web_rul").commit();
        assertFalse(Pref.getSharedPreferences("pendant_table").contains("web_rul"));
        assertTrue(file.contains("count"));
        assertEquals("x", com.qihoo360.mobilesafe.pref.Pref.getSharedPreferences(context, "pendant_table")
                .getString("web_rul", "x"));
    }

    @Test
    public void listenerHearsChangesCommittedThroughProvider() {
        final ArrayList<String> keys = new ArrayList<String>();
        SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                keys.add(key + "=" + prefs.getBoolean(key, false));
            }
        };
        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        sp.registerOnSharedPreferenceChangeListener(listener);
        sp.edit().putBoolean("logcat_open_state", true).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[logcat_open_state=true]", keys.toString());

        sp.unregisterOnSharedPreferenceChangeListener(listener);
        sp.edit().putBoolean("logcat_open_state", false).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, keys.size());
    }
}
