package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.qihoo.magic.notify.NdActivity;

import java.lang.reflect.Method;

public abstract class NotifyItem {

    protected Context context;
    protected RemoteViews remoteViews;
    protected int clickViewId;
    protected int textViewId;
    protected int imageViewId;
    protected String title;
    protected int customId = -1;
    /** The clone this item launches (app items), set from the stored item list. */
    protected String packageName;
    protected int uid;

    private static Object statusBarService;
    private static Class<?> statusBarClass;
    private static Method collapseMethod;

    static {
        try {
            statusBarClass = Class.forName("android.app.StatusBarManager");
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                collapseMethod = statusBarClass.getMethod("collapse");
            } else {
                collapseMethod = statusBarClass.getMethod("collapsePanels");
            }
            collapseMethod.setAccessible(true);
        } catch (Throwable ignored) {
        }
    }

    public void collapseStatusBar() {
        try {
            if (statusBarService == null) {
                statusBarService = context.getSystemService("statusbar");
            }
            collapseMethod.invoke(statusBarService);
        } catch (Exception ignored) {
        }
    }

    void bind(Context context, RemoteViews parentView, int viewClickId, int recordViewId,
              int recordTextId) {
        this.remoteViews = parentView;
        this.context = context;
        this.clickViewId = viewClickId;
        this.imageViewId = recordViewId;
        this.textViewId = recordTextId;

        onBound();
    }

    protected void onBound() {}

    public static Bitmap toBitmap(Drawable drawable) {
        final int width = drawable.getIntrinsicWidth();
        final int height = drawable.getIntrinsicHeight();
        Bitmap bitmap =
                Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ?
                        Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    protected void updateView() {}

    protected void refresh() {}

    /** Posts the notification again with this item's changed views. */
    protected void pushUpdate() {
        NotifyManager2.clearStore();
    }


    protected void reportError() {
        final String NOTIFY_TAG = "ShowNotify";
        Log.e(NOTIFY_TAG, "ShowNotify");
        NotifyManager2.clearStore();

    }

    void registerAction() {
        if (remoteViews == null) {
            return;
        }

        final boolean activityMode = isSticky();

        final int id = getClickViewId();
        if (id > 0) {
            if (activityMode) {
                String key = "receiver_magic" + getKey();
                Intent intent = NdActivity.createIntent(context, key);
                PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(id, pendingIntent);
            } else {
                String action = "receiver_magic" + getKey();
                Intent RecIntent = new Intent(action);
                RecIntent.setPackage(context.getPackageName());
                PendingIntent pi = PendingIntent.getBroadcast(context, 0, RecIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                remoteViews.setOnClickPendingIntent(id, pi);
            }
        }
    }

    protected abstract boolean isSticky();

    protected abstract String getKey();

    public void onUserClick() {
        onClick();
    }

    protected void onClick() {
        StatReporter.reportEvent("mutiple_user_notice_click");
        if (isSticky())
            collapseStatusBar();
    }

    /** A null bundle (NotifyManager2.hideAll) redraws the item. */
    protected void onReceive(Bundle extras) {
        updateView();
    }

    int getClickViewId() {
        return clickViewId;
    }

    protected void setIconRes(int iconId) {
        remoteViews.setImageViewResource(imageViewId, iconId);
    }

    protected void setIcon(Bitmap iconBitmap) {
        remoteViews.setImageViewBitmap(imageViewId, iconBitmap);
    }

    protected void setTitle(CharSequence titleText) {
        remoteViews.setTextViewText(textViewId, titleText);
    }

    protected boolean startIntent(Intent intent) {
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            try {
                context.startActivity(intent);
                return true;
            } catch (Exception ignored) {
            }
        }
        return false;
    }

}
