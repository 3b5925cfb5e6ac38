/*
 * Declares, as abstract methods for subclasses, the per-user operations that the plugin layer
 * calls. Many hook methods here have empty bodies or return fixed defaults. The class itself keeps
 * one RemoteCallbackList of PluginCallback per user id. registerCallback attaches a ProcessRecord
 * as the cookie. When a registered callback's process dies, the list calls into UserCallbackList,
 * which hands that record to onProcessDied.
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
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.NonNull;

import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.client.IPluginClient;
import com.dralerio.droidplugin.pm.PluginCallback;
import com.dralerio.droidplugin.pm.PluginComponentName;
import com.dralerio.droidplugin.pm.PluginPackageManager;
import com.dralerio.droidplugin.pm.PluginPackageState;
import com.dralerio.helper.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PluginManagerBase {
    private static final String tag = PluginManagerBase.class.getSimpleName();
    protected final Context context;
    /**
     * One callback list per user id, created on first use by getCallbackList and never removed in
     * this class.
     */
    private final HashMap<Integer, RemoteCallbackList<PluginCallback>> callbacksByUser = new HashMap();
    /**
     * Given after construction through setPluginManager. It is package-visible and starts null.
     */
    PluginPackageManager pluginManager;

    PluginManagerBase(Context context) {
        this.context = context;
    }

    public void setPluginManager(PluginPackageManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public abstract void initialize();

    public void onPackageStatusChanged(Map<Integer, Map<String, PluginPackageState>> statusMap, PackageEventListener pkgEventListener, String pkgName, int userId) {
    }

    public void onPackageCleared(Map<Integer, Map<String, PluginPackageState>> statusMap, PackageEventListener pkgEventListener, String pkgName, int userId) {
    }

    /**
     * Registers the callback in the list for userId, with a ProcessRecord as cookie. The arguments
     * shift: callbackUserId goes to the record's userId and userId to its vuid. So
     * registerCallback(5, 1234, 10001, cb, tok, 0) stores userId=5, pid=1234, uid=10001, vuid=0 in
     * user 0's list. Returns false if the list was killed or the callback's process has already
     * gone.
     */
    public boolean registerCallback(int callbackUserId, int pid, int uid, PluginCallback callback, IBinder token, int userId) {
        RemoteCallbackList callbackList = this.getCallbackList(userId);
        return callbackList.register(callback, new ProcessRecord(callbackUserId, pid, uid, token, userId));
    }

    /**
     * Removal matches the callback only, within the list for userId. Calling this for a user with
     * no list first creates an empty one, and then returns false.
     */
    public boolean unregisterCallback(int callbackUserId, int pid, PluginCallback callback, int userId) {
        RemoteCallbackList callbackList = this.getCallbackList(userId);
        return callbackList.unregister(callback);
    }

    @NonNull
    private RemoteCallbackList<PluginCallback> getCallbackList(int userId) {
        RemoteCallbackList callbackList = this.callbacksByUser.get(userId);
        if (callbackList == null) {
            callbackList = new UserCallbackList(userId);
            this.callbacksByUser.put(userId, callbackList);
        }
        return callbackList;
    }

    public void removeActivityCallback(int vuid, int pid, IActivityCallback callback, int userId) {
    }

    public abstract boolean isAppAlive(ActivityInfo activityInfo, int vuid, int pid, int userId);

    public abstract ActivityInfo resolveActivityInfo(int vuid, int pid, ActivityInfo activityInfo, Intent originIntent, IBinder callingProcess, int callingUid, int userId);

    public void onApplicationCreated(int vuid, int pid, String packageName, String processName, int userId) {

    }

    public void notifyLaunchActivity(int vuid, int pid, String packageName, int userId) {

    }


    public abstract int prepareLaunch(int userId, int callingUid, IBinder procToken, Bundle activityOptions, int pluginUid);

    public abstract int broadcastIntent(int callingPid, Intent intent, IBinder resultTo, String resolvedType, List<ResolveInfo> resolveInfos, Bundle extras, String[] requiredPermissions, boolean ordered, int userId);

    public abstract int startActivityLocked(Intent intent, ActivityInfo stubActivity, IBinder procToken, int pid, Bundle bundle, IActivityCallback activityCallback, int userId);

    public abstract int getTaskIdForIntent(Intent intent, ActivityInfo activityInfo, int vuid, int pid, int userId);

    public void onActivityCreated(int vuid, int pid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo, IBinder procToken, int taskId, int userId) {

    }

    public void onActivityResumed(int vuid, int pid, ActivityInfo activityInfo, int userId) {

    }

    public void onActivityFirstFrame(int vuid, int pid, ActivityInfo activityInfo, int userId) {

    }

    public void onActivityDestroy(int vuid, int pid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo, IBinder token, int userId) {

    }

    public abstract void onActivityOnNewIntent(int vuid, int pid, ActivityInfo activityInfo, ActivityInfo stubActivityInfo, Intent intent, int userId);

    public void onIntentDelivered(Intent intent, String procName, int callingUid) {
    }

    public abstract void attachStubProcess(int callingPid, int callingUid, String stubProcessName, String processName, String packageName, IBinder client, int vuid, int userId);


    public abstract void cancelNotifications(int id, String processName, int userId);

    public abstract List<String> getPackagesForPid(int callingPid, int userId);

    public void onServiceCreated(int vuid, int pid, String packageName, String processName, ServiceInfo info, int userId) {

    }

    public void onServiceDestroy(int vuid, int pid, ServiceInfo info, ServiceInfo stubServiceInfo, int userId) {

    }

    public abstract void unbindService(IPluginClient client, PluginComponentName componentName, IBinder token, int userId);

    public abstract void bindService(IPluginClient client, PluginComponentName componentName, IBinder token, ComponentName stubService, int userId);

    public abstract void registerIntentSender(IBinder intentSender, int uid, String packageNameOverride, int userId);

    public abstract void unregisterReceiver(String procInfo, String receiver, IBinder token, int userId);

    public abstract Intent registerReceiver(int pid, String procInfo, IntentFilter filter, IBinder token, String receiver, String permission, String packageName, int userId);

    public abstract boolean stopService(Intent intent, PluginComponentName componentName, int pid, int userId);

    public abstract void onBinderReleased(IBinder token, int userId);

    public abstract TaskInfoList updateComponentState(TaskInfoList taskInfoList, int userId);

    public abstract int killPackageProcesses(String packageName, int userId);

    public abstract void onBinderRegistered(IBinder token, boolean foreground, int callingPid);

    public abstract boolean setProcessForeground(IBinder token, boolean foreground, int userId);

    public abstract void killProcessesExceptPackage(Intent intent, String packageName, int userId);

    public abstract void onUidChanged(int uid, int pid);

    public abstract void removeNotifyRecord(int id, String processName, int code, String tag, int userId);

    /**
     * BroadcastCenter addresses its wrapper intents to the package and class of the result, asking
     * with a component that carries only package and process names.
     */
    public abstract ActivityInfo getActivityInfo(PluginComponentName componentName, int userId) throws RemoteException;

    public abstract boolean doForResult(IBinder token, int pid, Intent intent, int userId);

    /**
     * The base returns null, so code using the default must allow for null.
     */
    public ParcelableList<ActivityManager.RunningAppProcessInfo> getRunningProcesses(String packageName, int userId) {
        return null;
    }


    public abstract ProviderInfo getProviderInfo(int vuid, int pid, PluginComponentName resolvedComponents, int userId);

    public abstract List<Integer> getAllUids();

    public abstract Map<String, List<Integer>> getProviderMap(int userId);

    public abstract boolean killProcessesWithPackagesExceptCurrentTask(Set<String> packagePaths, int userId);

    public void onProviderCreated(int vuid, int pid, ProviderInfo pluginProvider, ProviderInfo originProvider, int userId) {

    }

    public abstract int getMIMEType(IPluginClient client, PluginComponentName serviceInfo, String service, int userId);


    public abstract ServiceInfo getServiceInfo(int vuid, int pid, PluginComponentName componentName, int userId);

    public abstract ServiceInfo resolveServiceInfo(int vuid, int pid, ServiceInfo stubServiceInfo, int userId);

    public abstract int countActiveNotifications(String packageName, int userId);

    public abstract int getVuidForPid(int pid, int userId);

    public abstract IPluginClient findClientByProcess(String componentName, int userId, int callingPid, String packageName);

    /**
     * BroadcastCenter reads a null result as meaning the package has no running process, and in
     * that case still starts its static receivers for forwarded broadcasts.
     */
    public abstract IPluginClient findProcessByPackage(String packageName, int userId);

    public abstract int getProcessCount(int userId);

    public abstract int getVuidForIntentSender(IBinder intentSender, int userId);


    public abstract ComponentName[] getComponentsForPackage(String packageName, int userId);

    public abstract boolean killProcessesWithPackages(Set<String> packagePaths, int userId);

    public abstract String getPackageNameForBinder(IBinder token, int userId);

    public abstract ComponentName getComponentForBinder(IBinder token, int userId);

    /**
     * The base changes nothing and reports false.
     */
    public boolean setPackageEnabled(int userId, boolean enabled) {
        return false;
    }

    /**
     * Called with the cookie record when a registered callback's process dies. The base only logs
     * pid and uid; a subclass can override it to react.
     */
    protected void onProcessDied(@NonNull ProcessRecord record) {
        Log.i(tag, "onProcessDied,pid=%s,uid=%s", record.pid, record.uid);
    }

    public abstract NotifyRecord takeNotifyRecord(int id, String processName, int code, String tag, int userId);

    public abstract NotifyRecord addOrUpdateNotifyRecord(int id, String processName, int code, String tag, int flags, int userId, int badgeCount);

    public abstract String getTopPackageName(int userId);

    public abstract String getIntentSenderPackage(IBinder token, int userId);


    /**
     * RemoteCallbackList subclass tied to one user id. Its onCallbackDied override is what the
     * platform list invokes when a registered binder dies.
     */
    class UserCallbackList extends RemoteCallbackList {
        private final int userId;

        UserCallbackList(int userId) {
            this.userId = userId;
        }

        /**
         * Runs the base class's death handling first, then passes the cookie to onProcessDied when
         * it is a ProcessRecord, which registerCallback supplies. The instanceof test also rejects
         * a null cookie.
         */
        public void handleCallbackDied(PluginCallback callback, Object cookie) {
            super.onCallbackDied(callback, cookie);
            if (cookie != null && cookie instanceof ProcessRecord) {
                PluginManagerBase.this.onProcessDied((ProcessRecord) cookie);
            }

        }

        @Override
        public void onCallbackDied(IInterface callback, Object cookie) {
            this.handleCallbackDied((PluginCallback) callback, cookie);
        }
    }

    /**
     * Immutable cookie for one registration. Its fields are filled in the argument order of
     * registerCallback, so that method's last argument lands in vuid.
     */
    static class ProcessRecord {
        final int userId;
        final int pid;
        final int uid;
        final IBinder token;
        final int vuid;

        private ProcessRecord(int userId, int pid, int uid, IBinder token, int vuid) {
            this.userId = userId;
            this.pid = pid;
            this.uid = uid;
            this.token = token;
            this.vuid = vuid;
        }
    }
}
