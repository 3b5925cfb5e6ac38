/*
 * Runs plugin components inside the current process. It builds plugin Service objects and wraps
 * provider binders held in ActivityThread's provider map. It also wraps plugin receivers that were
 * registered at run time, and registers proxy receivers for receivers a plugin declares
 * statically. A proxy broadcast arrives on a background thread and calls goAsync; scheduleReceiver
 * then stores a BroadcastRecord under the PendingResult token and posts a 9-second timeout.
 * dispatchToReceiver runs the plugin receiver on the main thread. Whichever of finishReceiver or
 * TimeoutHandler removes the record first finishes the result. getInstance returns null until init
 * has run.
 */
package com.dralerio.droidplugin.client;

import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dralerio.droidplugin.R;
import com.dralerio.droidplugin.core.PluginProcessManager;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.droidplugin.stub.ProxyProvider;
import com.dralerio.helper.Log;
import com.qihoo.lanrovex.LanroVex;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import lanrovex.ActivityManagerNativeRef;
import lanrovex.ActivityManagerRef;
import lanrovex.ActivityThreadRef;
import lanrovex.BroadcastReceiverRef;
import lanrovex.BroadcastFilterConfig;
import lanrovex.ContentProviderClientRef;
import lanrovex.ContextImplRef;
import lanrovex.ContextInitializer;
import lanrovex.IActivityManagerRef;
import lanrovex.IDockerMarker;
import lanrovex.LoadedApkRef;
import lanrovex.RefMethod;
import lanrovex.PackageFilter;
import lanrovex.NotifyRecord;
import lanrovex.PluginIntent;
import lanrovex.ServiceHooker;
import lanrovex.ServiceRef;
import lanrovex.ServiceTable;
import lanrovex.SettingsRef;

/**
 * 管理插件中静态注册和动态注册的receiver
 */
public final class ReceiverManager {
    /**
     * Log tag shared by the outer class and its nested classes.
     */
    private static final String logTag = ReceiverManager.class.getSimpleName();

    /**
     * Singleton, assigned only by init and null before that.
     */
    private static ReceiverManager instance;

    /**
     * Monitor guarding registeredFilters inside registerReceiverFilter.
     */
    private final Object lock = new Object();

    private final Context context;

    /**
     * This process's ActivityThread object, read and written through the reflection wrappers in
     * the lanrovex package.
     */
    private final Object activityThread;

    /**
     * Handler on the dedicated broadcast thread. It is given to registerReceiver, so proxy
     * onReceive calls run on that thread, and it also carries the per-broadcast timeout messages.
     */
    private final TimeoutHandler handler;

    private final IDockerMarker callback;

    /**
     * Marks that registerStaticReceivers has run once. It is set before the early returns, so a
     * call with a null package or user -1 still uses up the single run.
     */
    private volatile boolean staticReceiversInitialized = false;

    /**
     * Keeps a reference to every proxy receiver registered by registerStaticReceivers.
     */
    private final Set<StaticReceiverProxy> proxyReceivers = new HashSet<StaticReceiverProxy>();

    /**
     * In-flight broadcasts keyed by PendingResult token, guarded by the map's own monitor. An
     * entry lives from scheduleReceiver until finishReceiver or the timeout removes it.
     */
    private final Map<IBinder, BroadcastRecord> pendingBroadcasts = new HashMap<IBinder, BroadcastRecord>();

    private final Handler mainHandler;

    /**
     * Receivers already handled by registerReceiverFilter, compared with equals/hashCode of the
     * interface object; a repeat call returns true at once.
     */
    private final HashMap<IInterface, IntentFilter> registeredFilters = new HashMap<IInterface, IntentFilter>();


    /**
     * Static queue that is safe for concurrent use. addReceiverRecord keeps at most one record per
     * token, compared by identity.
     */
    private static final ConcurrentLinkedQueue<ReceiverRecord> receiverRecords = new ConcurrentLinkedQueue<ReceiverRecord>();

    /**
     * Returns the ActivityThread's initial Application, read by reflection.
     */
    public final Application getApplication() {
        return ActivityThreadRef.mInitialApplication.get(activityThread);
    }

