/*
 * Intercepts calls made through the system notification service interface for plugin apps that run
 * inside the host process. registerHooks maps each interface method name to a hook object. Each
 * hook's beforeCall rewrites the arguments before the real call, and its afterCall can rewrite the
 * result. Package arguments are swapped for the host package, and notification ids and tags are
 * remapped through ReceiverManager records, with badge updates handed to BadgeManager. From O on,
 * channel and group ids get a "pkg_" prefix and names get an app-label prefix on the way in; on
 * the way out these prefixes are stripped and other plugins' channels are filtered out. State
 * shared between calls: the installType cache read by isPluginInstall, the static layoutNames
 * table, and values kept in CallResult from beforeCall for afterCall.
 */
package lanrovex;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.NotificationPatcher;
import com.dralerio.droidplugin.client.ReceiverManager;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.MethodHook.CallResult;
import com.dralerio.droidplugin.hook.MethodHook.HostPackageArgHook;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.PluginUtils;
import com.dralerio.helper.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every nested hook is an inner class, so it reads the host context, the installType cache and the
 * private prefix helpers of the enclosing instance.
 */
final class NotificationManagerHook extends BaseHook {

    private static final String logTag = NotificationManagerHook.class.getSimpleName();

    /**
     * Maps the int value of each public static final field of com.android.internal.R$layout to
     * that field's name; it is static, so all instances share the table that loadLayoutNames
     * fills.
     */
    private static final Map<Integer, String> layoutNames = new HashMap<Integer, String>(0);

    // 0 until resolved; 1 and 2 are cached once reported
    private int installType = 0;

