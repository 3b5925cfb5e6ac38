package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthGuideTest {

    private final List<String> suggestions = new ArrayList<>();

    private AuthGuideManager newManager(Application app) {
        return new AuthGuideManager(app, false,
                new AuthGuideManager.DataCallback() {
                    @Override
                    public SharedPreferences getSharedPreferences(Context context, String name) {
                        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
                    }
                },
                new AuthGuideManager.AuthCallback() {
                    @Override
                    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                    }

                    @Override
                    public void sendBroadcast(Context context, Intent intent) {
                    }
                },
                new AuthGuideManager.StateCallback() {
                    @Override
                    public void onSuggest(int suggestType, int authCode, String extra) {
                        suggestions.add(suggestType + "/" + authCode + "/" + extra);
                    }
                }, null);
    }

    @Test
    public void notificationAccessIsReadRecordedAndGuidedToItsSettingsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "NotificationAccessSettings";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS), settings);

        AuthGuideManager manager = newManager(app);
        assertTrue(manager.isAvailable());
        // Not granted: level 2, and the guide's preferences record it.
        assertEquals(2, manager.getGuideLevel(27));
        assertEquals(2, GuidePrefs2.getAuthStatus(27));

        assertTrue(manager.startGuide(27));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("2/27/authguide_float_tip_meizu_notification", suggestions.get(0));

        // Once the listener is enabled in the system settings the level reads granted.
        AppEnv.serviceComponent = app.getPackageName() + "/unnamed.Listener";
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", AppEnv.serviceComponent);
        assertEquals(1, manager.getGuideLevel(27));
        AppEnv.serviceComponent = null;

        // A code the common adapter has no page for reads "not adapted" and opens nothing.
        assertEquals(6, manager.getGuideLevel(12));
        assertFalse(manager.startGuide(12));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
