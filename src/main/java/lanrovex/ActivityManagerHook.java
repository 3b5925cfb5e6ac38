/*
 * Intercepts calls on the system activity-manager interface and, keyed by method name, rewrites
 * their arguments or answers them itself, so that plug-in components run inside host stub
 * components. Activity starts first pass IntentValidator and PackageFilter; then an intent that
 * resolves to a plug-in activity is replaced by a wrapper aimed at a stub that PluginManagerClient
 * selects, carrying the original intent, the target info and the virtual uid as extras. Services,
 * receivers, providers and pending intents are redirected the same way or mirrored in the core's
 * tables, and many handlers swap the calling-package argument for the host package. A handler
 * returning false lets the call go on with the args it has modified.
 */
package lanrovex;

import android.annotation.TargetApi;
import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.Context;
import android.content.IIntentReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Pair;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginServiceManager;
import com.dralerio.droidplugin.client.ReceiverManager;
import com.dralerio.droidplugin.core.ActivityExitWatcher;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.core.UriRedirector;
import com.dralerio.droidplugin.hook.MethodHook;
import com.dralerio.droidplugin.hook.NativeHookFactory;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;
import com.qihoo.magic.notify.ParcelBinder;
import com.qihoo.view.ChooserActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Handlers for calls on the activity manager interface, keyed by method name in registerHooks. A
 * handler that answers a call itself sets the result and returns true from its before-call.
 */
public class ActivityManagerHook extends BaseHook {
    private static final String TAG = ActivityManagerHook.class.getSimpleName();
    /**
     * Binder of the real activity-manager object, taken once at construction; AsBinderHook hands
     * it back as the answer to asBinder.
     */
    private final IBinder binder;

    public ActivityManagerHook(Context hostContext, IInterface am) {
        super(hostContext, am);
        binder = am.asBinder();
    }

    @Override
    protected boolean isEnabled() {
        return true;
    }

    @Override
    protected void registerHooks() {
        // Several interface names share one handler class: bindService and bindServiceInstance,
        // registerReceiver and registerReceiverWithFeature, getIntentSender and
        // getIntentSenderWithFeature. Those handlers find their arguments by type, or by position
        // counted from the end, so an extra argument in one variant does not shift what they read.
        hooks.put("asBinder", new AsBinderHook(context));
        hooks.put("startActivity", new StartActivityHook(context));
        hooks.put("startActivities", new StartActivitiesHook(context));
        hooks.put("startActivityAsUser", new StartActivityAsUserHook(context));
        hooks.put("startActivityAsCaller", new StartActivityAsCallerHook(context));
        hooks.put("startActivityAndWait", new StartActivityAndWaitHook(context));
        hooks.put("startActivityWithConfig", new StartActivityWithConfigHook(context));
        hooks.put("startActivityIntentSender", new StartActivityIntentSenderHook(context));
        hooks.put("startVoiceActivity", new StartVoiceActivityHook(context));
        hooks.put("startNextMatchingActivity", new StartNextMatchingActivityHook(context));
        hooks.put("startActivityFromRecents", new StartActivityFromRecentsHook(context));
        hooks.put("finishActivity", new FinishActivityHook(context));
        hooks.put("moveActivityTaskToBack", new MoveActivityTaskToBackHook(context));
        hooks.put("getCallingPackage", new GetCallingPackageHook(context));
        hooks.put("getCallingActivity", new GetCallingActivityHook(context));
        hooks.put("getAppTasks", new GetAppTasksHook(context));
        hooks.put("addAppTask", new AddAppTaskHook(context));
        hooks.put("getTasks", new GetTasksHook(context));
        hooks.put("getActivityClassForToken", new GetActivityClassForTokenHook(context));
        hooks.put("getPackageForToken", new GetPackageForTokenHook(context));
        hooks.put("getPackageScreenCompatMode", new GetPackageScreenCompatModeHook(context));
        hooks.put("setPackageScreenCompatMode", new SetPackageScreenCompatModeHook(context));
        hooks.put("getPackageAskScreenCompat", new GetPackageAskScreenCompatHook(context));
        hooks.put("setPackageAskScreenCompat", new SetPackageAskScreenCompatHook(context));
        hooks.put("navigateUpTo", new NavigateUpToHook(context));
        hooks.put("shouldUpRecreateTask",new ShouldUpRecreateTaskHook(context));
        hooks.put("updateConfiguration", new UpdateConfigurationHook(context));
        hooks.put("startService", new StartServiceHook(context));
        hooks.put("stopService", new StopServiceHook(context));
        hooks.put("bindService", new BindServiceHook(context));
        hooks.put("bindServiceInstance", new BindServiceHook(context));
        hooks.put("unbindService", new UnbindServiceHook(context));
        hooks.put("registerReceiver", new RegisterReceiverHook(context));
        hooks.put("registerReceiverWithFeature", new RegisterReceiverHook(context));
        hooks.put("unregisterReceiver", new UnregisterReceiverHook(context));
        hooks.put("getContentProvider", new GetContentProviderHook(context));
        hooks.put("getIntentSender", new GetIntentSenderHook(context));
        hooks.put("getIntentSenderWithFeature", new GetIntentSenderHook(context));
    }

