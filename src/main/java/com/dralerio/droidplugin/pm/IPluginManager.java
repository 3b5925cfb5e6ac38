package com.dralerio.droidplugin.pm;

import android.accounts.Account;
import android.app.Notification;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;
import android.os.RemoteException;
import com.dralerio.droidplugin.client.AppProperty;
import com.dralerio.droidplugin.client.DexPatch;
import com.dralerio.droidplugin.client.IActivityCallback;
import com.dralerio.droidplugin.client.IPluginClient;
import com.dralerio.droidplugin.interfaces.INotificationInterface;
import java.util.List;
import lanrovex.PackageInstallerService;
import lanrovex.ParcelableList;
import lanrovex.PluginConnection;
import lanrovex.NotifyRecord;
import lanrovex.TaskInfoList;

/**
 * The plug-in manager service, served by PluginPackageManager in the core process and reached by
 * PluginManagerClient through CoreProvider or CoreService.
 */
public interface IPluginManager extends IInterface {

    boolean isReady() throws RemoteException;

    int installPackage(String apk, int flags, IPackageInstallCallback callback, int userId) throws RemoteException;

    int installPackageFromSys(PackageInfo packageInfo, IPackageInstallCallback callback, int userId) throws RemoteException;

    void deletePackage(String packageName, int flags, IPackageInstallCallback callback, int userId) throws RemoteException;

    PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException;

    ParcelableList getInstalledPackages(int flags, int userId) throws RemoteException;

    boolean isPluginPackage(String packageName, int userId) throws RemoteException;

    int getInstallType(String packageName, int userId) throws RemoteException;

    void attachPackageBinder(String processName, PluginCallback callback, IPluginClient client, int userId) throws RemoteException;

    String[] getPackageNames(int keepType, int userId) throws RemoteException;

    ActivityInfo getActivityInfo(ComponentName componentName, int flags, int userId) throws RemoteException;

    ActivityInfo getReceiverInfo(ComponentName componentName, int flags, int userId) throws RemoteException;

    ServiceInfo getServiceInfo(ComponentName componentName, int flags, int userId) throws RemoteException;

    ProviderInfo getProviderInfo(ComponentName componentName, int flags, int userId) throws RemoteException;

