package lanrovex;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.dralerio.helper.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One user's plug-in notifications, kept in memory by the engine server. Plug-ins post under the
 * host package, so each (process, plug-in id, plug-in tag) gets a host-side id of its own; the
 * notification hooks post and cancel with that id, and PluginServiceManager starts its foreground
 * notification with it.
 */
public class IntentSenderTable {
    private static final String TAG = IntentSenderTable.class.getSimpleName();
    /**
     * Host-side ids start here, above the ids the host posts for itself, and are shared by all
     * users, since every user's notifications are posted under the one host package.
     */
    private static final int FIRST_HOST_ID = 0x40000000;
    private static final AtomicInteger nextHostId = new AtomicInteger(FIRST_HOST_ID);

    private final Context context;
    private final int userId;
    private final List<Entry> entries = new ArrayList<>();

    private static final class Entry {
        final String processName;
        final int pluginId;
        final String pluginTag;
        final NotifyRecord record = new NotifyRecord();
        int flags;

        Entry(String processName, int pluginId, String pluginTag) {
            this.processName = processName;
            this.pluginId = pluginId;
            this.pluginTag = pluginTag;
        }
    }

    public IntentSenderTable(Context context, int userId) {
        this.context = context;
        this.userId = userId;
    }

    /**
     * A post: the record for the plug-in's id and tag, made with a new host id on the first post.
     * The badge count this post carries becomes count, and the count of the previous post
     * lastCount (0 for a new record). flags are the notification's (-1 for a service's foreground
     * notification). The first argument and userId are not used: the table is this user's.
     */
    public synchronized NotifyRecord addOrUpdate(int id, String processName, int code, String tag, int flags, int userId, int badgeCount) {
        if (processName == null) {
            return null;
        }
        Entry entry = find(processName, code, tag);
        if (entry == null) {
            entry = new Entry(processName, code, tag);
            entry.record.id = nextHostId.getAndIncrement();
            entry.record.tag = tag;
            entries.add(entry);
        }
        entry.flags = flags;
        entry.record.lastCount = entry.record.count;
        entry.record.count = badgeCount;
        entry.record.badgeMode = badgeCount;
        return copyOf(entry.record);
    }

    /**
     * A cancel of one notification: the record for the plug-in's id and tag, or null when it was
     * never posted or is already cancelled. The record leaves the table, so a second cancel takes
     * no badge count off again and a new post starts its counts from 0.
     */
    public synchronized NotifyRecord takeRecord(int id, String processName, int code, String tag, int userId) {
        Entry entry = find(processName, code, tag);
        if (entry == null) {
            return null;
        }
        entries.remove(entry);
        return copyOf(entry.record);
    }

    /**
     * Drops the record for the plug-in's id and tag without answering it.
     */
    public synchronized void removeRecord(int id, String processName, int code, String tag, int userId) {
        Entry entry = find(processName, code, tag);
        if (entry != null) {
            entries.remove(entry);
        }
    }

    /**
     * Cancels a process's notifications (a plug-in's cancelAll, which the hook does not pass on)
     * and drops their records; id -1 stands for every id. Like the platform's cancelAll, it leaves
     * foreground-service notifications. A null process name stands for every process and every
     * notification: the server calls it so at start, when it also cancels what an earlier run of
     * the server left posted under host-side ids.
     */
    public synchronized void cancelNotifications(int id, String processName) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Iterator<Entry> it = entries.iterator();
        while (it.hasNext()) {
            Entry entry = it.next();
            if (processName != null && (!processName.equals(entry.processName)
                    || (entry.flags & Notification.FLAG_FOREGROUND_SERVICE) != 0)) {
                continue;
            }
            if (id == -1 || id == entry.pluginId) {
                nm.cancel(entry.record.tag, entry.record.id);
                it.remove();
            }
        }
        if (processName == null && id == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                for (StatusBarNotification sbn : nm.getActiveNotifications()) {
                    if (sbn.getId() >= FIRST_HOST_ID) {
                        nm.cancel(sbn.getTag(), sbn.getId());
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "cancel left notifications, user " + userId, e);
            }
        }
    }

    /**
     * How many notifications the package's processes have posted and not cancelled.
     */
    public synchronized int countActive(String packageName) {
        int count = 0;
        for (Entry entry : entries) {
            if (TextUtils.equals(packageName, entry.processName)
                    || (packageName != null && entry.processName.startsWith(packageName + ":"))) {
                count++;
            }
        }
        return count;
    }

    private Entry find(String processName, int pluginId, String pluginTag) {
        for (Entry entry : entries) {
            if (entry.pluginId == pluginId && TextUtils.equals(entry.processName, processName)
                    && TextUtils.equals(entry.pluginTag, pluginTag)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The server may be called in its own process, where the binder hands the object itself to the
     * caller; a copy keeps the table's record out of the caller's hands.
     */
    private static NotifyRecord copyOf(NotifyRecord record) {
        NotifyRecord copy = new NotifyRecord();
        copy.id = record.id;
        copy.tag = record.tag;
        copy.badgeMode = record.badgeMode;
        copy.count = record.count;
        copy.lastCount = record.lastCount;
        return copy;
    }
}