    /**
     * Asks the core which stub activity should host the plug-in activity stubInfo for this intent,
     * result token and request code, under the default virtual uid. A null intent, a null answer
     * or any exception (whose stack trace is printed) all give null, and the callers then log a
     * failure and leave the intent unchanged.
     */
    private static ActivityInfo resolveActivityInfo(ActivityInfo stubInfo, Intent intent, IBinder binder, int requestCode) {
        if (intent != null) {
            try {
                ActivityInfo ai = PluginManagerClient.getInstance().selectStubActivityInfo(stubInfo, intent, binder, requestCode, DockerClient.getDefaultVuid());
                if (ai != null) {
                    return ai;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds the target index 1, the current process's package name and a label built as the
     * application label, then the app_title string in full-width parentheses. The steps run in
     * order inside one try, so if getApplicationInfo throws (for example, when the process name is
     * not an installed package), the swallowed exception leaves only the index extra on the
     * intent.
     */
    private static void putTargetExtras(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            intent.putExtra("com.qihoo.lanrovex.target.index", 1);
            ApplicationInfo applicationInfo = pm.getApplicationInfo(DockerClient.getProcessName(), 0);
            intent.putExtra("com.qihoo.lanrovex.target.pkgname", DockerClient.getProcessName());
            CharSequence label = pm.getApplicationLabel(applicationInfo);
            pm.getApplicationIcon(DockerClient.getProcessName());
            String title = context.getResources().getString(com.dralerio.droidplugin.R.string.app_title);
            if (label != null) {
                intent.putExtra("com.qihoo.lanrovex.target.label", label.toString() + "（" + title + "）");
            }
        } catch (Exception e) { }
    }

    /**
     * Position of the first non-null Intent in args, or -1 when args is null, empty or holds no
     * Intent. For example, (caller, "pkg", intent, type) gives 2; a second Intent later in the
     * array is never looked at.
     */
    private static int findIntentIndex(Object[] args) {
        int i = 0;
        if (args != null && args.length > 0) {
            for (Object obj : args) {
                if (obj != null && (obj instanceof Intent)) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Resolves the intent through the plug-in package manager rather than the system one, with
     * flags 0 and the default virtual uid; callers treat null as "not a plug-in activity".
     */
    private static ActivityInfo queryActivityInfo(int userId, Intent intent) {
        return PluginManagerClient.getInstance().resolveActivityInfo(userId, intent, 0, DockerClient.getDefaultVuid());
    }

    /**
     * Asks the core under the default virtual uid; the package-name swaps and the redirect
     * decisions below all depend on this answer.
     */
    private static boolean isPluginPackage(String packageName) {
        return PluginManagerClient.getInstance().isPluginPackage(packageName, DockerClient.getDefaultVuid());
    }

    private static boolean handleApkInstallIntent(Context hostContext, Intent intent, int userId) {
        boolean handled = false;
        if (intent != null) {
            try {
                String action = intent.getAction();
                String mimeType = intent.getType();
                if ((Intent.ACTION_VIEW.equals(action) || Intent.ACTION_INSTALL_PACKAGE.equals(action))
                        && "application/vnd.android.package-archive".equalsIgnoreCase(mimeType)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        String scheme = uri.getScheme();
                        String triggerPackage = null;
                        // Only a file: scheme yields a path, and the path is what the upgrade
                        // activity receives; any other scheme falls through with handled still
                        // false.
                        if ("file".equals(scheme)) {
                            triggerPackage = uri.getPath();
                        }
                        if (!TextUtils.isEmpty(triggerPackage)) {
                            String hostPackage = DockerClient.getProcessName();
                            String sourcePath = NativeHookFactory.nativeReplacePath(triggerPackage);
                            if (!TextUtils.isEmpty(hostPackage)) {
                                int status = PluginManagerClient.getInstance().getInstallType(hostPackage, userId);
                                // Both conditions use the userId passed in; the startActivity
                                // callers pass 0.
                                if (PluginManagerClient.getInstance().isPluginPackage(hostPackage, userId) && status == 2) {
                                    try {
                                        Intent dialogIntent = new Intent();
                                        dialogIntent.setAction("com.dralerio.droidplugin.action.internal_apk_upgrade");
                                        dialogIntent.putExtra("pkg_name", hostPackage);
                                        dialogIntent.putExtra("file_path", sourcePath);
                                        // FLAG_ACTIVITY_NEW_TASK is needed because hostContext is
                                        // not necessarily an activity.
                                        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        hostContext.startActivity(dialogIntent);
                                    } catch (Exception ex) {
                                        Log.e(TAG, ex + "");
                                    }
                                    // Set after the inner try, so the original start is suppressed
                                    // even when launching the upgrade activity threw and was only
                                    // logged.
                                    handled = true;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure while inspecting the intent is logged, and the method returns false,
                // so the start goes on unchanged.
                Log.e(TAG, ex + "");
            }
        }
        return handled;
    }

    /**
     * Inner rather than static because it reads the enclosing hook's binder; it answers every
     * asBinder call without reaching the real object.
     */
    class AsBinderHook extends MethodHook {
        public AsBinderHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            callback.setResult(ActivityManagerHook.this.binder);
            return true;
        }
    }

    /**
     * Shared start-activity logic: beforeCall picks redirectIntent from API 18 and
     * redirectIntentLegacy below it, and the other start handlers extend this class to reuse it.
     * When neither path answers the call, control goes on to PackageNameHook2.beforeCall, with
     * getPackageArgIndex naming the calling-package position.
     */
    static class StartActivityHook extends PackageNameHook2 {
        public StartActivityHook(Context context) {
            super(context);
        }

        /**
         * Path for API 18 and above. It returns true only when the start must be suppressed (a
         * security intent or an APK-install intent that was diverted); beforeCall then answers 0.
         * Every other branch returns false after possibly rewriting args[intentIndex] or args[1],
         * and the system performs the start. More than six arguments and a valid intent index are
         * required, or nothing is touched.
         */
        protected boolean redirectIntent(Object[] args, int intentIndex) {
            Object callerToken = null;
            if (intentIndex < 0 || args == null || args.length <= 6 || args.length <= intentIndex) {
                return false;
            }
            Intent realIntent = (Intent) args[intentIndex];
            if (PackageFilter.isSecurityIntent(realIntent)) {
                return true;
            }
            // The binder counts as the caller's token only when a String and then an Integer
            // follow it, the resultTo, resultWho, requestCode shape; it is used only by the
            // chooser branch below.
            int binderIndex = findArgIndex(args, IBinder.class, 1);
            if (binderIndex > 0 && args[binderIndex + 1] != null && (args[binderIndex + 1] instanceof String) && (args[binderIndex + 2] instanceof Integer)) {
                callerToken = args[binderIndex];
            }
            // A home-launcher intent is redirected only when it names a plug-in package
            // explicitly; an implicit home intent, or one for another app, goes to the system
            // untouched.
            if (Intent.ACTION_MAIN.equals(realIntent.getAction()) && realIntent.getCategories() != null && realIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
                ComponentName component = realIntent.getComponent();
                if (component == null) {
                    return false;
                }
                if (!ActivityManagerHook.isPluginPackage(component.getPackageName())) {
                    return false;
                }
            }
            // A request to open the overlay-permission page for the plug-in's package becomes one
            // for the host package, which is the package the system knows.
            if (realIntent != null && realIntent.getAction() != null && realIntent.getAction().equals("android.settings.action.MANAGE_OVERLAY_PERMISSION") && realIntent.getData() != null && realIntent.getData().toString().equals("package:" + DockerClient.getProcessName())) {
                realIntent.setData(Uri.parse("package:" + context.getPackageName()));
            }
            // Chooser intents keep their target list. Their uris are rewritten to the proxy form,
            // and the intent is re-pointed through attachCaller with ChooserActivity's class name
            // and the caller token, which is null when no token matched above.
            if (ChooserActivity.isChooserIntent(realIntent)) {
                UriRedirector.redirectIntentUris(realIntent);
                args[intentIndex] = PluginIntent.attachCaller(realIntent, ChooserActivity.class.getName(), (IBinder) callerToken);
                return false;
            } else if (ActivityManagerHook.handleApkInstallIntent(context, realIntent, 0)) {
                return true;
            } else {
                // A view intent with a mime type, aimed by package or by component at an app that
                // is not a plug-in, only gets its uris redirected and leaves. An intent with
                // neither a package nor a component continues to the checks below.
                if (ChooserActivity.isViewMimeIntent(realIntent)) {
                    String targetPackage = realIntent.getPackage();
                    if (targetPackage != null) {
                        if (!ActivityManagerHook.isPluginPackage(targetPackage)) {
                            UriRedirector.redirectIntentUris(realIntent);
                            return false;
                        }
                    } else {
                        ComponentName cn = realIntent.getComponent();
                        if (cn != null && !ActivityManagerHook.isPluginPackage(cn.getPackageName())) {
                            UriRedirector.redirectIntentUris(realIntent);
                            return false;
                        }
                    }
                }
                // Image-capture intents have their output-uri extras fixed in place and then
                // continue; the fix alone does not end the method.
                if (ChooserActivity.isImageCaptureIntent(realIntent)) {
                    ChooserActivity.fixUriExtras(realIntent);
                }
                // When ChooserActivity takes over a send intent it rewrites it in place, and the
                // rewritten intent is stored back and started by the system.
                if (ChooserActivity.handleSendIntent(DockerClient.getDefaultVuid(), context, realIntent)) {
                    args[intentIndex] = realIntent;
                    return false;
                } else if (ChooserActivity.isPickImageIntent(realIntent)) {
                    return false;
                } else {
                    // The app-details and channel-settings rewrites both work on the intent in
                    // place. Once either applies, the intent is started as rewritten and no stub
                    // lookup is done.
                    if (ChooserActivity.rewriteAppDetailsUri(realIntent, context.getPackageName(), DockerClient.getProcessName())) {
                        return false;
                    }
                    if (ChooserActivity.applyChannelExtras(realIntent, context.getPackageName(), DockerClient.getProcessName())) {
                        return false;
                    }
                    // stubInfo here is the plug-in activity the intent resolves to. An intent that
                    // does not resolve to a plug-in only gets its uris redirected, so that file or
                    // content uris of the clone stay readable by the real target.
                    ActivityInfo stubInfo = ActivityManagerHook.queryActivityInfo(PluginProcessManager.getHostVersionCode(), realIntent);
                    if (stubInfo == null || !ActivityManagerHook.isPluginPackage(stubInfo.packageName)) {
                        UriRedirector.redirectIntentUris(realIntent);
                    } else {
                        // On this path the request code is read four places after the intent and
                        // the result token two places after it (args[6] and args[4] on the
                        // activity manager, args[7] and args[5] on the activity task manager). A
                        // non-Integer there throws ClassCastException out of the before-call.
                        int launchFlags = (Integer) args[intentIndex + 4];
                        // The stub chosen depends on the plug-in activity, the intent, the result
                        // token and the request code. A null answer leaves args untouched, and the
                        // plug-in intent then goes to the system as it is.
                        ActivityInfo realInfo = ActivityManagerHook.resolveActivityInfo(stubInfo, realIntent, (IBinder) args[intentIndex + 2], launchFlags);
                        if (realInfo != null) {
                            ComponentName component2 = new ComponentName(realInfo.packageName, realInfo.name);
                            // The wrapper targets the stub component. It carries a copy of the
                            // original intent, the plug-in ActivityInfo and the plug-in's virtual
                            // uid, which the stub side reads to recreate the real activity.
                            Intent wrapper = new Intent();
                            Log.i(TAG, "ZYActivity Replace %s/%s by %s/%s", stubInfo.packageName, stubInfo.name, component2.getPackageName(), component2.getShortClassName());
                            wrapper.setComponent(component2);
                            Intent original = new Intent(realIntent);
                            wrapper.putExtra("com.dralerio.droidplugin.OldIntent", original);
                            ActivityManagerHook.putTargetExtras(context, wrapper);
                            wrapper.addFlags(realInfo.launchMode);
                            // The action is set to the plug-in activity's class name, so wrappers
                            // for different plug-in activities differ in their action.
                            wrapper.setAction(stubInfo.name);
                            wrapper.putExtra("target_info", stubInfo);
                            wrapper.putExtra("target_vuid", PluginManagerClient.getInstance().getVirtualUid(stubInfo.packageName, -1, DockerClient.getDefaultVuid()));
                            // Type built as hash/process, for example 12345/com.example:p1. Type
                            // takes part in Intent.filterEquals, so wrappers for different
                            // original intents are not treated as the same intent even though they
                            // name the same stub.
                            wrapper.setType(original.filterHashCode() + "/" + stubInfo.processName);
                            if (wrapper.getExtras() != null) {
                                // Below API 28, clear the bundle's mAllowFds flag via reflection
                                try {
                                    // Any reflection failure is swallowed; the wrapper is still
                                    // installed below with its extras as they are.
                                    Field mExtrasField = wrapper.getClass().getDeclaredField("mExtras");
                                    mExtrasField.setAccessible(true);
                                    Bundle bundle = (Bundle) mExtrasField.get(wrapper);
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                                        Field mAllowFdsField = bundle.getClass().getDeclaredField("mAllowFds");
                                        mAllowFdsField.setAccessible(true);
                                        mAllowFdsField.setBoolean(bundle, false);
                                    }
                                } catch (Exception e) { }
                            }
                            // From here the system sees only the stub intent; the plug-in intent
                            // travels inside it as an extra.
                            args[intentIndex] = wrapper;
                            // The calling package argument at index 1 becomes the host package
                            // name. This matches getPackageArgIndex, which returns 1 from API 18.
                            args[1] = context.getPackageName();
                        } else {
                            Log.w(TAG, "startActivity,replace selectProxyActivity fail");
                        }
                    }
                    return false;
                }
            }
        }

        /**
         * Path below API 18, with the same branches as redirectIntent apart from the overlay,
         * app-details and channel rewrites. Request code and result token come from fixed
         * positions chosen by API level. It stores the original intent object itself rather than a
         * copy, and it adds no target extras and skips the bundle reflection. It requires more
         * than one argument.
         */
        protected boolean redirectIntentLegacy(Object[] args, int intentIndex) {
            Object callerToken = null;
            if (args == null || args.length <= 1 || intentIndex < 0) {
                return false;
            }
            Intent realIntent = (Intent) args[intentIndex];
            if (PackageFilter.isSecurityIntent(realIntent)) {
                return true;
            }
            // Same token test as in redirectIntent: the binder must be followed by a String and an
            // Integer to count as the caller.
            int binderIndex = findArgIndex(args, IBinder.class, 1);
            if (binderIndex > 0 && args[binderIndex + 1] != null && (args[binderIndex + 1] instanceof String) && (args[binderIndex + 2] instanceof Integer)) {
                callerToken = args[binderIndex];
            }
            if (Intent.ACTION_MAIN.equals(realIntent.getAction()) && realIntent.getCategories() != null && realIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
                ComponentName component = realIntent.getComponent();
                if (component == null) {
                    return false;
                }
                if (!ActivityManagerHook.isPluginPackage(component.getPackageName())) {
                    return false;
                }
            }
            if (ChooserActivity.isChooserIntent(realIntent)) {
                UriRedirector.redirectIntentUris(realIntent);
                args[intentIndex] = PluginIntent.attachCaller(realIntent, ChooserActivity.class.getName(), (IBinder) callerToken);
                return false;
            } else if (ActivityManagerHook.handleApkInstallIntent(context, realIntent, 0)) {
                return true;
            } else {
                if (ChooserActivity.isViewMimeIntent(realIntent)) {
                    String targetPackage = realIntent.getPackage();
                    if (targetPackage != null) {
                        if (!ActivityManagerHook.isPluginPackage(targetPackage)) {
                            UriRedirector.redirectIntentUris(realIntent);
                            return false;
                        }
                    } else {
                        ComponentName cn = realIntent.getComponent();
                        if (cn != null && !ActivityManagerHook.isPluginPackage(cn.getPackageName())) {
                            UriRedirector.redirectIntentUris(realIntent);
                            return false;
                        }
                    }
                }
                if (ChooserActivity.isImageCaptureIntent(realIntent)) {
                    ChooserActivity.fixUriExtras(realIntent);
                }
                if (ChooserActivity.handleSendIntent(DockerClient.getDefaultVuid(), context, realIntent)) {
                    args[intentIndex] = realIntent;
                    return false;
                } else if (ChooserActivity.isPickImageIntent(realIntent)) {
                    return false;
                } else {
                    ActivityInfo stubInfo = ActivityManagerHook.queryActivityInfo(PluginProcessManager.getHostVersionCode(), realIntent);
                    if (stubInfo == null || !ActivityManagerHook.isPluginPackage(stubInfo.packageName)) {
                        if (realIntent != null) {
                            UriRedirector.redirectIntentUris(realIntent);
                        }
                    } else {
                        IBinder resultTo;
                        int requestCode;
                        // Up to API 15 the request code is args[7] and the result token args[5];
                        // on API 16 and 17 they are args[5] and args[3]. A non-matching type there
                        // throws ClassCastException out of beforeCall.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                            requestCode = (Integer) args[7];
                            resultTo = (IBinder) args[5];
                        } else {
                            requestCode = (Integer) args[5];
                            resultTo = (IBinder) args[3];
                        }
                        ActivityInfo realInfo = ActivityManagerHook.resolveActivityInfo(stubInfo, realIntent, resultTo, requestCode);
                        if (realInfo != null) {
                            ComponentName componentName2 = new ComponentName(realInfo.packageName, realInfo.name);
                            Intent wrapper = new Intent();
                            wrapper.setComponent(componentName2);
                            // The original intent is put in directly, so any later change to
                            // realIntent is also seen in the extra until the wrapper is parcelled.
                            wrapper.putExtra("com.dralerio.droidplugin.OldIntent", realIntent);
                            wrapper.putExtra("target_info", stubInfo);
                            wrapper.putExtra("target_vuid", PluginManagerClient.getInstance().getVirtualUid(stubInfo.packageName, -1, DockerClient.getDefaultVuid()));
                            wrapper.addFlags(realInfo.launchMode);
                            wrapper.setAction(stubInfo.name);
                            wrapper.setType(realIntent.filterHashCode() + "/" + stubInfo.processName);
                            args[intentIndex] = wrapper;
                        } else {
                            Log.w(TAG, "startActivity,replace selectProxyActivity fail");
                        }
                    }
                    // Whether or not a stub was found, the system performs the start with whatever
                    // args now hold.
                    return false;
                }
            }
        }

        /**
         * Three outcomes. A start whose intent IntentValidator rejects is answered -1 without
         * reaching the system. A redirect path returning true is answered 0 without reaching the
         * system. Anything else goes on to PackageNameHook2.beforeCall with the rewritten args. A
         * call with no Intent, or with one argument or fewer, skips the validator and reaches a
         * redirect path, which returns false at once.
         */
        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "startActivity");
            int index = ActivityManagerHook.findIntentIndex(args);
            if (args == null || args.length <= 1 || index < 0 || IntentValidator.isAllowed((Intent) args[index])) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (redirectIntent(args, index)) {
                        callback.setResult(0);
                        return true;
                    }
                } else if (redirectIntentLegacy(args, index)) {
                    callback.setResult(0);
                    return true;
                }
                return super.beforeCall(receiver, method, args, callback);
            }
            callback.setResult(-1);
            return true;
        }

        /**
         * From API 18 the calling package is the second argument; earlier signatures have none, so
         * -1 is returned.
         */
        @Override
        protected int getPackageArgIndex() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ? 1 : -1;
        }
    }

    /**
     * Only logs; it inherits the whole start path, including the positions that redirectIntent
     * reads at fixed offsets from the intent.
     */
    static class StartActivityAsUserHook extends StartActivityHook {
        public StartActivityAsUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "startActivityAsUser");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Only logs and reuses the start path, with its offsets from the intent and its
     * calling-package index of 1.
     */
    static class StartActivityAsCallerHook extends StartActivityHook {
        public StartActivityAsCallerHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "startActivityAsCaller");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Only logs; the start logic and both answer codes come from StartActivityHook.
     */
    static class StartActivityAndWaitHook extends StartActivityHook {
        public StartActivityAndWaitHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "startActivityAndWait");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Only logs; the inherited start logic reads positions relative to the intent it finds.
     */
    static class StartActivityWithConfigHook extends StartActivityHook {
        public StartActivityWithConfigHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "startActivityWithConfig");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Packs the caller's context into a bundle inside the fill-in intent: the request code, the
     * result token wrapped in a ParcelBinder, the flags mask and values, this process's pid, a
     * copy of the fill-in intent and, when present, the options. The receiving side can then
     * rebuild the result routing. A null fill-in intent is replaced by an empty one so the bundle
     * always has somewhere to go.
     */
    static class StartActivityIntentSenderHook extends MethodHook {
        public StartActivityIntentSenderHook(Context context) {
            super(context);
        }

        @Override
        @TargetApi(18)
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            // From API 26 the arguments after the intent sender are shifted by one
            int offset = 0;
            // For example, on API 26 and above the fill-in intent is args[3], the result token
            // args[5], the request code args[7], the flags mask args[8] and the flags values
            // args[9]; below that each sits one place earlier.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                offset = 1;
            }
            Log.i(ActivityManagerHook.TAG,
                    "startActivityIntentSender" +
                            " intentSender:" + args[1].toString() +
                            " fillInIntent:" + args[offset + 2] +
                            " resultTo:" + (args[offset + 4] != null ? args[offset + 4].toString() : "null") +
                            " requestCode:" + args[offset + 6] +
                            " flashsMask:" + args[offset + 7] +
                            " flagsValue:" + args[offset + 8]);
            // The request code is read before the rewrite below, so the bundle keeps the caller's
            // real code.
            int requestCode = ((Integer) args[offset + 6]).intValue();
            Intent fillInIntent = (Intent) args[offset + 2];
            if (fillInIntent == null) {
                fillInIntent = new Intent();
                args[offset + 2] = fillInIntent;
            }
            Bundle stubExtra = new Bundle();
            stubExtra.putInt("com.dopen.bridge.pending.calling.requestcode", requestCode);
            stubExtra.putParcelable("com.dopen.bridge.pending.calling.activity.token", new ParcelBinder((IBinder) args[offset + 4]));
            stubExtra.putInt("com.dopen.bridge.pending.calling.flagsmask", ((Integer) args[offset + 7]).intValue());
            stubExtra.putInt("com.dopen.bridge.pending.calling.flagsvalues", ((Integer) args[offset + 8]).intValue());
            stubExtra.putInt("com.dopen.bridge.pending.calling.pid", android.os.Process.myPid());
            // The copy is taken before the info bundle is attached to the fill-in intent, so the
            // stored copy does not contain itself.
            stubExtra.putParcelable("com.dopen.bridge.pending.calling.fillinintent", (Intent) fillInIntent.clone());
            if (args.length > 9) {
                stubExtra.putBundle("com.dopen.bridge.pending.calling.options", (Bundle) args[offset + 9]);
            }
            fillInIntent.putExtra("com.dopen.bridge.pending.calling.info", stubExtra);
            // A negative request code asks the system for no result; the caller's own code travels
            // in the bundle. A code that is already negative is left as it is.
            if (requestCode >= 0) {
                args[offset + 6] = -1;
            }
            // When flagsValues has FLAG_ACTIVITY_FORWARD_RESULT set, the
            // plugin package manager is told to forward the result for the token at offset + 4.
            if ((((Integer) args[offset + 8]).intValue() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
                PluginManagerClient.getInstance().preventForwardResult((IBinder) args[offset + 4], DockerClient.getDefaultVuid());
            }
            return super.beforeCall(receiver, method, args, callback);
        }

        /**
         * Only a result of -6 is changed, and it is answered as 0; a null result or any other
         * value is returned unchanged.
         */
        @Override
        public void afterCall(Object receiver, Method method, Object[] args, Object invokeResult, MethodHook.CallResult callback) {
            if (invokeResult != null && ((Integer) invokeResult).intValue() == -6) {
                callback.setResult(0);
            }
        }
    }

    /**
     * Below API 21 the call passes untouched. From API 21, a plug-in calling package in args[0]
     * becomes the host package and the intent goes through redirectIntent, whose return value is
     * ignored. Because beforeCall returns false at its end, a security or install intent is not
     * suppressed here, and PackageNameHook2's beforeCall is not reached.
     */
    static class StartVoiceActivityHook extends StartActivityHook {
        public StartVoiceActivityHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            Log.i(ActivityManagerHook.TAG, "startVoiceActivity");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (args != null && args.length > 0 && args[0] != null && (args[0] instanceof String) && ActivityManagerHook.isPluginPackage((String) args[0])) {
                    args[0] = context.getPackageName();
                }
                redirectIntent(args, ActivityManagerHook.findIntentIndex(args));
            }
            return false;
        }