    NotificationManagerHook(Context context, IInterface oldObj) {
        super(context, oldObj);
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    /**
     * Fills the inherited hooks map, keyed by the interface method name that each intercepted call
     * is matched against.
     */
    @Override
    protected void registerHooks() {
        // Runs again on each registration; reloading puts the same ids back under the same names,
        // so repeated calls leave the table unchanged.
        loadLayoutNames();
        hooks.put("enqueueNotification", new EnqueueNotificationHook(context));
        hooks.put("cancelNotification", new CancelNotificationHook(context));
        hooks.put("cancelAllNotifications", new CancelAllNotificationsHook(context));
        hooks.put("enqueueToast", new EnqueueToastHook(context));
        hooks.put("cancelToast", new CancelToastHook(context));
        hooks.put("cancel", new CancelHook(context));
        // The two enqueue names get separate instances of the same hook, so the argument positions
        // EnqueueNotificationWithTagHook relies on must also hold for the priority variant.
        hooks.put("enqueueNotificationWithTag", new EnqueueNotificationWithTagHook(context));
        hooks.put("enqueueNotificationWithTagPriority", new EnqueueNotificationWithTagHook(context));
        hooks.put("cancelNotificationWithTag", new CancelNotificationWithTagHook(context));
        hooks.put("setNotificationsEnabledForPackage", new SetNotificationsEnabledHook(context));
        hooks.put("areNotificationsEnabledForPackage", new AreNotificationsEnabledForPackageHook(context));
        hooks.put("removeEdgeNotification", new RemoveEdgeNotificationHook(context));

        // On releases below a gate, these method names get no entry in hooks at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            hooks.put("areNotificationsEnabled", new AreNotificationsEnabledHook(context));
            hooks.put("getPackageImportance", new PackageImportanceHook(context));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hooks.put("getAppActiveNotifications", new GetAppActiveNotificationsHook(context));
        }

        // The channel and group hooks are registered only from O (API 26), where
        // NotificationChannel exists. Most of them swap a plugin package for the host package, and
        // some also add or strip the "pkg_" prefix on channel and group ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hooks.put("getNotificationChannels", new GetNotificationChannelsHook(context));
            hooks.put("deleteNotificationChannel", new DeleteNotificationChannelHook(context));
            hooks.put("createNotificationChannelGroups", new CreateNotificationChannelGroupsHook(context));
            hooks.put("createNotificationChannels", new CreateNotificationChannelsHook(context));
            hooks.put("createNotificationChannelsForPackage", new CreateNotificationChannelsForPackageHook(context));
            hooks.put("getNotificationChannelGroupsForPackage", new GetNotificationChannelGroupsForPackageHook(context));
            hooks.put("getNotificationChannelGroupForPackage", new GetNotificationChannelGroupForPackageHook(context));
            hooks.put("updateNotificationChannelForPackage", new UpdateNotificationChannelForPackageHook(context));
            hooks.put("getNotificationChannel", new GetNotificationChannelHook(context));
            hooks.put("getNotificationChannelForPackage", new GetNotificationChannelForPackageHook(context));
            hooks.put("getNotificationChannelsForPackage", new GetNotificationChannelsForPackageHook(context));
            hooks.put("getNumNotificationChannelsForPackage", new GetNumNotificationChannelsForPackageHook(context));
            hooks.put("getDeletedChannelCount", new GetDeletedChannelCountHook(context));
            hooks.put("deleteNotificationChannelGroup", new DeleteNotificationChannelGroupHook(context));
            hooks.put("getNotificationChannelGroups", new GetNotificationChannelGroupsHook(context));
            hooks.put("onlyHasDefaultChannel", new OnlyHasDefaultChannelHook(context));
        }

    }


    /**
     * Adds nothing to HostPackageArgHook beyond passing 0 to its constructor.
     */
    class PackageImportanceHook extends HostPackageArgHook {

        PackageImportanceHook(Context hostContext) {
            super(hostContext, 0);
        }

    }

    /**
     * Registered only from N; it has no beforeCall or afterCall of its own.
     */
    class AreNotificationsEnabledHook extends HostPackageArgHook {

        AreNotificationsEnabledHook(Context hostContext) {
            super(hostContext, 0);
        }

    }


    /**
     * Same shape as AreNotificationsEnabledHook, but registered on every API level.
     */
    class AreNotificationsEnabledForPackageHook extends HostPackageArgHook {

        AreNotificationsEnabledForPackageHook(Context hostContext) {
            super(hostContext, 0);
        }

    }

    /**
     * No override, so enabling or disabling goes through HostPackageArgHook's handling unchanged.
     */
    class SetNotificationsEnabledHook extends HostPackageArgHook {

        SetNotificationsEnabledHook(Context hostContext) {
            super(hostContext, 0);
        }

    }

    /**
     * Translates a tagged cancel from the plugin's id and tag to the id and tag actually posted,
     * and updates the badge for the cancelled record.
     */
    class CancelNotificationWithTagHook extends HostPackageArgHook {

        CancelNotificationWithTagHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // When isPluginInstall() is false, this returns true at once, before any argument is
            // rewritten and without calling the superclass.
            if (!isPluginInstall()) {
                return true;
            }

            if (args != null && args.length > 2) {
                // The id is the first Integer after the package and the tag stands just before it,
                // as the enqueue hook reads them: (pkg, opPkg, tag, id, userId) from API 18.
                int index = findArgIndex(args, Integer.class, 1);
                // index > 1 leaves room for a tag slot just before the id, and that slot may hold
                // null or a String. Example: (pkg, opPkg, tag, 5, 0) gives index 3, the tag at 2,
                // and both package slots rewritten; (pkg, tag, 5) gives index 2, so only args[0]
                // changes.
                if (index > 1 && args[0] instanceof String &&
                        (args[index - 1] == null || args[index - 1] instanceof String)) {
                    Object tag = args[index - 1];
                    int id = (int) args[index];
                    Object pkg = args[0];
                    // The caller's package is saved in pkg first, because BadgeManager needs it
                    // after args[0] has become the host package.
                    args[0] = context.getPackageName();
                    if (index > 2) {
                        args[1] = context.getPackageName();
                    }
                    // Looks up the record that the enqueue path stored for this process, id and
                    // tag; its tag and id are what the framework holds.
                    NotifyRecord pir = ReceiverManager.getInstance().queryIntents(DockerClient.getProcessName()
                            , id, (String) tag);
                    // With no record, this returns true without calling the superclass and without
                    // a badge update, but the package slots have already been rewritten.
                    if (pir == null) {
                        return true;
                    } else {
                        args[index - 1] = pir.tag;
                        args[index] = pir.id;
                    }

                    // The badge is adjusted with the badgeMode stored in the record, not one
                    // recomputed from the call.
                    BadgeManager.getInstance().handleCancelNotification((String) pkg,
                            pir.badgeMode);

                }

            }
            // Also reached when args are short or do not match the pattern; in that case nothing
            // above has changed.
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Handles tagged posts: it maps the caller's id and tag to a stored record, adapts the
     * Notification, and keeps the id pair so afterCall can translate the id back.
     */
    class EnqueueNotificationWithTagHook extends HostPackageArgHook {

        EnqueueNotificationWithTagHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) {
            // As in the cancel hook, when the plugin install check fails this returns true before
            // any rewriting.
            if (!isPluginInstall()) {
                return true;
            }
            try {
                // The Notification's position anchors the layout: the id is read from index - 1
                // and the tag from index - 2, and index -1 (no Notification found) or 0 skips
                // everything.
                int index = findArgIndex(args, Notification.class, 0);
                if (index > 0) {
                    // From API 18, args[1] is set to the host package as well.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {//18,4.3
                        args[1] = context.getPackageName();
                        int index2;

                        // The int argument checked below sits at position 5 from O and at 6 on
                        // earlier releases.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            index2 = 5;
                        } else {
                            index2 = 6;
                        }

                        if (args[index2] != null) {
                            // Only -1 and -2 are replaced with 0, and only when the host's own
                            // PackageInfo loads and PluginUtils.isSystemApp(...) is false for it. If the lookup
                            // throws, the value stays as passed.
                            if (((int) args[index2]) == -2 || ((int) args[index2]) == -1) {
                                // NameNotFoundException is printed and leaves the info null, which
                                // keeps the original value.
                                PackageInfo defaultLauncherpInfo = null;
                                try {
                                    defaultLauncherpInfo = context.getPackageManager()
                                            .getPackageInfo(context.getPackageName(), 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                                if (defaultLauncherpInfo != null && !PluginUtils.isSystemApp(defaultLauncherpInfo)) {
                                    args[index2] = 0;
                                }
                            }
                        }
                    }
                    // args[0], held in tag, is the caller's package. It is read before args[0] is
                    // replaced and is what parseNotification receives.
                    Object tag = args[0];
                    args[0] = context.getPackageName();

                    //hook badge
                    BadgeHandler.BadgeInfo badgeInfo = BadgeManager.getInstance()
                            .parseNotification((Notification) args[index], (String) tag);

                    // postNotification gets the caller's own id and tag and the original
                    // Notification. A true result returns true right away, so no record is stored,
                    // no badge changes and no IdMapping is kept.
                    boolean blocked = PluginManagerClient.getInstance().postNotification(DockerClient.getProcessName(), (int) args[index - 1]
                                    , (String) args[index - 2]
                                    , (Notification) args[index]
                                    , DockerClient.getDefaultVuid());

                    if (blocked) {
                        return true;
                    }

                    // A status of 1 from PluginManagerClient.getInstance().getNotificationInterceptState(...) also stops the post, with the same early
                    // return as a blocked notification.
                    if (PluginManagerClient.getInstance().getNotificationInterceptState(DockerClient.getProcessName(), DockerClient.getDefaultVuid()) == 1) {
                        return true;
                    }

                    // pkg holds args[index - 2], the same value sent as the tag to
                    // postNotification, and it is passed as the tag argument of
                    // queryIntentsWithFlags.
                    String pkg = (String) args[index - 2];
                    int id = (int) args[index - 1];
                    String processName = DockerClient.getProcessName();

                    // Adaptation happens before the record query, so the flags passed below are
                    // read from the object adaptNotification returned.
                    args[index] = NotificationPatcher.adaptNotification(context, processName, (Notification) args[index], false);


                    int realId = id;

                    // Uses badgeCount when parseNotification returned badge info; otherwise 1.
                    // Example: no badge info gives badgerMode 1.
                    int badgerMode = badgeInfo != null ? badgeInfo.badgeCount : 1;

                    // Finds or creates the record for this process, id and tag. When one comes
                    // back, its tag and id replace the caller's, so the framework sees the mapped
                    // pair.
                    NotifyRecord pir = ReceiverManager.getInstance().queryIntentsWithFlags(processName
                            , id, pkg, ((Notification) args[index]).flags, badgerMode);

                    // Called even when pir is null; BadgeManager receives the record and the
                    // parsed badge info as they are.
                    BadgeManager.getInstance().handleNotification(pir,
                            badgeInfo);

                    if (pir != null) {
                        args[index - 2] = pir.tag;
                        args[index - 1] = pir.id;
                        realId = pir.id;
                    }
                    // realId equals id when no record came back, so the mapping is then the
                    // identity. Example: a plugin id 7 mapped to 1001 is kept as IdMapping(1001,
                    // 7).
                    callback.setKept(new IdMapping(realId, id));
                }

            } catch (Exception e) {
                // The exception is printed and the method still returns false, the same result as
                // a completed rewrite, with whatever arguments had already been changed.
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Runs after the real call. Below O, the framework writes the posted id into an int[]
         * argument. Only element 0 is rewritten, and only when it holds the mapped id sent to
         * the framework, so any other value is left alone.
         */
        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // From O the int[] search is skipped and only the superclass afterCall runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (args != null) {
                    // The search starts at 0, but the check below rejects index 0, so an int[] in
                    // the first slot is never rewritten. Example: with IdMapping(1001, 7), an
                    // int[] holding 1001 is turned into 7.
                    int index = indexOfInstance(args, int[].class, 0);
                    if (index > 0) {
                        int[] intId = (int[]) args[index];
                        IdMapping idMapping = (IdMapping) callback.getKept();
                        if (intId != null && idMapping != null && intId.length > 0 && intId[0] == idMapping.mappedId) {
                            intId[0] = idMapping.originalId;
                        }
                    }
                }

            }
            // Runs after any id translation, whatever branch was taken above.
            super.afterCall(proxy, method, args, result, callback);
        }

        /**
         * Returns the first position at or after start whose element is an instance of cls, or -1
         * for a null list or no match; null elements never match, because isInstance(null) is
         * false.
         */
        private int indexOfInstance(Object[] list, Class cls, int start) {
            if (list != null) {
                for (int i = start; i < list.length; i++) {
                    if (cls.isInstance(list[i])) {
                        return i;
                    }
                }
            }
            return -1;
        }

        /**
         * Pairs the id sent to the framework (mappedId) with the id the plugin used (originalId);
         * it travels in the CallResult from beforeCall to afterCall.
         */
        final class IdMapping {
            private final int mappedId;
            private final int originalId;

            private IdMapping(int mappedId, int originalId) {
                this.mappedId = mappedId;
                this.originalId = originalId;
            }
        }
    }

    /**
     * Its beforeCall only delegates, so this hook acts exactly as HostPackageArgHook constructed
     * with 0.
     */
    class RemoveEdgeNotificationHook extends HostPackageArgHook {

        RemoveEdgeNotificationHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback)
                throws RemoteException, ClassNotFoundException, IllegalAccessException {
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Delegates straight to HostPackageArgHook.beforeCall and adds nothing.
     */
    class CancelHook extends HostPackageArgHook {

        public CancelHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Before a toast is cancelled, points mContext of the toast's mView and mNextView at the host
     * context; this runs on every API level, unlike EnqueueToastHook.
     */
    class CancelToastHook extends HostPackageArgHook {

        CancelToastHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // The toast object is args[1]. Both view fields are read by name through FieldAccess,
            // and each write happens only when that view is non-null.
            if (args != null && args.length > 1) {
                Object toast = args[1];
                View mView = (View) FieldAccess.readField(toast, "mView");
                View mNextView = (View) FieldAccess.readField(toast, "mNextView");
                if (mNextView != null) {
                    FieldAccess.writeField(mNextView, "mContext", context);
                }
                if (mView != null) {
                    FieldAccess.writeField(mView, "mContext", context);
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Before a toast is queued, points the views' mContext at the host context, so the views the
     * framework shows carry the host's context rather than the plugin's.
     */
    class EnqueueToastHook extends HostPackageArgHook {

        EnqueueToastHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {

            // Below API 16 the views are left as they are and only the superclass runs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (args != null && args.length > 1) {
                    Object toast = args[1];
                    View mView = (View) FieldAccess.readField(toast, "mView");
                    View mNextView = (View) FieldAccess.readField(toast, "mNextView");
                    if (mNextView != null) {
                        FieldAccess.writeField(mNextView, "mContext", context);
                    }
                    if (mView != null) {
                        FieldAccess.writeField(mView, "mContext", context);
                    }
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * For a plugin install, handles cancel-all itself by clearing this process's records and the
     * package's badge, instead of forwarding the call.
     */
    class CancelAllNotificationsHook extends HostPackageArgHook {

        CancelAllNotificationsHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {

            // When the plugin install check fails, this returns true at once without the
            // superclass.
            if (isPluginInstall()) {
                if (args != null && args.length > 0 && args[0] instanceof String) {
                    // Clears this process's stored notification records in ReceiverManager and the
                    // badge of the package in args[0], then returns true without calling the
                    // superclass; args[0] is not swapped here.
                    ReceiverManager.getInstance().clearAppData(DockerClient.getProcessName());
                    PluginManagerClient.getInstance().clearBadge((String) args[0]);
                    return true;
                } else {
                    // A missing or non-String package falls through to the superclass.
                    return super.beforeCall(proxy, method, args, callback);
                }

            } else {
                return true;
            }


        }
    }

    /**
     * Maps an untagged cancel to the posted id; unlike the tagged variant, it does not consult
     * isPluginInstall.
     */
    class CancelNotificationHook extends HostPackageArgHook {

        public CancelNotificationHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {

            // Only the (pkg, id) layout is handled. Example: ("p", 5) becomes (host package,
            // mapped id) when a record exists for id 5 with a null tag.
            if (args != null && args.length > 1 && args[0] instanceof String &&
                    (args[1] instanceof Integer)) {
                int id = (int) args[1];
                Object pkg = args[0];
                args[0] = context.getPackageName();
                NotifyRecord pir = ReceiverManager.getInstance().queryIntents(DockerClient.getProcessName()
                        , id, null);
                // Without a record, the id stays and no badge update happens, but args[0] is
                // already the host package.
                if (pir != null) {
                    args[1] = pir.id;
                    BadgeManager.getInstance().handleCancelNotification((String) pkg,
                            pir.badgeMode);
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Handles the untagged enqueue layout (pkg, id, Notification). It follows the same steps as
     * the tagged hook, but in a different order and without an id mapping for afterCall.
     */
    class EnqueueNotificationHook extends HostPackageArgHook {

        EnqueueNotificationHook(Context hostContext) {
            super(hostContext, 0);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, CallResult callback) {
            // Any other argument shape returns false with nothing changed.
            if (args != null && args[0] instanceof String &&
                    args[1] instanceof Integer && args[2] instanceof Notification) {
                Object pkg = args[0];
                int id = (int) args[1];
                args[0] = context.getPackageName();

                //hook badge
                BadgeHandler.BadgeInfo badgeInfo = BadgeManager.getInstance().parseNotification((Notification) args[2],
                        (String) pkg);

                // The tag passed is null, and unlike the tagged variant there is no
                // isPluginInstall check before this.
                boolean blocked = PluginManagerClient.getInstance().postNotification(DockerClient.getProcessName(), (int) args[1]
                                , null
                                , (Notification) args[2]//Notification
                                , DockerClient.getDefaultVuid());

                if (blocked) {
                    return true;
                }

                if (PluginManagerClient.getInstance().getNotificationInterceptState(DockerClient.getProcessName(), DockerClient.getDefaultVuid()) == 1) {
                    return true;
                }

                int badgerMode = badgeInfo != null ? badgeInfo.badgeCount : 1;

                // The flags come from the caller's Notification, because adaptNotification runs
                // last in this hook; the tagged variant adapts first.
                NotifyRecord pir = ReceiverManager.getInstance().queryIntentsWithFlags(DockerClient.getProcessName()
                        , id, null, ((Notification) args[2]).flags, badgerMode);
                BadgeManager.getInstance().handleNotification(pir,
                        badgeInfo);
                if (pir != null) {
                    args[1] = pir.id;
                }
                // adaptNotification receives the caller's package here, while the tagged variant
                // passes the process name.
                args[2] = NotificationPatcher.adaptNotification(context, (String) pkg, (Notification) args[2], false);

            }
            // Returns false on every path that does not block, and nothing is kept, so no
            // afterCall translation applies to this call.
            return false;
        }


    }

    /**
     * Swaps args[0] for the host package only when PluginManagerClient reports it as a plugin
     * package; other package names pass through unchanged.
     */
    class GetAppActiveNotificationsHook extends MethodHook {

        GetAppActiveNotificationsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Prefixes the channel id with the caller's package so that it names the stored channel, then
     * swaps a plugin package for the host package.
     */
    class DeleteNotificationChannelHook extends MethodHook {

        DeleteNotificationChannelHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            try {
                if (args != null && args.length > 1) {
                    String pkg = (String) args[0];
                    String channelId = (String) args[1];
                    // The prefix is added before args[0] can be swapped, so it uses the caller's
                    // package. Example: pkg "a.b" and channelId "news" give "a.b_news"; "a.b_news"
                    // stays; an id that is itself a plugin package name is left alone.
                    if (!TextUtils.isEmpty(pkg) && !isPluginPackage(channelId)
                            && !TextUtils.isEmpty(channelId) && !channelId.startsWith(pkg + "_")) {
                        args[1] = pkg + "_" + channelId;
                    }
                }
            } catch (Exception e) {
                // A ClassCastException from non-String arguments is logged here and only skips the
                // prefixing; the package swap below still runs.
                Log.e(logTag, "", e);
            }

            // The package argument is swapped for the host package only when PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())
            // accepts it. Otherwise the caller's value is kept.
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }


    }

    /**
     * Prefixes each incoming channel group before creation, so groups from different plugins
     * sharing the host package stay apart.
     */
    class CreateNotificationChannelGroupsHook extends MethodHook {

        CreateNotificationChannelGroupsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            try {
                if (args != null && args.length > 1 && args[1] != null) {
                    String pkg = (String) args[0];
                    // ParceledListSliceRef.getList reads the group list out of the slice object by
                    // reflection, and the entries are changed in place.
                    List list = ParceledListSliceRef.getList.invoke(args[1]);
                    if (list != null && !TextUtils.isEmpty(pkg)) {
                        // The label is looked up for the caller's package; a null label makes
                        // addPrefixToNotification return without changes.
                        String appLabel = getAppLabel(pkg);
                        for (int i = 0; i < list.size(); i++) {
                            Object channel = list.get(i);
                            if (channel != null) {
                                String mId = ChannelFieldReflect.mId.get(channel);
                                // Groups whose id checkPluginExistsByPluginPackage recognises get
                                // only their name prefixed (resetGroup true); all others get both
                                // the name and the id prefixed. Example: label "Mail", pkg "a.b",
                                // group "inbox" named "Work" becomes "a.b_inbox" named
                                // "Mail_Work".
                                boolean pluginGroup = isPluginPackageEnabled(mId, true);
                                if (!pluginGroup) {
                                    addPrefixToNotification(channel, pkg, appLabel, false);
                                } else {
                                    addPrefixToNotification(channel, pkg, appLabel, true);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }
            // Runs after the list has been rewritten, so the prefixes above use the caller's
            // package and not the host's.
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Returns the channels of the host package with other plugins' channels removed and prefixes
     * stripped, so the caller sees its own ids.
     */
    class GetNotificationChannelsHook extends MethodHook {

        GetNotificationChannelsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                // The caller's package is kept before any swap, so afterCall can filter by it even
                // after args[0] has changed.
                callback.setKept(pkg);
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }

                // From Q (API 29), args[1] is set to the host package as well.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//api29
                    args[1] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }

        /**
         * Walks the list from the end so that list.remove(i) does not skip the next entry. An id
         * without the caller's "pkg_" prefix, whose leading segment PluginManagerClient.getInstance().isPluginPackage(...) accepts, is
         * dropped. Every other channel has its prefixes stripped.
         */
        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            if (result != null) {
                try {
                    String pkg = (String) callback.getKept();
                    List list = ParceledListSliceRef.getList.invoke(result);
                    if (list != null && !TextUtils.isEmpty(pkg)) {
                        // appLabel comes from the process name rather than the kept package, and
                        // the id stripping below also uses the process name.
                        String appLabel = getAppLabel(DockerClient.getProcessName());
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Object channel = list.get(i);
                            if (channel != null) {
                                String mId = (String) ChannelReflect.getId.invoke(channel);
                                if (!TextUtils.isEmpty(mId)) {
                                    // Example with kept pkg "a.b": "a.b_news" skips the filter and
                                    // is stripped; "c.d_alerts" is removed when "c.d" is a plugin
                                    // package; "misc" has no underscore and is kept.
                                    if (!mId.startsWith(pkg + "_")) {
                                        String channelPrefix = getChannelPrefix(mId);
                                        if (!TextUtils.isEmpty(channelPrefix)) {
                                            boolean pluginPackage = PluginManagerClient.getInstance().isPluginPackage(channelPrefix, DockerClient.getDefaultVuid());
                                            if (pluginPackage) {
                                                list.remove(i);
                                                continue;
                                            }
                                        }
                                    }

                                    // Stripping uses DockerClient.getProcessName() as the package,
                                    // so when that differs from the kept pkg, ids carrying the
                                    // kept prefix keep it.
                                    removePrefixFromChannel(channel, DockerClient.getProcessName(), appLabel);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(logTag, "", e);
                }
            }

            super.afterCall(proxy, method, args, result, callback);
        }
    }

    /**
     * Only swaps a plugin package in args[0]; the boolean result is returned unchanged.
     */
    class OnlyHasDefaultChannelHook extends MethodHook {

        OnlyHasDefaultChannelHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Filters and strips channel groups the same way GetNotificationChannelsHook treats channels,
     * and also strips the channels nested in each group.
     */
    class GetNotificationChannelGroupsHook extends MethodHook {

        GetNotificationChannelGroupsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                // Kept before the swap so afterCall can compare group ids against the caller's own
                // prefix.
                callback.setKept(pkg);
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }

        /**
         * Same backward walk as for channels. A surviving group has its own prefix stripped using
         * DockerClient.getProcessName(). The channels inside it are stripped using the caller's package.
         */
        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            try {
                String pkg = (String) callback.getKept();
                // Nothing is filtered when beforeCall kept no String package.
                if (result != null && !TextUtils.isEmpty(pkg)) {
                    List list = ParceledListSliceRef.getList.invoke(result);
                    if (list != null) {
                        String appLabel = getAppLabel(DockerClient.getProcessName());
                        for (int i = list.size() - 1; i >= 0; i--) {
                            Object group = list.get(i);
                            if (group != null) {
                                String mId = ChannelFieldReflect.mId.get(group);
                                if (!TextUtils.isEmpty(mId)) {
                                    if (!mId.startsWith(pkg + "_")) {
                                        String channelPrefix = getChannelPrefix(mId);
                                        if (!TextUtils.isEmpty(channelPrefix)) {
                                            boolean pluginPackage = PluginManagerClient.getInstance().isPluginPackage(channelPrefix, DockerClient.getDefaultVuid());
                                            if (pluginPackage) {
                                                list.remove(i);
                                                continue;
                                            }
                                        }
                                    }

                                    // The group's id and name are stripped with the process name,
                                    // while each inner channel from mChannels is stripped with the
                                    // kept caller package; all use the label of the process name.
                                    removePrefixFromNotification(group, DockerClient.getProcessName(), appLabel);
                                    List channels = ChannelFieldReflect.mChannels.get(group);
                                    if (channels != null) {
                                        for (int j = 0; j < channels.size(); j++) {
                                            Object channel = channels.get(j);
                                            if (channel != null) {
                                                removePrefixFromChannel(channel, pkg, appLabel);
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }
            super.afterCall(proxy, method, args, result, callback);
        }
    }

    /**
     * Prefixes the group id with the caller's package before deletion, then swaps a plugin package
     * for the host package.
     */
    class DeleteNotificationChannelGroupHook extends MethodHook {

        DeleteNotificationChannelGroupHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            try {
                if (args != null && args.length > 1 && args[0] != null) {
                    String pkg = (String) args[0];
                    String channelId = (String) args[1];
                    // Same prefixing as channel deletion, but the exemption asks
                    // checkPluginExistsByPluginPackage about the group id rather than
                    // isPluginPackage. Example: pkg "a.b" and group "work" give "a.b_work".
                    if (!TextUtils.isEmpty(pkg) && !isPluginPackageEnabled(channelId, false)
                            && !TextUtils.isEmpty(channelId) && !channelId.startsWith(pkg + "_")) {
                        args[1] = pkg + "_" + channelId;
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }

            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Only a plugin package in args[0] is replaced; the count comes back unchanged.
     */
    class GetDeletedChannelCountHook extends MethodHook {

        GetDeletedChannelCountHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Swaps a plugin package in args[0]; the channel count is not adjusted for prefixes or other
     * plugins.
     */
    class GetNumNotificationChannelsForPackageHook extends MethodHook {

        GetNumNotificationChannelsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Only the package argument changes; unlike GetNotificationChannelsHook, the returned list is
     * not filtered or stripped.
     */
    class GetNotificationChannelsForPackageHook extends MethodHook {

        GetNotificationChannelsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Only the package argument changes; the channel id argument and the result keep any "pkg_"
     * prefix.
     */
    class GetNotificationChannelForPackageHook extends MethodHook {

        GetNotificationChannelForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Swaps a plugin package in args[0]; the channel passed for update is sent without prefixing.
     */
    class UpdateNotificationChannelForPackageHook extends MethodHook {

        UpdateNotificationChannelForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Only the package argument is swapped; the group id is not prefixed.
     */
    class GetNotificationChannelGroupForPackageHook extends MethodHook {

        GetNotificationChannelGroupForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Only the package argument is swapped; the groups come back with their prefixes.
     */
    class GetNotificationChannelGroupsForPackageHook extends MethodHook {

        GetNotificationChannelGroupsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Swaps a plugin package in args[0]; the channels are not prefixed, unlike
     * CreateNotificationChannelsHook.
     */
    class CreateNotificationChannelsForPackageHook extends MethodHook {

        CreateNotificationChannelsForPackageHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Prefixes each incoming channel's id, group and name according to whether its id or group
     * belongs to a plugin, then swaps a plugin package for the host package.
     */
    class CreateNotificationChannelsHook extends MethodHook {

        CreateNotificationChannelsHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            try {
                if (args != null && args.length > 1) {
                    String pkg = (String) args[0];
                    List list = ParceledListSliceRef.getList.invoke(args[1]);
                    if (list != null && !TextUtils.isEmpty(pkg)) {
                        String appLabel = getAppLabel(pkg);
                        for (int i = 0; i < list.size(); i++) {
                            Object channel = list.get(i);
                            if (channel != null) {
                                String mId = (String) ChannelReflect.getId.invoke(channel);
                                boolean pluginPackage1 = isPluginPackage(mId);

                                String group = (String) ChannelReflect.getGroup.invoke(channel);
                                boolean pluginPackageEnabled2 = isPluginPackageEnabled(group, false);

                                // Three cases. If neither the id is a plugin package nor the group
                                // a known plugin, the id, the group and (when ungrouped) the name
                                // get prefixed. If the group is known, the channel is left as is.
                                // Otherwise only the name gets the label, and only when pkg_group
                                // is unknown too. Example: pkg "a.b", label "Mail", id "news" with
                                // no group gives id "a.b_news" and name "Mail_" plus the old name.
                                if (!pluginPackage1 && !pluginPackageEnabled2) {
                                    addPrefixToChannel(channel, pkg, appLabel, false);
                                } else {
                                    boolean pluginPackageEnabled = isPluginPackageEnabled(pkg + "_" + group, false);
                                    if (!pluginPackageEnabled2 && !pluginPackageEnabled) {
                                        addPrefixToChannel(channel, pkg, appLabel, true);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }

            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }
            return super.beforeCall(proxy, method, args, callback);
        }
    }

    /**
     * Prefixes the requested channel id with the caller's package before the call, and strips that
     * prefix from the returned channel.
     */
    class GetNotificationChannelHook extends MethodHook {

        GetNotificationChannelHook(Context hostContext) {
            super(hostContext);
        }

        @Override
        protected boolean beforeCall(Object proxy, Method method, Object[] args, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            try {
                if (args != null && args.length > 1) {
                    String pkg;
                    String channelId;
                    // From Q the package and channel id sit at positions 2 and 3; on earlier
                    // releases at 0 and 1.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//api29
                        pkg = (String) args[2];
                        channelId = (String) args[3];
                    } else {
                        pkg = (String) args[0];
                        channelId = (String) args[1];
                    }

                    if (!TextUtils.isEmpty(pkg)) {
                        // Kept only for a non-empty package; afterCall uses it both as the id
                        // prefix and for the label lookup.
                        callback.setKept(pkg);
                        if (!isPluginPackage(channelId)
                                && !TextUtils.isEmpty(channelId) && !channelId.startsWith(pkg + "_")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//api29
                                args[3] = pkg + "_" + channelId;
                            } else {
                                args[1] = pkg + "_" + channelId;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }

            if (args != null && args.length > 0 && args[0] instanceof String) {
                String pkg = (String) args[0];
                if (PluginManagerClient.getInstance().isPluginPackage(pkg, DockerClient.getDefaultVuid())) {
                    args[0] = context.getPackageName();
                }
            }

            // On Q, args[2] is overwritten with the host package whether or not the package was a
            // plugin's.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {//api29
                args[2] = context.getPackageName();
            }
            return super.beforeCall(proxy, method, args, callback);
        }

        @Override
        protected void afterCall(Object proxy, Method method, Object[] args, Object result, com.dralerio.droidplugin.hook.MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            // The returned channel loses the kept package's prefixes; an empty kept package or
            // label makes removePrefixFromChannel return without changes.
            if (result != null) {
                try {
                    String pkg = (String) callback.getKept();
                    String appLabel = getAppLabel(pkg);
                    removePrefixFromChannel(result, pkg, appLabel);
                } catch (Exception e) {
                    Log.e(logTag, "", e);
                }
            }
            super.afterCall(proxy, method, args, result, callback);
        }
    }

    /**
     * Asks PluginManagerClient for the install type of the current plugin package until a 1 or 2
     * comes back. Any other status leaves installType at 0, so the next call asks again. Only 1
     * yields true; a cached 2 yields false on every later call without another query.
     */
    private boolean isPluginInstall() {
        if (installType == 0) {
            int pluginPackageStatus = PluginManagerClient.getInstance().getInstallType(PluginProcessManager.getPluginPackageName(), DockerClient.getDefaultVuid());
            Log.d(logTag, "installType:" + pluginPackageStatus);
            if (pluginPackageStatus == 1) {
                installType = 1;
            }
            if (pluginPackageStatus == 2) {
                installType = 2;
            }
        }
        return installType == 1;
    }

    /**
     * A field that cannot be read is logged and skipped; if the class cannot be loaded, one error
     * is logged and the map keeps whatever it held.
     */
    private static void loadLayoutNames() {
        try {
            Class<?> rClazz = Class.forName("com.android.internal.R$layout");
            Field[] fields = rClazz.getDeclaredFields();
            for (Field field : fields) {
                if (Modifier.isPublic(field.getModifiers())
                        && Modifier.isStatic(field.getModifiers())
                        && Modifier.isFinal(field.getModifiers())) {
                    try {
                        int id = field.getInt(null);
                        layoutNames.put(id, field.getName());
                    } catch (IllegalAccessException e) {
                        Log.e(logTag, "read com.android.internal.R$layout.%s", e, field.getName());
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "read com.android.internal.R$layout", e);
        }
    }

    /**
     * Cuts everything up to and including the first occurrence of label_ in the name, and of pkg_
     * in the id and the group. indexOf is used, so the prefix need not be at the start: "x
     * Mail_News" with label "Mail" becomes "News". The name and group go through setters, the id
     * through the mId field.
     */
    private void removePrefixFromChannel(Object channel, String pkg, String appLabel) {
        if (channel == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appLabel)) {
            return;
        }
        try {
            String mName = (String) ChannelReflect.getName.invoke(channel);
            String mId = (String) ChannelReflect.getId.invoke(channel);
            String mGroup = (String) ChannelReflect.getGroup.invoke(channel);

            //remove app-name prefix
            if (!TextUtils.isEmpty(mName)) {
                int i = mName.indexOf(appLabel + "_");
                if (i != -1) {
                    mName = mName.substring(i + appLabel.length() + 1);
                    ChannelReflect.setName.invoke(channel, mName);
                }
            }

            //渠道id
            if (!TextUtils.isEmpty(mId)) {
                int i = mId.indexOf(pkg + "_");
                if (i != -1) {
                    mId = mId.substring(i + pkg.length() + 1);
                    ChannelReflect.mId.set(channel, mId);
                }
            }

            if (!TextUtils.isEmpty(mGroup)) {
                int i = mGroup.indexOf(pkg + "_");
                if (i != -1) {
                    mGroup = mGroup.substring(i + pkg.length() + 1);
                    ChannelReflect.setGroup.invoke(channel, mGroup);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "", e);
        }
    }

    /**
     * Group counterpart of removePrefixFromChannel: mName is read as a CharSequence and written
     * back as a String, and mId is cut after the first pkg_. Both are accessed as fields through
     * ChannelFieldReflect.
     */
    private void removePrefixFromNotification(Object notification, String pkg, String appLabel) {
        if (notification == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appLabel)) {
            return;
        }
        try {
            String mName = ChannelFieldReflect.mName.get(notification) != null ?
                    ChannelFieldReflect.mName.get(notification).toString() : null;
            String mId = ChannelFieldReflect.mId.get(notification);
            //remove app-name prefix
            if (!TextUtils.isEmpty(mName)) {
                int i = mName.indexOf(appLabel + "_");
                if (i != -1) {
                    mName = mName.substring(i + appLabel.length() + 1);
                    ChannelFieldReflect.mName.set(notification, mName);
                }
            }
            //渠道id
            if (!TextUtils.isEmpty(mId)) {
                int i = mId.indexOf(pkg + "_");
                if (i != -1) {
                    mId = mId.substring(i + pkg.length() + 1);
                    ChannelFieldReflect.mId.set(notification, mId);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "", e);
        }
    }

    /**
     * A prefix is added only when not already present, so repeated calls never stack them.
     * resetGroup true touches only the name. Example with false: pkg "a.b", label "Mail", id
     * "news", group "g" gives id "a.b_news" and group "a.b_g", while the name stays because a
     * group is set.
     */
    private void addPrefixToChannel(Object channel, String pkg, String appLabel, boolean resetGroup) {
        if (channel == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appLabel)) {
            return;
        }

        try {
            String mName = (String) ChannelReflect.getName.invoke(channel);
            String mId = (String) ChannelReflect.getId.invoke(channel);
            String mGroup = (String) ChannelReflect.getGroup.invoke(channel);
            //add app-name prefix
            if (resetGroup) {
                if (!TextUtils.isEmpty(mName) && !mName.startsWith(appLabel + "_")) {
                    ChannelReflect.setName.invoke(channel, appLabel + "_" + mName);
                }
            } else {
                if (TextUtils.isEmpty(mGroup)) {//没用渠道组时才修改渠道名称
                    if (!TextUtils.isEmpty(mName)
                            && !mName.startsWith(appLabel + "_")) {
                        ChannelReflect.setName.invoke(channel, appLabel + "_" + mName);
                    }
                }
                //渠道id
                if (!TextUtils.isEmpty(mId) && !mId.startsWith(pkg + "_")) {
                    ChannelReflect.mId.set(channel, pkg + "_" + mId);
                }
                if (!TextUtils.isEmpty(mGroup) && !mGroup.startsWith(pkg + "_")) {
                    ChannelReflect.setGroup.invoke(channel, pkg + "_" + mGroup);
                }
            }

            mName = (String) ChannelReflect.getName.invoke(channel);
            mId = (String) ChannelReflect.getId.invoke(channel);
            mGroup = (String) ChannelReflect.getGroup.invoke(channel);
        } catch (Exception e) {
            Log.e(logTag, "", e);
        }
    }


    /**
     * resetGroup true prefixes only the name; false prefixes the name without any group check and
     * the id with pkg_. Each prefix is skipped when already present.
     */
    private void addPrefixToNotification(Object notification, String pkg, String appLabel, boolean resetGroup) {
        if (notification == null || TextUtils.isEmpty(pkg) || TextUtils.isEmpty(appLabel)) {
            return;
        }

        try {
            String mName = ChannelFieldReflect.mName.get(notification) != null ?
                    ChannelFieldReflect.mName.get(notification).toString() : null;
            String mId = ChannelFieldReflect.mId.get(notification);
            //add app-name prefix
            if (resetGroup) {
                if (!TextUtils.isEmpty(mName) && !mName.startsWith(appLabel + "_")) {
                    ChannelFieldReflect.mName.set(notification, appLabel + "_" + mName);
                }
            } else {
                if (!TextUtils.isEmpty(mName)
                        && !mName.startsWith(appLabel + "_")) {
                    ChannelFieldReflect.mName.set(notification, appLabel + "_" + mName);
                }
                //渠道id
                if (!TextUtils.isEmpty(mId) && !mId.startsWith(pkg + "_")) {
                    ChannelFieldReflect.mId.set(notification, pkg + "_" + mId);
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "", e);
        }
    }

    /**
     * An empty or null name gives false without calling PluginManagerClient.isPluginPackage(). An exception is logged and also
     * gives false.
     */
    private boolean isPluginPackage(String packageName) {
        boolean pluginPackage = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                pluginPackage = PluginManagerClient.getInstance().isPluginPackage(packageName, DockerClient.getDefaultVuid());
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }
        }
        return pluginPackage;
    }


    /**
     * Same guard as isPluginPackage. The soft flag is passed through unchanged to PluginManagerClient.getInstance().isPluginPackage(...).
     */
    private boolean isPluginPackageEnabled(String packageName, boolean soft) {
        boolean pluginPackageEnabled = false;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                // Calls checkPluginExistsByPluginPackage with the name and the default vuid; its
                // answer becomes the return value.
                pluginPackageEnabled = PluginManagerClient.getInstance().checkPluginExistsByPluginPackage(packageName, DockerClient.getDefaultVuid());
            } catch (Exception e) {
                Log.e(logTag, "", e);
            }
        }
        return pluginPackageEnabled;
    }

    /**
     * The label is looked up through the host PackageManager first. If that throws, the
     * ApplicationInfo from PluginManagerClient.getApplicationInfo(...) is used instead. If both fail, this returns null, which
     * makes every add/remove prefix helper return without changes.
     */
    private String getAppLabel(String pkg) {
        String channelPrefix = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
            channelPrefix = pm.getApplicationLabel(info).toString();
        } catch (Exception e) {
            Log.e(logTag, "", e);
            try {
                // The fallback takes the plugin's ApplicationInfo from PluginManagerClient but
                // still asks the host PackageManager to turn it into a label.
                ApplicationInfo info = PluginManagerClient.getInstance().getApplicationInfo(pkg, 0, DockerClient.getDefaultVuid());
                channelPrefix = context.getPackageManager().getApplicationLabel(info).toString();
            } catch (Exception ex) {
                Log.e(logTag, "", ex);
            }
        }
        return channelPrefix;
    }

    /**
     * Returns the text before the first underscore, or null for an empty id or one without an
     * underscore. Example: "c.d_alerts" gives "c.d", while "c_d_x" gives only "c".
     */
    private String getChannelPrefix(String channelId) {
        if (!TextUtils.isEmpty(channelId)) {
            int index = channelId.indexOf("_");

            if (index != -1) {
                return channelId.substring(0, index);
            }
        }
        return null;
    }


}
