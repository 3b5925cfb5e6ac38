/*
 * Routes broadcasts inside the plugin layer on one dedicated handler thread. scheduleBroadcast
 * wraps each call in a BroadcastRequest and posts it. handleBroadcast then re-resolves the static
 * receivers through the plugin package manager and narrows that list. It starts each remaining
 * receiver with a wrapper intent sent through the host context. Receivers registered at run time
 * through addRegisterReceiver are reached instead by calling performReceive on their
 * IIntentReceiver binders by reflection, and a result binder, when given, is called after them.
 * The receivers list is the state shared between registration callers and the handler thread, so
 * every access to it synchronizes on the list.
 */
package lanrovex;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.dralerio.droidplugin.client.PendingResultInfo;
import com.dralerio.droidplugin.pm.PluginComponentName;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

class BroadcastCenter {
    private static final String tag = "BroadcastCenter";
    /**
     * Message codes read by BroadcastHandler. MSG_BROADCAST carries a BroadcastRequest in obj and
     * the ordered flag in arg1, where 1 means ordered.
     */
    private static final int MSG_BROADCAST = 1;
    private static final int MSG_START_DISPATCHING_BROADCAST = 2;
    private static final int MSG_DISPATCH_BROADCAST = 3;

    private final Context context;
    /**
     * The user id passed to the plugin package manager for the force-kill, frozen, disabled and
     * virtual uid checks. It is also passed to base for the process and ActivityInfo lookups.
     */
    private final int userId;
    private final PluginPackageManager pluginManager;
    /**
     * Asked for the ActivityInfo that each wrapper intent is addressed to, and for whether a
     * package already has a running process.
     */
    private final PluginManagerBase base;
    private final HandlerThread handlerThread;
    /**
     * Bound to the looper of handlerThread, so broadcasts are handled one at a time in the order
     * they were posted.
     */
    private final Handler handler;