    ResolveInfo resolveIntent(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ResolveInfo resolveActivity(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ResolveInfo resolveService(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    List<ResolveInfo> resolveReceiver(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    List<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) throws RemoteException;

    ParcelableList getInstalledApplications(int flags, int userId) throws RemoteException;

    PermissionInfo getPermissionInfo(String permissionName, int flags, int userId) throws RemoteException;

    List<PermissionInfo> queryPermissionsByGroup(String group, int flags, int userId) throws RemoteException;

    PermissionGroupInfo getPermissionGroupInfo(String name, int flags, int userId) throws RemoteException;

    List<PermissionGroupInfo> getAllPermissionGroups(int flags, int userId) throws RemoteException;

    ProviderInfo resolveContentProvider(int callerId, String authority, int flags, int userId) throws RemoteException;

    void deleteApplicationCacheFiles(String packageName, IPluginCallback callback, int userId) throws RemoteException;

    void clearApplicationUserData(String packageName, IPluginCallback callback, int userId) throws RemoteException;

    ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException;

    String getNameForUid(int uid, int userId) throws RemoteException;

    ActivityInfo selectStubActivityInfo(ActivityInfo info, Intent intent, IBinder token, int startId, int userId) throws RemoteException;

    ActivityInfo selectStubActivityInfo(int stubId, Intent intent, IBinder token, int startId, int userId) throws RemoteException;

    ServiceInfo selectStubServiceInfo(PluginComponentName serviceInfo, int userId) throws RemoteException;

    ProviderInfo selectStubProviderInfo(PluginComponentName providerInfo, String suffix, int userId) throws RemoteException;

    void killBackgroundProcesses(String packageName, int userId) throws RemoteException;

    void forceStopPackage(String packageName, int userId) throws RemoteException;

    boolean killApplicationProcess(String packageName, int userId) throws RemoteException;

    List<IntentFilter> getReceiverIntentFilter(ActivityInfo receiverInfo, int userId) throws RemoteException;

    boolean isPackageInstalling(String packageName, int userId) throws RemoteException;

    List<String> getPackageNameByPid(int pid, int keepType) throws RemoteException;

    IBinder getBinderFromPlugin(String who, String what, String suffix, int userId) throws RemoteException;

    boolean checkPluginExistsByPluginName(String who, int userId) throws RemoteException;

    boolean checkPluginExistsByPluginPackage(String packageName, int userId) throws RemoteException;

    void addMainBinder(String className, IBinder binder, int keepType) throws RemoteException;

    void addPluginBinder(String packageName, String className, IBinder binder) throws RemoteException;

    void removePluginBinder(String packageName, String className) throws RemoteException;

    void addMainBinder3(String className, IBinder binder, String pluginPkg, int keepType) throws RemoteException;

    void removeMainBinder(String className, int keepType) throws RemoteException;

    void removeMainBinder3(String className, String pluginPkg, int keepType) throws RemoteException;

    ParcelableList getRunningAppProcesses(String processName, int keepType) throws RemoteException;

    void onActivityCreated(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int intentHash, int userId) throws RemoteException;

    void onActivityResumed(ActivityInfo stubInfo, int userId) throws RemoteException;

    void onActivityFirstFrame(ActivityInfo stubInfo, int userId) throws RemoteException;

    void onActivityDestroy(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int userId) throws RemoteException;

    void onServiceCreated(String className, String processName, ServiceInfo serviceInfo, int userId) throws RemoteException;

    void onServiceDestroy(ServiceInfo stubInfo, ServiceInfo oldInfo, int userId) throws RemoteException;

    void onProviderCreated(ProviderInfo stubInfo, ProviderInfo oldInfo, int userId) throws RemoteException;

    PluginConnection reportMyProcessName(String className, String localProcessName, String remoteProcessName, IBinder activityToken, int userId) throws RemoteException;

    int checkSignatures(String pkg1, String pkg2, int userId) throws RemoteException;

    void onActivityOnNewIntent(ActivityInfo stubActivityInfo, ActivityInfo activityInfo, Intent newIntent, int userId) throws RemoteException;

    int getMIMEType(IPluginClient client, PluginComponentName serviceInfo, String action, int userId) throws RemoteException;

    void bindService(IPluginClient client, PluginComponentName serviceInfo, IBinder binder, ComponentName component, int userId) throws RemoteException;

    void unbindService(IPluginClient client, PluginComponentName serviceInfo, IBinder binder, int userId) throws RemoteException;

    boolean stopService(Intent intent, PluginComponentName serviceInfo, int stubId, int userId) throws RemoteException;

    void unRegisterReceiver(String who, String receiverName, IBinder token, int userId) throws RemoteException;

    int broadcastIntent(int userId, Intent intent, IBinder resultTo, String resolvedType, Bundle extras, String[] permissions, int flags) throws RemoteException;

    int startMainActivityByService(Intent intent, IBinder token, int userId, Bundle options, IActivityCallback callback, int startId) throws RemoteException;

    int startActivityByService(Intent intent, IBinder token, int userId, Bundle options, int startId) throws RemoteException;

    int startActivityByService(String referrer, String pluginPkg, Intent pluginIntent, int userId) throws RemoteException;

    ComponentName startServiceByService(Intent service, int userId) throws RemoteException;

    int forceKillApps(String packageName, int userId) throws RemoteException;

    Intent getLaunchIntentForPackage(String packageName, int userId) throws RemoteException;

    TaskInfoList transRunningTaskInfo(TaskInfoList taskInfo, int userId) throws RemoteException;

    IBinder getAccountManager(int userId) throws RemoteException;

    IBinder getUserManager(int userId) throws RemoteException;

    boolean isUserRunning(int userId, boolean halfRun) throws RemoteException;

    ComponentName[] getTargetServiceByStub(String stubService, int startId) throws RemoteException;

    int getUidForSharedUser(String sharedUserName, int userId) throws RemoteException;

    int getVirtualUid(String who, int shuffleUid, int userId) throws RemoteException;

    void registerIntentSender(IBinder target, int shuffleUid, String who, int userId) throws RemoteException;

    String getPackageForIntentSender(IBinder sender, int shuffleUid) throws RemoteException;

    int getVUidForIntentSender(IBinder sender, int shuffleUid) throws RemoteException;

    String getCallingPackage(IBinder token, int userId) throws RemoteException;

    ComponentName getCallingActivity(IBinder token, int userId) throws RemoteException;

    int dealPendingActivityIntent(int requestCode, int resultCode, IBinder resultData, Bundle options, int userId) throws RemoteException;

    void preventForwardResult(IBinder resultTo, int resultWho) throws RemoteException;

    NotifyRecord getPluginContext(int action, String who, int shuffleUid, String what, int vuid, int flags, int userId) throws RemoteException;

    NotifyRecord getPluginContext(int vuid, String packageName, int pid, String processName, int start) throws RemoteException;

    int getPackageMode(String packageName, int userId) throws RemoteException;

    void setPackageEnabled(int mode, String packageName, int userId) throws RemoteException;

    String[] getPermissionsForPackage(String packageName, int userId) throws RemoteException;

    String getPackageNameForUid(int pid, int uid, String action, int vuid) throws RemoteException;

    void notifyPluginEvent(int type, int shuffleUid, String action, String packageName, int flags) throws RemoteException;

    boolean handle360OSEvent(Intent intent, int userId) throws RemoteException;

    void setNotificationListener(INotificationInterface listener, int pid) throws RemoteException;

    boolean postNotification(String packageName, int type, String tag, Notification notification, int userId) throws RemoteException;

    AppProperty getAppProperty(String packageName, int userId) throws RemoteException;

    Bundle getPluginExtras(int userId) throws RemoteException;

    Bundle getPluginMetaData(int userId) throws RemoteException;

    void setPackageSuspended(String packageName, boolean isSuspend, boolean isCount, int userId) throws RemoteException;

    void setNotificationInterceptState(String packageName, int state, int userId) throws RemoteException;

    int getNotificationInterceptState(String packageName, int userId) throws RemoteException;

    List<String> getAllNotificationInterceptApp(int userId) throws RemoteException;

    int getCurrentGoogleFrameworkState(int userId) throws RemoteException;

    void unInstallGoogleFramework(boolean isAutoInstall, int userId) throws RemoteException;

    void manualInstallGoogleFramework(int userId) throws RemoteException;

    boolean isInstallerWorking(int userId) throws RemoteException;

    DexPatch getDexPatch(String packageName, int userId) throws RemoteException;

    void handleBadge(String packageName, String targetPackage, String targetClass, int count) throws RemoteException;

    void clearBadge(String packageName) throws RemoteException;

    boolean isForceKillApp(String packageName, int userId) throws RemoteException;

    void doFreezeApp(String packageName, int userId) throws RemoteException;

    boolean isFreezeApp(String packageName, int userId) throws RemoteException;

    void setPluginUpgradeControlConfigData(String configData) throws RemoteException;

    void resetForceKillApp(String packageName, int userId) throws RemoteException;

    void restartLauncherStubActivity(Intent intent, String resolvedType, int userId) throws RemoteException;

    IntentFilter registerReceiverIntentFilterHandler(IntentFilter filter, int userId) throws RemoteException;

    void setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) throws RemoteException;

    int getComponentEnabledSetting(ComponentName componentName, int userId) throws RemoteException;

    PackageInstallerService getPackageInstaller() throws RemoteException;

    List<JobInfo> getAllPendingJobs(String who, int userId) throws RemoteException;

    JobInfo getPendingJob(int uid, String who, int jobId) throws RemoteException;

    void cancelJob(int uid, String who, int jobId) throws RemoteException;

    void cancelAllJob(String who, int userId) throws RemoteException;

    int scheduleJob(int uid, String who, String what, PersistableBundle extras, String where, int jobId) throws RemoteException;

    void scheduleJobRunService(JobInfo job) throws RemoteException;

    List<Account> getAccountInfo(int userId) throws RemoteException;

    int queryInstalledPackages(String params, ParcelableList info, int userId) throws RemoteException;

    void reportActivityCreate(ComponentName who) throws RemoteException;

    void reportActivityResume(ComponentName who) throws RemoteException;

    void pendingBroadcastIntent(Intent intent, Intent pluginIntent, String topPackageName, int userId) throws RemoteException;

    void onApplicationCreated(String packageName, String processName, int userId) throws RemoteException;

    /** A plug-in's dynamic receiver joins the broadcasts the engine forwards; answers the sticky intent. */
    Intent registerReceiver(String packageName, IntentFilter filter, IBinder receiver, String receiverName, String permission, int userId) throws RemoteException;

    abstract class Stub extends Binder implements IPluginManager {
        private static final String DESCRIPTOR = "com.dralerio.droidplugin.pm.IPluginManager";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IPluginManager asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IPluginManager))) {
                return ((IPluginManager) iin);
            }
            return new IPluginManager.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int transactFlags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_installPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String apk = data.readString();
                    int flags = data.readInt();
                    IPackageInstallCallback callback = IPackageInstallCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    int _result = this.installPackage(apk, flags, callback, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_installPackageFromSys: {
                    data.enforceInterface(DESCRIPTOR);
                    PackageInfo packageInfo = data.readInt() != 0 ? PackageInfo.CREATOR.createFromParcel(data) : null;
                    IPackageInstallCallback callback = IPackageInstallCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    int _result = this.installPackageFromSys(packageInfo, callback, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_deletePackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int flags = data.readInt();
                    IPackageInstallCallback callback = IPackageInstallCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    this.deletePackage(packageName, flags, callback, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPackageInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    PackageInfo _result = this.getPackageInfo(packageName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getInstalledPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ParcelableList _result = this.getInstalledPackages(flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isPluginPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.isPluginPackage(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getInstallType: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    int _result = this.getInstallType(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_attachPackageBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    String processName = data.readString();
                    PluginCallback callback = PluginCallback.Stub.asInterface(data.readStrongBinder());
                    IPluginClient client = IPluginClient.PluginClientStub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    this.attachPackageBinder(processName, callback, client, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPackageNames: {
                    data.enforceInterface(DESCRIPTOR);
                    int keepType = data.readInt();
                    int userId = data.readInt();
                    String[] _result = this.getPackageNames(keepType, userId);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getActivityInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ActivityInfo _result = this.getActivityInfo(componentName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getReceiverInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ActivityInfo _result = this.getReceiverInfo(componentName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getServiceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ServiceInfo _result = this.getServiceInfo(componentName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getProviderInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ProviderInfo _result = this.getProviderInfo(componentName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_resolveIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    int callerId = data.readInt();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ResolveInfo _result = this.resolveIntent(callerId, intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_resolveActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int callerId = data.readInt();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ResolveInfo _result = this.resolveActivity(callerId, intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_resolveService: {
                    data.enforceInterface(DESCRIPTOR);
                    int callerId = data.readInt();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ResolveInfo _result = this.resolveService(callerId, intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_resolveReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    int callerId = data.readInt();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    List<ResolveInfo> _result = this.resolveReceiver(callerId, intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryIntentActivities: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    List<ResolveInfo> _result = this.queryIntentActivities(intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryIntentReceivers: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    List<ResolveInfo> _result = this.queryIntentReceivers(intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryIntentServices: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    List<ResolveInfo> _result = this.queryIntentServices(intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryIntentContentProviders: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    List<ResolveInfo> _result = this.queryIntentContentProviders(intent, resolvedType, flags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getInstalledApplications: {
                    data.enforceInterface(DESCRIPTOR);
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ParcelableList _result = this.getInstalledApplications(flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPermissionInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String permissionName = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    PermissionInfo _result = this.getPermissionInfo(permissionName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_queryPermissionsByGroup: {
                    data.enforceInterface(DESCRIPTOR);
                    String group = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    List<PermissionInfo> _result = this.queryPermissionsByGroup(group, flags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getPermissionGroupInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String name = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    PermissionGroupInfo _result = this.getPermissionGroupInfo(name, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAllPermissionGroups: {
                    data.enforceInterface(DESCRIPTOR);
                    int flags = data.readInt();
                    int userId = data.readInt();
                    List<PermissionGroupInfo> _result = this.getAllPermissionGroups(flags, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_resolveContentProvider: {
                    data.enforceInterface(DESCRIPTOR);
                    int callerId = data.readInt();
                    String authority = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ProviderInfo _result = this.resolveContentProvider(callerId, authority, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_deleteApplicationCacheFiles: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    IPluginCallback callback = IPluginCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    this.deleteApplicationCacheFiles(packageName, callback, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearApplicationUserData: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    IPluginCallback callback = IPluginCallback.Stub.asInterface(data.readStrongBinder());
                    int userId = data.readInt();
                    this.clearApplicationUserData(packageName, callback, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getApplicationInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    ApplicationInfo _result = this.getApplicationInfo(packageName, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getNameForUid: {
                    data.enforceInterface(DESCRIPTOR);
                    int uid = data.readInt();
                    int userId = data.readInt();
                    String _result = this.getNameForUid(uid, userId);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_selectStubActivityInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityInfo info = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IBinder token = data.readStrongBinder();
                    int startId = data.readInt();
                    int userId = data.readInt();
                    ActivityInfo _result = this.selectStubActivityInfo(info, intent, token, startId, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_selectStubActivityInfo2: {
                    data.enforceInterface(DESCRIPTOR);
                    int stubId = data.readInt();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IBinder token = data.readStrongBinder();
                    int startId = data.readInt();
                    int userId = data.readInt();
                    ActivityInfo _result = this.selectStubActivityInfo(stubId, intent, token, startId, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_selectStubServiceInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    PluginComponentName serviceInfo = data.readInt() != 0 ? PluginComponentName.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    ServiceInfo _result = this.selectStubServiceInfo(serviceInfo, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_selectStubProviderInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    PluginComponentName providerInfo = data.readInt() != 0 ? PluginComponentName.CREATOR.createFromParcel(data) : null;
                    String suffix = data.readString();
                    int userId = data.readInt();
                    ProviderInfo _result = this.selectStubProviderInfo(providerInfo, suffix, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_killBackgroundProcesses: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    this.killBackgroundProcesses(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_forceStopPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    this.forceStopPackage(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_killApplicationProcess: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.killApplicationProcess(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getReceiverIntentFilter: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityInfo receiverInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    List<IntentFilter> _result = this.getReceiverIntentFilter(receiverInfo, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_isPackageInstalling: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.isPackageInstalling(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getPackageNameByPid: {
                    data.enforceInterface(DESCRIPTOR);
                    int pid = data.readInt();
                    int keepType = data.readInt();
                    List<String> _result = this.getPackageNameByPid(pid, keepType);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getBinderFromPlugin: {
                    data.enforceInterface(DESCRIPTOR);
                    String who = data.readString();
                    String what = data.readString();
                    String suffix = data.readString();
                    int userId = data.readInt();
                    IBinder _result = this.getBinderFromPlugin(who, what, suffix, userId);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_checkPluginExistsByPluginName: {
                    data.enforceInterface(DESCRIPTOR);
                    String who = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.checkPluginExistsByPluginName(who, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_checkPluginExistsByPluginPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.checkPluginExistsByPluginPackage(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_addMainBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    IBinder binder = data.readStrongBinder();
                    int keepType = data.readInt();
                    this.addMainBinder(className, binder, keepType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addPluginBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String className = data.readString();
                    IBinder binder = data.readStrongBinder();
                    this.addPluginBinder(packageName, className, binder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removePluginBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String className = data.readString();
                    this.removePluginBinder(packageName, className);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addMainBinder3: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    IBinder binder = data.readStrongBinder();
                    String pluginPkg = data.readString();
                    int keepType = data.readInt();
                    this.addMainBinder3(className, binder, pluginPkg, keepType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeMainBinder: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    int keepType = data.readInt();
                    this.removeMainBinder(className, keepType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeMainBinder3: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    String pluginPkg = data.readString();
                    int keepType = data.readInt();
                    this.removeMainBinder3(className, pluginPkg, keepType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRunningAppProcesses: {
                    data.enforceInterface(DESCRIPTOR);
                    String processName = data.readString();
                    int keepType = data.readInt();
                    ParcelableList _result = this.getRunningAppProcesses(processName, keepType);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_onActivityCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityInfo stubInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    ActivityInfo oldInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    IBinder activityToken = data.readStrongBinder();
                    int intentHash = data.readInt();
                    int userId = data.readInt();
                    this.onActivityCreated(stubInfo, oldInfo, activityToken, intentHash, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityResumed: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityInfo stubInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.onActivityResumed(stubInfo, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityFirstFrame: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityInfo stubInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.onActivityFirstFrame(stubInfo, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onActivityDestroy: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityInfo stubInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    ActivityInfo oldInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    IBinder activityToken = data.readStrongBinder();
                    int userId = data.readInt();
                    this.onActivityDestroy(stubInfo, oldInfo, activityToken, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    String processName = data.readString();
                    ServiceInfo serviceInfo = data.readInt() != 0 ? ServiceInfo.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.onServiceCreated(className, processName, serviceInfo, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onServiceDestroy: {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceInfo stubInfo = data.readInt() != 0 ? ServiceInfo.CREATOR.createFromParcel(data) : null;
                    ServiceInfo oldInfo = data.readInt() != 0 ? ServiceInfo.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.onServiceDestroy(stubInfo, oldInfo, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onProviderCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    ProviderInfo stubInfo = data.readInt() != 0 ? ProviderInfo.CREATOR.createFromParcel(data) : null;
                    ProviderInfo oldInfo = data.readInt() != 0 ? ProviderInfo.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.onProviderCreated(stubInfo, oldInfo, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportMyProcessName: {
                    data.enforceInterface(DESCRIPTOR);
                    String className = data.readString();
                    String localProcessName = data.readString();
                    String remoteProcessName = data.readString();
                    IBinder activityToken = data.readStrongBinder();
                    int userId = data.readInt();
                    PluginConnection _result = this.reportMyProcessName(className, localProcessName, remoteProcessName, activityToken, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_checkSignatures: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkg1 = data.readString();
                    String pkg2 = data.readString();
                    int userId = data.readInt();
                    int _result = this.checkSignatures(pkg1, pkg2, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_onActivityOnNewIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    ActivityInfo stubActivityInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    ActivityInfo activityInfo = data.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(data) : null;
                    Intent newIntent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.onActivityOnNewIntent(stubActivityInfo, activityInfo, newIntent, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getMIMEType: {
                    data.enforceInterface(DESCRIPTOR);
                    IPluginClient client = IPluginClient.PluginClientStub.asInterface(data.readStrongBinder());
                    PluginComponentName serviceInfo = data.readInt() != 0 ? PluginComponentName.CREATOR.createFromParcel(data) : null;
                    String action = data.readString();
                    int userId = data.readInt();
                    int _result = this.getMIMEType(client, serviceInfo, action, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_bindService: {
                    data.enforceInterface(DESCRIPTOR);
                    IPluginClient client = IPluginClient.PluginClientStub.asInterface(data.readStrongBinder());
                    PluginComponentName serviceInfo = data.readInt() != 0 ? PluginComponentName.CREATOR.createFromParcel(data) : null;
                    IBinder binder = data.readStrongBinder();
                    ComponentName component = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    this.bindService(client, serviceInfo, binder, component, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unbindService: {
                    data.enforceInterface(DESCRIPTOR);
                    IPluginClient client = IPluginClient.PluginClientStub.asInterface(data.readStrongBinder());
                    PluginComponentName serviceInfo = data.readInt() != 0 ? PluginComponentName.CREATOR.createFromParcel(data) : null;
                    IBinder binder = data.readStrongBinder();
                    int userId = data.readInt();
                    this.unbindService(client, serviceInfo, binder, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopService: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    PluginComponentName serviceInfo = data.readInt() != 0 ? PluginComponentName.CREATOR.createFromParcel(data) : null;
                    int stubId = data.readInt();
                    int userId = data.readInt();
                    boolean _result = this.stopService(intent, serviceInfo, stubId, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unRegisterReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    String who = data.readString();
                    String receiverName = data.readString();
                    IBinder token = data.readStrongBinder();
                    int userId = data.readInt();
                    this.unRegisterReceiver(who, receiverName, token, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_broadcastIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IBinder resultTo = data.readStrongBinder();
                    String resolvedType = data.readString();
                    Bundle extras = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    String[] permissions = data.createStringArray();
                    int flags = data.readInt();
                    int _result = this.broadcastIntent(userId, intent, resultTo, resolvedType, extras, permissions, flags);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startMainActivityByService: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IBinder token = data.readStrongBinder();
                    int userId = data.readInt();
                    Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    IActivityCallback callback = IActivityCallback.Stub.asInterface(data.readStrongBinder());
                    int startId = data.readInt();
                    int _result = this.startMainActivityByService(intent, token, userId, options, callback, startId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startActivityByService: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    IBinder token = data.readStrongBinder();
                    int userId = data.readInt();
                    Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int startId = data.readInt();
                    int _result = this.startActivityByService(intent, token, userId, options, startId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startActivityByService2: {
                    data.enforceInterface(DESCRIPTOR);
                    String referrer = data.readString();
                    String pluginPkg = data.readString();
                    Intent pluginIntent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    int _result = this.startActivityByService(referrer, pluginPkg, pluginIntent, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_startServiceByService: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent service = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    ComponentName _result = this.startServiceByService(service, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_forceKillApps: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    int _result = this.forceKillApps(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getLaunchIntentForPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    Intent _result = this.getLaunchIntentForPackage(packageName, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_transRunningTaskInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    TaskInfoList taskInfo = data.readInt() != 0 ? TaskInfoList.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    TaskInfoList _result = this.transRunningTaskInfo(taskInfo, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getAccountManager: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IBinder _result = this.getAccountManager(userId);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_getUserManager: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    IBinder _result = this.getUserManager(userId);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                case TRANSACTION_isUserRunning: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    boolean halfRun = data.readInt() != 0;
                    boolean _result = this.isUserRunning(userId, halfRun);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getTargetServiceByStub: {
                    data.enforceInterface(DESCRIPTOR);
                    String stubService = data.readString();
                    int startId = data.readInt();
                    ComponentName[] _result = this.getTargetServiceByStub(stubService, startId);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getUidForSharedUser: {
                    data.enforceInterface(DESCRIPTOR);
                    String sharedUserName = data.readString();
                    int userId = data.readInt();
                    int _result = this.getUidForSharedUser(sharedUserName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getVirtualUid: {
                    data.enforceInterface(DESCRIPTOR);
                    String who = data.readString();
                    int shuffleUid = data.readInt();
                    int userId = data.readInt();
                    int _result = this.getVirtualUid(who, shuffleUid, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_registerIntentSender: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder target = data.readStrongBinder();
                    int shuffleUid = data.readInt();
                    String who = data.readString();
                    int userId = data.readInt();
                    this.registerIntentSender(target, shuffleUid, who, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPackageForIntentSender: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder sender = data.readStrongBinder();
                    int shuffleUid = data.readInt();
                    String _result = this.getPackageForIntentSender(sender, shuffleUid);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getVUidForIntentSender: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder sender = data.readStrongBinder();
                    int shuffleUid = data.readInt();
                    int _result = this.getVUidForIntentSender(sender, shuffleUid);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getCallingPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    int userId = data.readInt();
                    String _result = this.getCallingPackage(token, userId);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getCallingActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    int userId = data.readInt();
                    ComponentName _result = this.getCallingActivity(token, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_dealPendingActivityIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    int requestCode = data.readInt();
                    int resultCode = data.readInt();
                    IBinder resultData = data.readStrongBinder();
                    Bundle options = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    int _result = this.dealPendingActivityIntent(requestCode, resultCode, resultData, options, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_preventForwardResult: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder resultTo = data.readStrongBinder();
                    int resultWho = data.readInt();
                    this.preventForwardResult(resultTo, resultWho);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPluginContext: {
                    data.enforceInterface(DESCRIPTOR);
                    int action = data.readInt();
                    String who = data.readString();
                    int shuffleUid = data.readInt();
                    String what = data.readString();
                    int vuid = data.readInt();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    NotifyRecord _result = this.getPluginContext(action, who, shuffleUid, what, vuid, flags, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPluginContext2: {
                    data.enforceInterface(DESCRIPTOR);
                    int vuid = data.readInt();
                    String packageName = data.readString();
                    int pid = data.readInt();
                    String processName = data.readString();
                    int start = data.readInt();
                    NotifyRecord _result = this.getPluginContext(vuid, packageName, pid, processName, start);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPackageMode: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    int _result = this.getPackageMode(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setPackageEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    String packageName = data.readString();
                    int userId = data.readInt();
                    this.setPackageEnabled(mode, packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPermissionsForPackage: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    String[] _result = this.getPermissionsForPackage(packageName, userId);
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_getPackageNameForUid: {
                    data.enforceInterface(DESCRIPTOR);
                    int pid = data.readInt();
                    int uid = data.readInt();
                    String action = data.readString();
                    int vuid = data.readInt();
                    String _result = this.getPackageNameForUid(pid, uid, action, vuid);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_notifyPluginEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    int shuffleUid = data.readInt();
                    String action = data.readString();
                    String packageName = data.readString();
                    int flags = data.readInt();
                    this.notifyPluginEvent(type, shuffleUid, action, packageName, flags);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_handle360OSEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    boolean _result = this.handle360OSEvent(intent, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setNotificationListener: {
                    data.enforceInterface(DESCRIPTOR);
                    INotificationInterface listener = INotificationInterface.Stub.asInterface(data.readStrongBinder());
                    int pid = data.readInt();
                    this.setNotificationListener(listener, pid);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_postNotification: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int type = data.readInt();
                    String tag = data.readString();
                    Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    boolean _result = this.postNotification(packageName, type, tag, notification, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getAppProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    AppProperty _result = this.getAppProperty(packageName, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPluginExtras: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Bundle _result = this.getPluginExtras(userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_getPluginMetaData: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    Bundle _result = this.getPluginMetaData(userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setPackageSuspended: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    boolean isSuspend = data.readInt() != 0;
                    boolean isCount = data.readInt() != 0;
                    int userId = data.readInt();
                    this.setPackageSuspended(packageName, isSuspend, isCount, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setNotificationInterceptState: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int state = data.readInt();
                    int userId = data.readInt();
                    this.setNotificationInterceptState(packageName, state, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getNotificationInterceptState: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    int _result = this.getNotificationInterceptState(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getAllNotificationInterceptApp: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    List<String> _result = this.getAllNotificationInterceptApp(userId);
                    reply.writeNoException();
                    reply.writeStringList(_result);
                    return true;
                }
                case TRANSACTION_getCurrentGoogleFrameworkState: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    int _result = this.getCurrentGoogleFrameworkState(userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_unInstallGoogleFramework: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean isAutoInstall = data.readInt() != 0;
                    int userId = data.readInt();
                    this.unInstallGoogleFramework(isAutoInstall, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_manualInstallGoogleFramework: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    this.manualInstallGoogleFramework(userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isInstallerWorking: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    boolean _result = this.isInstallerWorking(userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getDexPatch: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    DexPatch _result = this.getDexPatch(packageName, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_handleBadge: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String apkType = data.readString();
                    String activityName = data.readString();
                    int userId = data.readInt();
                    this.handleBadge(packageName, apkType, activityName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_clearBadge: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    this.clearBadge(packageName);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isForceKillApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.isForceKillApp(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_doFreezeApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    this.doFreezeApp(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isFreezeApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    boolean _result = this.isFreezeApp(packageName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setPluginUpgradeControlConfigData: {
                    data.enforceInterface(DESCRIPTOR);
                    String configData = data.readString();
                    this.setPluginUpgradeControlConfigData(configData);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resetForceKillApp: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    int userId = data.readInt();
                    this.resetForceKillApp(packageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_restartLauncherStubActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String resolvedType = data.readString();
                    int userId = data.readInt();
                    this.restartLauncherStubActivity(intent, resolvedType, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerReceiverIntentFilterHandler: {
                    data.enforceInterface(DESCRIPTOR);
                    IntentFilter filter = data.readInt() != 0 ? IntentFilter.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    IntentFilter _result = this.registerReceiverIntentFilterHandler(filter, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_setComponentEnabledSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int newState = data.readInt();
                    int flags = data.readInt();
                    int userId = data.readInt();
                    this.setComponentEnabledSetting(componentName, newState, flags, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getComponentEnabledSetting: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName componentName = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    int _result = this.getComponentEnabledSetting(componentName, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getPackageInstaller: {
                    data.enforceInterface(DESCRIPTOR);
                    PackageInstallerService _result = this.getPackageInstaller();
                    reply.writeNoException();
                    reply.writeStrongBinder(_result != null ? _result.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getAllPendingJobs: {
                    data.enforceInterface(DESCRIPTOR);
                    String who = data.readString();
                    int userId = data.readInt();
                    List<JobInfo> _result = this.getAllPendingJobs(who, userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getPendingJob: {
                    data.enforceInterface(DESCRIPTOR);
                    int uid = data.readInt();
                    String who = data.readString();
                    int jobId = data.readInt();
                    JobInfo _result = this.getPendingJob(uid, who, jobId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_cancelJob: {
                    data.enforceInterface(DESCRIPTOR);
                    int uid = data.readInt();
                    String who = data.readString();
                    int jobId = data.readInt();
                    this.cancelJob(uid, who, jobId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_cancelAllJob: {
                    data.enforceInterface(DESCRIPTOR);
                    String who = data.readString();
                    int userId = data.readInt();
                    this.cancelAllJob(who, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_scheduleJob: {
                    data.enforceInterface(DESCRIPTOR);
                    int uid = data.readInt();
                    String who = data.readString();
                    String what = data.readString();
                    PersistableBundle extras = data.readInt() != 0 ? PersistableBundle.CREATOR.createFromParcel(data) : null;
                    String where = data.readString();
                    int jobId = data.readInt();
                    int _result = this.scheduleJob(uid, who, what, extras, where, jobId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_scheduleJobRunService: {
                    data.enforceInterface(DESCRIPTOR);
                    JobInfo job = data.readInt() != 0 ? JobInfo.CREATOR.createFromParcel(data) : null;
                    this.scheduleJobRunService(job);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getAccountInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    int userId = data.readInt();
                    List<Account> _result = this.getAccountInfo(userId);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_queryInstalledPackages: {
                    data.enforceInterface(DESCRIPTOR);
                    String params = data.readString();
                    ParcelableList info = data.readInt() != 0 ? ParcelableList.CREATOR.createFromParcel(data) : null;
                    int userId = data.readInt();
                    int _result = this.queryInstalledPackages(params, info, userId);
                    reply.writeNoException();
                    reply.writeInt(_result);
                    if (info != null) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_reportActivityCreate: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName who = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    this.reportActivityCreate(who);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportActivityResume: {
                    data.enforceInterface(DESCRIPTOR);
                    ComponentName who = data.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(data) : null;
                    this.reportActivityResume(who);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_pendingBroadcastIntent: {
                    data.enforceInterface(DESCRIPTOR);
                    Intent intent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    Intent pluginIntent = data.readInt() != 0 ? Intent.CREATOR.createFromParcel(data) : null;
                    String topPackageName = data.readString();
                    int userId = data.readInt();
                    this.pendingBroadcastIntent(intent, pluginIntent, topPackageName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onApplicationCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    String processName = data.readString();
                    int userId = data.readInt();
                    this.onApplicationCreated(packageName, processName, userId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerReceiver: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    IntentFilter filter = data.readInt() != 0 ? IntentFilter.CREATOR.createFromParcel(data) : null;
                    IBinder receiver = data.readStrongBinder();
                    String receiverName = data.readString();
                    String permission = data.readString();
                    int userId = data.readInt();
                    Intent _result = this.registerReceiver(packageName, filter, receiver, receiverName, permission, userId);
                    reply.writeNoException();
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, transactFlags);
        }

        static class Proxy implements IPluginManager {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_isReady, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int installPackage(String apk, int flags, IPackageInstallCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(apk);
                    _data.writeInt(flags);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_installPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int installPackageFromSys(PackageInfo packageInfo, IPackageInstallCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (packageInfo != null) {
                        _data.writeInt(1);
                        packageInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_installPackageFromSys, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void deletePackage(String packageName, int flags, IPackageInstallCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(flags);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_deletePackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PackageInfo getPackageInfo(String packageName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PackageInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPackageInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? PackageInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ParcelableList getInstalledPackages(int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelableList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getInstalledPackages, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ParcelableList.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isPluginPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_isPluginPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getInstallType(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getInstallType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void attachPackageBinder(String processName, PluginCallback callback, IPluginClient client, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_attachPackageBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] getPackageNames(int keepType, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(keepType);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPackageNames, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ActivityInfo getActivityInfo(ComponentName componentName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getActivityInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ActivityInfo getReceiverInfo(ComponentName componentName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getReceiverInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ServiceInfo getServiceInfo(ComponentName componentName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getServiceInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ServiceInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ProviderInfo getProviderInfo(ComponentName componentName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ProviderInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getProviderInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ProviderInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ResolveInfo resolveIntent(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ResolveInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(callerId);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_resolveIntent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ResolveInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ResolveInfo resolveActivity(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ResolveInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(callerId);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_resolveActivity, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ResolveInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ResolveInfo resolveService(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ResolveInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(callerId);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_resolveService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ResolveInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ResolveInfo> resolveReceiver(int callerId, Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(callerId);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_resolveReceiver, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ResolveInfo> queryIntentActivities(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_queryIntentActivities, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ResolveInfo> queryIntentReceivers(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_queryIntentReceivers, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ResolveInfo> queryIntentServices(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_queryIntentServices, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<ResolveInfo> queryIntentContentProviders(Intent intent, String resolvedType, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<ResolveInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_queryIntentContentProviders, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(ResolveInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ParcelableList getInstalledApplications(int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelableList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getInstalledApplications, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ParcelableList.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public PermissionInfo getPermissionInfo(String permissionName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PermissionInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(permissionName);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPermissionInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? PermissionInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<PermissionInfo> queryPermissionsByGroup(String group, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<PermissionInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(group);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_queryPermissionsByGroup, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PermissionInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public PermissionGroupInfo getPermissionGroupInfo(String name, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PermissionGroupInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(name);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPermissionGroupInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? PermissionGroupInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<PermissionGroupInfo> getAllPermissionGroups(int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<PermissionGroupInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getAllPermissionGroups, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(PermissionGroupInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ProviderInfo resolveContentProvider(int callerId, String authority, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ProviderInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(callerId);
                    _data.writeString(authority);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_resolveContentProvider, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ProviderInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void deleteApplicationCacheFiles(String packageName, IPluginCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_deleteApplicationCacheFiles, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearApplicationUserData(String packageName, IPluginCallback callback, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_clearApplicationUserData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ApplicationInfo getApplicationInfo(String packageName, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ApplicationInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getApplicationInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ApplicationInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getNameForUid(int uid, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getNameForUid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ActivityInfo selectStubActivityInfo(ActivityInfo info, Intent intent, IBinder token, int startId, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(token);
                    _data.writeInt(startId);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_selectStubActivityInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ActivityInfo selectStubActivityInfo(int stubId, Intent intent, IBinder token, int startId, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ActivityInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(stubId);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(token);
                    _data.writeInt(startId);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_selectStubActivityInfo2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ActivityInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ServiceInfo selectStubServiceInfo(PluginComponentName serviceInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ServiceInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_selectStubServiceInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ServiceInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ProviderInfo selectStubProviderInfo(PluginComponentName providerInfo, String suffix, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ProviderInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (providerInfo != null) {
                        _data.writeInt(1);
                        providerInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(suffix);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_selectStubProviderInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ProviderInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void killBackgroundProcesses(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_killBackgroundProcesses, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void forceStopPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_forceStopPackage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean killApplicationProcess(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_killApplicationProcess, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<IntentFilter> getReceiverIntentFilter(ActivityInfo receiverInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<IntentFilter> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (receiverInfo != null) {
                        _data.writeInt(1);
                        receiverInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getReceiverIntentFilter, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(IntentFilter.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isPackageInstalling(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_isPackageInstalling, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> getPackageNameByPid(int pid, int keepType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(keepType);
                    remote.transact(Stub.TRANSACTION_getPackageNameByPid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder getBinderFromPlugin(String who, String what, String suffix, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(who);
                    _data.writeString(what);
                    _data.writeString(suffix);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getBinderFromPlugin, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkPluginExistsByPluginName(String who, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(who);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_checkPluginExistsByPluginName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkPluginExistsByPluginPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_checkPluginExistsByPluginPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void addMainBinder(String className, IBinder binder, int keepType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeStrongBinder(binder);
                    _data.writeInt(keepType);
                    remote.transact(Stub.TRANSACTION_addMainBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addPluginBinder(String packageName, String className, IBinder binder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    _data.writeStrongBinder(binder);
                    remote.transact(Stub.TRANSACTION_addPluginBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removePluginBinder(String packageName, String className) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(className);
                    remote.transact(Stub.TRANSACTION_removePluginBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addMainBinder3(String className, IBinder binder, String pluginPkg, int keepType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeStrongBinder(binder);
                    _data.writeString(pluginPkg);
                    _data.writeInt(keepType);
                    remote.transact(Stub.TRANSACTION_addMainBinder3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeMainBinder(String className, int keepType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeInt(keepType);
                    remote.transact(Stub.TRANSACTION_removeMainBinder, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeMainBinder3(String className, String pluginPkg, int keepType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeString(pluginPkg);
                    _data.writeInt(keepType);
                    remote.transact(Stub.TRANSACTION_removeMainBinder3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParcelableList getRunningAppProcesses(String processName, int keepType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ParcelableList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(processName);
                    _data.writeInt(keepType);
                    remote.transact(Stub.TRANSACTION_getRunningAppProcesses, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ParcelableList.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onActivityCreated(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int intentHash, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stubInfo != null) {
                        _data.writeInt(1);
                        stubInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (oldInfo != null) {
                        _data.writeInt(1);
                        oldInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(activityToken);
                    _data.writeInt(intentHash);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onActivityCreated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onActivityResumed(ActivityInfo stubInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stubInfo != null) {
                        _data.writeInt(1);
                        stubInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onActivityResumed, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onActivityFirstFrame(ActivityInfo stubInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stubInfo != null) {
                        _data.writeInt(1);
                        stubInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onActivityFirstFrame, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onActivityDestroy(ActivityInfo stubInfo, ActivityInfo oldInfo, IBinder activityToken, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stubInfo != null) {
                        _data.writeInt(1);
                        stubInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (oldInfo != null) {
                        _data.writeInt(1);
                        oldInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(activityToken);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onActivityDestroy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceCreated(String className, String processName, ServiceInfo serviceInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeString(processName);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onServiceCreated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onServiceDestroy(ServiceInfo stubInfo, ServiceInfo oldInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stubInfo != null) {
                        _data.writeInt(1);
                        stubInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (oldInfo != null) {
                        _data.writeInt(1);
                        oldInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onServiceDestroy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onProviderCreated(ProviderInfo stubInfo, ProviderInfo oldInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stubInfo != null) {
                        _data.writeInt(1);
                        stubInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (oldInfo != null) {
                        _data.writeInt(1);
                        oldInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onProviderCreated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public PluginConnection reportMyProcessName(String className, String localProcessName, String remoteProcessName, IBinder activityToken, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PluginConnection _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(className);
                    _data.writeString(localProcessName);
                    _data.writeString(remoteProcessName);
                    _data.writeStrongBinder(activityToken);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_reportMyProcessName, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? PluginConnection.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int checkSignatures(String pkg1, String pkg2, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkg1);
                    _data.writeString(pkg2);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_checkSignatures, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onActivityOnNewIntent(ActivityInfo stubActivityInfo, ActivityInfo activityInfo, Intent newIntent, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (stubActivityInfo != null) {
                        _data.writeInt(1);
                        stubActivityInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (activityInfo != null) {
                        _data.writeInt(1);
                        activityInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (newIntent != null) {
                        _data.writeInt(1);
                        newIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onActivityOnNewIntent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMIMEType(IPluginClient client, PluginComponentName serviceInfo, String action, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(action);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getMIMEType, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void bindService(IPluginClient client, PluginComponentName serviceInfo, IBinder binder, ComponentName component, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(binder);
                    if (component != null) {
                        _data.writeInt(1);
                        component.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_bindService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unbindService(IPluginClient client, PluginComponentName serviceInfo, IBinder binder, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(binder);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_unbindService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean stopService(Intent intent, PluginComponentName serviceInfo, int stubId, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (serviceInfo != null) {
                        _data.writeInt(1);
                        serviceInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(stubId);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_stopService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void unRegisterReceiver(String who, String receiverName, IBinder token, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(who);
                    _data.writeString(receiverName);
                    _data.writeStrongBinder(token);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_unRegisterReceiver, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int broadcastIntent(int userId, Intent intent, IBinder resultTo, String resolvedType, Bundle extras, String[] permissions, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(resultTo);
                    _data.writeString(resolvedType);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStringArray(permissions);
                    _data.writeInt(flags);
                    remote.transact(Stub.TRANSACTION_broadcastIntent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int startMainActivityByService(Intent intent, IBinder token, int userId, Bundle options, IActivityCallback callback, int startId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(token);
                    _data.writeInt(userId);
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(startId);
                    remote.transact(Stub.TRANSACTION_startMainActivityByService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int startActivityByService(Intent intent, IBinder token, int userId, Bundle options, int startId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(token);
                    _data.writeInt(userId);
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(startId);
                    remote.transact(Stub.TRANSACTION_startActivityByService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int startActivityByService(String referrer, String pluginPkg, Intent pluginIntent, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(referrer);
                    _data.writeString(pluginPkg);
                    if (pluginIntent != null) {
                        _data.writeInt(1);
                        pluginIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_startActivityByService2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ComponentName startServiceByService(Intent service, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ComponentName _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (service != null) {
                        _data.writeInt(1);
                        service.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_startServiceByService, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int forceKillApps(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_forceKillApps, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Intent getLaunchIntentForPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Intent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getLaunchIntentForPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public TaskInfoList transRunningTaskInfo(TaskInfoList taskInfo, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                TaskInfoList _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (taskInfo != null) {
                        _data.writeInt(1);
                        taskInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_transRunningTaskInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? TaskInfoList.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder getAccountManager(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getAccountManager, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public IBinder getUserManager(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IBinder _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getUserManager, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean isUserRunning(int userId, boolean halfRun) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    _data.writeInt(halfRun ? 1 : 0);
                    remote.transact(Stub.TRANSACTION_isUserRunning, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ComponentName[] getTargetServiceByStub(String stubService, int startId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ComponentName[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(stubService);
                    _data.writeInt(startId);
                    remote.transact(Stub.TRANSACTION_getTargetServiceByStub, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(ComponentName.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getUidForSharedUser(String sharedUserName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(sharedUserName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getUidForSharedUser, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getVirtualUid(String who, int shuffleUid, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(who);
                    _data.writeInt(shuffleUid);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getVirtualUid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerIntentSender(IBinder target, int shuffleUid, String who, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(target);
                    _data.writeInt(shuffleUid);
                    _data.writeString(who);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_registerIntentSender, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getPackageForIntentSender(IBinder sender, int shuffleUid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(sender);
                    _data.writeInt(shuffleUid);
                    remote.transact(Stub.TRANSACTION_getPackageForIntentSender, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getVUidForIntentSender(IBinder sender, int shuffleUid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(sender);
                    _data.writeInt(shuffleUid);
                    remote.transact(Stub.TRANSACTION_getVUidForIntentSender, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getCallingPackage(IBinder token, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getCallingPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public ComponentName getCallingActivity(IBinder token, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ComponentName _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getCallingActivity, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? ComponentName.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int dealPendingActivityIntent(int requestCode, int resultCode, IBinder resultData, Bundle options, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(requestCode);
                    _data.writeInt(resultCode);
                    _data.writeStrongBinder(resultData);
                    if (options != null) {
                        _data.writeInt(1);
                        options.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_dealPendingActivityIntent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void preventForwardResult(IBinder resultTo, int resultWho) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(resultTo);
                    _data.writeInt(resultWho);
                    remote.transact(Stub.TRANSACTION_preventForwardResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public NotifyRecord getPluginContext(int action, String who, int shuffleUid, String what, int vuid, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                NotifyRecord _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(action);
                    _data.writeString(who);
                    _data.writeInt(shuffleUid);
                    _data.writeString(what);
                    _data.writeInt(vuid);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPluginContext, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? NotifyRecord.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public NotifyRecord getPluginContext(int vuid, String packageName, int pid, String processName, int start) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                NotifyRecord _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(vuid);
                    _data.writeString(packageName);
                    _data.writeInt(pid);
                    _data.writeString(processName);
                    _data.writeInt(start);
                    remote.transact(Stub.TRANSACTION_getPluginContext2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? NotifyRecord.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getPackageMode(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPackageMode, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPackageEnabled(int mode, String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_setPackageEnabled, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String[] getPermissionsForPackage(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPermissionsForPackage, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public String getPackageNameForUid(int pid, int uid, String action, int vuid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(pid);
                    _data.writeInt(uid);
                    _data.writeString(action);
                    _data.writeInt(vuid);
                    remote.transact(Stub.TRANSACTION_getPackageNameForUid, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void notifyPluginEvent(int type, int shuffleUid, String action, String packageName, int flags) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeInt(shuffleUid);
                    _data.writeString(action);
                    _data.writeString(packageName);
                    _data.writeInt(flags);
                    remote.transact(Stub.TRANSACTION_notifyPluginEvent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean handle360OSEvent(Intent intent, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_handle360OSEvent, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setNotificationListener(INotificationInterface listener, int pid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    _data.writeInt(pid);
                    remote.transact(Stub.TRANSACTION_setNotificationListener, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean postNotification(String packageName, int type, String tag, Notification notification, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(type);
                    _data.writeString(tag);
                    if (notification != null) {
                        _data.writeInt(1);
                        notification.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_postNotification, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public AppProperty getAppProperty(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                AppProperty _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getAppProperty, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? AppProperty.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getPluginExtras(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPluginExtras, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle getPluginMetaData(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getPluginMetaData, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPackageSuspended(String packageName, boolean isSuspend, boolean isCount, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(isSuspend ? 1 : 0);
                    _data.writeInt(isCount ? 1 : 0);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_setPackageSuspended, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setNotificationInterceptState(String packageName, int state, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(state);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_setNotificationInterceptState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getNotificationInterceptState(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getNotificationInterceptState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<String> getAllNotificationInterceptApp(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<String> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getAllNotificationInterceptApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createStringArrayList();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getCurrentGoogleFrameworkState(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getCurrentGoogleFrameworkState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void unInstallGoogleFramework(boolean isAutoInstall, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isAutoInstall ? 1 : 0);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_unInstallGoogleFramework, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void manualInstallGoogleFramework(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_manualInstallGoogleFramework, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isInstallerWorking(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_isInstallerWorking, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public DexPatch getDexPatch(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DexPatch _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getDexPatch, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? DexPatch.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void handleBadge(String packageName, String apkType, String activityName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(apkType);
                    _data.writeString(activityName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_handleBadge, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void clearBadge(String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    remote.transact(Stub.TRANSACTION_clearBadge, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isForceKillApp(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_isForceKillApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void doFreezeApp(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_doFreezeApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isFreezeApp(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_isFreezeApp, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPluginUpgradeControlConfigData(String configData) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(configData);
                    remote.transact(Stub.TRANSACTION_setPluginUpgradeControlConfigData, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resetForceKillApp(String packageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_resetForceKillApp, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void restartLauncherStubActivity(Intent intent, String resolvedType, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(resolvedType);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_restartLauncherStubActivity, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IntentFilter registerReceiverIntentFilterHandler(IntentFilter filter, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                IntentFilter _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_registerReceiverIntentFilterHandler, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? IntentFilter.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(newState);
                    _data.writeInt(flags);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_setComponentEnabledSetting, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getComponentEnabledSetting(ComponentName componentName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (componentName != null) {
                        _data.writeInt(1);
                        componentName.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getComponentEnabledSetting, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public PackageInstallerService getPackageInstaller() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                PackageInstallerService _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getPackageInstaller, _data, _reply, 0);
                    _reply.readException();
                    _result = PackageInstallerService.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public List<JobInfo> getAllPendingJobs(String who, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<JobInfo> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(who);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getAllPendingJobs, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(JobInfo.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public JobInfo getPendingJob(int uid, String who, int jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                JobInfo _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(who);
                    _data.writeInt(jobId);
                    remote.transact(Stub.TRANSACTION_getPendingJob, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? JobInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void cancelJob(int uid, String who, int jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(who);
                    _data.writeInt(jobId);
                    remote.transact(Stub.TRANSACTION_cancelJob, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void cancelAllJob(String who, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(who);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_cancelAllJob, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int scheduleJob(int uid, String who, String what, PersistableBundle extras, String where, int jobId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    _data.writeString(who);
                    _data.writeString(what);
                    if (extras != null) {
                        _data.writeInt(1);
                        extras.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(where);
                    _data.writeInt(jobId);
                    remote.transact(Stub.TRANSACTION_scheduleJob, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void scheduleJobRunService(JobInfo job) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (job != null) {
                        _data.writeInt(1);
                        job.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_scheduleJobRunService, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public List<Account> getAccountInfo(int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<Account> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_getAccountInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArrayList(Account.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int queryInstalledPackages(String params, ParcelableList info, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(params);
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_queryInstalledPackages, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                    if (_reply.readInt() != 0 && info != null) {
                        info.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void reportActivityCreate(ComponentName who) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (who != null) {
                        _data.writeInt(1);
                        who.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_reportActivityCreate, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportActivityResume(ComponentName who) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (who != null) {
                        _data.writeInt(1);
                        who.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(Stub.TRANSACTION_reportActivityResume, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void pendingBroadcastIntent(Intent intent, Intent pluginIntent, String topPackageName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (intent != null) {
                        _data.writeInt(1);
                        intent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (pluginIntent != null) {
                        _data.writeInt(1);
                        pluginIntent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(topPackageName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_pendingBroadcastIntent, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onApplicationCreated(String packageName, String processName, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(processName);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_onApplicationCreated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Intent registerReceiver(String packageName, IntentFilter filter, IBinder receiver, String receiverName, String permission, int userId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Intent _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    if (filter != null) {
                        _data.writeInt(1);
                        filter.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(receiver);
                    _data.writeString(receiverName);
                    _data.writeString(permission);
                    _data.writeInt(userId);
                    remote.transact(Stub.TRANSACTION_registerReceiver, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt() != 0 ? Intent.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        static final int TRANSACTION_isReady = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_installPackage = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_installPackageFromSys = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_deletePackage = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getPackageInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getInstalledPackages = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_isPluginPackage = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getInstallType = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_attachPackageBinder = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getPackageNames = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getActivityInfo = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getReceiverInfo = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getServiceInfo = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getProviderInfo = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_resolveIntent = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_resolveActivity = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_resolveService = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_resolveReceiver = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_queryIntentActivities = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_queryIntentReceivers = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_queryIntentServices = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_queryIntentContentProviders = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_getInstalledApplications = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_getPermissionInfo = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_queryPermissionsByGroup = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_getPermissionGroupInfo = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_getAllPermissionGroups = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_resolveContentProvider = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_deleteApplicationCacheFiles = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_clearApplicationUserData = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_getApplicationInfo = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_getNameForUid = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_selectStubActivityInfo = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_selectStubActivityInfo2 = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_selectStubServiceInfo = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_selectStubProviderInfo = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_killBackgroundProcesses = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_forceStopPackage = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_killApplicationProcess = (IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_getReceiverIntentFilter = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_isPackageInstalling = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_getPackageNameByPid = (IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_getBinderFromPlugin = (IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_checkPluginExistsByPluginName = (IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_checkPluginExistsByPluginPackage = (IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_addMainBinder = (IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_addPluginBinder = (IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_removePluginBinder = (IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_addMainBinder3 = (IBinder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_removeMainBinder = (IBinder.FIRST_CALL_TRANSACTION + 49);
        static final int TRANSACTION_removeMainBinder3 = (IBinder.FIRST_CALL_TRANSACTION + 50);
        static final int TRANSACTION_getRunningAppProcesses = (IBinder.FIRST_CALL_TRANSACTION + 51);
        static final int TRANSACTION_onActivityCreated = (IBinder.FIRST_CALL_TRANSACTION + 52);
        static final int TRANSACTION_onActivityResumed = (IBinder.FIRST_CALL_TRANSACTION + 53);
        static final int TRANSACTION_onActivityFirstFrame = (IBinder.FIRST_CALL_TRANSACTION + 54);
        static final int TRANSACTION_onActivityDestroy = (IBinder.FIRST_CALL_TRANSACTION + 55);
        static final int TRANSACTION_onServiceCreated = (IBinder.FIRST_CALL_TRANSACTION + 56);
        static final int TRANSACTION_onServiceDestroy = (IBinder.FIRST_CALL_TRANSACTION + 57);
        static final int TRANSACTION_onProviderCreated = (IBinder.FIRST_CALL_TRANSACTION + 58);
        static final int TRANSACTION_reportMyProcessName = (IBinder.FIRST_CALL_TRANSACTION + 59);
        static final int TRANSACTION_checkSignatures = (IBinder.FIRST_CALL_TRANSACTION + 60);
        static final int TRANSACTION_onActivityOnNewIntent = (IBinder.FIRST_CALL_TRANSACTION + 61);
        static final int TRANSACTION_getMIMEType = (IBinder.FIRST_CALL_TRANSACTION + 62);
        static final int TRANSACTION_bindService = (IBinder.FIRST_CALL_TRANSACTION + 63);
        static final int TRANSACTION_unbindService = (IBinder.FIRST_CALL_TRANSACTION + 64);
        static final int TRANSACTION_stopService = (IBinder.FIRST_CALL_TRANSACTION + 65);
        static final int TRANSACTION_unRegisterReceiver = (IBinder.FIRST_CALL_TRANSACTION + 66);
        static final int TRANSACTION_broadcastIntent = (IBinder.FIRST_CALL_TRANSACTION + 67);
        static final int TRANSACTION_startMainActivityByService = (IBinder.FIRST_CALL_TRANSACTION + 68);
        static final int TRANSACTION_startActivityByService = (IBinder.FIRST_CALL_TRANSACTION + 69);
        static final int TRANSACTION_startActivityByService2 = (IBinder.FIRST_CALL_TRANSACTION + 70);
        static final int TRANSACTION_startServiceByService = (IBinder.FIRST_CALL_TRANSACTION + 71);
        static final int TRANSACTION_forceKillApps = (IBinder.FIRST_CALL_TRANSACTION + 72);
        static final int TRANSACTION_getLaunchIntentForPackage = (IBinder.FIRST_CALL_TRANSACTION + 73);
        static final int TRANSACTION_transRunningTaskInfo = (IBinder.FIRST_CALL_TRANSACTION + 74);
        static final int TRANSACTION_getAccountManager = (IBinder.FIRST_CALL_TRANSACTION + 75);
        static final int TRANSACTION_getUserManager = (IBinder.FIRST_CALL_TRANSACTION + 76);
        static final int TRANSACTION_isUserRunning = (IBinder.FIRST_CALL_TRANSACTION + 77);
        static final int TRANSACTION_getTargetServiceByStub = (IBinder.FIRST_CALL_TRANSACTION + 78);
        static final int TRANSACTION_getUidForSharedUser = (IBinder.FIRST_CALL_TRANSACTION + 79);
        static final int TRANSACTION_getVirtualUid = (IBinder.FIRST_CALL_TRANSACTION + 80);
        static final int TRANSACTION_registerIntentSender = (IBinder.FIRST_CALL_TRANSACTION + 81);
        static final int TRANSACTION_getPackageForIntentSender = (IBinder.FIRST_CALL_TRANSACTION + 82);
        static final int TRANSACTION_getVUidForIntentSender = (IBinder.FIRST_CALL_TRANSACTION + 83);
        static final int TRANSACTION_getCallingPackage = (IBinder.FIRST_CALL_TRANSACTION + 84);
        static final int TRANSACTION_getCallingActivity = (IBinder.FIRST_CALL_TRANSACTION + 85);
        static final int TRANSACTION_dealPendingActivityIntent = (IBinder.FIRST_CALL_TRANSACTION + 86);
        static final int TRANSACTION_preventForwardResult = (IBinder.FIRST_CALL_TRANSACTION + 87);
        static final int TRANSACTION_getPluginContext = (IBinder.FIRST_CALL_TRANSACTION + 88);
        static final int TRANSACTION_getPluginContext2 = (IBinder.FIRST_CALL_TRANSACTION + 89);
        static final int TRANSACTION_getPackageMode = (IBinder.FIRST_CALL_TRANSACTION + 90);
        static final int TRANSACTION_setPackageEnabled = (IBinder.FIRST_CALL_TRANSACTION + 91);
        static final int TRANSACTION_getPermissionsForPackage = (IBinder.FIRST_CALL_TRANSACTION + 92);
        static final int TRANSACTION_getPackageNameForUid = (IBinder.FIRST_CALL_TRANSACTION + 93);
        static final int TRANSACTION_notifyPluginEvent = (IBinder.FIRST_CALL_TRANSACTION + 94);
        static final int TRANSACTION_handle360OSEvent = (IBinder.FIRST_CALL_TRANSACTION + 95);
        static final int TRANSACTION_setNotificationListener = (IBinder.FIRST_CALL_TRANSACTION + 96);
        static final int TRANSACTION_postNotification = (IBinder.FIRST_CALL_TRANSACTION + 97);
        static final int TRANSACTION_getAppProperty = (IBinder.FIRST_CALL_TRANSACTION + 98);
        static final int TRANSACTION_getPluginExtras = (IBinder.FIRST_CALL_TRANSACTION + 99);
        static final int TRANSACTION_getPluginMetaData = (IBinder.FIRST_CALL_TRANSACTION + 100);
        static final int TRANSACTION_setPackageSuspended = (IBinder.FIRST_CALL_TRANSACTION + 101);
        static final int TRANSACTION_setNotificationInterceptState = (IBinder.FIRST_CALL_TRANSACTION + 102);
        static final int TRANSACTION_getNotificationInterceptState = (IBinder.FIRST_CALL_TRANSACTION + 103);
        static final int TRANSACTION_getAllNotificationInterceptApp = (IBinder.FIRST_CALL_TRANSACTION + 104);
        static final int TRANSACTION_getCurrentGoogleFrameworkState = (IBinder.FIRST_CALL_TRANSACTION + 105);
        static final int TRANSACTION_unInstallGoogleFramework = (IBinder.FIRST_CALL_TRANSACTION + 106);
        static final int TRANSACTION_manualInstallGoogleFramework = (IBinder.FIRST_CALL_TRANSACTION + 107);
        static final int TRANSACTION_isInstallerWorking = (IBinder.FIRST_CALL_TRANSACTION + 108);
        static final int TRANSACTION_getDexPatch = (IBinder.FIRST_CALL_TRANSACTION + 109);
        static final int TRANSACTION_handleBadge = (IBinder.FIRST_CALL_TRANSACTION + 110);
        static final int TRANSACTION_clearBadge = (IBinder.FIRST_CALL_TRANSACTION + 111);
        static final int TRANSACTION_isForceKillApp = (IBinder.FIRST_CALL_TRANSACTION + 112);
        static final int TRANSACTION_doFreezeApp = (IBinder.FIRST_CALL_TRANSACTION + 113);
        static final int TRANSACTION_isFreezeApp = (IBinder.FIRST_CALL_TRANSACTION + 114);
        static final int TRANSACTION_setPluginUpgradeControlConfigData = (IBinder.FIRST_CALL_TRANSACTION + 115);
        static final int TRANSACTION_resetForceKillApp = (IBinder.FIRST_CALL_TRANSACTION + 116);
        static final int TRANSACTION_restartLauncherStubActivity = (IBinder.FIRST_CALL_TRANSACTION + 117);
        static final int TRANSACTION_registerReceiverIntentFilterHandler = (IBinder.FIRST_CALL_TRANSACTION + 118);
        static final int TRANSACTION_setComponentEnabledSetting = (IBinder.FIRST_CALL_TRANSACTION + 119);
        static final int TRANSACTION_getComponentEnabledSetting = (IBinder.FIRST_CALL_TRANSACTION + 120);
        static final int TRANSACTION_getPackageInstaller = (IBinder.FIRST_CALL_TRANSACTION + 121);
        static final int TRANSACTION_getAllPendingJobs = (IBinder.FIRST_CALL_TRANSACTION + 122);
        static final int TRANSACTION_getPendingJob = (IBinder.FIRST_CALL_TRANSACTION + 123);
        static final int TRANSACTION_cancelJob = (IBinder.FIRST_CALL_TRANSACTION + 124);
        static final int TRANSACTION_cancelAllJob = (IBinder.FIRST_CALL_TRANSACTION + 125);
        static final int TRANSACTION_scheduleJob = (IBinder.FIRST_CALL_TRANSACTION + 126);
        static final int TRANSACTION_scheduleJobRunService = (IBinder.FIRST_CALL_TRANSACTION + 127);
        static final int TRANSACTION_getAccountInfo = (IBinder.FIRST_CALL_TRANSACTION + 128);
        static final int TRANSACTION_queryInstalledPackages = (IBinder.FIRST_CALL_TRANSACTION + 129);
        static final int TRANSACTION_reportActivityCreate = (IBinder.FIRST_CALL_TRANSACTION + 130);
        static final int TRANSACTION_reportActivityResume = (IBinder.FIRST_CALL_TRANSACTION + 131);
        static final int TRANSACTION_pendingBroadcastIntent = (IBinder.FIRST_CALL_TRANSACTION + 132);
        static final int TRANSACTION_onApplicationCreated = (IBinder.FIRST_CALL_TRANSACTION + 133);
        static final int TRANSACTION_registerReceiver = (IBinder.FIRST_CALL_TRANSACTION + 134);
    }
}
