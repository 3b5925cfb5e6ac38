package com.qihoo.magic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralerio.droidplugin.CoreService;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the program: the manifest's Application, then its launcher, then the screen it goes on to,
 * printing what each screen shows. Run: mvn -q test -Dtest=AppStart
 * It goes as far as the build holds (pom.xml's excludes) and says where it stops.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String APPLICATION = "com.qihoo.magic.DockerApplication";
    static final String LAUNCHER = "com.qihoo.magic.splash.AppEnterActivity";
    static final String MAIN = "com.qihoo.magic.MainActivity";

    @SuppressWarnings("unchecked")
    static <T> Class<T> load(String name) {
        try {
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println(name + " is not in this build: the start stops here");
            return null;
        }
    }

    /** AppEnterActivity ends the process when its signature check fails: the run reports it instead. */
    static class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName() + " in process " + Application.getProcessName());
        if (load(APPLICATION) == null) {
            return;
        }
        Class<Activity> launcherClass = load(LAUNCHER);
        if (launcherClass == null) {
            return;
        }

        // Android runs the engine's core in the :CoreService process and hands its binder to the
        // processes that bind CoreService; Robolectric runs one process and binds nothing, so the
        // runner starts the core here as that process would and lets the bind reach it.
        PluginPackageManager.init(app);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CoreService.class),
                PluginPackageManager.getServiceBinder());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());

        final SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }

            @Override
            public void checkPermission(java.security.Permission perm) {
            }
        });
        Activity launcher = null;
        Intent next = null;
        try {
            launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(launcher);
            next = shadowOf(launcher).getNextStartedActivity();
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause != null && !(cause instanceof ExitCalled)) {
                cause = cause.getCause();
            }
            if (cause == null) {
                throw e;
            }
            System.out.println("AppEnterActivity: " + cause.getMessage() + " (its signature check failed on this build)");
        } finally {
            System.setSecurityManager(previous);
        }

        if (next == null) {
            // Behind the check: the next screen, started the way AppEnterActivity.enterMain starts it.
            next = new Intent().setClassName(app, MAIN);
        }
        System.out.println("next: " + next.getComponent().getClassName());
        Class<Activity> mainClass = load(MAIN);
        if (mainClass != null && MAIN.equals(next.getComponent().getClassName())) {
            Activity main = Robolectric.buildActivity(mainClass, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            print(main);
        }
    }

    private static void print(Activity activity) {
        System.out.println("screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #0x").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