        @Override
        protected int getPackageArgIndex() {
            return 0;
        }
    }

    /**
     * Uses the legacy redirect on every API level and ignores its answer; PackageNameHook2 is not
     * consulted, and there is no package argument to rewrite.
     */
    static class StartNextMatchingActivityHook extends StartActivityHook {
        public StartNextMatchingActivityHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            Log.i(ActivityManagerHook.TAG, "startNextMatchingActivity");
            redirectIntentLegacy(args, ActivityManagerHook.findIntentIndex(args));
            return false;
        }

        @Override
        protected int getPackageArgIndex() {
            return -1;
        }
    }

    /**
     * Only logs; the start from recents reaches the system without any argument rewrite.
     */
    static class StartActivityFromRecentsHook extends MethodHook {
        public StartActivityFromRecentsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "startActivityFromRecents");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * The exit watcher learns about the token in args[0] before the finish goes to the system.
     * When there is no watcher instance, the call just goes on.
     */
    static class FinishActivityHook extends MethodHook {
        public FinishActivityHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "finishActivity");
            ActivityExitWatcher watcher = ActivityExitWatcher.getInstance();
            if (watcher != null) {
                watcher.notifyActivityExit(args[0]);
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Like finishActivity, a move to the back is reported to the exit watcher with args[0] before
     * the system sees the call.
     */
    static class MoveActivityTaskToBackHook extends MethodHook {
        public MoveActivityTaskToBackHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            ActivityExitWatcher watcher = ActivityExitWatcher.getInstance();
            if (watcher != null) {
                watcher.notifyActivityExit(args[0]);
            }
            Log.i(ActivityManagerHook.TAG, "moveActivityTaskToBack");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * beforeCall returns true without setting a result. afterCall asks the core for the calling
     * package recorded for the token in args[0], sets it as the answer and passes it to the base
     * afterCall, so the calling package the app sees comes from the engine's records.
     */
    static class GetCallingPackageHook extends MethodHook {
        public GetCallingPackageHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            Log.i(ActivityManagerHook.TAG, "getCallingPackage");
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object invokeResult, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            String pkg = PluginManagerClient.getInstance().getCallingPackage((IBinder) args[0], DockerClient.getDefaultVuid());
            callback.setResult(pkg);
            super.afterCall(receiver, method, args, pkg, callback);
        }
    }

    /**
     * Same pattern as getCallingPackage: beforeCall returns true, and afterCall answers with the
     * calling activity that the core recorded for the token in args[0].
     */
    static class GetCallingActivityHook extends MethodHook {
        public GetCallingActivityHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            Log.i(ActivityManagerHook.TAG, "getCallingActivity");
            return true;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object invokeResult, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
            ComponentName cn = PluginManagerClient.getInstance().getCallingActivity((IBinder) args[0], DockerClient.getDefaultVuid());
            callback.setResult(cn);
            super.afterCall(receiver, method, args, cn, callback);
        }
    }

    /**
     * Only logs; PackageNameHook2 handles the calling package, which is the first argument of
     * getAppTasks.
     */
    static class GetAppTasksHook extends PackageNameHook2 {
        public GetAppTasksHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "getAppTasks");
            return super.beforeCall(receiver, method, args, callback);
        }

        @Override
        protected int getPackageArgIndex() {
            return 0;
        }
    }

    /**
     * Only logs before delegating to DefaultMethodHook.
     */
    static class AddAppTaskHook extends DefaultMethodHook {
        public AddAppTaskHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "addAppTask");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Each non-null task list is wrapped in a TaskInfoList and passed through the core's
     * transRunningTaskInfo under the default virtual uid, and its task infos become the answer. A
     * null result is left as it is.
     */
    static class GetTasksHook extends MethodHook {
        public GetTasksHook(Context context) {
            super(context);
        }

        @Override
        protected void afterCall(Object obj, Method method, Object[] args, Object invokeResult, MethodHook.CallResult callback) {
            Log.i(ActivityManagerHook.TAG, "getTasks");
            if (invokeResult != null) {
                TaskInfoList list = new TaskInfoList((List) invokeResult);
                callback.setResult(PluginManagerClient.getInstance().transRunningTaskInfo(list, DockerClient.getDefaultVuid()).getTaskInfos());
            }
        }
    }

    /**
     * Only logs and delegates.
     */
    static class GetActivityClassForTokenHook extends MethodHook {
        GetActivityClassForTokenHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "getActivityClassForToken");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Only logs and delegates.
     */
    static class GetPackageForTokenHook extends MethodHook {
        GetPackageForTokenHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "getPackageForToken");
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * From API 15, a plug-in package name in args[0] is swapped for the host package before
     * PackageNameHook2 runs with package index 0. A non-plug-in package and earlier API levels
     * pass through unchanged.
     */
    static class GetPackageScreenCompatModeHook extends PackageNameHook2 {
        GetPackageScreenCompatModeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && args != null && args.length > 0 && args[0] != null && (args[0] instanceof String) && ActivityManagerHook.isPluginPackage((String) args[0])) {
                args[0] = context.getPackageName();
            }
            return super.beforeCall(receiver, method, args, callback);
        }

        @Override
        protected int getPackageArgIndex() {
            return 0;
        }
    }

    /**
     * Same swap of args[0] as the getter, so the mode is set on the host package whenever a
     * plug-in names itself.
     */
    static class SetPackageScreenCompatModeHook extends PackageNameHook2 {
        SetPackageScreenCompatModeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && args != null && args.length > 0 && args[0] != null && (args[0] instanceof String) && ActivityManagerHook.isPluginPackage((String) args[0])) {
                args[0] = context.getPackageName();
            }
            return super.beforeCall(receiver, method, args, callback);
        }

        @Override
        protected int getPackageArgIndex() {
            return 0;
        }
    }

    /**
     * From API 15, a plug-in package in args[0] becomes the host package before DefaultMethodHook
     * handles the call.
     */
    static class GetPackageAskScreenCompatHook extends DefaultMethodHook {
        GetPackageAskScreenCompatHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && args != null && args.length > 0 && args[0] != null && (args[0] instanceof String) && ActivityManagerHook.isPluginPackage((String) args[0])) {
                args[0] = context.getPackageName();
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Same swap of a plug-in package in args[0] for the host package, applied to the setter.
     */
    static class SetPackageAskScreenCompatHook extends DefaultMethodHook {
        SetPackageAskScreenCompatHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && args != null && args.length > 0 && args[0] != null && (args[0] instanceof String) && ActivityManagerHook.isPluginPackage((String) args[0])) {
                args[0] = context.getPackageName();
            }
            return super.beforeCall(receiver, method, args, callback);
        }
    }

    /**
     * Adds nothing to MethodHook, so navigateUpTo is handled by the base class's default
     * behaviour.
     */
    static class NavigateUpToHook extends MethodHook {
        NavigateUpToHook(Context context) {
            super(context);
        }
    }

    /**
     * Answers false on every call without asking the system.
     */
    static class ShouldUpRecreateTaskHook extends DefaultMethodHook {
        public ShouldUpRecreateTaskHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            callback.setResult(false);
            return true;
        }
    }

    /**
     * From API 18 the calling package in args[1] is forced to the host package, and each intent in
     * args[2] that resolves to a plug-in activity is replaced by a stub wrapper, using args[4] as
     * the result token. On API 15 to 17 the intents sit in args[1] and the token in args[3].
     * Non-plug-in intents only get their uris redirected. The array is changed in place, and
     * PackageNameHook2 runs last.
     */
    static class StartActivitiesHook extends PackageNameHook2 {
        StartActivitiesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) throws RemoteException, ClassNotFoundException, IllegalAccessException {
            Log.i(ActivityManagerHook.TAG, "startActivities");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (args == null || args.length <= 1 || !(args[1] instanceof String)) {
                    Log.w(ActivityManagerHook.TAG, "hook startActivities,replace callingPackage fail");
                } else if (args[1] == null) {
                    args[1] = context.getPackageName();
                } else if (!TextUtils.equals((String) args[1], context.getPackageName())) {
                    args[1] = context.getPackageName();
                }
                if (args == null || args.length <= 2 || args[2] == null || !(args[2] instanceof Intent[])) {
                    Log.w(ActivityManagerHook.TAG, "hook startActivities,replace intents fail");
                } else {
                    Intent[] intents = (Intent[]) args[2];
                    // startActivities has no request code, so the stub is selected with -1 for
                    // every intent in the batch.
                    IBinder token = (IBinder) args[4];
                    for (int index = 0; index < intents.length; index++) {
                        Intent intent = intents[index];
                        ActivityInfo stubInfo = ActivityManagerHook.queryActivityInfo(PluginProcessManager.getHostVersionCode(), intent);
                        if (stubInfo == null || !ActivityManagerHook.isPluginPackage(stubInfo.packageName)) {
                            if (intent != null) {
                                UriRedirector.redirectIntentUris(intent);
                            }
                        } else {
                            ActivityInfo realInfo = PluginManagerClient.getInstance().selectStubActivityInfo(PluginProcessManager.getHostVersionCode(), intent, token, -1, DockerClient.getDefaultVuid());
                            if (realInfo != null) {
                                ComponentName selectedPluginActivy = new ComponentName(realInfo.packageName, realInfo.name);
                                Intent stubIntent = new Intent();
                                stubIntent.setComponent(selectedPluginActivy);
                                // As in redirectIntent, the extra holds a copy of the intent and
                                // the type is hash/process, so the wrappers in one batch stay
                                // distinct under filterEquals.
                                Intent realIntent = new Intent(intent);
                                stubIntent.putExtra("com.dralerio.droidplugin.OldIntent", realIntent);
                                stubIntent.putExtra("target_info", stubInfo);
                                stubIntent.putExtra("target_vuid", PluginManagerClient.getInstance().getVirtualUid(stubInfo.packageName, -1, DockerClient.getDefaultVuid()));
                                ActivityManagerHook.putTargetExtras(context, stubIntent);
                                stubIntent.addFlags(realInfo.launchMode);
                                stubIntent.setType(realIntent.filterHashCode() + "/" + stubInfo.processName);
                                // A null stub answer leaves that slot holding the plug-in intent,
                                // while other slots may still be replaced.
                                intents[index] = stubIntent;
                            }
                        }
                    }
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                if (args == null || args.length <= 1 || args[1] == null || !(args[1] instanceof Intent[])) {
                    Log.w(ActivityManagerHook.TAG, "hook startActivities,replace intents fail");
                } else {
                    Intent[] intents = (Intent[]) args[1];
                    for (int index = 0; index < intents.length; index++) {
                        Intent intent = intents[index];
                        ActivityInfo stubInfo = ActivityManagerHook.queryActivityInfo(PluginProcessManager.getHostVersionCode(), intent);
                        if (stubInfo == null || !ActivityManagerHook.isPluginPackage(stubInfo.packageName)) {
                            if (intent != null) {
                                UriRedirector.redirectIntentUris(intent);
                            }
                        } else {
                            // On this older path the wrapper carries the original intent object
                            // itself, with no type and no target extras.
                            IBinder resultTo = (IBinder) args[3];
                            ActivityInfo realInfo = PluginManagerClient.getInstance().selectStubActivityInfo(PluginProcessManager.getHostVersionCode(), intent, resultTo, -1, DockerClient.getDefaultVuid());
                            if (realInfo != null) {
                                ComponentName componentName2 = new ComponentName(realInfo.packageName, realInfo.name);
                                Intent wrapper = new Intent();
                                wrapper.setComponent(componentName2);
                                wrapper.putExtra("com.dralerio.droidplugin.OldIntent", intent);
                                wrapper.putExtra("target_info", stubInfo);
                                wrapper.putExtra("target_vuid", PluginManagerClient.getInstance().getVirtualUid(stubInfo.packageName, -1, DockerClient.getDefaultVuid()));
                                wrapper.addFlags(realInfo.launchMode);
                                intents[index] = wrapper;
                            }
                        }
                    }
                }
            }
            return super.beforeCall(receiver, method, args, callback);
        }

        @Override
        protected int getPackageArgIndex() {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? 1 : -1;
        }
    }

    /**
     * Every configuration update is answered null and never reaches the system.
     */
    class UpdateConfigurationHook extends MethodHook {
        private UpdateConfigurationHook(Context context) {
            super(context);
        }

        @Override
        protected final boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            callback.setResult(null);
            return true;
        }
    }

    /**
     * The plug-in service of this process's user that the intent at index names, or null when it
     * names none: such calls go to the system unchanged.
     */
    private static ServiceInfo pluginServiceInfo(Object[] args, int index) {
        if (index < 0) {
            return null;
        }
        ServiceInfo info = PluginManagerClient.getInstance().resolveServiceInfo(DockerClient.obtainVuid(), (Intent) args[index], 0, DockerClient.getDefaultVuid());
        // A service that resolves but lives outside the plug-in packages counts as none, so the
        // system handles it normally.
        return info != null && isPluginPackage(info.packageName) ? info : null;
    }

    /** A plug-in's startService goes to the core, which starts the service in a stub slot. */
    static class StartServiceHook extends MethodHook {
        StartServiceHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            int index = findIntentIndex(args);
            if (pluginServiceInfo(args, index) == null) {
                return false;
            }
            // The core's answer is returned as the call's result; the system never sees a start
            // for a plug-in service.
            callback.setResult(PluginManagerClient.getInstance().startServiceByService((Intent) args[index], DockerClient.getDefaultVuid()));
            return true;
        }
    }

    /** A plug-in's stopService goes to the core; the answer is 1 when a running service stopped. */
    static class StopServiceHook extends MethodHook {
        StopServiceHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            int index = findIntentIndex(args);
            ServiceInfo info = pluginServiceInfo(args, index);
            if (info == null) {
                return false;
            }
            // Start id -1 stops the service whatever start it had last.
            callback.setResult(PluginManagerClient.getInstance().stopService((Intent) args[index], info, -1, DockerClient.getDefaultVuid()) ? 1 : 0);
            return true;
        }
    }

    /**
     * A plug-in's bind goes to the stub service slot the core selects, carrying the plug-in's
     * intent as ServiceStub reads it; the connection is wrapped so the caller gets the plug-in
     * service's own name and binder, and the core records the binding.
     */
    class BindServiceHook extends MethodHook {
        BindServiceHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            int index = findIntentIndex(args);
            // The connection is found by type from position 0. Without a connection, a service
            // manager, a plug-in service or a stub slot, the bind goes to the system unchanged.
            int connIndex = findArgIndex(args, IServiceConnection.class, 0);
            PluginServiceManager services = PluginServiceManager.getInstance();
            ServiceInfo info = connIndex < 0 || services == null ? null : pluginServiceInfo(args, index);
            ServiceInfo stub = info != null ? PluginManagerClient.getInstance().selectStubServiceInfo(info, DockerClient.getDefaultVuid()) : null;
            if (stub == null) {
                return false;
            }
            // A copy of the plug-in intent is stored, so the caller's own intent object is left as
            // it was.
            Intent original = new Intent((Intent) args[index]);
            Intent wrapper = new Intent();
            wrapper.setComponent(new ComponentName(stub.packageName, stub.name));
            wrapper.putExtra("com.dralerio.droidplugin.OldIntent", original);
            // target_info holds the plug-in service, while the wrapper's component names the stub
            // that will host it.
            wrapper.putExtra("target_info", info);
            wrapper.putExtra("target_vuid", DockerClient.getDefaultVuid());
            // The system keeps one binding per distinct intent: each plug-in intent gets its own.
            wrapper.setType(original.filterHashCode() + "/" + stub.processName);
            args[index] = wrapper;
            // The system gets the wrapper connection. The core records the binding under the
            // caller's original connection binder, and UnbindServiceHook uses the same binder to
            // remove it.
            IServiceConnection conn = (IServiceConnection) args[connIndex];
            args[connIndex] = services.wrapConnection(conn, info);
            // The calling package, second to last in bindService and bindServiceInstance.
            if (args[args.length - 2] instanceof String) {
                args[args.length - 2] = context.getPackageName();
            }
            PluginManagerClient.getInstance().bindService(info, conn.asBinder(), new ComponentName(info.packageName, info.name), DockerClient.getDefaultVuid());
            // The system then binds the stub, with the rewritten intent, connection and calling
            // package.
            return false;
        }
    }

    /** Unbinding a plug-in service hands the system the wrapper it was bound with. */
    static class UnbindServiceHook extends MethodHook {
        UnbindServiceHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            PluginServiceManager services = PluginServiceManager.getInstance();
            if (services != null && args != null && args.length > 0 && args[0] instanceof IServiceConnection) {
                IServiceConnection conn = (IServiceConnection) args[0];
                // A connection that was never wrapped gives null and is passed to the system
                // unchanged; a wrapped one is swapped back to the wrapper before unbinding.
                Pair<ServiceInfo, IServiceConnection> bound = services.unwrapConnection(conn);
                if (bound != null) {
                    args[0] = bound.second;
                    // The core is told using the caller's connection binder, matching the binder
                    // that BindServiceHook recorded.
                    PluginManagerClient.getInstance().unbindService(bound.first, conn.asBinder(), DockerClient.getDefaultVuid());
                }
            }
            return false;
        }
    }

    /**
     * A plug-in's dynamic receiver also joins the core's broadcast table, so the broadcasts the
     * engine sends itself reach it; the system registration goes on under the host. The engine's
     * own proxies of the static receivers, registered while the process is prepared, stay out.
     */
    class RegisterReceiverHook extends MethodHook {
        RegisterReceiverHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            int receiverIndex = findArgIndex(args, IIntentReceiver.class, 0);
            int filterIndex = findArgIndex(args, IntentFilter.class, 0);
            String pkg = PluginProcessManager.getPluginPackageName();
            // Registration is mirrored only in a prepared plug-in process and only when both a
            // receiver and a filter argument exist; otherwise the call goes to the system
            // untouched.
            if (receiverIndex < 0 || filterIndex < 0 || pkg == null || !PluginProcessManager.isReady()) {
                return false;
            }
            IIntentReceiver intentReceiver = (IIntentReceiver) args[receiverIndex];
            IntentFilter filter = (IntentFilter) args[filterIndex];
            // The filter is recorded locally in ReceiverManager and also with the core, keyed by
            // the receiver's binder and class name, under the plug-in package.
            ReceiverManager.getInstance().registerReceiverFilter(intentReceiver, filter);
            // The argument after the filter is read as the permission string; a non-String there
            // throws ClassCastException out of beforeCall.
            PluginManagerClient.getInstance().registerReceiver(pkg, filter, intentReceiver.asBinder(), intentReceiver.getClass().getName(),
                    (String) args[filterIndex + 1], DockerClient.getDefaultVuid());
            // The caller package follows the caller in both methods.
            args[1] = context.getPackageName();
            return false;
        }
    }

    /** The receiver leaves the core's broadcast table as it leaves the system's. */
    static class UnregisterReceiverHook extends MethodHook {
        UnregisterReceiverHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            String pkg = PluginProcessManager.getPluginPackageName();
            // Unlike registration there is no readiness check. Any IIntentReceiver in args[0] is
            // removed from the core by class name and binder, and the system unregister still
            // runs.
            if (pkg != null && args != null && args.length > 0 && args[0] instanceof IIntentReceiver) {
                IIntentReceiver intentReceiver = (IIntentReceiver) args[0];
                PluginManagerClient.getInstance().unRegisterReceiver(pkg, intentReceiver.getClass().getName(), intentReceiver.asBinder(), DockerClient.getDefaultVuid());
            }
            return false;
        }
    }

    /**
     * A plug-in's provider is reached through the provider proxy that UriRedirector names: the
     * system hands out the proxy, and each uri the caller passes it is redirected to the proxy's
     * form, which names the plug-in's user, process and authority. Any other provider a prepared
     * clone process acquires, the host's own aside, answers through ServiceHooker.wrapService, as
     * those it held before it was prepared do.
     */
    class GetContentProviderHook extends MethodHook {
        GetContentProviderHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            // getContentProvider(caller, callingPackage, name, userId, stable)
            if (args != null && args.length > 2 && args[2] instanceof String) {
                // The provider name is turned into a content uri only to ask UriRedirector for its
                // proxy form. A null answer means the provider is not a plug-in's, and the call
                // goes on unchanged.
                Uri proxied = UriRedirector.redirectUri(Uri.parse("content://" + args[2]));
                if (proxied != null) {
                    args[1] = context.getPackageName();
                    args[2] = proxied.getAuthority();
                    // The proxied uri is kept on the callback and read in afterCall; its presence
                    // is what separates plug-in providers from all others there.
                    callback.setKept(proxied);
                }
            }
            return false;
        }

        @Override
        protected void afterCall(Object receiver, Method method, Object[] args, Object result, MethodHook.CallResult callback) {
            if (result == null) {
                return;
            }
            // The holder's fields are read and written through IActivityManagerRef; a holder
            // without a provider binder is returned as it is.
            final IInterface provider = IActivityManagerRef.ContentProviderHolder.provider.get(result);
            if (provider == null) {
                return;
            }
            if (callback.getKept() == null) {
                String authority = IActivityManagerRef.ContentProviderHolder.info.get(result).authority;
                // The host's own providers are excluded by prefix. With host package com.example,
                // an authority com.example.files is not wrapped, and neither is com.exampleapp.
                if (PluginProcessManager.isReady() && !authority.startsWith(context.getPackageName())) {
                    IActivityManagerRef.ContentProviderHolder.provider.set(result, ServiceHooker.wrapService(context, authority, provider));
                }
                return;
            }
            // The proxy implements only IHookedService.Class and IInterface. Every Uri argument
            // that UriRedirector maps is replaced in place; other arguments, and uris it leaves
            // alone, pass through unchanged.
            IActivityManagerRef.ContentProviderHolder.provider.set(result, (IInterface) Proxy.newProxyInstance(provider.getClass().getClassLoader(),
                    new Class[]{IHookedService.Class, IInterface.class}, (proxy, m, a) -> {
                        for (int i = 0; a != null && i < a.length; i++) {
                            Uri redirected = a[i] instanceof Uri ? UriRedirector.redirectUri((Uri) a[i]) : null;
                            if (redirected != null) {
                                a[i] = redirected;
                            }
                        }
                        try {
                            return m.invoke(provider, a);
                        } catch (InvocationTargetException e) {
                            // Unwrapping means the caller sees the provider's own exception rather
                            // than the reflection wrapper.
                            throw e.getCause();
                        }
                    }));
        }
    }

    /**
     * A clone's PendingIntent (an alarm's, a notification's) is issued for the host's bridge of its
     * kind, which hands the clone its own intent when the PendingIntent fires. A result
     * PendingIntent (type 3) stays as it is, as does one aimed outside the clones (a web link),
     * which the device starts.
     */
    class GetIntentSenderHook extends MethodHook {
        GetIntentSenderHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeCall(Object receiver, Method method, Object[] args, MethodHook.CallResult callback) {
            // (type, packageName, [featureId,] token, resultWho, requestCode, intents, resolvedTypes, ...)
            String pkg = PluginProcessManager.getPluginPackageName();
            // The intent array is found by type, since the feature-id variant shifts every later
            // argument by one; the resolved types are expected directly after it.
            int index = findArgIndex(args, Intent[].class, 0);
            // Nothing is changed when the process has no plug-in package, no intent array is
            // present, or the first argument is not an Integer.
            if (pkg == null || index < 0 || !(args[0] instanceof Integer)) {
                return false;
            }
            Intent[] intents = (Intent[]) args[index];
            String[] resolvedTypes = args[index + 1] instanceof String[] ? (String[]) args[index + 1] : null;
            PluginManagerClient client = PluginManagerClient.getInstance();
            for (int i = 0; i < intents.length; i++) {
                String type = resolvedTypes != null && i < resolvedTypes.length ? resolvedTypes[i] : null;
                // The pending-intent type chooses the lookup: 3 none, 2 activities, 4 services,
                // any other value receivers. Each lookup asks the plug-in package manager under
                // the default virtual uid with flags 0.
                List<?> own = (Integer) args[0] == 3 ? null
                        : (Integer) args[0] == 2 ? client.queryIntentActivities(intents[i], type, 0, DockerClient.getDefaultVuid())
                        : (Integer) args[0] == 4 ? client.queryIntentServices(intents[i], type, 0, DockerClient.getDefaultVuid())
                        : client.queryIntentReceivers(intents[i], type, 0, DockerClient.getDefaultVuid());
                // An intent that no clone component matches (a web link, for example) is left for
                // the device to resolve.
                if (own == null || own.isEmpty()) {
                    continue;
                }
                // A null from wrapProxyIntent also leaves the intent as it was.
                Intent wrapped = PluginIntent.wrapProxyIntent(context, (Integer) args[0], intents[i], pkg);
                if (wrapped != null) {
                    intents[i] = wrapped;
                    if (resolvedTypes != null && i < resolvedTypes.length) {
                        // The resolved type is kept in step with the wrapped intent's type, so the
                        // system does not pair the bridge intent with the clone's type.
                        resolvedTypes[i] = wrapped.getType();
                    }
                }
            }
            // The package argument becomes the host package for every call that passed the guard
            // above, even when no intent in the array was wrapped.
            args[1] = context.getPackageName();
            return false;
        }
    }
}