    /**
     * Loads the plugin Application and instantiates the service class with that Application's
     * class loader. It then gives the service a package context and attaches it before calling
     * onCreate. The result is null if no Application is available or if any step throws; on a
     * throw, serviceRecord.service is reset to null.
     */
    public final Service createService(PluginIntent pluginIntent, PluginServiceManager.ServiceRecord serviceRecord) {
        ComponentName component = pluginIntent.component;
        Application app = loadApplication(pluginIntent.componentInfo, null);
        try {
            if (app != null) {
                ClassLoader classLoader = app.getClassLoader();
                Service service = (Service) (classLoader.loadClass(component.getClassName()).newInstance());
                if (serviceRecord != null) {
                    // The record points at the service before attach; the catch below clears it
                    // again on failure.
                    serviceRecord.service = service;
                }
                // CONTEXT_INCLUDE_CODE with CONTEXT_IGNORE_SECURITY yields a context carrying the
                // plugin package's code. It is unwrapped to the ContextImpl so it can be
                // initialized and its outer context pointed at the service.
                Context appContext = context.createPackageContext(component.getPackageName(), Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                appContext = ContextImplRef.getImpl.invoke(appContext);
                ContextInitializer.initContext(appContext, component.getPackageName());
                ContextInitializer.setHostPackageName(PluginManagerClient.getInstance().getContext().getPackageName());
                ContextImplRef.setOuterContext.invoke(appContext, service);
                Object token = null;
                // The activity manager object passed to attach: from Android O on it comes from
                // ActivityManager.getService, before that from ActivityManagerNative.getDefault.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    token = ActivityManagerRef.getService.invoke();
                } else {
                    token = ActivityManagerNativeRef.getDefault.invoke();
                }
                // attach must come before onCreate, since attach is what gives the service its
                // base context and application.
                ServiceRef.attach.invoke(service, appContext, activityThread, component.getClassName(), serviceRecord, app, token);
                service.onCreate();
                return service;
            }
        } catch (Exception e) {
            if (serviceRecord != null) {
                serviceRecord.service = null;
            }
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Gets or creates the plugin Application through PluginProcessManager. If compatibility info
     * exists, it asks ActivityThread for the package's LoadedApk and prefers the Application from
     * makeApplication(false, null). Otherwise, or if either of those calls yields null, it falls
     * back to the first result.
     */
    private Application loadApplication(ComponentInfo componentInfo, ConditionVariable lock) {
        Application app = PluginProcessManager.getOrCreateApplication(componentInfo.packageName);
        if (app != null) {
            Object compatibilityInfo = PluginProcessManager.getCompatibilityInfo(componentInfo.packageName);
            if (compatibilityInfo != null) {
                Object info = ActivityThreadRef.getPackageInfoNoCheck.invoke(DockerClient.getActivityThread(), componentInfo.applicationInfo, compatibilityInfo);
                if (info != null) {
                    Application aa = LoadedApkRef.makeApplication.invoke(info, false, null);
                    if (aa != null) {
                        return aa;
                    }
                }
            }
        }
        return app;
    }

    /**
     * Creates the Application when it does not exist yet, unlike getPluginApplication, which only
     * peeks.
     */
    @Nullable
    private Application getCachedApplication(String pkg) {
        return PluginProcessManager.getOrCreateApplication(pkg);
    }

    @Nullable
    private Application getPluginApplication(String pkg) {
        return PluginProcessManager.peekApplication(pkg);
    }

    /**
     * An authority string may list several names separated by ';', for example "a.one;a.two". Each
     * name is tried in order until ProxyProvider returns a client. The provider binder is taken
     * from that client's mContentProvider field, and the result is null if no client or provider
     * is found.
     */
    public IBinder getProviderBinder(ProviderInfo providerInfo) {
        ProxyProvider proxyProvider = ProxyProvider.getProxyInstance();
        String[] authoritys = providerInfo.authority.split(";");
        ContentProviderClient client = null;

        for (String authority : authoritys) {
            client = proxyProvider.getContentProviderClient(authority);
            if (client != null) {
                break;
            }
        }

        if (client != null) {
            Object obj = ContentProviderClientRef.mContentProvider.get(client);
            if (obj != null) {
                return ((IInterface) obj).asBinder();
            }
        }

        return null;
    }

    /**
     * A null intentOrUri is replaced by this process's name. The call always passes -1 first and
     * the default vuid before uid.
     */
    public NotifyRecord queryIntentsWithFlags(String intentOrUri, int matchFlags, String action, int flags, int uid) {
        return PluginManagerClient.getInstance().getPluginContext(-1, intentOrUri == null ? DockerClient.getProcessName() : intentOrUri,
                matchFlags, action, flags, DockerClient.getDefaultVuid(), uid);
    }


    /**
     * Same forwarding as queryIntentsWithFlags, without the uid argument.
     */
    public NotifyRecord queryIntents(String intentOrUri, int flags, String action) {
        return PluginManagerClient.getInstance().getPluginContext(-1, intentOrUri == null ? DockerClient.getProcessName() : intentOrUri,
                flags, action, DockerClient.getDefaultVuid());
    }

    /**
     * Forwards to setPackageEnabled; a null packageName is replaced by the process name.
     */
    public void clearAppData(String packageName) {
        PluginManagerClient.getInstance().setPackageEnabled(-1, packageName == null ? DockerClient.getProcessName() : packageName,
                DockerClient.getDefaultVuid());
    }

    /**
     * Forwards with the vuid obtained for this call and the default vuid.
     */
    public final String getCallingPackage(int who, String packageName) {
        return PluginManagerClient.getInstance().getPackageNameForUid(DockerClient.obtainVuid(), who, packageName, DockerClient.getDefaultVuid());
    }

    /**
     * Forwards to notifyPluginEvent with the same vuid pair as getCallingPackage.
     */
    public final void setPackageData(int who, String pkg, String data) {
        PluginManagerClient.getInstance().notifyPluginEvent(DockerClient.obtainVuid(), who, pkg, data, DockerClient.getDefaultVuid());

    }

    /**
     * Walks ActivityThread's provider map and swaps each eligible provider interface for the
     * wrapper returned by ServiceHooker.wrapService. There are three branches because the record
     * layout differs before JELLY_BEAN, from JELLY_BEAN to N, and from O on. Providers whose name
     * or authority starts with the host package are skipped. In the JELLY_BEAN-and-later branches,
     * providers with a null info, a package equal to the process name, or a package listed in
     * ServiceTable are also skipped.
     */
    public final void replaceContentProviders(Context context) {
        // Touch the settings provider before walking the provider map
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The query acquires the settings provider through this context's resolver. A failure
            // is only logged.
            try {
                Settings.Global.getString(context.getContentResolver(), "airplane_mode_on");
            } catch (Exception e) {
                Log.e(logTag, "replaceExternalContentProvider ", e);
            }
        }

        Map<String, Object> mProviderMap = ActivityThreadRef.mProviderMap.get(activityThread);
        // With no readable map, nothing is wrapped.
        if (mProviderMap == null) {
            return;
        }
        // Locks on the map itself while its values are walked and changed.
        synchronized (mProviderMap) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                Set<IInterface> wrappedIInterface = new HashSet<IInterface>();
                for (Object providerClientRecordO : mProviderMap.values()) {
                    String name = ActivityThreadRef.ProviderClientRecordLegacy.mName.get(providerClientRecordO);
                    IInterface provider = ActivityThreadRef.ProviderClientRecordLegacy.mProvider.get(providerClientRecordO);
                    // Before JELLY_BEAN the record carries only a name, so the host-package check
                    // uses that name.
                    if (name.startsWith(context.getPackageName())) {
                        continue;
                    }
                    if (provider == null) {
                        continue;
                    }
                    // Each record gets a wrapper hooked for its own name; the wrapper is stored so
                    // a record already holding it is not wrapped again.
                    if (wrappedIInterface.contains(provider)) {
                        continue;
                    }
                    IInterface newProvider = ServiceHooker.wrapService(context, name, provider);
                    ActivityThreadRef.ProviderClientRecordLegacy.mProvider.set(providerClientRecordO, newProvider);
                    wrappedIInterface.add(newProvider);
                    // After the settings provider is wrapped, each Settings name/value cache has
                    // its cached provider cleared, so it no longer holds the unwrapped one.
                    if ("settings".equals(name)) {
                        resetSettingsCache();
                    }
                }
            } else if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                // If one record object appears under several keys, after its first visit its
                // provider is already a wrapper from this pass, so the contains check skips it.
                Set<IInterface> wrappedIInterface = new HashSet<IInterface>();
                for (Object providerClientRecordO : mProviderMap.values()) {
                    IInterface provider = ActivityThreadRef.ProviderClientRecordJB.mProvider.get(providerClientRecordO);
                    Object holder = ActivityThreadRef.ProviderClientRecordJB.mHolder.get(providerClientRecordO);
                    // The ProviderInfo comes from the record's holder. For a multi-authority
                    // provider the startsWith check below sees only the start of the whole
                    // ';'-joined string.
                    ProviderInfo info = IActivityManagerRef.ContentProviderHolder.info.get(holder);
                    if (provider == null) {
                        continue;
                    }
                    if (info == null) {
                        continue;
                    }
                    if (info.authority.startsWith(context.getPackageName())) {
                        continue;
                    }

                    if (info.packageName.equals(DockerClient.getProcessName())) {
                        continue;
                    }

                    if (wrappedIInterface.contains(provider)) {
                        continue;
                    }
                    if (ServiceTable.getInstance().contains(info.packageName)) {
                        continue;
                    }
                    IInterface newProvider = ServiceHooker.wrapService(context, info.authority, provider);
                    ActivityThreadRef.ProviderClientRecordJB.mProvider.set(providerClientRecordO, newProvider);
                    // Both the record and its holder get the wrapper, so a read through either one
                    // returns the wrapped provider.
                    IActivityManagerRef.ContentProviderHolder.provider.set(holder, newProvider);
                    wrappedIInterface.add(newProvider);
                    if ("settings".equals(info.authority)) {
                        resetSettingsCache();
                    }
                }

            } else {
                // Same filtering and wrapping as the JELLY_BEAN branch, using the record accessors
                // for Android O and later.
                Set<IInterface> wrappedIInterface = new HashSet<IInterface>();
                for (Object providerClientRecordO : mProviderMap.values()) {
                    IInterface provider = ActivityThreadRef.ProviderClientRecordO.mProvider.get(providerClientRecordO);
                    Object holder = ActivityThreadRef.ProviderClientRecordO.mHolder.get(providerClientRecordO);
                    ProviderInfo info = IActivityManagerRef.ContentProviderHolder.info.get(holder);
                    if (provider == null) {
                        continue;
                    }
                    if (info == null) {
                        continue;
                    }
                    if (info.authority.startsWith(context.getPackageName())) {
                        continue;
                    }

                    if (info.packageName.equals(DockerClient.getProcessName())) {
                        continue;
                    }

                    if (wrappedIInterface.contains(provider)) {
                        continue;
                    }
                    if (ServiceTable.getInstance().contains(info.packageName)) {
                        continue;
                    }
                    IInterface newProvider = ServiceHooker.wrapService(context, info.authority, provider);
                    ActivityThreadRef.ProviderClientRecordO.mProvider.set(providerClientRecordO, newProvider);
                    IActivityManagerRef.ContentProviderHolder.provider.set(holder, newProvider);
                    wrappedIInterface.add(newProvider);
                    if ("settings".equals(info.authority)) {
                        resetSettingsCache();
                    }
                }

            }
        }
    }

    /**
     * Each Settings class is probed separately, because its reflected class or cache field may be
     * missing. Only a non-null cache has its provider cleared.
     */
    private static void resetSettingsCache() {
        if (SettingsRef.SystemSettings.Class != null) {
            Object cache = SettingsRef.SystemSettings.sNameValueCache.get();
            if (cache != null) {
                SettingsRef.setNameValueCacheContentProvider(cache, null);
            }
        }
        if (SettingsRef.SecureSettings.Class != null) {

            Object cache = SettingsRef.SecureSettings.sNameValueCache.get();
            if (cache != null) {
                SettingsRef.setNameValueCacheContentProvider(cache, null);
            }
        }
        if (SettingsRef.GlobalSettings.Class != null) {

            Object cache = SettingsRef.GlobalSettings.sNameValueCache.get();
            if (cache != null) {
                SettingsRef.setNameValueCacheContentProvider(cache, null);
            }
        }
    }


    /**
     * Records the filter, then searches every LoadedApk for the ReceiverDispatcher whose
     * IIntentReceiver is this receiver. Candidates come from the live entries of mPackages, plus
     * the LoadedApk of the clone's Application. If the matched BroadcastReceiver was not loaded by
     * the system class loader, its dispatcher's mReceiver is replaced with a ReceiverWrapper.
     * Returns true on a match or a repeat call. On false the filter stays recorded, so the next
     * call returns true without searching.
     */
    public boolean registerReceiverFilter(IInterface receiver, IntentFilter filter) {
        synchronized (lock) {
            if (registeredFilters.containsKey(receiver)) {
                return true;
            } else {
                registeredFilters.put(receiver, filter);
            }
            List<Object> listm = new ArrayList<Object>();
            Map<String, WeakReference<?>> map = ActivityThreadRef.mPackages.get(activityThread);
            // Weak references that have been cleared are skipped.
            for (WeakReference<?> v : map.values()) {
                Object r = v.get();
                if (r != null) {
                    listm.add(r);
                }
            }
            // The clone's own contexts use the LoadedApk PluginProcessManager made for it.
            Application app = getPluginApplication(PluginProcessManager.getPluginPackageName());
            if (app != null) {
                listm.add(ContextImplRef.mPackageInfo.get(app.getBaseContext()));
            }

            for (Object il : listm) {
                boolean flag = false;
                // mReceivers maps each Context to its receivers and their dispatchers.
                Map<Context, Map<BroadcastReceiver, ?>> rmap = LoadedApkRef.mReceivers.get(il);
                for (Map.Entry<Context, Map<BroadcastReceiver, ?>> outerEntry : rmap.entrySet()) {
                    Context context = outerEntry.getKey();
                    Map<BroadcastReceiver, ?> map2 = outerEntry.getValue();
                    for (Map.Entry<BroadcastReceiver, ?> innerEntry : map2.entrySet()) {
                        BroadcastReceiver br = innerEntry.getKey();
                        Object recData = innerEntry.getValue();
                        IInterface targetReceiver = (IInterface) LoadedApkRef.ReceiverDispatcher.getIIntentReceiver.invoke(recData);
                        // Matched by identity against the binder-side receiver object.
                        if (targetReceiver == receiver) {
                            if (br != null) {
                                ClassLoader cl = br.getClass().getClassLoader();
                                // Receivers from the system class loader keep their dispatcher as
                                // is; only those from other loaders are wrapped.
                                if (cl != ClassLoader.getSystemClassLoader()) {
                                    ReceiverWrapper receiverWrapper = new ReceiverWrapper(this, context, br);
                                    LoadedApkRef.ReceiverDispatcher.mReceiver.set(recData, receiverWrapper);
                                }
                            }
                            // A match ends the inner, middle and outer loops, and the method
                            // returns true even when no wrapper was installed.
                            flag = true;
                            break;
                        }
                    }
                    if (flag) {
                        break;
                    }
                }

                if (flag) {
                    return true;
                }
            }
            return false;
        }
    }


    /**
     * Uses DockerClient's ActivityThread when present and the current one otherwise. It overwrites
     * the bound application's processName with DockerClient.getPackageName. It also creates the
     * main-thread handler and starts the broadcast thread.
     */
    private ReceiverManager(Context pluginContext, IDockerMarker callback) {
        this.context = pluginContext;
        this.activityThread = DockerClient.getActivityThread() != null ? DockerClient.getActivityThread() : ActivityThreadRef.currentActivityThread.invoke();
        Object mBoundApplication = ActivityThreadRef.mBoundApplication.get(activityThread);
        ActivityThreadRef.AppBindData.processName.set(mBoundApplication, DockerClient.getPackageName());
        Log.i(logTag, "init mMainHandler");
        mainHandler = new Handler(Looper.getMainLooper());
        this.callback = callback;

        // The thread is started before getLooper, which blocks until the thread's looper exists.
        HandlerThread thread = new HandlerThread("BroadcastThread_" + DockerClient.MY_PID);
        thread.start();
        handler = new TimeoutHandler(thread.getLooper());
    }

    /**
     * Only the first call builds the instance; later calls are ignored, whatever their arguments.
     */
    public static void init(Context pluginService, IDockerMarker callback) {
        if (instance == null) {
            instance = new ReceiverManager(pluginService, callback);
        }
    }

    public static ReceiverManager getInstance() {
        return instance;
    }

    /**
     * Draws a square bitmap of 70dp rounded to pixels, with the bundled share icon scaled
     * underneath. The given drawable goes on top, inset by 5dp on each side. At density 2.0: size
     * = (int)(140 + 0.5) = 140 and padding = 10, so the drawable occupies 10..130. With a zero
     * resource id the padding is 0 and no background is drawn.
     */
    private Bitmap createShortcutIcon(final Drawable drawable, final Context context) {
        int iconId = R.drawable.share_app_icon;
        final Resources resources = context.getResources();
        final float density = resources.getDisplayMetrics().density;
        final int size = (int) (70 * density + .5F), padding = iconId != 0 ? (int) (5 * density + .5F) : 0;

        final Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        if (iconId != 0) {
            final Bitmap iconBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(), iconId), size, size, false);
            canvas.drawBitmap(iconBitmap, new Rect(0, 0, size, size), new Rect(0, 0, size, size), null);
        }
        drawable.setBounds(padding, padding, size - padding, size - padding);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Returns null for other actions, or when the icon, name or target intent is missing. A target
     * that is a launcher entry (ACTION_MAIN or CATEGORY_LAUNCHER) yields a new intent with action
     * "ignore". Otherwise the same intent is returned, changed in place: the icon is turned into a
     * bitmap and the target is replaced by a proxy intent.
     */
    public Intent handleShortcutIntent(final Intent intent) {
        final String action = intent.getAction();
        if (!Intent.ACTION_CREATE_SHORTCUT.equals(action) && !"com.android.launcher.action.INSTALL_SHORTCUT".equals(action)
                && !"com.android.launcher.action.UNINSTALL_SHORTCUT".equals(action)) {
            return null;
        }

        Parcelable icon = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        Parcelable iconResource = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);

        if (icon == null && iconResource == null) {
            return null;
        }
        final String name = intent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        if (name == null) {
            return null;
        }
        final Intent pseudoIntent = intent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (pseudoIntent == null) {
            return null;
        }
        final String pseudoAction = pseudoIntent.getAction();
        final Set<String> categories = pseudoIntent.getCategories();
        if (Intent.ACTION_MAIN.equals(pseudoAction)) {
            return new Intent("ignore");
        } else if (categories != null && categories.contains(Intent.CATEGORY_LAUNCHER)) {
            return new Intent("ignore");
        } else {
            // A resource icon is turned into a bitmap, since the resource belongs to the plugin package
            if (iconResource != null && icon == null) {
                // Any failure here is swallowed, leaving both the resource extra and a null bitmap
                // icon on the intent.
                try {
                    final PackageManager pm = context.getPackageManager();
                    final Intent.ShortcutIconResource iconRes = (Intent.ShortcutIconResource) iconResource;
                    final Resources ctxResources = pm.getResourcesForApplication(
                            iconRes.packageName);
                    // getIdentifier with null type and package needs a full "package:type/name"
                    // string; it returns 0 when nothing matches, and getDrawable(0) then throws
                    // into the catch.
                    final int id = ctxResources.getIdentifier(iconRes.resourceName, null, null);
                    icon = createShortcutIcon(ctxResources.getDrawable(id), context);
                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
                    intent.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
                } catch (Exception e) {
                }
            } else {
                // A bitmap icon is present, so the resource extra is dropped and the bitmap is
                // what the launcher receives.
                intent.removeExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            }
            // The shortcut's target is wrapped by buildProxyIntent with the obtained and default
            // vuids before being put back.
            final Intent nIntent = PluginIntent.buildProxyIntent(DockerClient.obtainVuid(), pseudoIntent, DockerClient.getDefaultVuid());
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, nIntent);
            return intent;
        }

    }

    /**
     * Record looked up by its token identity; valid lets one release be skipped after
     * unmarkReceiverRecord.
     */
    public static final class ReceiverRecord {
        public final IBinder token;
        public final Intent intent;
        public final Intent resultIntent;
        public final ActivityInfo receiverInfo;
        public final ActivityInfo targetInfo;
        public boolean valid = true;

        /**
         * The second argument is stored as intent and the third as resultIntent.
         */
        public ReceiverRecord(IBinder token, Intent addr, Intent intent, ActivityInfo receiverInfo, ActivityInfo targetInfo) {
            this.token = token;
            this.intent = addr;
            this.resultIntent = intent;
            this.receiverInfo = receiverInfo;
            this.targetInfo = targetInfo;
        }
    }

    /**
     * Removes every queued record with the same token, by identity, then appends the new one. The
     * queue's iterator allows removal while iterating.
     */
    public static void addReceiverRecord(ReceiverRecord record) {
        {
            for (ReceiverRecord r : receiverRecords) {
                if (r.token == record.token) {
                    receiverRecords.remove(r);
                }
            }
        }
        receiverRecords.add(record);
    }

    /**
     * Returns the first record whose token is the same object, or null.
     */
    public static ReceiverRecord findReceiverRecord(IBinder token) {
        ReceiverRecord result = null;
        for (ReceiverRecord r : receiverRecords) {
            if (r.token == token) {
                result = r;
                break;
            }
        }
        return result;
    }

    /**
     * A valid record is removed. A record marked by unmarkReceiverRecord is kept and reset to
     * valid instead. Example: unmark, then release, keeps it; a second release removes it.
     */
    public static void releaseReceiverRecord(ReceiverRecord record) {
        if (record != null) {
            if (record.valid) {
                receiverRecords.remove(record);
            } else {
                record.valid = true;
            }
        }
    }

    /**
     * Makes only the next releaseReceiverRecord skip removing this record.
     */
    public static void unmarkReceiverRecord(ReceiverRecord record) {
        if (record != null) {
            record.valid = false;
        }
    }

    /**
     * Proxy registered for one declared plugin receiver; onReceive runs on the broadcast handler
     * thread. appId holds the value passed by registerStaticReceivers.
     */
    class StaticReceiverProxy extends BroadcastReceiver {
        private final int userId;
        private final String packageName;
        private final ActivityInfo receiverInfo;
        private final int appId;

        public StaticReceiverProxy(int userId, String packageName, ActivityInfo receiverInfo, int appId) {
            this.userId = userId;
            this.packageName = packageName;
            this.receiverInfo = receiverInfo;
            this.appId = appId;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(logTag, "StaticReceiverProxy--->" + intent);
            // Broadcasts flagged for registered receivers only, and the initial delivery of a
            // sticky broadcast, are ignored.
            if ((intent.getFlags() & Intent.FLAG_RECEIVER_REGISTERED_ONLY) == 0
                    && !isInitialStickyBroadcast()) {
                Intent realIntent = null;
                PluginIntent.CallInfo callInfo = null;
                try {
                    // If the call info cannot be read, the broadcast is dropped. A null call info
                    // means a plain broadcast matched by a declared filter, delivered as is.
                    callInfo = PluginIntent.readCallInfo(intent);
                } catch (Throwable e) {
                    return;
                }
                if (callInfo == null) {
                    realIntent = intent;
                } else {
                    // A wrapped broadcast must be for this user, and it must target no component
                    // or one in this receiver's package. In that case its inner intent is
                    // delivered.
                    if (callInfo.userId != userId) {
                        return;
                    }
                    if (callInfo.component == null
                            || callInfo.component.getPackageName().equals(receiverInfo.packageName)) {
                        realIntent = callInfo.intent;
                    } else {
                        return;
                    }
                }
                // Delivery needs preloading to be enabled or the plugin Application to be running
                // already. The outer intent must also pass isFilteredBroadcast. Finally, the inner
                // intent must be a C2DM receive, or the package must be a hidden host package or a
                // plugin package for this user.
                String pkgName = receiverInfo.packageName;
                // 是否允许广播预加载
                if ((LanroVex.isPreloadWhenBroadcastEnabled || getPluginApplication(pkgName) != null)
                        && !isFilteredBroadcast(pkgName, intent)
                        && (BroadcastFilterConfig.isC2dmReceiveIntent(realIntent) || BroadcastFilterConfig.isHiddenHostPackage(pkgName) || PluginManagerClient.getInstance().isPluginPackage(pkgName, userId))) {
                    // goAsync keeps the broadcast open after onReceive returns. If scheduling
                    // fails, it is finished at once so it is not left pending.
                    final PendingResult result = goAsync();
                    boolean scheduleSuccess = scheduleReceiver(userId, new ComponentName(receiverInfo.packageName, receiverInfo.name), pkgName, new PendingResultInfo(result),
                            realIntent, appId, receiverInfo.processName);
                    if (!scheduleSuccess) {
                        result.finish();
                    }
                }
            }
        }
    }

    /**
     * Runs its body only once per instance. For each receiver of the host package whose process
     * matches processName, ignoring case, it registers one proxy for the docker action built from
     * package, class and user. It also registers one more proxy per declared intent filter.
     * Example: a receiver without a processName in package "p" counts as process "p", so a call
     * with processName "p:remote" skips it.
     */
    public void registerStaticReceivers(String hostPackageName, int userId, String processName) {
        if (!staticReceiversInitialized) {
            Log.i(logTag, "initAppStaticReceivers: userId=" + userId + " pkgName=" + hostPackageName + " processName=" + processName);
            staticReceiversInitialized = true;
            if (hostPackageName == null || userId == -1) {
                return;
            }
            PackageInfo packageInfo = PluginManagerClient.getInstance().getPackageInfo(hostPackageName, PackageManager.GET_RECEIVERS, userId);
            if (packageInfo == null || packageInfo.receivers == null) {
                return;
            }
            for (ActivityInfo receiverInfo : packageInfo.receivers) {
                String receiverProcName = receiverInfo.processName;
                if (TextUtils.isEmpty(receiverProcName)) {
                    receiverProcName = hostPackageName;
                }
                // processName must not be null, since it is dereferenced here.
                if (!processName.equalsIgnoreCase(receiverProcName)) {
                    continue;
                }
                List<IntentFilter> receiverIntentFilters = PluginManagerClient.getInstance().getReceiverIntentFilter(receiverInfo, userId);
                StaticReceiverProxy receiver = new StaticReceiverProxy(userId, hostPackageName, receiverInfo, DockerClient.MY_PID);
                Log.i(logTag, "register receiver " + userId + "   " + receiverInfo.name + "  " + receiverInfo.processName);
                IntentFilter filter = new IntentFilter(PluginIntent.dockerActionName(receiverInfo.packageName, receiverInfo.name, userId));
                // Exported so broadcasts sent from other processes reach the proxy, which runs on
                // the background handler rather than the main thread.
                context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_EXPORTED);
                proxyReceivers.add(receiver);

                if (receiverIntentFilters != null && receiverIntentFilters.size() > 0) {
                    for (IntentFilter intentFilter : receiverIntentFilters) {
                        StaticReceiverProxy proxy = new StaticReceiverProxy(userId, hostPackageName, receiverInfo, DockerClient.MY_PID);
                        Log.i(logTag, "register receiver IntentFilter  :" + userId + "   " + receiverInfo.name + "  " + receiverInfo.processName);
                        context.registerReceiver(proxy, intentFilter, null, handler, Context.RECEIVER_EXPORTED);
                        proxyReceivers.add(proxy);
                    }
                }
            }
        }
    }


    /**
     * PendingResult per token while a plugin receiver's onReceive runs, guarded by its own
     * monitor.
     */
    private final Map<IBinder, BroadcastReceiver.PendingResult> pendingResults = new HashMap<IBinder, BroadcastReceiver.PendingResult>();


    public void dispatchToReceiver(final ComponentName component, final PendingResultInfo resultInfo, final Intent intent) {
        if (mainHandler == null) {
            Log.i(logTag, "mMainHandler is null");
        }
        // Plugin receivers run on the main thread, as ordinary receivers do.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BroadcastReceiver receiver = null;
                // If no Application can be obtained, nothing runs, and the pending record is
                // finished later by the timeout.
                Application application = getInstance().getCachedApplication(component.getPackageName());
                if (application != null) {
                    // The receiver gets a receiver-restricted context built on the Application's
                    // base context.
                    Context context = ContextImplRef.getReceiverRestrictedContext.invoke(application.getBaseContext());
                    BroadcastReceiver.PendingResult result = resultInfo.buildPendingResult();
                    ClassLoader cl = application.getClassLoader() != null ? application.getClassLoader() : application.getClass().getClassLoader();
                    Intent targetIntent = PluginIntent.setClassLoaderForIntent(intent, cl);
                    targetIntent.setExtrasClassLoader(cl);
                    // If the class cannot be loaded, EmptyReceiver is used. It only logs, and the
                    // result is then finished through the normal path below.
                    try {
                        receiver = (BroadcastReceiver) cl.loadClass(component.getClassName()).newInstance();
                    } catch (Exception e) {
                        Log.i(logTag, "ignore  " + e);
                        receiver = new EmptyReceiver();
                    }

                    RefMethod setPendingResult = BroadcastReceiverRef.setPendingResult;
                    Log.i(logTag, "handleReceiver  ->" + receiver + "  " + setPendingResult);
                    // The PendingResult is set before onReceive so the plugin receiver can call
                    // goAsync or set result data.
                    setPendingResult.invoke(receiver, result);

                    synchronized (pendingResults) {
                        pendingResults.put(resultInfo.mToken, result);
                    }

                    try {
                        receiver.onReceive(context, targetIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i(logTag, "handleReceiver  exception  ->" + receiver);
                    }
                    // After goAsync the receiver holds no PendingResult, so a null here leaves
                    // finishing to the receiver or the timeout. Otherwise the broadcast is
                    // finished now.
                    BroadcastReceiver.PendingResult finishResult = BroadcastReceiverRef.getPendingResult.invoke(receiver);
                    if (finishResult != null) {
                        synchronized (pendingResults) {
                            pendingResults.remove(resultInfo.mToken);
                        }
                        finishReceiver(new PendingResultInfo(finishResult), DockerClient.getDefaultVuid());
                    }
                }

            }


            // Removes the record under the map lock; if the timeout already removed it, only logs
            // and returns, so the result is not finished twice. Otherwise it cancels the timeout
            // message (what 0, token as obj) and finishes.
            public void finishReceiver(PendingResultInfo resultInfo, int userId) {
                synchronized (pendingBroadcasts) {
                    BroadcastRecord record = pendingBroadcasts.remove(resultInfo.mToken);
                    if (record == null) {
                        Log.e(logTag, "Can not find the BroadcastRecord by token: " + resultInfo.mToken);
                        return;
                    }
                }
                handler.removeMessages(0, resultInfo.mToken);
                resultInfo.buildPendingResult().finish();
            }

        });
    }


    /**
     * Returns true for the listed actions sent to either of the two named packages. Any exception,
     * such as a null packageName, yields false.
     */
    public static boolean isFilteredBroadcast(String packageName, Intent intent) {
        try {
            if (packageName.equals("com.android.vending")) {
                String act = intent.getAction();
                if ("com.google.android.c2dm.intent.RECEIVE".equals(act)
                        || "com.google.android.c2dm.intent.REGISTRATION".equals(act)) {
                    return true;
                }
            }
            if (packageName.equals("com.google.android.gms")) {
                String act = intent.getAction();
                if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(act)) {
                    return true;
                } else if ("com.google.android.gms.magictether.SCANNED_DEVICE".equals(act)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false when a record with the same token is already pending, and the caller then
     * finishes the broadcast. Otherwise it stores the record and posts a what-0 message, with
     * userId in arg1 and the token in obj, delayed 9 * 1000 = 9000 ms. It then dispatches; if
     * dispatch throws, the timeout and record are dropped and false is returned.
     */
    public boolean scheduleReceiver(int userId, ComponentName component, String processName, PendingResultInfo resultInfo, Intent intent, int appId, String packageName) {
        synchronized (pendingBroadcasts) {
            BroadcastRecord record = pendingBroadcasts.get(resultInfo.mToken);
            if (record != null) {
                return false;
            }
            record = new BroadcastRecord(userId, processName, intent, resultInfo);
            pendingBroadcasts.put(resultInfo.mToken, record);
            Message msg = handler.obtainMessage(0, userId, 0, resultInfo.mToken);
            handler.sendMessageDelayed(msg, 9 * 1000);
        }
        try {
            dispatchToReceiver(component, resultInfo, intent);
            return true;
        } catch (Exception e) {
            Log.e(logTag, "scheduleReceiver " + e);
            handler.removeMessages(0, resultInfo.mToken);
            pendingBroadcasts.remove(resultInfo.mToken);
            return false;
        }
    }

    /**
     * Pending broadcast data, kept until finishReceiver or the timeout removes it.
     */
    class BroadcastRecord {
        public final int userId;
        public final String processName;
        public final Intent intent;
        public final PendingResultInfo resultInfo;

        public BroadcastRecord(int userId, String processName, Intent intent, PendingResultInfo resultInfo) {
            this.userId = userId;
            this.processName = processName;
            this.intent = intent;
            this.resultInfo = resultInfo;
        }
    }

    /**
     * Handles the timeout messages posted by scheduleReceiver. Runnables posted by broadcast
     * delivery run through their own callbacks and never reach handleMessage.
     */
    class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            IBinder token = (IBinder) msg.obj;
            synchronized (pendingBroadcasts) {
                BroadcastRecord record = pendingBroadcasts.remove(token);
                if (record != null) {
                    Log.i(logTag, "Broadcast timeout, cancel dispatch. [" + record.processName + "]");
                    record.resultInfo.buildPendingResult().finish();
                }
            }
        }

    }

    /**
     * Wraps a dynamically registered plugin receiver and filters the intents delivered to it.
     */
    public final static class ReceiverWrapper extends DelegatingBroadcastReceiver {

        /**
         * Weak references: once the context or receiver is collected, filterIntent returns null
         * and createDelegate returns null.
         */
        private final WeakReference<Context> contextRef;
        private final WeakReference<BroadcastReceiver> receiverRef;

        final ReceiverManager outer;
        public ReceiverWrapper(ReceiverManager outer, Context context, BroadcastReceiver receiver) {
            this.outer = outer;
            contextRef = new WeakReference<Context>(context);
            receiverRef = new WeakReference<BroadcastReceiver>(receiver);
        }

        @Override
        protected BroadcastReceiver createDelegate(Context context) {
            return receiverRef.get();
        }

        @Override
        protected Context getContext() {
            return contextRef.get();
        }

        /**
         * Sets the receiver's class loader on the intent and unwraps the original intent. It then
         * sets the extras class loader to the plugin loader for this process. Returns null for
         * unwrapped nulls, for package events matchesPackageAction drops, and for intents
         * PackageFilter marks special.
         */
        @Override
        protected Intent filterIntent(Intent intent) {
            Context context = contextRef.get();
            BroadcastReceiver receiver = receiverRef.get();
            if (context != null && receiver != null) {
                ClassLoader cl = receiver.getClass().getClassLoader();
                intent = PluginIntent.setClassLoaderForIntent(intent, cl);
                intent = PluginIntent.unwrapOriginalIntent(intent);
                if (intent != null) {
                    ClassLoader cl2 = PluginProcessManager.getPluginClassLoader(DockerClient.getProcessName());
                    intent.setExtrasClassLoader(cl2);

                    if (matchesPackageAction(intent, contextRef.get().getPackageName())) {
                        return null;
                    }

                    if (PackageFilter.isSpecialIntent(intent)) {
                        return null;
                    }

                    return intent;
                }
            }
            return null;
        }

        /**
         * True means drop. An empty action is dropped. Add, remove, replace or restart events
         * about this context's own package are dropped. For another plugin package, a present
         * EXTRA_UID is rewritten and the event is kept: set to 90000 when PluginConfig allows the
         * package, otherwise to this process's uid. CHANGED and DATA_CLEARED events about any
         * plugin package are dropped. Other actions pass.
         */
        public boolean matchesPackageAction(Intent intent, String pkg) {
            boolean filter = false;
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (TextUtils.equals(Intent.ACTION_PACKAGE_FULLY_REMOVED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_REMOVED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_ADDED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_REPLACED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_RESTARTED, action)) {
                    if (intent.getData() != null) {
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if (TextUtils.equals(packageName, pkg)) {
                            filter = true;
                        } else if (PluginManagerClient.getInstance().isPluginPackage(packageName, DockerClient.getDefaultVuid())) {
                            // An event without EXTRA_UID is kept unchanged.
                            if (!intent.getExtras().containsKey(Intent.EXTRA_UID)) {
                            } else if (PluginConfig.get(DockerClient.getDefaultVuid()).isAllowed(packageName)) {
                                intent.putExtra(Intent.EXTRA_UID, 90000);
                            } else {
                                intent.putExtra(Intent.EXTRA_UID, android.os.Process.myUid());
                            }
                        }
                    }
                } else if (TextUtils.equals(Intent.ACTION_PACKAGE_CHANGED, action)
                        || TextUtils.equals(Intent.ACTION_PACKAGE_DATA_CLEARED, action)) {
                    if (intent.getData() != null) {
                        String packageName = intent.getData().getSchemeSpecificPart();
                        if (packageName != null && PluginManagerClient.getInstance().isPluginPackage(packageName,
                                DockerClient.getDefaultVuid())) {
                            filter = true;
                        }
                    }
                }
            } else {
                filter = true;
            }

            return filter;
        }
    }

    /**
     * Used by dispatchToReceiver when the plugin receiver class cannot be instantiated; it only
     * logs the intent.
     */
    public static class EmptyReceiver extends BroadcastReceiver {

        public EmptyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(logTag, "emptyReceiver intent : " + intent);
        }
    }
}
