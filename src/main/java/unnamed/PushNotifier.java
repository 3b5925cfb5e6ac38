/*
 * Turns the current PushConfigManager settings into user-visible output: a system notification for
 * NotifyInfo and a dialog for PromotionInfo. Each acts only while the current time lies strictly
 * between the configured start and end times, and records the showing through TrialManager.
 * buildIntent maps the configured type to the target of a tap: type 1 opens an activity class
 * named by dest, and type 2 opens url with ACTION_VIEW.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.dralerio.helper.Log;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magicmutiple.R;

public class PushNotifier {
    private static final String TAG = PushNotifier.class.getSimpleName();
    private Context context;
    private final NotificationManager notificationManager;
    /**
     * One builder per instance; showNotification sets its fields on each call, so repeated calls
     * reuse and overwrite it.
     */
    private final NotificationCompat.Builder builder;

    public PushNotifier() {
        context = DockerApplication.getAppContext();
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.builder = new NotificationCompat.Builder(DockerApplication.getAppContext());
    }

    public void showNotification() {
        final PushConfigManager.NotifyInfo info = PushConfigManager.getInstance().getNotifyInfo();
        Long currentTime = System.currentTimeMillis();
        // The time window is exclusive at both ends. A disabled info carries -1 for both times,
        // but it is rejected earlier by the enabled check.
        if (info != null && info.enabled && currentTime > info.startTime && currentTime < info.endTime) {
            builder.setSmallIcon(R.drawable.app_icon)
                    .setContentTitle(info.title)
                    .setContentText(info.content)
                    .setAutoCancel(true);
            final Intent intent = buildIntent(info.type, info.dest, info.url);
            // no target intent means no notification; SDK 31+ wants the mutability flag
            PendingIntent pendingIntent = intent != null ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE) : null;
            builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;
            // Without a target intent nothing is posted and the notify timestamp is not recorded,
            // so the notification stays eligible on later checks.
            if (pendingIntent != null) {
                builder.setContentIntent(pendingIntent);
                // Posting with a fixed id makes a new notification replace the previous one
                // instead of stacking.
                notificationManager.notify(179912, builder.build());
                TrialManager.markNotifyShown();
            }
        } else {
            Log.d(TAG, "notify is null");
        }
    }

    public void showPromotion(Context ctx) {
        final PushConfigManager.PromotionInfo info = PushConfigManager.getInstance().getPromotionInfo();
        Long currentTime = System.currentTimeMillis();
        if (info != null && info.enabled && currentTime > info.startTime && currentTime < info.endTime) {
            TwoButtonDialog confirmDialog;
            // Type 0 is an informational dialog with a null cancel label, and its confirm button
            // only dismisses it.
            if (info.type == 0) {
                confirmDialog = new TwoButtonDialog(ctx, info.content, info.title, info.ok, null);
                final TwoButtonDialog dismissDialog = confirmDialog;
                confirmDialog.setConfirmListener(new TwoButtonDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        dismissDialog.dismiss();
                    }
                });
            } else {
                // Other types show both buttons. Confirming launches the built intent if there is
                // one, and cancelling only dismisses.
                confirmDialog = new TwoButtonDialog(ctx, info.content, info.title, info.ok, info.cancel);
                final Intent intent = buildIntent(info.type, info.dest, info.url);
                final TwoButtonDialog dlg = confirmDialog;
                confirmDialog.setConfirmListener(new TwoButtonDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (intent != null) {
                            ctx.startActivity(intent);
                        }

                        dlg.dismiss();
                    }
                });
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dlg.dismiss();
                    }
                });
            }
            confirmDialog.show();
            // The promotion is marked shown as soon as the dialog is displayed, whether or not the
            // user confirms.
            TrialManager.markPromotionShown();
        }
    }

    /**
     * Returns null for any other type, a null dest or url, or a class name the app class loader
     * cannot find. For example, type 1 with dest naming an activity class yields an explicit
     * intent, and type 2 with a web url yields a view intent.
     */
    public Intent buildIntent(int type, String dest, String url) {
        if (type == 1 && dest != null) {
            try {
                Class<?> cls = context.getClassLoader().loadClass(dest);
                return new Intent(context, cls);
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "", e.getMessage());
            }
        } else if (type == 2 && url != null) {
            Uri uri = Uri.parse(url);
            return new Intent(Intent.ACTION_VIEW, uri);
        }
        return null;
    }
}