    /**
     * System actions held as intents: Wi-Fi network and state, connectivity, battery changed, low
     * and okay, and data state. The instance initializer below fills the array before the
     * constructor body runs.
     */
    private Intent[] systemBroadcastIntents;
    {
        systemBroadcastIntents = new Intent[]{
                new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION),
                new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION),
                new Intent(ConnectivityManager.CONNECTIVITY_ACTION),
                new Intent("android.intent.action.BATTERY_CHANGED"),
                new Intent("android.intent.action.BATTERY_LOW"),
                new Intent("android.intent.action.BATTERY_OKAY"),
                new Intent("android.intent.action.ANY_DATA_STATE")
        };
    }

    /**
     * Holds the entries from addRegisterReceiver, each with a binder and filter but no
     * ActivityInfo. findMatchingReceivers copies its hits out of this list, so dispatch runs
     * without holding the lock.
     */
    private final List<ReceiverInfo> receivers = new LinkedList<>();
    private boolean running = false;


    /**
     * The thread is started before getLooper is called, because getLooper returns null for a
     * thread that has not started and the handler could not be bound.
     */
    BroadcastCenter(Context context, PluginPackageManager pm, PluginManagerBase base, int userId) {
        this.context = context;
        this.userId = userId;
        this.pluginManager = pm;
        this.base = base;
        handlerThread = new HandlerThread("broadcast");
        handlerThread.start();
        handler = new BroadcastHandler(handlerThread.getLooper());
    }


    /**
     * Reached only from MSG_START_DISPATCHING_BROADCAST, with true, and its body does nothing.
     */
    private void onIdleChanged(boolean idle) {
    }


    /**
     * Runs on the broadcast thread and routes each message by its what code. Unknown codes are
     * only logged.
     */
    class BroadcastHandler extends Handler {

        BroadcastHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_BROADCAST:
                    handleBroadcast(msg);
                    break;
                case MSG_START_DISPATCHING_BROADCAST:
                    onIdleChanged(true);
                    break;
                // obj must hold a DispatchItem. Its one receiver gets the request's intent
                // directly, without any of the filtering that handleBroadcast applies.
                case MSG_DISPATCH_BROADCAST: {
                    handleDispatchItem(msg);
                }
                break;
                default:
                    Log.i(tag, " unknown broadcast event");
            }
        }
    }

    /**
     * The cast throws ClassCastException if obj is not a DispatchItem. A receiver whose binder is
     * null or dead is skipped inside sendToDynamicReceiver.
     */
    private void handleDispatchItem(Message msg) {
        DispatchItem item = (DispatchItem) msg.obj;
        sendToDynamicReceiver(item.receiver, item.request);

    }

    /**
     * Handles each MSG_BROADCAST on the broadcast thread, and a null intent does nothing.
     * Otherwise the static receivers are re-resolved and narrowed for boot and for frozen or
     * force-killed packages, then started with wrapper intents. Matching dynamic receivers follow,
     * then the result binder.
     */
    private void handleBroadcast(Message msg) {
        boolean ordered = msg.arg1 == 1;
        BroadcastRequest request = (BroadcastRequest) msg.obj;
        String callingPackage = request.callingPackage;
        // scheduleBroadcast stores its callingPid argument in this field, so that value becomes
        // the first argument to resolveReceiver.
        int callingUserId = request.userId;
        Intent intent = request.intent;
        String resolvedType = request.resolvedType;
        List<ResolveInfo> resolveInfos = request.resolveInfos;
        String[] requiredPermissions = request.requiredPermissions;
        boolean foundPreBoot = false;
        ArrayList<String>  preBootResolveInfos = new ArrayList<>();
        IBinder binder = request.binder;
        if (intent != null) {
            try {
                // Replaces the list that came with the request. If resolving throws, the trace is
                // printed and the request's own list stays in use.
                resolveInfos = pluginManager.resolveReceiver(callingUserId, intent, resolvedType, 131072, this.userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Boot narrowing applies only when the intent also carries initiative_start set to
            // true. A plain BOOT_COMPLETED leaves foundPreBoot false and the static list
            // unfiltered.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                boolean initiativeStart = intent.getBooleanExtra("initiative_start", false);
                foundPreBoot = initiativeStart;
                if (initiativeStart && resolveInfos != null) {
                    for (ResolveInfo resolveInfo : resolveInfos) {
                        // A package joins the boot list only if it is in neither Google package
                        // set, is not marked force-killed, and is not disabled.
                        if (!BroadcastFilterConfig.GOOGLE_PLAY_PACKAGES.contains(resolveInfo.activityInfo.packageName)
                                && !BroadcastFilterConfig.GOOGLE_SERVICE_PACKAGES.contains(resolveInfo.activityInfo.packageName)
                                && !pluginManager.isForceKillApp(resolveInfo.activityInfo.packageName, userId)
                                && !pluginManager.isPackageDisabled(resolveInfo.activityInfo.packageName, userId)) {
                            preBootResolveInfos.add(resolveInfo.activityInfo.packageName);
                        }
                    }
                }
            }
                // Dynamic matches are collected for every broadcast, by action and required
                // permissions, even when fromDevice later skips them.
                List<ReceiverInfo> receiverInfos = findMatchingReceivers(callingPackage, intent, requiredPermissions);
            // The size prints as null when resolution produced no list.
            Log.i(tag, "handleBroadcast Intent:" + intent.toString() + " staticBroadcast resolveInfos.size:" + (resolveInfos != null ? resolveInfos.size() : null) + " dynamicItems.size:" + receiverInfos.size());
            List<ReceiverInfo> staticReceivers = new ArrayList<>();
            if (resolveInfos != null) {
                for (ResolveInfo resolveInfo : resolveInfos) {
                    // Because && binds tighter than ||, a frozen package is skipped whether or
                    // not the broadcast is ordered. A force-killed one is skipped only for
                    // ordered broadcasts.
                    if (ordered && pluginManager.isForceKillApp(resolveInfo.activityInfo.packageName, userId) || pluginManager.isFreezeApp(resolveInfo.activityInfo.packageName, userId)) {
                        continue;
                    }

                    // Example: three packages resolve, but all are in the Google sets,
                    // force-killed or disabled. Then preBootResolveInfos is empty, and the loop
                    // stops at the first entry that is not skipped above, so no static receiver
                    // gets this boot broadcast.
                    if (foundPreBoot) {
                        if (preBootResolveInfos.size() == 0) {
                            break;
                        }
                        if (!preBootResolveInfos.contains(resolveInfo.activityInfo.packageName)) {
                            continue;
                        }
                    }

                    // Static entries get priority -1 and a null filter, and their binder stays
                    // null, so isBinderAlive is false for them.
                    ReceiverInfo receiverInfo = new ReceiverInfo();
                    receiverInfo.setActivityInfo(resolveInfo.activityInfo);
                    receiverInfo.setPackageName(resolveInfo.activityInfo.packageName);
                    receiverInfo.setClassName(resolveInfo.activityInfo.name);
                    receiverInfo.setFilter(null);
                    receiverInfo.setPriority(-1);
                    receiverInfo.setProcessName(resolveInfo.activityInfo.processName);
                    staticReceivers.add(receiverInfo);
                }
            }

            // A broadcast the host forwards from the device carries the host's pending result. The
            // device has handed it to the running clones already (their processes register their
            // static filters and dynamic receivers with it), so here it only starts the static
            // receivers of clones that do not run.
            boolean fromDevice = request.resultInfo != null;
            try {
                for (int i = 0; i < staticReceivers.size(); i++) {
                    ReceiverInfo receiverInfo = staticReceivers.get(i);
                    // A null result from findProcessByPackage is read as meaning the package has
                    // no running process.
                    if (fromDevice && base.findProcessByPackage(receiverInfo.getPackageName(), userId) != null) {
                        continue;
                    }
                    // Only package and process name are set; getActivityInfo chooses the receiver
                    // from them. A RemoteException from that call ends the whole try block, so it
                    // skips the remaining static receivers, every dynamic receiver and the result
                    // binder.
                    PluginComponentName targetComponent = new PluginComponentName();
                    targetComponent.packageName = receiverInfo.getPackageName();
                    targetComponent.processName = receiverInfo.getProcessName();
                    ActivityInfo targetReceiver = base.getActivityInfo(targetComponent, userId);
                    // The wrapper is explicit, addressed to the returned receiver's package and
                    // class. Its extras carry the original intent, the resolved target's
                    // ActivityInfo, package, process and class, the virtual uid and the user id.
                    Intent wrapperIntent = new Intent();
                    wrapperIntent.setClassName(targetReceiver.packageName, targetReceiver.name);
                    // Passing -1 as the middle argument of getVirtualUid is kept as is.
                    wrapperIntent.putExtra("target_vuid", pluginManager.getVirtualUid(receiverInfo.activityInfo.packageName, -1, userId));
                    wrapperIntent.putExtra("com.dralerio.droidplugin.OldIntent", intent);
                    wrapperIntent.putExtra("target_info", receiverInfo.getActivityInfo());
                    wrapperIntent.putExtra("com.dralerio.droidplugin.target.receiver.packagename", receiverInfo.getPackageName());
                    wrapperIntent.putExtra("com.dralerio.droidplugin.target.receiver.processname", targetComponent.processName);
                    wrapperIntent.putExtra("com.dralerio.droidplugin.peceiver", receiverInfo.getClassName());
                    wrapperIntent.putExtra("com.dralerio.droidplugin.stub.receiver.processname", targetReceiver.processName);
                    wrapperIntent.putExtra("USER_ID", userId);
                    // Only a forwarded broadcast passes its pending result on to the static
                    // receiver.
                    if (request.resultInfo != null) {
                        wrapperIntent.putExtra("com.dralerio.droidplugin.broadcast.param", request.resultInfo);
                    }

                    Log.i(tag, "handleBroadcast static targetReceiver.name:" + receiverInfo.getClassName());
                    // Sent with plain sendBroadcast whether or not the request was ordered. The
                    // ordered flag is read only in the skip test above.
                    context.sendBroadcast(wrapperIntent);
                }


                // Placing !fromDevice in the loop condition means a forwarded broadcast reaches no
                // dynamic receiver here.
                for (int i = 0; !fromDevice && i < receiverInfos.size(); i++) {
                    sendToDynamicReceiver(receiverInfos.get(i), request);
                }

                // Called after all receivers, with the same intent and the same result fields or
                // defaults.
                if (binder != null) {
                    sendToBinder(binder, request);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            Log.i(tag, " process next broadcast completed");
        }

    }




    /**
     * Delivers the request's intent to an IIntentReceiver binder by reflection, and does nothing
     * if the binder is null or dead. Up to JELLY_BEAN performReceive has six parameters; later it
     * takes a seventh int, filled from the sending user. Without a pending result it sends code 0,
     * null data and extras, not ordered, not sticky, and user 0. Every exception, including one
     * thrown by the receiver, is printed and swallowed.
     */
    private void sendToBinder(@NonNull IBinder binder, @NonNull BroadcastRequest request) {
        if (binder != null && binder.isBinderAlive()) {
            Intent intent = request.intent;
            try {
                // The interface's method serves a receiver in another process and one in this process.
                Class<?> proxyClass = Class.forName("android.content.IIntentReceiver");
                Class<?> classStub = Class.forName("android.content.IIntentReceiver$Stub");
                Method method;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    method = proxyClass.getDeclaredMethod("performReceive", Intent.class, Integer.TYPE, String.class, Bundle.class, Boolean.TYPE, Boolean.TYPE);
                } else {
                    method = proxyClass.getDeclaredMethod("performReceive", Intent.class, Integer.TYPE, String.class, Bundle.class, Boolean.TYPE, Boolean.TYPE, Integer.TYPE);
                }
                Method asInterface = classStub.getDeclaredMethod("asInterface", IBinder.class);
                // asInterface turns the binder into an object of the interface type, on which the
                // looked-up method is invoked.
                Object proxy = asInterface.invoke(null, binder);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    if (request.resultInfo != null) {
                        method.invoke(proxy, intent, request.resultInfo.mResultCode, request.resultInfo.mResultData, request.resultInfo.mResultExtras, request.resultInfo.mOrderedHint, request.resultInfo.mInitialStickyHint);
                    } else {
                        method.invoke(proxy, intent, 0, null, null, false, false);
                    }
                } else {
                    if (request.resultInfo != null) {
                        method.invoke(proxy, intent, request.resultInfo.mResultCode, request.resultInfo.mResultData, request.resultInfo.mResultExtras, request.resultInfo.mOrderedHint, request.resultInfo.mInitialStickyHint, request.resultInfo.mSendingUser);
                    } else {
                        method.invoke(proxy, intent, 0, null, null, false, false, 0);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same reflective delivery as sendToBinder, but through the entry's own binder. Entries whose
     * binder is null or dead are skipped here and stay in the list.
     */
    private void sendToDynamicReceiver(@NonNull ReceiverInfo item, @NonNull BroadcastRequest request) {
        if (item.isBinderAlive()) {
            Intent intent = request.intent;
            try {
                // The interface's method serves a receiver in another process and one in this process.
                Class<?> proxyClass = Class.forName("android.content.IIntentReceiver");
                Class<?> classStub = Class.forName("android.content.IIntentReceiver$Stub");
                Method method;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    method = proxyClass.getDeclaredMethod("performReceive", Intent.class, Integer.TYPE, String.class, Bundle.class, Boolean.TYPE, Boolean.TYPE);
                } else {
                    method = proxyClass.getDeclaredMethod("performReceive", Intent.class, Integer.TYPE, String.class, Bundle.class, Boolean.TYPE, Boolean.TYPE, Integer.TYPE);
                }
                Method asInterface = classStub.getDeclaredMethod("asInterface", IBinder.class);
                Object proxy = asInterface.invoke(null, item.getBinder());
                Log.i(tag, "handleBroadcast dynamic targetReceiver.name:" + item.getClassName());
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
                    if (request.resultInfo != null) {
                        method.invoke(proxy, intent, request.resultInfo.mResultCode, request.resultInfo.mResultData, request.resultInfo.mResultExtras, request.resultInfo.mOrderedHint, request.resultInfo.mInitialStickyHint);
                    } else {
                        method.invoke(proxy, intent, 0, null, null, false, false);
                    }
                } else {
                    if (request.resultInfo != null) {
                        method.invoke(proxy, intent, request.resultInfo.mResultCode, request.resultInfo.mResultData, request.resultInfo.mResultExtras, request.resultInfo.mOrderedHint, request.resultInfo.mInitialStickyHint, request.resultInfo.mSendingUser);
                    } else {
                        method.invoke(proxy, intent, 0, null, null, false, false, 0);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records a run-time receiver and returns the sticky intent matching filter, if any, because
     * registerReceiver with a null receiver only reports the current sticky broadcast. The first
     * argument is stored as priority, which removeReceiversForPid matches, and the log labels it
     * pid. A repeat call with the same class name (ignoring case) and a binder of equal hashCode
     * adds no entry but still returns the sticky intent.
     */
    Intent addRegisterReceiver(int priority, String packageName, String processName, IntentFilter filter, IBinder binder, String className, String targetName) {
        Log.i(tag, "addRegisterReceiver, pid=%d packageName=%s targetProcessName=%s " +
                "receiverName=%s", priority, packageName, processName, className);
        synchronized (receivers) {
            for (ReceiverInfo item : receivers) {
                if (item.getClassName().equalsIgnoreCase(className) && item.getBinder() != null
                        && binder.hashCode() == item.getBinder().hashCode()) {
                    return context.registerReceiver(null, filter);
                }
            }
            ReceiverInfo ri = new ReceiverInfo();
            ri.setPriority(priority);
            ri.setPackageName(packageName);
            ri.setProcessName(processName);
            ri.setFilter(filter);
            ri.setClassName(className);
            ri.setBinder(binder);
            ri.setTargetName(targetName);
            receivers.add(ri);
            return context.registerReceiver(null, filter);
        }
    }

    /**
     * Drops every entry whose priority equals the argument. Walking from the end lets remove(i)
     * run without shifting entries that are still to be visited.
     */
    void removeReceiversForPid(int priority) {
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                ReceiverInfo receiver = receivers.get(i);
                if (receiver.getPriority() == priority) {
                    receivers.remove(i);
                }
            }
        }
    }

    /**
     * Removes at most one entry: the latest added whose class and package match ignoring case and
     * whose binder is the same object. Binders are compared by identity here, unlike the hashCode
     * test in addRegisterReceiver.
     */
    void removeRegisteredReceiver(String packageName, String className, IBinder binder) {
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                ReceiverInfo receiver = receivers.get(i);
                if (receiver.getClassName().equalsIgnoreCase(className)
                        && receiver.getPackageName().equalsIgnoreCase(packageName)
                        && receiver.getBinder() == binder) {
                    receivers.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Matches on action only; the filter's categories, data and type are not checked. With no
     * required permissions, every action match is kept. Otherwise an entry with a target name is
     * kept only if that name equals one of them ignoring case, and an entry without one is kept.
     * Example: permissions {"A", "B"} keep target "b" and drop target "c".
     */
    private List<ReceiverInfo> findMatchingReceivers(String callingPackages, @NonNull Intent intent, String[] requiredPermissions) {
        List<ReceiverInfo> list = new ArrayList<>();
        synchronized (receivers) {
            for (ReceiverInfo receiver : receivers) {
                if (receiver.getFilter().matchAction(intent.getAction())) {
                    if (requiredPermissions != null && requiredPermissions.length > 0) {
                        if (receiver.getTargetName() != null) {
                            boolean result = false;
                            for (String rp : requiredPermissions) {
                                if (receiver.getTargetName().equalsIgnoreCase(rp)) {
                                    result = true;
                                    break;
                                }
                            }
                            if (result) {
                                list.add(receiver);
                            }
                        } else {
                            list.add(receiver);
                        }
                    } else {
                        list.add(receiver);
                    }
                }
            }
        }
        // A fresh list, so the caller iterates without the lock, and registrations made later do
        // not change this broadcast's targets.
        return list;
    }

    /**
     * Returns 0 at once; the work runs later on the broadcast thread. Before the pending result is
     * read from extras, the context's class loader is set so PendingResultInfo can be found while
     * unparcelling. callingPid is stored in request.userId, and callingPackage is not set.
     */
    public int scheduleBroadcast(int callingPid, Intent intent, IBinder binder, String resolvedType, List<ResolveInfo> resolveInfos, Bundle extras, String[] requiredPermissions, boolean ordered) {
        Message message = Message.obtain();
        message.what = MSG_BROADCAST;
        message.arg1 = ordered ? 1 : 0;
        BroadcastRequest request = new BroadcastRequest();
        request.userId = callingPid;
        request.intent = intent;
        request.resolvedType = resolvedType;
        request.resolveInfos = resolveInfos;
        request.requiredPermissions = requiredPermissions;
        request.binder = binder;
        if (extras != null) {
            extras.setClassLoader(context.getClassLoader());
            request.resultInfo = extras.getParcelable("com.dralerio.droidplugin.broadcast.param");
        }
        message.obj = request;
        handler.sendMessage(message);
        return 0;
    }

    /**
     * One broadcast call, built by scheduleBroadcast and read on the handler thread. A non-null
     * resultInfo marks it as forwarded from the device.
     */
    static class BroadcastRequest {
        private String callingPackage;
        private int userId;
        private Intent intent;
        private String resolvedType;
        private List<ResolveInfo> resolveInfos;
        private PendingResultInfo resultInfo;
        private String[] requiredPermissions;
        private IBinder binder;

        private BroadcastRequest() {
        }
    }

    /**
     * One delivery target. Static entries built in handleBroadcast have an ActivityInfo, priority
     * -1 and no binder or filter. Entries from addRegisterReceiver have a binder, a filter and a
     * target name but no ActivityInfo.
     */
    static class ReceiverInfo {
        private String packageName;
        private String processName;
        private IntentFilter filter;
        private String className;
        private IBinder binder;
        private String targetName;
        private ActivityInfo activityInfo;
        int priority;

        private ReceiverInfo() {
        }

        public void setActivityInfo(ActivityInfo activityInfo) {
            this.activityInfo = activityInfo;
        }

        public ActivityInfo getActivityInfo() {
            return activityInfo;
        }

        IBinder getBinder() {
            return binder;
        }

        void setBinder(IBinder binder) {
            this.binder = binder;
        }

        /**
         * False for static entries, which never get a binder, and for registrations whose binder
         * has died.
         */
        boolean isBinderAlive() {
            return binder != null && binder.isBinderAlive();
        }

        void setTargetName(String targetName) {
            this.targetName = targetName;
        }

        String getTargetName() {
            return targetName;
        }

        public int getPriority() {
            return priority;
        }

        public void setPriority(int priority) {
            this.priority = priority;
        }

        public String getProcessName() {
            return processName;
        }

        public void setProcessName(String processName) {
            this.processName = processName;
        }

        public IntentFilter getFilter() {
            return filter;
        }

        public void setFilter(IntentFilter filter) {
            this.filter = filter;
        }

        String getClassName() {
            return className;
        }

        void setClassName(String className) {
            this.className = className;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Pairs one receiver with one request for MSG_DISPATCH_BROADCAST, whose handler delivers that
     * request to that receiver alone.
     */
    static class DispatchItem {
        private ReceiverInfo receiver;
        private BroadcastRequest request;

        private DispatchItem() {
        }
    }
}
