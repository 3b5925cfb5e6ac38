package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralerio.droidplugin.PluginApplication;
import com.qihoo.magic.clean.CleanAnimationActivity;
import com.qihoo.magic.notify.NdActivity;
import com.qihoo.magic.notify.flashlight.LLCActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
/**
 * Runs as the :CoreService process, where the app keeps its notification bar. That process is
 * read once per class loader, so the test asks for its own (instrumentedPackages).
 */
@Config(application = NotifyBarTest.App.class, instrumentedPackages = "com.qihoo.magic.notify")
public class NotifyBarTest {

    public static class App extends PluginApplication {
    }

    private static String slotText(View root, Context context, int index) {
        int id = context.getResources().getIdentifier("child_switch_state_" + index, "id", context.getPackageName());
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }

    @Test
    public void barShowsItemsAndTapsReachTheirItems() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication.setProcessName(app.getPackageName() + ":CoreService");
        // A camera that offers torch mode, so the torch item takes the camera path.
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        shadowOf(params).setSupportedFlashModes("off", "torch");
        camera.setParameters(params);
        camera.release();

        NotifyManager2.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(68);
        assertNotNull("persistent notification not posted", n);
        assertNotNull("no channel: Android 8+ drops it", nm.getNotificationChannel(n.getChannelId()));
        View root = n.contentView.apply(app, new FrameLayout(app));
        // No clones: logo, then the torch, file and photo fillers, and clean last.
        assertEquals(app.getString(com.qihoo.magicmutiple.R.string.notify_torch), slotText(root, app, 1));
        assertEquals(app.getString(com.qihoo.magicmutiple.R.string.notify_file), slotText(root, app, 2));
        assertEquals(app.getString(com.qihoo.magicmutiple.R.string.notify_gallery), slotText(root, app, 3));
        assertEquals(app.getString(com.qihoo.magicmutiple.R.string.clear_sdk_process_clear), slotText(root, app, 4));

        // The torch item is a broadcast item: its tap reaches NdReceiver and lights the camera.
        app.sendBroadcast(new Intent("receiver_magicTorchNotification").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TorchController.getInstance().isOn());
        assertEquals(LLCActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The clean item is an activity item: the tap goes through NdActivity, then NdReceiver.
        Robolectric.buildActivity(NdActivity.class, NdActivity.createIntent(app, "receiver_magicCleanNotification")).create();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CleanAnimationActivity.class.getName(), next.getComponent().getClassName());
    }
}
