package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.qihoo.magic.MainActivity;
import com.qihoo.magicmutiple.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ItemStore {
    private static final String CHANNEL = "permanent";

    final class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateNotification();
                    break;
                default:
                    break;
            }
        }
    }

    private List<ItemRegistry.ItemEntry> items;

    private final Context context;

    private final Handler handler;

    private final NotificationManager notificationManager;

    private final Notification notification;

    private PendingIntent pendingContentIntent = null;

    public ItemStore(Context context) {
        this.context = context;
        this.handler = new MessageHandler(Looper.getMainLooper());
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low: the bar is re-posted on each change and must not sound.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            this.notification = new Notification.Builder(context, CHANNEL).setSmallIcon(R.drawable.n_app_icon).build();
        } else {
            this.notification = new Notification(R.drawable.n_app_icon, "", System.currentTimeMillis());
        }
        this.notification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        this.items = NotifyManager2.loadNotifyList();
        setHighPriority(notification);
        updateWhenTime();
        buildViewsWithRetry();
    }

    public RemoteViews getContentViews() {
        return notification.contentView;
    }

    public void refresh() {
        if (handler.hasMessages(1))
            handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, 150);
    }

    private void updateNotification() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                if (pendingContentIntent == null) {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingContentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                }
                notification.contentIntent = pendingContentIntent;
            }
            updateWhenTime();
            notificationManager.notify(68, notification);
            trimBigViewActions();
        } catch (Throwable ignored) {
        }
    }

    // keeps only the last 150 queued actions of the big view
    private void trimBigViewActions() {
        try {
            Field biggieContent = Notification.class.getDeclaredField("bigContentView");
            biggieContent.setAccessible(true);
            Object big = biggieContent.get(notification);
            Field actions = RemoteViews.class.getDeclaredField("mActions");
            actions.setAccessible(true);
            ArrayList<Object> mActions = (ArrayList<Object>) actions.get(big);
            int size = mActions.size();

            final int MAX_ACTIONS = 150;
            if (mActions.size() > MAX_ACTIONS) {
                List<Object> subActions = mActions.subList(size - MAX_ACTIONS, size);
                actions.set(big, new ArrayList<Object>(subActions));
            }
        } catch (Throwable ignored) {
        }
    }

    public void cancel() {
        if (notificationManager != null) {
            if (handler != null) {
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1);
                }
            }
            notificationManager.cancel(68);
            notification.tickerText = null;
        }
    }

    public List<ItemRegistry.ItemEntry> getItems() {
        return items;
    }

    public static boolean supportsBigView() {
        boolean hasBigView = true;
        try {
            Field biggieContent = Notification.class.getDeclaredField("bigContentView");
            biggieContent.setAccessible(true);
        } catch (Throwable ignored) {
            hasBigView = false;
        }
        boolean rightVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        if (hasBigView && rightVersion && isMiui()) {
            return false;
        }

        return hasBigView && rightVersion;
    }

    public static boolean isMiui() {
        String sSystem = getSystemProperty("ro.miui.ui.version.name");
        return sSystem != null && !"".equals(sSystem);
    }

    public static String getSystemProperty(String key) {
        String result = "";
        try {
            final Object obj = invokeStatic("android.os.SystemProperties", "get", new Class[]{String.class}, key);
            result = (obj != null && obj instanceof String) ? (String) obj : "";
        } catch (Exception ignored) {
        }
        return result;
    }

    public static Object invokeStatic(String className, String methodName, Class<?>[] params, Object... args) {
        Object result = null;
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null) {
                Method method = clazz.getMethod(methodName, params);
                if (method != null) {
                    method.setAccessible(true);
                    result = method.invoke(null, args);
                }
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    private void buildBigView() {
        if (supportsBigView()) {
            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify_bigview);
            final int count = items.size();
            RemoteViews rvs = notification.contentView;
            rvs.removeAllViews(R.id.notify_group);
            if (count > 0) {
                rvs.addView(R.id.notify_group, new RemoteViews(context.getPackageName(), R.layout.notify_s));
            }
            try {
                Field biggieContent = Notification.class.getDeclaredField("bigContentView");
                biggieContent.setAccessible(true);
                biggieContent.set(notification, rvs);
            } catch (Throwable ignored) {
            }
        } else {
            try {
                Field biggieContent = Notification.class.getDeclaredField("bigContentView");
                biggieContent.setAccessible(true);
                biggieContent.set(notification, null);
            } catch (Throwable ignored) {
            }

            notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notify_s);
        }
    }

    private void buildViewsWithRetry() {
        final int TRYING = 2;
        for (int i = 0; i < TRYING; i++) {
            try {
                buildBigView();
                break;
            } catch (Throwable ignored) {
                System.gc();
                SystemClock.sleep(200);
            }
        }
    }

    private void setHighPriority(Notification notification) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                final Field fPriority = Notification.class.getField("priority");
                fPriority.setAccessible(true);
                fPriority.setInt(notification, 2);
            } else {
                Field fPriority = Notification.class.getDeclaredField("FLAG_HIGH_PRIORITY");
                int priorityFlag = fPriority.getInt(null);
                notification.flags |= priorityFlag;
            }
        } catch (Throwable ignored) {
        }
    }

    // sets a fixed "when" so that the notification keeps its position in the list
    private void updateWhenTime() {
        long when = 17 * 1000 * 1000;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            when = (System.currentTimeMillis() / (24 * 60 * 60 * 1000) + 1) * (24 * 60 * 60 * 1000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            when = (System.currentTimeMillis() / (24 * 60 * 60 * 1000) - 30) * (24 * 60 * 60 * 1000);
        }

        notification.when = when;
    }

    public void setTicker(String msg) {
        if (notification != null) {
            notification.tickerText = msg;
        }
    }
}
