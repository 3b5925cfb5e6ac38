/*
 * Assigns stub processes and stub components to plugin activities, services, providers and
 * receivers, tracks which plugin package runs in which stub process, and relays activity lifecycle
 * events to registered activity callbacks. Each kind of state is kept per virtual user in a map
 * keyed by user id, and the get accessors build a user's table on first request; user 0's tables
 * are built in setPluginManager. Stub allocation runs under the lock monitor and, when
 * freeStubCount reports five or fewer free stubs, first kills plugin processes of other users and
 * then other packages of the calling user. Launches, posted kills and for-result deliveries go
 * through the Handler as numbered messages, and the kill messages do their binder calls on new
 * threads. A timer reports memory use periodically.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.Binder;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.client.IPluginClient;
import com.dralerio.droidplugin.pm.PluginCallback;
import com.dralerio.droidplugin.pm.PluginComponentName;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.helper.Log;
import com.dralerio.helper.ThemeHelper;
import com.qihoo.msdocker.report.MSReporter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PluginProcessManager extends PluginManagerBase {
    private static final String TAG = PluginProcessManager.class.getSimpleName();
    private static final Comparator<ActivityManager.RunningAppProcessInfo> IMPORTANCE_COMPARATOR = new Comparator() {
        @Override
        public int compare(Object o1, Object o2) {
            return compareProcessInfo((ActivityManager.RunningAppProcessInfo) o1,
                    (ActivityManager.RunningAppProcessInfo) o2);
        }

        // Orders by the importance number alone: -1 when rp1's value is lower, 1 when higher, 0
        // when equal. For example importance 100 against 200 gives -1, so a sort with this
        // comparator places lower numbers first.
        public int compareProcessInfo(ActivityManager.RunningAppProcessInfo rp1, ActivityManager.RunningAppProcessInfo rp2) {
            if (rp1.importance != rp2.importance) {
                return (rp1.importance > rp2.importance) ? 1 : -1;
            }
            return 0;
        }
    };
    /**
     * Stub process managers by user id, created on demand by getStubProcessManager; they pick the
     * stub process for a target process name and are told when a stub process attaches or dies.
     */
    private final HashMap<Integer, StubProcessManager> stubProcessManagers = new HashMap<>();
    /**
     * Process tables by user id. Their key set also defines which users killProcessesInAllUsers,
     * killOtherProcesses, initialize and getAllUids visit, so a user appears there once any call
     * has built its table.
     */
    private final HashMap<Integer, PluginResolver> processRecords = new HashMap<>();
    /**
     * Activity stacks by user id; each is built over the same user's process table.
     * getCallbackList scans these keys to map a running task id back to a user.
     */
    private final HashMap<Integer, ActivityStack> activityStacks = new HashMap<>();
    /**
     * Broadcast centers by user id. broadcastIntent with user -1 delivers only to users whose
     * center already exists in this map.
     */
    private final HashMap<Integer, BroadcastCenter> broadcastRecords = new HashMap<>();
    /**
     * Per user, activity class name to the callback binder registered for it in
     * startActivityLocked. A second launch of the same class replaces the earlier binder, and
     * entries leave on binder death, removeActivityCallback, or when onActivityFirstFrame or
     * onActivityDestroy returns true.
     */
    private final HashMap<Integer, Map<String, IBinder>> activityCallbacksByUser = new HashMap<>();
    /**
     * Notification record tables by user id, used by the notify-record methods near the end of the
     * class.
     */
    private final HashMap<Integer, IntentSenderTable> intentSenderRecords = new HashMap<>();
    /**
     * Per user, activity launches resolved by resolveActivityInfo and not yet confirmed by
     * onActivityCreated or onActivityOnNewIntent. Stale entries are reported and pruned the next
     * time a launch is recorded.
     */
    private final HashMap<Integer, List<StartRecord>> startRecords = new HashMap<>();
    /**
     * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
     * that constructs this manager, and every posted message runs there in order.
     */
    private final Handler handler = new MessageHandler();
    /**
     * Used only as a monitor for synchronized blocks around stub allocation; its boolean value is
     * neither read nor changed here.
     */
    private final AtomicBoolean lock = new AtomicBoolean(false);
    /**
     * Attribute ids for windowShowWallpaper, windowIsTranslucent and windowIsFloating, used as
     * keys into the theme bundle in resolveActivityInfo; they are zero until initWindowAttrs runs.
     */
    private int wallpaperAttr;
    private int translucentAttr;
    private int floatingAttr;
    /**
     * Window style attribute array passed to ThemeHelper.getAttributes; it selects which theme
     * attributes end up in the returned bundle.
     */
    private int[] windowStyleAttrs;
    /**
     * Created lazily by scheduleGuardTimer; each call there schedules another report task on the
     * same timer.
     */
    private Timer timer;

    public PluginProcessManager(Context context) {
        super(context);
    }

    @Override
    public void setPluginManager(PluginPackageManager pluginManager) {
        // The superclass setter runs first because getBroadcastRecord, called below, passes the
        // pluginManager field into each new BroadcastCenter.
        super.setPluginManager(pluginManager);
        // ThemeHelper must be initialized before resolveActivityInfo asks ThemeHelper.getInstance
        // for theme attributes.
        ThemeHelper.init(context);
        // Tables for user 0 are built eagerly. getActivityStack needs the process table for the
        // same user, which is created just before it.
        this.getStubProcessManager(0);
        this.getProcessRecord(0);
        this.getActivityStack(0);
        this.getBroadcastRecord(0);
        this.getIntentSenderRecord(0).cancelNotifications(-1, null);
        // Window attribute ids are read once here; resolveActivityInfo depends on them, so
        // activity resolution before this call would look up attribute id zero.
        initWindowAttrs();
        // Calling setPluginManager again would schedule a second report task on the same timer.
        scheduleGuardTimer();
    }

    /**
     * Fills the style array and the three attribute ids that resolveActivityInfo uses to decide
     * whether a plugin activity needs a translucent or dialog-style stub.
     */
    private void initWindowAttrs() {
        this.windowStyleAttrs = AndroidResources.AttrIds.Window.get();
        this.translucentAttr = AndroidResources.AttrIds.Window_windowIsTranslucent.get();
        this.floatingAttr = AndroidResources.AttrIds.Window_windowIsFloating.get();
        this.wallpaperAttr = AndroidResources.AttrIds.Window_windowShowWallpaper.get();
    }

    @Override
    protected synchronized void onProcessDied(@NonNull ProcessRecord record) {
        // The dead process's item leaves the process table; it is null when the process was never
        // recorded.
        PluginResolver.PluginInfo item = this.getProcessRecord(record.vuid).detachProcess(record.pid, record.vuid, 0);
        // Every activity node that belonged to the dead pid is dropped from the user's stack,
        // whether or not the process table knew the process.
        ActivityStack serviceTable = this.getActivityStack(record.vuid);
        serviceTable.removeNodesByPid(record.pid, record.vuid);
        // The stub is marked for reuse by its target process only when target process, target
        // package and components are all present.
        if (null != item && null != item.processName && null != item.getPackageName() && item.hasComponents()) {
                this.getStubProcessManager(record.vuid).touchProcess(ProcessIndex.indexOf(item.stubProcessName), item.processName);
        }
        // Receivers that the dead process registered at runtime are removed so later broadcasts
        // are not routed to it.
        BroadcastCenter broadcastTable = this.getBroadcastRecord(record.vuid);
        broadcastTable.removeReceiversForPid(record.pid);
        if(item != null) {
            // Requires the detached item to list at least one package; the first package and the
            // stub name tell the package manager which plugin lost its process.
            pluginManager.notifyProcessDied(record.vuid, item.getPackages().get(0), item.stubProcessName);
            // Only counts when the process died within five seconds of its creation; see
            // reportLaunchException.
            reportLaunchException(item);
        }
        // Superclass handling runs last, after every per-user table has forgotten the process.
        super.onProcessDied(record);
    }

    @NonNull
    private PluginResolver getProcessRecord(int userId) {
        PluginResolver tab = this.processRecords.get(userId);
        if (tab == null) {
            tab = new PluginResolver().init(context, userId);
            this.processRecords.put(userId, tab);
        }
        return tab;
    }

    @NonNull
    private StubProcessManager getStubProcessManager(int userId) {
        StubProcessManager tab = this.stubProcessManagers.get(userId);
        if (tab == null) {
            tab = new StubProcessManager().init(context, userId);
            this.stubProcessManagers.put(userId, tab);
        }
        return tab;
    }

    @NonNull
    private ActivityStack getActivityStack(int userId) {
        ActivityStack tab = this.activityStacks.get(userId);
        if (tab == null) {
            PluginResolver processRecord = this.getProcessRecord(userId);
            tab = new ActivityStack(processRecord, context, userId);
            this.activityStacks.put(userId, tab);
        }
        return tab;
    }

    @NonNull
    private BroadcastCenter getBroadcastRecord(int userId) {
        BroadcastCenter tab = this.broadcastRecords.get(userId);
        if (tab == null) {
            tab = new BroadcastCenter(context, pluginManager, this, userId);
            this.broadcastRecords.put(userId, tab);
        }
        return tab;
    }

    @NonNull
    private IntentSenderTable getIntentSenderRecord(int userId) {
        IntentSenderTable tab = this.intentSenderRecords.get(userId);
        if (tab == null) {
            tab = new IntentSenderTable(context, userId);
            this.intentSenderRecords.put(userId, tab);
        }
        return tab;
    }

    /**
     * Reports a launch exception only for a process that died young. For example, with
     * getCreateTime t, a death at t + 3000 ms proceeds, while t + 5000 ms or later returns at
     * once.
     */
    private void reportLaunchException(PluginResolver.PluginInfo processItem) {
       if( processItem==null ||
               System.currentTimeMillis() - processItem.getCreateTime() >= 5000) {
           return;
       }
       // The event is sent only when the item's main package name appears, ignoring case, among
       // the packages it hosts; null entries in that list are skipped.
       List<String> names = processItem.getPackages();
       boolean isAdd = false;
       for (String name : names) {
            if(name!=null && name.equalsIgnoreCase(processItem.getPackageName())) {
                isAdd = true;
                break;
            }
       }
       if(isAdd) {
           MSReporter.onEvent(PluginApplication.getAppContext(),
                   "launch_exception",processItem.getPackageName(),1);
       }

    }

    /**
     * Registration is accepted only from a process other than this one; a call whose pid equals
     * Process.myPid() returns false without registering.
     */
    @Override
    public boolean registerCallback(int vuid, int pid, int uid, PluginCallback callback,
            IBinder binder, int userId) {
        if (pid != Process.myPid()) {
            boolean result = super.registerCallback(vuid, pid, uid, callback, binder, userId);
            Log.i(TAG, "registerApplicationCallback callingPid : %d,  curPid %d", pid, DockerClient.MY_PID);
            return result;
        }
        return false;
    }

    @Override
    public synchronized ProviderInfo getProviderInfo(int vuid, int pid, PluginComponentName comp, int userId) {
        synchronized  (lock) {
            checkPendingCalls();
            int freeStubs = StubRegistry.freeStubCount(120);
            if (freeStubs <= 5) {
                killOtherProcesses(freeStubs, userId, comp.packageName);
            }
            // The stub is picked by the plugin component's process name, so components of one
            // plugin process share one stub process.
            StubProcessManager.StubProcess stub = this.getStubProcessManager(userId).getStubForProcess(comp.processName);
            if (stub != null) {
                ProviderInfo ret = stub.getProvider();
                PluginResolver record = this.getProcessRecord(userId);
                // Unlike getServiceInfo and getActivityInfo, the package is added to the process
                // table on every call, even when the stub process is already recorded.
                record.addPackageToProcess(ret, comp);
                return ret;
            }else {
                // RemoteException is checked but this method does not declare it; sneakyThrow lets
                // it reach the caller unchanged.
                throw sneakyThrow(newRemoteException("没有可用的进程了"));
            }
        }
    }

    @Override
    public ServiceInfo resolveServiceInfo(int vuid, int pid, ServiceInfo stubInfo, int user) {
        return null;
    }

    @Override
    public ParcelableList<ActivityManager.RunningAppProcessInfo> getRunningProcesses(String packageName,int userId) {
        return getProcessRecord(userId).getRunningProcesses(packageName);
    }

    @Override
    public synchronized ServiceInfo getServiceInfo(int vuid, int pid, PluginComponentName comp, int userId) {
        synchronized (lock) {
            checkPendingCalls();
            int freeStubs = StubRegistry.freeStubCount(120);
            if (freeStubs <= 5) {
                killOtherProcesses(freeStubs, userId, comp.packageName);
            }
            StubProcessManager.StubProcess stub = this.getStubProcessManager(userId).getStubForProcess(comp.processName);
            if (stub != null) {
                PluginResolver record = this.getProcessRecord(userId);
                if (!record.hasStubProcess(stub.processName)) {
                    record.addPackageToProcess(stub.serviceInfo, comp);
                }
                return stub.serviceInfo;
            } else {
                throw sneakyThrow(newRemoteException("没有可用的进程了"));
            }
        }
    }

    /**
     * The no-argument RemoteException carries no message, so the text travels as the cause
     * instead.
     */
    private RemoteException newRemoteException(String msg) {
        RemoteException exception = new RemoteException();
        exception.initCause(new RuntimeException(msg));
        return exception;
    }

    @Override
    public void removeActivityCallback(int vuid, int pid, IActivityCallback callback, int userId) {
        if (callback != null) {
            try {
                Map<String, IBinder> callbacks = this.activityCallbacksByUser.get(userId);
                if (callbacks != null) {
                    Iterator<Map.Entry<String, IBinder>> it = callbacks.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry<String, IBinder> entry = it.next();
                        if (entry.getValue() == callback.asBinder()) {
                            it.remove();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "removeActivityCallback ", e, new Object[0]);
            }
        }
    }

    @Override
    public boolean isAppAlive(ActivityInfo activity, int vuid, int pid, int user) {
        try {
            ActivityStack serviceTable = this.getActivityStack(user);
            if (serviceTable != null && activity != null) {
                PluginResolver.PluginInfo processItem = serviceTable.resolvePlugin(activity);
                if (processItem != null && processItem.active) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isAppAlive ", e, new Object[0]);
        }
        return false;
    }

    @Override
    public int getTaskIdForIntent(Intent intent, ActivityInfo activity, int vuid, int pid, int user) {
        try {
            ActivityStack serviceTable = this.getActivityStack(user);
            return serviceTable.getTaskIdForIntent(intent, activity);
        } catch (Exception e) {
            Log.e(TAG, "movePluginAppTaskToFront ", e, new Object[0]);
        }
        return -1;
    }

    @Override
    public void onApplicationCreated(int vuid, int pid, String packageName, String processName, int userId) {
        try {
            PluginResolver record = this.getProcessRecord(userId);
            if (record != null && !TextUtils.isEmpty(packageName)) {
                List<PluginResolver.PluginInfo> items = record.getProcessesWithPackage(packageName);
                if (items != null) {
                    for (int i = 0; i < items.size(); i++) {
                        PluginResolver.PluginInfo item = items.get(i);
                        if (item != null && !TextUtils.isEmpty(item.processName) && item.processName.equals(processName)) {
                            item.active = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isAppAlive ", e, new Object[0]);
        }
        Map<String, IBinder> callbacks = this.activityCallbacksByUser.get(userId);
        if (callbacks != null) {
            // A RemoteException from one callback is printed and the loop goes on to the remaining
            // callbacks.
            for (IBinder callback : callbacks.values()) {
                IActivityCallback callback_ = IActivityCallback.Stub.asInterface(callback);
                try {
                    callback_.onApplicationCreate(packageName, processName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void notifyLaunchActivity(int vuid, int pid, String packageName, int userId) {
        Map<String, IBinder> callbacks = this.activityCallbacksByUser.get(userId);
        if (callbacks != null) {
            for (IBinder callback : callbacks.values()) {
                IActivityCallback callback_ = IActivityCallback.Stub.asInterface(callback);
                try {
                    callback_.onLaunchActivity();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityCreated(int vuid, int pid, ActivityInfo target, ActivityInfo caller, IBinder token, int taskId, int user) {
        removeStartRecord(caller.name, caller.packageName, user);
        PluginResolver record = this.getProcessRecord(user);
        record.registerActivity(pid, vuid, target, caller);
        ActivityStack serviceTable = this.getActivityStack(user);
        // The node is keyed by the activity token and task id so later token lookups, such as
        // getComponentForBinder, can find it.
        serviceTable.addNodeToStack(target, caller, vuid, token, taskId);
        Map<String, IBinder> callbacks = this.activityCallbacksByUser.get(user);
        if (callbacks != null) {
            for (IBinder callback : callbacks.values()) {
                IActivityCallback callback_ = IActivityCallback.Stub.asInterface(callback);
                try {
                    callback_.onActivityCreate();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResumed(int vuid, int pid, ActivityInfo activity, int user) {
        Map<String, IBinder> callbacks = this.activityCallbacksByUser.get(user);
        if (callbacks != null) {
            for (IBinder callback : callbacks.values()) {
                IActivityCallback callback_ = IActivityCallback.Stub.asInterface(callback);
                try {
                    callback_.onActivityResume();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityFirstFrame(int vuid, int pid, ActivityInfo activity, int user) {
        Map<String, IBinder> callbacks = this.activityCallbacksByUser.get(user);
        if (callbacks != null) {
            Iterator<Map.Entry<String, IBinder>> it = callbacks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, IBinder> callback = it.next();
                IActivityCallback callback_ = IActivityCallback.Stub.asInterface(callback.getValue());
                try {
                    if (callback_.onActivityFirstFrame()) {
                        it.remove();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityDestroy(int vuid, int pid, ActivityInfo target, ActivityInfo caller, IBinder token, int user) {
        Map<String, IBinder> callbacks = this.activityCallbacksByUser.get(user);
        if (callbacks != null) {
            Iterator<Map.Entry<String, IBinder>> it = callbacks.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, IBinder> callback = it.next();
                IActivityCallback callback_ = IActivityCallback.Stub.asInterface(callback.getValue());
                try {
                    if (callback_.onActivityDestroy()) {
                        it.remove();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
        PluginResolver record = this.getProcessRecord(user);
        record.updateActivity(pid, vuid, target, caller);
        ActivityStack serviceTable = this.getActivityStack(user);
        serviceTable.removeNodeFromStack(target, caller, vuid, token);
        checkPendingCalls();
    }

    @Override
    public void onActivityOnNewIntent(int vuid, int pid, ActivityInfo target, ActivityInfo caller, Intent intent, int user) {
        removeStartRecord(caller.name, caller.packageName, user);
        PluginResolver record = this.getProcessRecord(user);
        record.registerActivity(pid, vuid, target, caller);
    }

    @Override
    public void onServiceCreated(int vuid, int pid, String sourceDir, String processName, ServiceInfo service, int user) {
        PluginResolver record = this.getProcessRecord(user);
        record.registerService(pid, vuid, sourceDir, processName, service);
    }

    @Override
    public void onServiceDestroy(int vuid, int pid, ServiceInfo target, ServiceInfo caller, int user) {
        PluginResolver record = this.getProcessRecord(user);
        record.updateService(pid, vuid, caller, target);
        checkPendingCalls();
    }

    @Override
    public void onProviderCreated(int vuid, int pid, ProviderInfo target, ProviderInfo caller, int user) {
        PluginResolver record = this.getProcessRecord(user);
        record.registerProvider(pid, vuid, caller, target);
    }

    @Override
    public synchronized void attachStubProcess(int callingPid, int callingUid, String stubProcessName, String processName, String packageName, IBinder client, int vuid, int userId) {
        Log.v(TAG, "cpid = " + callingPid + " cuid = " + callingUid +  " stubProc = " + stubProcessName + " targProc = " + processName + " targPack = " + packageName + " client = " + client);
        PluginResolver processRecord = this.getProcessRecord(userId);
        PluginResolver.PluginInfo processItem = processRecord.attachProcess(callingPid, stubProcessName, processName, packageName, client, vuid);

        this.getStubProcessManager(userId).onProcessAlive(ProcessIndex.indexOf(processItem.stubProcessName), processName);
        // Other recorded items that share the new item's target are counted, and a non-empty
        // result is reported with the target process name and the count.
        List<PluginResolver.PluginInfo> list = processRecord.findDuplicateProcesses(processItem);

        if(list != null && list.size() > 0) {
            MSReporter.onEvent(PluginApplication.getAppContext(), "same_target_item", processName, list.size());
        }
    }

    @Override
    public List<String> getPackagesForPid(int callingPid, int userId) {
        PluginResolver record = this.getProcessRecord(userId);
        List<String> packageSet = record.getPackagesByPid(callingPid);
        return new ArrayList<String>(packageSet);
    }

    @Override
    public synchronized ActivityInfo resolveActivityInfo(int vuid, int pid, ActivityInfo activityInfo, Intent intent, IBinder client, int flags, int userId) {
        boolean isWindowTranslucent = false;
        boolean isWindowIsFloating = false;
        boolean isWindowShowWallpaper = false;
        boolean windowisAlpha;
        // A null theme or theme bundle leaves all three flags false, so the ordinary stub activity
        // is used.
        ThemeHelper.ThemeAttributes theme = ThemeHelper.getInstance().getAttributes(activityInfo.packageName, activityInfo.theme, windowStyleAttrs);
        if (theme != null && theme.bundle != null) {
            isWindowTranslucent = theme.bundle.getBoolean(translucentAttr,false);
            isWindowIsFloating = theme.bundle.getBoolean(floatingAttr,false);
            isWindowShowWallpaper = theme.bundle.getBoolean(wallpaperAttr,false);
        }
        windowisAlpha = isWindowTranslucent || isWindowIsFloating || isWindowShowWallpaper;
        synchronized (lock) {
            int freeStubs = StubRegistry.freeStubCount(120);
            if (freeStubs <= 5) {
                killOtherProcesses(freeStubs, userId, activityInfo.packageName);
            }

            StubProcessManager.StubProcess stub = this.getStubProcessManager(userId).getStubForProcess(activityInfo.processName);
            if (stub == null) {
                throw sneakyThrow(newRemoteException("没有可用的进程了"));
            }
            ActivityInfo target = stub.findActivityByDialog(windowisAlpha);
            int launchMode = 0;
            ActivityStack serviceTable = this.getActivityStack(userId);
            PluginResolver record = this.getProcessRecord(userId);
            // A stub process not yet in the table gets the package recorded and a fresh launch
            // prepared; otherwise the stack tries to place the launch in a matching existing
            // stack.
            if (!record.hasStubProcess(stub.processName)) {
                record.addPackageToProcess(target, new PluginComponentName(activityInfo));
                launchMode = serviceTable.prepareLaunch(target, intent, activityInfo, client, flags);
            } else {
                launchMode = serviceTable.tryUpdateMatchStack(intent, activityInfo, target, client, flags);
            }
            // The launch mode is set on a copy, so the stub's own ActivityInfo is not modified by
            // this launch.
            ActivityInfo newTarget = new ActivityInfo(target);
            newTarget.launchMode = launchMode;
            // Every resolved launch is recorded. onActivityCreated and onActivityOnNewIntent clear the
            // record, and records still present after five minutes are reported as failed starts.
            recordStartActivity(intent.getComponent(), userId);
            return newTarget;
        }
    }

    private synchronized void recordStartActivity(ComponentName componentName, int userId) {
        // Walks the list from the end so removing an entry does not skip the next one. A record
        // made at t is reported and removed once now exceeds t + 300000 ms, for example at t +
        // 300001.
        long currentTime = System.currentTimeMillis();
        List<StartRecord> startRecordList = startRecords.get(userId);
        if(startRecordList != null) {
            for(int i=startRecordList.size()-1;i>=0;i--) {
                StartRecord startRecord = startRecordList.get(i);
                if(currentTime - startRecord.startTime > 5*60*1000) {
                    MSReporter.onEvent(PluginApplication.getAppContext(),
                            "start_activity_fail",startRecord.toString(),1);
                    startRecordList.remove(startRecord);
                    Log.d(TAG,"report start activity fail:"+startRecord.toString());
                }
            }
        }
        if(componentName != null) {
            if(startRecordList == null)  {
                startRecordList = new ArrayList<>();
                startRecords.put(userId,startRecordList);
            }
            startRecordList.add(new StartRecord(currentTime,componentName,userId));
        }
    }

    /**
     * Removes only the first matching record, so a component launched twice needs two
     * confirmations before both records are gone.
     */
    private synchronized void removeStartRecord(String className, String packageName, int userId) {
        List<StartRecord> startRecordList = startRecords.get(userId);
        if(startRecordList != null) {
            for(int i=0;i<startRecordList.size();i++) {
                StartRecord startRecord = startRecordList.get(i);
                if( startRecord.packageName.equals(packageName) &&
                        startRecord.className.equals(className) ) {
                    startRecordList.remove(i);
                    return;
                }
            }
        }
    }

    @Override
    public synchronized ActivityInfo getActivityInfo(PluginComponentName comp, int userId) throws RemoteException {
        ActivityInfo ret;
        synchronized (lock) {
            int freeStubs = StubRegistry.freeStubCount(120);
            if (freeStubs <= 5) {
                killOtherProcesses(freeStubs, userId, comp.packageName);
            }
            StubProcessManager.StubProcess stub = this.getStubProcessManager(userId).getStubForProcess(comp.processName);
            PluginResolver record = this.getProcessRecord(userId);
            if (stub != null) {
                // BroadcastCenter hands a static broadcast to the stub process's receiver slot.
                ret = stub.getReceiver();
                if (!record.hasStubProcess(stub.processName)) {
                    record.addPackageToProcess(ret, comp);
                }
            } else {
                throw newRemoteException("没有可用的进程了");
            }
        }
        return ret;
    }

    @Override
    public int getMIMEType(IPluginClient client, PluginComponentName serviceInfo, String service, int userId) {
        String serviceStr = serviceInfo != null ? serviceInfo.toString() : null;
        Log.i(TAG, "getMIMEType client:" + client + " service:" + service + " serviceInfo:" + serviceStr);
        IBinder clientBinder = this.getProcessRecord(userId).getBinderForPlugin(serviceInfo);
        if (clientBinder == null) {
            Log.w(TAG, "No find clientBinder");
        }
        IPluginClient pluginClient = IPluginClient.PluginClientStub.asInterface(clientBinder);
        if (pluginClient != null) {
            try {
                return pluginClient.getType(service);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    @Override
    public void bindService(IPluginClient client, PluginComponentName serviceName, IBinder service, ComponentName name, int userId) {
        String serviceNameStr = serviceName != null ? serviceName.toString() : null;
        Log.i(TAG, "bindService IBinder:" + service + " service:" + name + " serviceInfo:" + serviceNameStr);
        IBinder clientBinder = this.getProcessRecord(userId).getBinderForPlugin(serviceName);
        if (clientBinder == null) {
            Log.w(TAG, "No find clientBinder");
        }
        IPluginClient pluginClient = IPluginClient.PluginClientStub.asInterface(clientBinder);
        if (pluginClient != null) {
            try {
                pluginClient.bindService(client, service, name);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void unbindService(IPluginClient client, PluginComponentName serviceInfo, IBinder service, int userId) {
        String serviceInfoStr = serviceInfo != null ? serviceInfo.toString() : null;
        Log.i(TAG, "unbindService IBinder:" + service + " serviceInfo:" + serviceInfoStr);
        IBinder clientBinder = this.getProcessRecord(userId).getBinderForPlugin(serviceInfo);
        if (clientBinder == null) {
            Log.w(TAG, "No find clientBinder");
        }
        IPluginClient pluginClient = IPluginClient.PluginClientStub.asInterface(clientBinder);
        if (pluginClient != null) {
            try {
                pluginClient.unbindService(client, service);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean stopService(Intent targetIntent, PluginComponentName serviceInfo, int pid, int userId) {
        String target = targetIntent != null ? targetIntent.toString() : null;
        String serviceInfoStr = serviceInfo != null ? serviceInfo.toString() : null;
        Log.i(TAG, "stopService targetIntent:" + target + " serviceInfo:" + serviceInfoStr);
        if (serviceInfo == null) {
            return false;
        } else {
            IBinder clientBinder = this.getProcessRecord(userId).getBinderForPlugin(serviceInfo);
            if (clientBinder == null) {
                Log.w(TAG, "No find clientBinder");
                return false;
            } else {
                IPluginClient pluginClient = IPluginClient.PluginClientStub.asInterface(clientBinder);
                if (pluginClient != null) {
                    try {
                        return pluginClient.stopService(new ComponentName(serviceInfo.packageName, serviceInfo.name), pid);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    }

    @Override
    public Intent registerReceiver(int pid, String packageName, IntentFilter filter, IBinder client, String targPack, String permission, String targetPackageName, int user) {

        PluginResolver processRecord = this.getProcessRecord(user);
        List<PluginResolver.PluginInfo> owners = processRecord.getProcessesWithPackage(targetPackageName);
        PluginResolver.PluginInfo item = owners.isEmpty() ? null : owners.get(0);
        if (item == null) {
            Log.e(TAG, "No process to register receiver:" + packageName);
            return null;
        } else {
            if (item.processName == null) {

                Log.w(TAG, "addRegisterReceiver callingPid=%d  targetProcessName=null", pid);

            }
            return this.getBroadcastRecord(user).addRegisterReceiver(pid, packageName, item.processName, filter, client, targPack, permission);
        }
    }

    private void ignoreEventTwo(Message msg) {
    }

    @Override
    public void unregisterReceiver(String packageName, String packageName2, IBinder client, int user) {
        this.getBroadcastRecord(user).removeRegisteredReceiver(packageName, packageName2, client);
    }

    @Override
    public int broadcastIntent(int callingPid, Intent intent, IBinder binder, String resolvedType, List<ResolveInfo> resolveInfos, Bundle extras, String[] permissions, boolean ordered,int targetUserId) {
        // targetUserId -1 schedules the broadcast in every user that already has a broadcast table, and 0
        // is returned instead of any per-user result.
        if(targetUserId == -1) {
            Set<Integer> integers = broadcastRecords.keySet();
            for(Integer userId : integers) {
                this.getBroadcastRecord(userId).scheduleBroadcast(callingPid, intent, binder, resolvedType, resolveInfos, extras, permissions, ordered);
            }
            return 0;
        }else {
            BroadcastCenter broadcastRecord = this.getBroadcastRecord(targetUserId);
            return broadcastRecord.scheduleBroadcast(callingPid, intent, binder, resolvedType, resolveInfos, extras, permissions, ordered);
        }
    }

    private void ignoreEventThree(Message msg) {
    }

    @Override
    public void onUidChanged(int uid, int pid) {
        Message msg = Message.obtain();
        msg.what = 5;
        msg.arg1 = uid;
        msg.arg2 = pid;
        handler.sendMessage(msg);
    }

    @Override
    public void onBinderRegistered(IBinder token, boolean foreground, int callingPid) {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.arg1 = foreground ? 1 : 0;
        msg.arg2 = callingPid;
        msg.obj = token;
        handler.sendMessage(msg);
    }

    private void ignoreEventFive(Message msg) {
    }

    private void ignoreEventSix(Message msg) {
    }

    private void handleLaunchActivity(Message msg) {
        // Runs on the handler thread. The plugin intent is wrapped in a new intent aimed at the
        // stub activity that resolveActivityInfo chose, carrying the original intent, target info,
        // user and virtual uid as extras.
        LaunchRequest mData = (LaunchRequest) msg.obj;
        Intent intent = mData.intent;
        try {
            ActivityInfo ai = resolveActivityInfo(0, 0, mData.info, mData.intent, mData.binder, mData.pid, mData.userId);
            if (ai != null) {
                ComponentName componentName = new ComponentName(ai.packageName, ai.name);
                Intent newIntent = new Intent();
                Log.i(TAG, "Activity Replace %s/%s by %s/%s", mData.info.packageName, mData.info.name, componentName.getPackageName(), componentName.getShortClassName());
                newIntent.putExtra("target_vuid", pluginManager.getVirtualUid(mData.info.packageName, -1, mData.userId));
                newIntent.putExtra("userId", mData.userId);
                newIntent.setComponent(componentName);
                newIntent.putExtra("com.dralerio.droidplugin.OldIntent", mData.intent);
                // The type joins the original intent's filterHashCode and target process name, so
                // proxy intents for different targets differ under Intent.filterEquals, which
                // compares types.
                newIntent.setType(String.valueOf(mData.intent.filterHashCode()) + "/" + mData.info.processName);
                newIntent.putExtra("target_info", mData.info);

                // When launch options exist, the three target extras are copied from them; the
                // index defaults to 1 when missing.
                if(mData.options != null) {
                    newIntent.putExtra("com.qihoo.msdocker.target.pkgname",
                            mData.options.getString("com.qihoo.msdocker.target.pkgname"));
                    newIntent.putExtra("com.qihoo.msdocker.target.label",
                            mData.options.getString("com.qihoo.msdocker.target.label"));
                    newIntent.putExtra("com.qihoo.msdocker.target.index",
                            mData.options.getInt("com.qihoo.msdocker.target.index", 1));
                }
                String action = mData.intent.getAction();
                Set<String> categories = mData.intent.getCategories();
                // FLAG_ACTIVITY_NEW_TASK is needed because the start is made from a Context rather
                // than an Activity. Launcher intents also clear the task; other launches use the
                // target class name as the action.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if ("android.intent.action.MAIN".equalsIgnoreCase(action) && categories != null && categories.contains("android.intent.category.LAUNCHER")) {
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    newIntent.setAction(mData.info.name);
                }
                // The launchMode field returned by resolveActivityInfo holds the value from
                // prepareLaunch or tryUpdateMatchStack and is added here as intent flags.
                newIntent.addFlags(ai.launchMode);
                context.startActivity(newIntent);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            // resolveActivityInfo may throw a RemoteException without declaring it
            e.printStackTrace();
        }
    }

    @Override
    public int startActivityLocked(Intent intent, ActivityInfo aInfo, IBinder token, int pid, Bundle optionsBundle, IActivityCallback callback, int userId) {
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();
        if ("android.intent.action.MAIN".equalsIgnoreCase(action) && categories != null && categories.contains("android.intent.category.LAUNCHER")) {
            ActivityStack serviceTable = this.getActivityStack(userId);
            boolean shouldColdLaunch = serviceTable.tryMoveTaskToFront(intent, aInfo);
            if (shouldColdLaunch) {
                if (callback != null) {
                    try {
                        callback.onColdLaunch(false, intent, aInfo.packageName, aInfo.processName, true);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return 0;
            }
        }

        if (callback != null) {
            Map<String, IBinder> callbacks;
            // The outer map is locked only while looking up or creating the user's inner map; the
            // inner map is a ConcurrentHashMap so later puts and removes need no further lock.
            synchronized (activityCallbacksByUser) {
                callbacks = this.activityCallbacksByUser.get(userId);
                if (callbacks == null) {
                    callbacks = new ConcurrentHashMap<>();
                    this.activityCallbacksByUser.put(userId, callbacks);
                }
            }

            final IBinder callbackBinder = callback.asBinder();
            final String className = aInfo.name;
            callbacks.put(className, callbackBinder);
            try {
                // On binder death the entry is removed only if it still holds this same binder, so
                // a newer callback registered for the same activity class is kept.
                IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                    @Override
                    public void binderDied() {
                        callbackBinder.unlinkToDeath(this, 0);
                        Map<String, IBinder> callbacks = activityCallbacksByUser.get(userId);
                        if (callbacks != null) {
                            IBinder token = callbacks.get(className);
                            if (token != null && token == callbackBinder) {
                                callbacks.remove(className);
                            }
                        }
                    }
                };
                callbackBinder.linkToDeath(deathRecipient, 0);
                // The death link is made before the ad check, so even an ad launch that returns
                // here gets its entry removed when the callback dies.
                if (handleAdActivity(intent,aInfo,optionsBundle,callback,userId)) {
                    return 0;
                }
                // A RemoteException from linking or from this call is printed and the launch is
                // still posted below.
                callback.onColdLaunch(true, intent, aInfo.packageName, aInfo.processName, false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Code 1 hands the launch to handleLaunchActivity, which resolves the stub and starts the
        // proxy intent later on the handler thread.
        Message msg = Message.obtain();
        msg.what = 1;
        LaunchRequest mData = new LaunchRequest();
        mData.intent = intent;
        mData.info = aInfo;
        mData.binder = token;
        mData.pid = pid;
        mData.options = optionsBundle;
        mData.userId = userId;
        msg.obj = mData;
        handler.sendMessage(msg);
        return 0;
    }

    /**
     * Returns true only when the options hold activity_ad set to true and the activity resolves to
     * a recorded plugin process; the callback then learns whether that process is active and the
     * normal launch is skipped. Any exception is logged and yields false.
     */
    private boolean handleAdActivity(Intent intent, ActivityInfo aInfo,Bundle optionsBundle, IActivityCallback callback,int userId) {
        if( null != optionsBundle) {
            boolean activity_ad = optionsBundle.getBoolean("activity_ad", false);
            if (activity_ad) {
                try {
                    ActivityStack serviceTable = this.getActivityStack(userId);
                    if (serviceTable != null && aInfo != null) {
                        PluginResolver.PluginInfo pi = serviceTable.resolvePlugin(aInfo);
                        if (pi != null) {
                            if (callback != null) {
                                try {
                                    callback.onColdLaunch(false, intent, aInfo.packageName, aInfo.processName, pi.active);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                            return true;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "handleAdActivity ", e, new Object[0]);
                }
            }
        }
        return false;
    }

    @Override
    public boolean killProcessesWithPackages(Set<String> packagePaths,int userId) {
        PluginResolver processRecord = this.getProcessRecord(userId);
        List<PluginResolver.PluginInfo> list = processRecord.getProcessesWithPackages(packagePaths);
        // Message 7 kills the matching processes unconditionally. killProcessesWithPackagesExceptCurrentTask posts 9
        // instead, which kills only when the top task belongs to a different user.
        if (list.size() != 0) {
            Message msg = Message.obtain();
            msg.what = 7;
            msg.obj = list;
            msg.arg1=userId;
            handler.sendMessage(msg);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean killProcessesWithPackagesExceptCurrentTask(Set<String> packagePaths,int userId) {
        PluginResolver processRecord = this.getProcessRecord(userId);
        List<PluginResolver.PluginInfo> list = processRecord.getProcessesWithPackages(packagePaths);
        if (list.size() != 0) {
            Message msg = Message.obtain();
            msg.what = 9;
            msg.obj = list;
            msg.arg1 = userId;
            handler.sendMessage(msg);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void initialize() {
       Collection<PluginResolver> processTableCollection = processRecords.values();
       for(PluginResolver processTable : processTableCollection) {
           List<PluginResolver.PluginInfo> allItems =
                   processTable.getProcesses();
           for (int i = 0; i < allItems.size(); i++) {
                   IBinder client = allItems.get(i).getBinder();
                   if (client != null) {
                       IPluginClient pluginClient = IPluginClient.PluginClientStub.asInterface(client);
                       try {
                           pluginClient.kill();
                       } catch (RemoteException e) {
                           e.printStackTrace();
                       }
                   }
           }
       }
    }

    @Override
    public IPluginClient findProcessByPackage(String packageName, int userId) {
        PluginResolver processRecord = this.getProcessRecord(userId);
        List<PluginResolver.PluginInfo> items = processRecord.getProcessesWithPackage(packageName);
        for (int i = 0; i < items.size(); i++) {
            IBinder client = items.get(i).getBinder();
            if (client != null) {
                return IPluginClient.PluginClientStub.asInterface(client);
            }
        }
        return null;
    }

    @Override
    public IPluginClient findClientByProcess(String packageName, int p, int userId, String processName) {
        PluginResolver processRecord = this.getProcessRecord(userId);
        List<PluginResolver.PluginInfo> items = processRecord.getProcessesWithPackage(packageName);
        for (int i = 0; i < items.size(); i++) {
            IBinder client = items.get(i).getBinder();
            String name = items.get(i).processName;
            // The item's process name is compared with the processName argument, and the argument
            // p is not used.
            if (client != null && name.equals(processName)) {
                return IPluginClient.PluginClientStub.asInterface(client);
            }
        }
        return null;
    }

    /**
     * Adds up the package counts from killPackageProcesses for every user that already has a
     * process table.
     */
    public int killProcessesInAllUsers(String packageName) {
        int c = 0;
        for (Map.Entry<Integer, PluginResolver> entry : processRecords.entrySet()) {
            int userId = entry.getKey();
            int curC = killPackageProcesses(packageName, userId);
            c += curC;
        }
        return c;
    }

    @Override
    public int killPackageProcesses(String packageName, int userId) {
        int c = 0;
        if (userId == -1) {
            c = killProcessesInAllUsers(packageName);
        } else {
            PluginResolver processTable = this.getProcessRecord(userId);
            List<PluginResolver.PluginInfo> items;
            if (packageName == null) {
                items = processTable.getProcesses();
            } else {
                items = processTable.getProcessesWithPackage(packageName);
            }
            if (items != null && items.size() > 0) {
                List<String> allPkg = new ArrayList<String>();
                Log.i(TAG, "compute kill process.size:" + items.size() + "   " + userId);
                for (int i = 0; i < items.size(); i++) {
                    List<String> pkgArr = items.get(i).getPackages();
                    Log.i(TAG, "compute process pItem.pid:" + items.get(i).getPid() + " pItem.pkg:" + items.get(i).processName);
                    for (int j = 0; j < pkgArr.size(); j++) {
                        String p = pkgArr.get(j);
                        if (p != null && !allPkg.contains(p) && !BroadcastFilterConfig.GOOGLE_ALL_PACKAGES.contains(p) && !BroadcastFilterConfig.HIDDEN_HOST_PACKAGES.contains(p) && !"com.qihoo360.mobilesafe.apullsdk".equals(p)) {
                            allPkg.add(p);
                        }
                    }
                }
                c = allPkg.size();
                // The kill is posted as code 7 and the count is returned before any process has
                // been killed.
                Message msg = Message.obtain();
                msg.what = 7;
                msg.arg1=userId;
                msg.obj = items;
                handler.sendMessage(msg);
            }
        }
        return c;
    }

    private void killProcessesInThread(Message msg) {
        // The list reference is taken before the message is recycled, and the kill binder calls
        // run on a new thread, off the handler's thread.
        final List<PluginResolver.PluginInfo> items = (List<PluginResolver.PluginInfo>) msg.obj;
        new Thread() {
            public void run() {
                for (int i = 0; i < items.size(); i++) {
                    IBinder client = items.get(i).getBinder();
                    if (client != null) {
                        IPluginClient pc = IPluginClient.PluginClientStub.asInterface(client);
                        Log.i(TAG, "start kill process pItem.pid:" + items.get(i).getPid() + "  pItem.pkg:" + items.get(i).processName);
                        try {
                            pc.kill();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }.start();
    }

    private void killProcessesExceptCurrentTask(Message msg) {
        final List<PluginResolver.PluginInfo> items = (List<PluginResolver.PluginInfo>) msg.obj;
        // the message is recycled once handled, so read its user id now
        final int userId = msg.arg1;
        // The top running task is mapped to a user by its task id; kills happen only when that
        // user differs from the requested one, including when no stack claims the task and -1 is
        // returned.
        new Thread() {
            public void run() {
                ActivityManager am = (ActivityManager) PluginApplication.getAppContext()
                        .getSystemService(PluginApplication.getAppContext().ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> listRunTask = am.getRunningTasks(1);
                ActivityManager.RunningTaskInfo runningTaskInfo = listRunTask.get(0);
                int tokenId = getCallbackList(runningTaskInfo.id);
                if(tokenId != userId) {
                    for (int i = 0; i < items.size(); i++) {
                        IBinder client = items.get(i).getBinder();
                        if (client != null) {
                            IPluginClient pc = IPluginClient.PluginClientStub.asInterface(client);
                            Log.i(TAG, "start kill process pItem.pid:" + items.get(i).getPid() + "  pItem.pkg:" + items.get(i).processName);
                            try {
                                pc.kill();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }.start();
    }

    @Override
    public int getVuidForPid(int pid, int userId) {
        PluginResolver processTable = this.getProcessRecord(userId);
        PluginResolver.PluginInfo processItem = processTable.getProcessByPid(pid);
        return processItem == null ? -1 : processItem.getVuid();
    }

    @Override
    public boolean setProcessForeground(IBinder token, boolean isForeground, int userId) {
        return true;
    }

    @Override
    public String getIntentSenderPackage(IBinder token, int userId) {
        String ret = null;
        for (PluginResolver.PluginInfo processItem : this.getProcessRecord(userId).getProcesses()) {
            ret = processItem.getIntentSenderPackage(token);
            if (ret != null) {
                break;
            }
        }
        return ret;
    }

    @Override
    public void registerIntentSender(IBinder intentSender, int uid, String packageNameOverride, int userId) {
        Log.i(TAG, "registerIntentSender binder:" + intentSender.toString() + " pkg:" + packageNameOverride);
        PluginResolver pt = this.getProcessRecord(userId);
        PluginResolver.PluginInfo pi = pt.getProcessByPid(Binder.getCallingPid());
        if (pi != null) {
            pi.addIntentSender(intentSender, uid, packageNameOverride);
        } else {
            Log.e(TAG, "processItem is NULL, pid = " + Binder.getCallingPid());
        }
    }

    @Override
    public int getVuidForIntentSender(IBinder intentSender, int userId) {
        Log.i(TAG, "getVUidForIntentSender binder:" + (intentSender != null ? intentSender.toString() : "null"));
        if (intentSender != null) {
            PluginResolver record = this.getProcessRecord(userId);
            for (PluginResolver.PluginInfo p : record.getProcesses()) {
                int ret = p.getVuidForIntentSender(intentSender);
                if (ret != -1) {
                    return p.getVuidForIntentSender(intentSender);
                }
            }
        }
        return -1;
    }

    @Override
    public int getProcessCount(int userId) {
        PluginResolver processRecord = this.getProcessRecord(userId);
        return processRecord.getProcessCount();
    }

    @Override
    public Map<String, List<Integer>> getProviderMap(int userId) {
        PluginResolver processRecord = this.getProcessRecord(userId);
        return processRecord.getPackageToPids();
    }

    @Override
    public String getTopPackageName(int userId) {
        return this.getActivityStack(userId).getTopPackageName();
    }

    @Override
    public synchronized ComponentName[] getComponentsForPackage(String packageName, int userId) {
        PluginResolver processTable = this.getProcessRecord(userId);
        List<PluginResolver.PluginInfo> allItems = processTable.getProcesses();
        for (PluginResolver.PluginInfo item : allItems) {
            if (packageName.equalsIgnoreCase(item.getPackageName())) {
                Set<ServiceInfo> services = item.getFirstServiceFilter();
                if (services == null || services.size() == 0) {
                    return null;
                } else {
                    ComponentName[] ret = new ComponentName[services.size()];
                    int i = 0;
                    for (ServiceInfo service : services) {
                        ret[i] = new ComponentName(service.packageName, service.name);
                        i++;
                    }
                    return ret;
                }
            }
        }
        return null;
    }

    @Override
    public TaskInfoList updateComponentState(TaskInfoList componentState, int userId) {
        return this.getActivityStack(userId).fillRunningTaskInfo(componentState);
    }

    @Override
    public String getPackageNameForBinder(IBinder binder, int userId) {
        if (binder == null) {
            Log.w(TAG, "getCallingPackage token=null");
            return null;
        } else {
            ActivityStack serviceTable = this.getActivityStack(userId);
            ComponentName componentName = serviceTable.getComponentByToken(binder);
            if (componentName == null) {
                Log.w(TAG, "getCallingPackage componentName=null");
                return null;
            } else {
                return componentName.getPackageName();
            }
        }
    }

    @Override
    public ComponentName getComponentForBinder(IBinder token, int userId) {
        if (token == null) {
            Log.w(TAG, "getCallingActivity token=null");
            return null;
        } else {
            ActivityStack bServiceRecord = this.getActivityStack(userId);
            return bServiceRecord.getComponentByToken(token);
        }
    }

    @Override
    public NotifyRecord addOrUpdateNotifyRecord(int id, String processName, int code, String tag, int flags, int userId, int badgeCount) {
        return this.getIntentSenderRecord(userId).addOrUpdate(id, processName, code, tag, flags, userId, badgeCount);
    }

    @Override
    public NotifyRecord takeNotifyRecord(int id, String processName, int code, String tag, int userId) {
        return this.getIntentSenderRecord(userId).takeRecord(id, processName, code, tag, userId);
    }

    @Override
    public void cancelNotifications(int id, String processName, int userId) {
        this.getIntentSenderRecord(userId).cancelNotifications(id, processName);
    }

    @Override
    public void removeNotifyRecord(int id, String processName, int code, String tag, int userId) {
        this.getIntentSenderRecord(userId).removeRecord(id, processName, code, tag, userId);
    }

    @Override
    public int countActiveNotifications(String packageName, int userId) {
        return this.getIntentSenderRecord(userId).countActive(packageName);
    }

    @Override
    public int prepareLaunch(int type, int pid, IBinder token, Bundle info, int userId) {
        Log.i(TAG, "dealPendingIntent type:" + type + "  pid:" + pid + " token:" + (token != null ? token.toString() : "null") + " info:" + (info != null ? info.toString() : "null"));
        PluginResolver processRecord = this.getProcessRecord(userId);
        PluginResolver.PluginInfo processItem = processRecord.getProcessByPid(pid);
        if (processItem == null) {
            Log.w(TAG, "dealPendingIntent not found target process");
            return -1;
        }

        IBinder iBinder = processItem.getBinder();
        if (iBinder != null) {
            IPluginClient pluginClient = IPluginClient.PluginClientStub.asInterface(iBinder);
            try {
                pluginClient.dealPendingIntent(type, token, info);
            } catch (RemoteException e) {
                e.printStackTrace();
                return -1;
            }
            return 0;
        }
        return -1;
    }

    @Override
    public void onBinderReleased(IBinder token, int userId) {
        this.getActivityStack(userId).setPreventForwardResult(token);
    }

    /**
     * Carries the doForResult arguments through the handler message as code 8.
     */
    static class ResultRequest {
        final int pid;
        final Intent intent;
        final IBinder token;
        final int userId;

        ResultRequest(int pid, Intent intent, IBinder token, int userId) {
            this.pid = pid;
            this.intent = intent;
            this.token = token;
            this.userId = userId;
        }
    }

    private void handleDoForResult(Message msg) {
        // Looks up the calling activity by token, then the client binder of its process, then the
        // stored result record; a missing activity or client ends the delivery with a warning
        // only.
        ResultRequest mData = (ResultRequest) msg.obj;
        ActivityStack sr = getActivityStack(mData.userId);
        ActivityInfo callingActivityInfo = sr.getActivityInfoByToken(mData.token);
        if (callingActivityInfo == null) {
            Log.w(TAG, "doForResult getCallingActivityInfo is null");
            return;
        }
        IBinder clientBinder = getProcessRecord(mData.userId).getBinderForProcess(callingActivityInfo);
        if (clientBinder == null) {
            Log.w(TAG, "doForResult client is null");
            return;
        }
        ActivityStack.ResultRecord item = sr.getResultRecord(mData.token);
        IPluginClient pluginClient = IPluginClient.PluginClientStub.asInterface(clientBinder);
        try {
            // The record keeps the request code only; no result code travels with it.
            pluginClient.startForResult(item.requestCode, 0, mData.pid, mData.intent);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean doForResult(IBinder token, int pid, Intent intent, int userId) {
        ResultRequest data = new ResultRequest(pid, intent, token, userId);
        Message msg = Message.obtain();
        msg.what = 8;
        msg.obj = data;
        handler.sendMessage(msg);
        return true;
    }

    private void checkPendingCalls() {
        // ignore
    }

    /**
     * Kills other users' processes first, skipping those whose first package is in
     * GOOGLE_ALL_PACKAGES, and checks after each whole user whether killed plus curRemaining
     * exceeds 5. For example curRemaining 3 with three kills in the first user gives 6 and stops.
     */
    private void killOtherProcesses(int curRemaining, int callingUserId, String packageName) {
        int killed = 0;
        Set<Map.Entry<Integer, PluginResolver>> entries = processRecords.entrySet();
        for (Map.Entry<Integer, PluginResolver> entry : entries) {
            int userId = entry.getKey();
            if (userId != callingUserId) {
                PluginResolver table = entry.getValue();
                List<PluginResolver.PluginInfo> items = table.getProcesses();
                for (PluginResolver.PluginInfo item : items) {
                    IBinder b = item.getBinder();
                    if (b != null) {
                        List<String> processNames = item.getPackages();
                        if (processNames != null) {
                            if (BroadcastFilterConfig.GOOGLE_ALL_PACKAGES.contains(processNames.get(0))) {
                                continue;
                            }
                        }
                        IPluginClient client = IPluginClient.PluginClientStub.asInterface(b);
                        try {
                            client.kill();
                            killed++;
                            StubRegistry.unbindStub(item.stubProcessName);
                        } catch (RemoteException e) {

                        }
                    }
                }
                if (killed + curRemaining > 5) {
                    break;
                }
            }
        }
        // Only when other users could not raise the total above 5 are the calling user's processes
        // killed, skipping any that host packageName. For example curRemaining 5 with no kills
        // elsewhere leads here.
        if (killed + curRemaining <= 5) {
            PluginResolver table = getProcessRecord(callingUserId);
            List<PluginResolver.PluginInfo> items = table.getProcesses();
            for (PluginResolver.PluginInfo item : items) {
                IBinder b = item.getBinder();
                if (b != null) {
                    List<String> processNames = item.getPackages();
                    if (processNames != null) {
                        if (processNames.contains(packageName)) {
                            continue;
                        }
                    }
                    IPluginClient client = IPluginClient.PluginClientStub.asInterface(b);
                    try {
                        client.kill();
                        StubRegistry.unbindStub(item.stubProcessName);
                        killed++;
                    } catch (RemoteException e) {

                    }
                }
            }
        }
    }

    @Override
    public void killProcessesExceptPackage(Intent intent, String packageName, int userId) {
        PluginResolver table = getProcessRecord(userId);
        List<PluginResolver.PluginInfo> items = table.getProcesses();
        for (PluginResolver.PluginInfo item : items) {
            IBinder b = item.getBinder();
            List<String> processNames = item.getPackages();
            if (processNames != null) {
                if (processNames.contains(packageName)) {
                    continue;
                }
            }
            if (b != null) {
                IPluginClient client = IPluginClient.PluginClientStub.asInterface(b);
                try {
                    client.kill();
                    StubRegistry.unbindStub(item.stubProcessName);
                } catch (RemoteException e) {

                }
            }
        }
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * A pending activity start; toString gives package/class, used as the failed-start event value
     * and in the log.
     */
    class StartRecord {
        final long startTime;
        final String className;
        final String packageName;
        final int userId;

        StartRecord(long time, @NonNull ComponentName componentName,int userId) {
            startTime = time;
            className = componentName.getClassName();
            packageName = componentName.getPackageName();
            this.userId = userId;
        }

        @Override
        public String toString() {
            return packageName + "/" + className;
        }
    }

    /**
     * Carries startActivityLocked arguments through the handler message as code 1.
     */
    static class LaunchRequest {
        public Intent intent;
        public ActivityInfo info;
        public IBinder binder;
        public int pid;
        public Bundle options;
        public int userId;

        private LaunchRequest() {}
    }

    /**
     * The report first runs after 60 seconds, then every 10800000 ms, which is three hours; a
     * Timer made with the no-argument constructor runs on a non-daemon thread.
     */
    private void scheduleGuardTimer() {
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new PerformanceReportTask(), 60 * 1000L, 3 * 60 * 60 * 1000L);
    }

    /**
     * Dispatches by message code: 1 launch, 7 unconditional kill, 8 for-result delivery, 9 kill
     * unless the top task belongs to the given user; codes not listed, such as 4, fall through to
     * the warning.
     */
    class MessageHandler extends Handler {

        private MessageHandler() {}

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    handleLaunchActivity(msg);
                    break;
                case 2:
                    ignoreEventTwo(msg);
                    break;
                case 3:
                    ignoreEventThree(msg);
                    break;
                case 5:
                    ignoreEventFive(msg);
                    break;
                // Message 6 is handled on its own and does not reach the kill code of message 7.
                case 6:
                    ignoreEventSix(msg);
                    break;
                case 7:
                    killProcessesInThread(msg);
                    break;
                case 8:
                    handleDoForResult(msg);
                    break;
                case 9:
                    killProcessesExceptCurrentTask(msg);
                    break;
                default:
                    Log.w(TAG, "Unknown event");
            }
        }

    }

    /**
     * Reports the device model and Debug.getPss, the process's proportional set size in kilobytes,
     * as one event.
     */
    static class PerformanceReportTask extends TimerTask {

        @Override
        public void run() {
            Map<String, String> data = new HashMap<>();
            data.put("model", Build.MODEL);
            data.put("pss", String.valueOf(Debug.getPss()));
            MSReporter.onEvent(PluginApplication.getAppContext(), "guard_performance", (HashMap) data);
        }

    }

    /**
     * Returns the user id whose activity stack reports taskid as its current task, or -1 when no
     * stack does; the first match wins.
     */
    public int getCallbackList(int taskid) {
        Set<Integer> integers = activityStacks.keySet();
        int uid = -1;
        for(Integer userId : integers) {
            if(activityStacks.get(userId).getCurrentTaskId() == taskid) {
                uid = userId;
                break;
            }
        }
        return uid;
    }

    @Override
    public List<Integer> getAllUids() {
        Set<Integer> integers = processRecords.keySet();
        return new ArrayList<>(integers);
    }
}
