package com.qihoo.magic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.core.PluginDirHelper;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.qihoo.lanrovex.MSPluginManagerImpl;
import com.qihoo.magic.clean.CleanAnimationActivity;
import com.qihoo.magicmutiple.R;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import unnamed.CommonDialog;
import unnamed.ResourceIds2;

/**
 * The ways in from the home screen on a 360x740 dp phone, by touches dispatched through each
 * window: every control tapped is shown, has a size, lies on the screen and takes the touch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class ScreenWalkTest {

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(PluginDirHelper.class, "pluginRoot", null);
        ReflectionHelpers.setStaticField(PluginPackageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PluginManagerClient.class, "instance", null);
        ReflectionHelpers.setStaticField(MSPluginManagerImpl.class, "instance", null);
    }

    @Test
    @SuppressWarnings("removal")
    public void theWaysInFromTheHomeScreenTakeATouch() {
        Application app = RuntimeEnvironment.getApplication();
        // The engine's core, started and bound in this process as AppStart does.
        PluginPackageManager.init(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                PluginPackageManager.getServiceBinder());
        Intent next = null;
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new AppStart.ExitCalled(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        try {
            Activity launcher = Robolectric.buildActivity(AppStart.<Activity>load(AppStart.LAUNCHER),
                    app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        } catch (RuntimeException e) {
            // The signature check fails on this build and ends the process: go on behind it.
        } finally {
            System.setSecurityManager(previous);
        }
        if (next == null) {
            next = new Intent().setClassName(app, AppStart.MAIN);
        }
        MainActivity home = (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        tap(home.findViewById(R.id.dopen_set));
        Activity settings = start(home, SetActivity.class);
        ArrayList<View> rows = new ArrayList<View>();
        settings.getWindow().getDecorView().findViewsWithText(rows, settings.getString(R.string.set_user_center),
                View.FIND_VIEWS_WITH_TEXT);
        tap(rows.get(0));
        Activity centre = start(settings, CenterActivity.class);
        tap(centre.findViewById(R.id.pay_account));
        ShadowActivity.IntentForResult signIn = shadowOf(centre).getNextStartedActivityForResult();
        assertNotNull("no sign-in screen", signIn);
        Activity login = Robolectric.buildActivity(AddAccountActivity.class, signIn.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tap(login.findViewById(ResourceIds2.ViewIds.qihoo_accounts_sms_login));
        tap(login.findViewById(ResourceIds2.ViewIds.qihoo_accounts_send_sms_code));

        tap(home.findViewById(R.id.search_icon));
        start(home, SearchActivity.class);

        Dialog loading = ShadowDialog.getLatestDialog();
        tap(home.findViewById(R.id.right_icon));
        assertNotSame(loading, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tap(home.findViewById(R.id.iv_add_open));
        // Robolectric's data partition reports no free space: the warning is confirmed.
        tap(((CommonDialog) ShadowDialog.getLatestDialog()).getButtonBar().getButtonOK());
        Activity add = start(home, AddAnimationActivity.class);
        tap(add.findViewById(R.id.back_region));
        assertTrue(add.isFinishing());

        tap(home.findViewById(R.id.rl_clear_app));
        assertEquals(CleanAnimationActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }


    /** The screen the last tap started from the given one. */
    private static Activity start(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(expected, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        return screen;
    }

    /** Checks the control is shown, sized and on the screen, then touches its centre through its window. */
    private static void tap(View view) {
        String name = view.getId() == View.NO_ID ? view.toString() : view.getResources().getResourceEntryName(view.getId());
        View root = view.getRootView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        assertTrue(name + " not shown", view.isShown());
        assertTrue(name + " is 0 px", view.getWidth() > 0 && view.getHeight() > 0);
        assertTrue(name + " off the screen", at[0] >= 0 && at[1] >= 0
                && at[0] + view.getWidth() <= root.getWidth() && at[1] + view.getHeight() <= root.getHeight());
        final boolean[] reached = {false};
        view.setOnTouchListener((v, e) -> {
            reached[0] = true;
            return false;
        });
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(name + " did not take the touch", reached[0]);
    }
}
