/*
 * Keeps tap callbacks keyed by task id, plus a receiver that handles "action_show_notify_apull".
 * It reads the task id extra (default 0), runs the matching callback once and removes it.
 * ApkDownloadManager stores the value returned by showNotification as notifyTaskId and passes it
 * back to cancelNotification.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyManager {

    private static final Map<Long, NotifyCallback> pendingCallbacks = new ConcurrentHashMap<>();

    public static void init(Context context) {
        // init only logs the current process id.
        Logger4.logWarn("NotifyManager", "init getPid --> " + android.os.Process.myPid());
    }

    public static long showNotification(int notifyId, String title, String template,
                                        String imageSrc, String ticker, boolean needRegisterBroadcast,
                                        NotifyCallback callback) {
        return -1;
    }

    public static void cancelNotification(long taskId, int notifyId) {
    }

    /**
     * The callback runs before it is removed, so a repeated broadcast for the same id finds
     * nothing.
     */
    private static void fireNotifyCallback(long taskId) {
        NotifyCallback callback = pendingCallbacks.get(taskId);
        if (callback != null) {
            callback.onNotifyTapped(taskId);
            pendingCallbacks.remove(taskId);
        }
    }

    private static final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && "action_show_notify_apull".equals(action)) {
                    // A missing extra yields 0, which matches only a callback stored under 0.
                    long taskId = intent.getLongExtra("extra_show_notify_apull_task_id", 0L);
                    fireNotifyCallback(taskId);
                }
            }
        }
    };

    public interface NotifyCallback {
        void onNotifyTapped(long taskId);
    }
}
