/*
 * Stands in for the process's Instrumentation so that plug-in activities started through host stub
 * activities are built from the plug-in's class loader and run with the plug-in's intent,
 * application and context. Each override forwards in the same way, apart from the manual attach
 * path in newApplication. With enabled off, a call goes to the instrumentation captured from
 * ActivityThread at the first getInstance. With it on, chooseInstrumentation picks a delegate
 * recorded by checkInstrumentation or that captured one, and super is used when the pick is null.
 * Around this forwarding, the create, new-intent, resume and destroy paths keep a per-token record
 * in ReceiverManager and ActivityRegistry and report to PluginManagerClient. Order matters:
 * newActivity swaps the class first, then callActivityOnCreate's restorePluginIntent adds the
 * record that every later step looks up by token.
 */
package com.nornezo.hook.handle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Instrumentation;
import android.app.UiAutomation;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.UserHandle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.ReceiverManager;
import com.dralerio.droidplugin.hook.HookFactory;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;
import com.qihoo.msdocker.report.MSReporter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;

import lanrovex.ActivityRef;
import lanrovex.ActivityRegistry;
import lanrovex.ActivityThreadHolder;
import lanrovex.ActivityThreadRef;
import lanrovex.BaseBundleRef;
import lanrovex.BundleParcelRef;
import lanrovex.ContextImplRef;
import lanrovex.ContextInitializer;
import lanrovex.FieldAccess;
import lanrovex.LoadedApkRef;
import lanrovex.PackageFilter;
import lanrovex.PluginIntent;
import lanrovex.ServiceHooker;
import lanrovex.UserHandleRef;

public class PluginInstrumentation extends Instrumentation {
    protected static final String TAG = PluginInstrumentation.class.getSimpleName();

    /**
     * The single object handed out by getInstance; it is created lazily, under the class lock, and
     * never replaced afterwards.
     */
    private static PluginInstrumentation instance;

    /**
     * The instrumentation that ActivityThread held when getInstance first ran. It is the fallback
     * for every call when enabled is off, when no delegate is set, or when a call re-enters this
     * object; it may be null, in which case super handles the call.
     */
    private final Instrumentation defaultInstrumentation;

    /**
     * Application context from PluginApplication.getAppContext(). Its package name is the host
     * package written into op package and content resolver fields, its package manager resolves
     * stub infos, labels and icons, and its package info is where fixClassLoader writes a class
     * loader.
     */
    private final Context context;

    /**
     * Names of every method that Instrumentation itself declares, filled once in the constructor.
     * isReentrant counts only stack frames whose method name is in this set, so overloads such as
     * the several execStartActivity forms share one entry.
     */
    private final HashSet<String> baseMethodNames;

    /**
     * Static, so one injector serves the single instance; while it is null every stub hook call is
     * skipped.
     */
    private static StubInjector stubInjector = null;

    /**
     * Can be set or cleared at any time; each hook site reads the field anew, so a change takes
     * effect at the next lifecycle call.
     */
    public static void setStubInjector(StubInjector injector) {
        stubInjector = injector;
    }

    /**
     * Runs only the stub injector's pre-application hook, the same call newApplication makes
     * first, without creating or forwarding anything; with no injector set it does nothing.
     */
    public void onPreNewApplication(ClassLoader cl, String className, Context context) {
        if (stubInjector != null) {
            stubInjector.onPreNewApplication(cl, className, context, DockerClient.getDefaultVuid());
        }
    }

    /**
     * Same host steps as callApplicationOnCreate, in the same order, but the application's
     * onCreate is not called through any instrumentation here. The class loader is captured before
     * initContext and the HookFactory callback so fixClassLoader can compare it with the loader
     * the context holds afterwards. Failures of the callback and of the report are logged and do
     * not stop the later steps, and the stub hook runs even with enabled off.
     */
    public void onPostApplicationOnCreate(Application app) {
        if (enabled) {
            ClassLoader oldClassLoader = context.getClassLoader();
            ContextInitializer.initContext(app);
            try {
                HookFactory.getInstance().onCallApplicationOnCreate(context, app);
            } catch (Exception e) {
                Log.e(TAG, "onCallApplicationOnCreate", e);
            }
            // The first argument is the context's current loader and the second the one captured
            // above; when the current one cannot load this class and the earlier one can, the
            // earlier one is written back into the package info.
            fixClassLoader(context.getClassLoader(), oldClassLoader);
            try {
                // Reported only after the class loader step, with the application's package name,
                // its process name from ApplicationInfo and the default vuid.
                PluginManagerClient.getInstance().onApplicationCreated(app.getPackageName(),
                        app.getApplicationInfo().processName, DockerClient.getDefaultVuid());
            } catch (Exception e) {
                Log.e(TAG, "onPostApplicationOnCreate", e);
            }
        }
        if (stubInjector != null) {
            stubInjector.onPostApplicationOnCreate(app, DockerClient.getDefaultVuid());
        }
    }

    /**
     * Private, so instances come only from getInstance. The method name set is filled here, before
     * any forwarded call can ask isReentrant about it.
     */
    private PluginInstrumentation(Context context, Instrumentation instrumentation) {
        this.defaultInstrumentation = instrumentation;
        this.context = context;
        baseMethodNames = new HashSet<String>();
        collectBaseMethodNames();
    }

    /**
     * Optional callbacks, each given the vuid from DockerClient.getDefaultVuid(). Despite their
     * prefix, the start, resume, pause and stop hooks are called before the activity's own
     * callback is forwarded. The create hooks bracket it, and the application hook follows
     * onCreate. The destroy hook runs after forwarding and only while enabled is on.
     */
    public interface StubInjector {
        void onPreNewApplication(ClassLoader cl, String className, Context context, int vuid);

        void onPostApplicationOnCreate(Application app, int vuid);

        void onPreActivityOnCreate(Activity activity, int vuid);

        void onPostActivityOnCreate(Activity activity, int vuid);

        void onPostActivityOnStart(Activity activity, int vuid);

        void onPostActivityOnResume(Activity activity, int vuid);

        void onPostActivityOnPause(Activity activity, int vuid);

        void onPostActivityOnStop(Activity activity, int vuid);

        void onPostActivityOnDestroy(Activity activity, int vuid);
    }

    /**
     * Read by each override without synchronization and true by default. When false, the plug-in
     * steps (intent restore, reports, class swaps, package rewrites) are skipped and calls go
     * straight to defaultInstrumentation, though most stub hooks, the MSReporter calls and
     * notifyActivityResumed still run.
     */
    private boolean enabled = true;


    /**
     * Affects later calls only; an activity created while enabled keeps its record and its swapped
     * context after this is turned off.
     */
    public void setEnable(boolean enable) {
        enabled = enable;
    }


    /**
     * Double-checked creation: the unlocked check avoids taking the lock once the instance exists,
     * and the check inside the lock keeps two threads from each creating one. The wrapped
     * instrumentation is whatever ActivityThread.mInstrumentation holds at that moment; this
     * method does not install the new object into ActivityThread, checkInstrumentation does that.
     */
    public static PluginInstrumentation getInstance() {
        if (instance == null) {
            //防止重复多替换
            synchronized (PluginInstrumentation.class) {
                if (instance == null) {
                    final Object realActivityThread = ActivityThreadHolder.getCurrentActivityThread();
                    // Read through the ActivityThreadRef field accessor; if some other object was
                    // installed before this first call, that object becomes the default.
                    final Instrumentation instrumentation = ActivityThreadRef.mInstrumentation.get(realActivityThread);
                    instance = new PluginInstrumentation(PluginApplication.getAppContext(), instrumentation);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the captured instrumentation, which is null if ActivityThread held none at the first
     * getInstance.
     */
    public Instrumentation getDefaultInstrumentation() {
        return defaultInstrumentation;
    }

    /**
     * getDeclaredMethods also returns non-public methods, so hidden members of Instrumentation are
     * counted by name too. Any exception leaves the set empty, in which case isReentrant never
     * matches a frame and every call goes to the delegate whenever one exists.
     */
    private void collectBaseMethodNames() {
        try {
            Method[] declaredMethods = Instrumentation.class.getDeclaredMethods();
            if (declaredMethods != null) {
                for (Method method : declaredMethods) {
                    baseMethodNames.add(method.getName());
                }
            }
        } catch (Exception e) {
        }
    }

    private Instrumentation delegate; // set by checkInstrumentation() when another instrumentation replaced this one

    /**
     * Picks the target of a forwarded call. Example: another library replaced the instrumentation
     * with X and checkInstrumentation stored X as delegate, so callActivityOnStart goes to X. If X
     * in turn calls the object it replaced, which is this one, the second callActivityOnStart
     * frame makes isReentrant true and the call now goes to defaultInstrumentation, so the two
     * objects do not forward to each other without end. With no delegate the default is used
     * either way.
     */
    private Instrumentation chooseInstrumentation() {
        boolean isReentrant = isReentrant();
        if (delegate != null && (!isReentrant)) {
            return delegate;
        } else {
            return defaultInstrumentation;
        }
    }

    /**
     * Walks the current thread's stack, innermost frame first, and counts frames of this class
     * whose method name is an Instrumentation method name. The first such name becomes refName and
     * stays fixed; whenever the count reaches two it returns true if that frame repeats refName,
     * otherwise it resets the count to one and goes on. Example: frames A, B, A count 1, then 2
     * with B so reset to 1, then 2 with A, giving true; frames A, B, C give false.
     */
    private boolean isReentrant() {
        String refName = null;
        int refCount = 0;
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            if (stackTraceElement.getClassName().equals(getClass().getName())) {
                String methodName = stackTraceElement.getMethodName();
                // A null set would let every frame of this class count; the constructor always
                // sets the final field, so the name check applies.
                if (baseMethodNames == null || baseMethodNames.contains(methodName)) {
                    if (refName == null) {
                        refName = methodName;
                    }
                    refCount++;
                    if (refCount >= 2) {
                        if (refName.equals(methodName)) {
                            return true;
                        } else {
                            refCount = 1;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Order matters here. restorePluginIntent must run before initContext and the notify step,
     * because it swaps in the plug-in intent and context and adds the ReceiverManager record that
     * notifyActivityCreated and the first-frame report look up by token. The op package and
     * content resolver rewrites act on the base context as it stands after that swap. Only then is
     * onCreate forwarded; the stub's pre and post hooks run whether or not enabled is on.
     */
    @Override
    public void callActivityOnCreate(Activity activity, Bundle icicle) {
        if (stubInjector != null) {
            stubInjector.onPreActivityOnCreate(activity, DockerClient.getDefaultVuid());
        }
        if (enabled) {
            restorePluginIntent(activity);
            ContextInitializer.initContext(activity);
            // If notifyActivityCreated throws the RemoteException it declares,
            // disablePendingTransition is skipped and the error is logged here; failures inside
            // its own try are logged there and the transition step still runs.
            try {
                notifyActivityCreated(activity);
                disablePendingTransition(activity);
            } catch (RemoteException e) {
                Log.e(TAG, "callActivityOnCreate:onActivityCreated", e);
            }

            // Each rewrite has its own try, so a reflection failure in one stops neither the next
            // rewrite nor the forwarded onCreate.
            try {
                fixOpPackageName(activity.getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "callActivityOnCreate:fixBaseContextImplOpsPackage", e);
            }

            try {
                fixContentResolverPackage(activity.getBaseContext());
            } catch (Exception e) {
                Log.e(TAG, "callActivityOnCreate:fixBaseContextImplContentResolverOpsPackage", e);
            }
            try {
                // Passes the host package name, the same name the two rewrites above write into
                // the activity's base context.
                ContextInitializer.setOpPackageName(context.getPackageName());
            } catch (Exception e) {
                Log.e(TAG, "callActivityOnCreate:fixBaseContextOpPackageName", e);
            }

            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnCreate(activity, icicle);
            } else {
                super.callActivityOnCreate(activity, icicle);
            }

            // restorePluginIntent adds a record for plug-in activities; the token is read again
            // through ActivityRef, and without a record for it no first-frame report is posted.
            ReceiverManager.ReceiverRecord callback = ReceiverManager.findReceiverRecord(ActivityRef.mToken.get(activity));
            if (callback != null) {
                final ActivityInfo receiverInfo = callback.receiverInfo;
                if (receiverInfo != null) {
                    // Posting to the decor view moves this report out of onCreate; it runs later
                    // on the main thread. A failed report is caught inside the runnable.
                    activity.getWindow().getDecorView().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                PluginManagerClient.getInstance().onActivityFirstFrame(receiverInfo, DockerClient.getDefaultVuid());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
            }
        } else {
            // With enabled off none of the plug-in steps run; only the stub hooks around this
            // branch do.
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnCreate(activity, icicle);
            } else {
                super.callActivityOnCreate(activity, icicle);
            }
        }
        if (stubInjector != null) {
            stubInjector.onPostActivityOnCreate(activity, DockerClient.getDefaultVuid());
        }
    }

    /**
     * A plug-in activity made in place of its stub (newActivity) gets back the intent it was
     * started with, and a record ties its token to its own and the stub's infos. It belongs to
     * its own application and runs on a context of its own package: its code, resources and its
     * user's data dir, as the application does.
     */
    private void restorePluginIntent(Activity activity) {
        // The intent the stub was started with; PluginIntent.fromActivityIntent reads the plug-in
        // launch out of it for the default vuid.
        Intent stubIntent = activity.getIntent();
        PluginIntent pluginIntent = PluginIntent.fromActivityIntent(stubIntent, DockerClient.getDefaultVuid());
        // Returns without changes when the intent carries no plug-in launch, or when newActivity
        // could not swap the class and the stub itself was made, since the class name then differs
        // from the plug-in component's name.
        if (pluginIntent == null || !activity.getClass().getName().equals(pluginIntent.componentInfo.name)) {
            return;
        }
        ActivityInfo stubInfo = null;
        try {
            // The stub's info comes from the host package manager by the stub intent's component;
            // a failure is logged and the record is still added, with null in that place.
            stubInfo = context.getPackageManager().getActivityInfo(stubIntent.getComponent(), 0);
        } catch (Exception e) {
            Log.w(TAG, "no stub activity " + stubIntent.getComponent());
        }
        // Keyed by the activity's token, which is how the notify methods and the first-frame
        // report find it again later.
        ReceiverManager.addReceiverRecord(new ReceiverManager.ReceiverRecord(ActivityRef.mToken.get(activity),
                stubIntent, pluginIntent.intent, (ActivityInfo) pluginIntent.componentInfo, stubInfo));
        // Only an application already made for that package is used; with none, the activity keeps
        // the stub's application and context, and only the intent swap at the end takes place.
        Application app = com.dralerio.droidplugin.core.PluginProcessManager.peekApplication(pluginIntent.componentInfo.packageName);
        if (app != null) {
            try {
                // mApplication and mBase are written by field name through FieldAccess, one after
                // another, so a failure part way through this block leaves the fields written so
                // far in place and is logged below.
                FieldAccess.writeField(activity, "mApplication", app);
                // The new context comes from ContextImpl's createActivityContext, invoked through
                // ContextImplRef with the current ActivityThread, the package info held by the
                // plug-in application's base context, the plug-in activity info, the activity
                // token and the default display, with the last argument null.
                Context base = ContextImplRef.createActivityContext.invoke(ActivityThreadHolder.getCurrentActivityThread(),
                        ContextImplRef.mPackageInfo.get(app.getBaseContext()), pluginIntent.componentInfo,
                        ActivityRef.mToken.get(activity), Display.DEFAULT_DISPLAY, null);
                if (base != null) {
                    // setOuterContext makes the new base context refer back to the activity before
                    // it replaces mBase, as an activity's own context does.
                    ContextImplRef.setOuterContext.invoke(base, activity);
                    FieldAccess.writeField(activity, "mBase", base);
                    // The theme and resources are made again from the plug-in's own package.
                    FieldAccess.writeField(activity, "mResources", null);
                    FieldAccess.writeField(activity, "mTheme", null);
                    // getThemeResource falls back to the application's theme when the activity
                    // declares none; it is applied after the cached theme and resources were
                    // cleared.
                    activity.setTheme(((ActivityInfo) pluginIntent.componentInfo).getThemeResource());
                }
            } catch (Exception e) {
                Log.w(TAG, "activity of " + app.getPackageName() + " keeps the stub's context", e);
            }
        }
        // Runs whether or not the context was swapped, so that extras of the plug-in intent are
        // read with the activity's class loader.
        PluginIntent.setClassLoaderForIntent(pluginIntent.intent, activity.getClassLoader());
        // From here on getIntent returns the plug-in's intent, not the stub's; the later notify
        // steps only need it to be non-null.
        activity.setIntent(pluginIntent.intent);
    }

    /**
     * 用一个空的Parcel替换icicle中已序列化的数据。
     */
    public static void clearParcelledData(Bundle icicle) {
        // The replacement parcel holds a single int zero and is rewound to offset zero, so a later
        // read starts at that int.
        Parcel p = Parcel.obtain();
        p.writeInt(0);
        p.setDataPosition(0);
        // BaseBundleRef is tried first and BundleParcelRef only when it is absent; in each case
        // the old parcel, if any, is recycled before the new one is stored, and when neither class
        // is available the bundle is left unchanged.
        if (BaseBundleRef.Class != null) {
            Parcel obj = BaseBundleRef.mParcelledData.get(icicle);
            if (obj != null) {
                obj.recycle();
            }
            BaseBundleRef.mParcelledData.set(icicle, p);
        } else if (BundleParcelRef.Class != null) {
            Parcel obj = BundleParcelRef.mParcelledData.get(icicle);
            if (obj != null) {
                obj.recycle();
            }
            BundleParcelRef.mParcelledData.set(icicle, p);
        }
    }


    /**
     * Passes the bundle through unchanged; unlike callActivityOnCreate, no plug-in step runs here.
     */
    @Override
    public void callActivityOnRestoreInstanceState(Activity activity, Bundle savedInstanceState) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnRestoreInstanceState(activity, savedInstanceState);
            } else {
                super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnRestoreInstanceState(activity, savedInstanceState);
            } else {
                super.callActivityOnRestoreInstanceState(activity, savedInstanceState);
            }
        }
    }

    /**
     * Pure forwarding; onPostCreate reaches the activity through whichever instrumentation
     * chooseInstrumentation returns.
     */
    @Override
    public void callActivityOnPostCreate(Activity activity, Bundle savedInstanceState) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnPostCreate(activity, savedInstanceState);
            } else {
                super.callActivityOnPostCreate(activity, savedInstanceState);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnPostCreate(activity, savedInstanceState);
            } else {
                super.callActivityOnPostCreate(activity, savedInstanceState);
            }
        }
    }

    /**
     * Rewrites ContentResolver.mPackageName of the given context's resolver to the host package.
     * It acts only on API 17 and later, only when the context reports a package other than the
     * host's, and only when the resolver's current name is a non-null String different from the
     * host's, so a second call changes nothing. A missing field or a resolver of another type ends
     * it silently; IllegalAccessException goes to the caller, which logs it.
     */
    private void fixContentResolverPackage(Context context) throws IllegalAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (context != null && !TextUtils.equals(context.getPackageName(), this.context.getPackageName())) {
                Field basecontextField = FieldAccess.findField(context.getClass(), "mContentResolver", true);
                if (basecontextField != null) {
                    Object contentResolver1 = basecontextField.get(context);
                    if ((contentResolver1 instanceof ContentResolver)) {
                        ContentResolver mContentResolver = (ContentResolver) contentResolver1;
                        Field mPackageNameField = FieldAccess.findField(ContentResolver.class, "mPackageName", true);
                        if (mPackageNameField != null) {
                            Object packageName = mPackageNameField.get(mContentResolver);
                            if (packageName != null && (packageName instanceof String)
                                    && !TextUtils.equals((String) packageName, this.context.getPackageName())) {
                                mPackageNameField.set(mContentResolver, this.context.getPackageName());
                                Log.i(TAG, "fixBaseContextImplContentResolverOpsPackage OK!Context=%s,contentResolver=%s", context, mContentResolver);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Same pattern for the context's mOpPackageName on API 15 and later. Example: a base context
     * reporting a plug-in package, with mOpPackageName equal to that plug-in's name, gets the
     * host's name written in; a null field value is left alone because it is not a String.
     */
    private void fixOpPackageName(Context context) throws IllegalAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (context != null && !TextUtils.equals(context.getPackageName(), this.context.getPackageName())) {
                Field basecontextField = FieldAccess.findField(context.getClass(), "mOpPackageName", true);
                if (basecontextField != null) {
                    Object packageName = basecontextField.get(context);
                    if ((packageName instanceof String)
                            && !TextUtils.equals((String) packageName, this.context.getPackageName())) {
                        basecontextField.set(context, this.context.getPackageName());
                        Log.i(TAG, "fixBaseContextImplOpsPackage OK!Context=%s,", context);
                    }
                }
            }
        }
    }

    /**
     * The stub hook runs before onStart is forwarded, and regardless of enabled.
     */
    @Override
    public void callActivityOnStart(Activity activity) {
        if (stubInjector != null) {
            stubInjector.onPostActivityOnStart(activity, DockerClient.getDefaultVuid());
        }
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnStart(activity);
            } else {
                super.callActivityOnStart(activity);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnStart(activity);
            } else {
                super.callActivityOnStart(activity);
            }
        }
    }

    /**
     * onRestart has no stub hook and no plug-in step; only the forwarding choice applies.
     */
    @Override
    public void callActivityOnRestart(Activity activity) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnRestart(activity);
            } else {
                super.callActivityOnRestart(activity);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnRestart(activity);
            } else {
                super.callActivityOnRestart(activity);
            }
        }
    }

    /**
     * MSReporter.onResume and the stub hook run first, then onResume is forwarded.
     * notifyActivityResumed sits outside the enabled check, so its report is attempted even with
     * enabled off.
     */
    @Override
    public void callActivityOnResume(Activity activity) {
        MSReporter.onResume(activity);
        if (stubInjector != null) {
            stubInjector.onPostActivityOnResume(activity, DockerClient.getDefaultVuid());
        }
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnResume(activity);
            } else {
                super.callActivityOnResume(activity);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnResume(activity);
            } else {
                super.callActivityOnResume(activity);
            }
        }
        notifyActivityResumed(activity);
    }

    /**
     * The stub stop hook runs before onStop is forwarded, whatever the value of enabled.
     */
    @Override
    public void callActivityOnStop(Activity activity) {
        if (stubInjector != null) {
            stubInjector.onPostActivityOnStop(activity, DockerClient.getDefaultVuid());
        }
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnStop(activity);
            } else {
                super.callActivityOnStop(activity);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnStop(activity);
            } else {
                super.callActivityOnStop(activity);
            }
        }
    }

    /**
     * outState is filled by the forwarded call; nothing is added to or removed from it here.
     */
    @Override
    public void callActivityOnSaveInstanceState(Activity activity, Bundle outState) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnSaveInstanceState(activity, outState);
            } else {
                super.callActivityOnSaveInstanceState(activity, outState);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnSaveInstanceState(activity, outState);
            } else {
                super.callActivityOnSaveInstanceState(activity, outState);
            }
        }
    }

    /**
     * MSReporter.onPause and the stub hook run before the forward and, while enabled,
     * disablePendingTransition too, so the zero-animation override is made before the activity's
     * onPause runs.
     */
    @Override
    public void callActivityOnPause(Activity activity) {
        MSReporter.onPause(activity);
        if (stubInjector != null) {
            stubInjector.onPostActivityOnPause(activity, DockerClient.getDefaultVuid());
        }
        if (enabled) {
            disablePendingTransition(activity);
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnPause(activity);
            } else {
                super.callActivityOnPause(activity);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnPause(activity);
            } else {
                super.callActivityOnPause(activity);
            }
        }
    }

    /**
     * No plug-in step; user-leaving is forwarded as it arrives.
     */
    @Override
    public void callActivityOnUserLeaving(Activity activity) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnUserLeaving(activity);
            } else {
                super.callActivityOnUserLeaving(activity);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnUserLeaving(activity);
            } else {
                super.callActivityOnUserLeaving(activity);
            }
        }
    }

    /**
     * onDestroy is forwarded before notifyActivityDestroyed, so the activity's own teardown runs
     * while its registry entry and record still exist. The stub destroy hook lives inside
     * notifyActivityDestroyed, so with enabled off it is never called.
     */
    @Override
    public void callActivityOnDestroy(Activity activity) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnDestroy(activity);
            } else {
                super.callActivityOnDestroy(activity);
            }
            try {
                notifyActivityDestroyed(activity);
            } catch (RemoteException e) {
                Log.e(TAG, "callActivityOnDestroy:onActivityDestroy", e);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnDestroy(activity);
            } else {
                super.callActivityOnDestroy(activity);
            }
        }
    }

    /**
     * The application onCreate path. The steps match onPostApplicationOnCreate, with the forwarded
     * onCreate placed between the HookFactory callback and the class loader check: onCreate runs
     * after initContext and the callback, and any loader change made up to its end is compared
     * afterwards.
     */
    @Override
    public void callApplicationOnCreate(Application app) {
        if (enabled) {
            ClassLoader oldClassLoader = context.getClassLoader();
            ContextInitializer.initContext(app);
            try {
                HookFactory.getInstance().onCallApplicationOnCreate(context, app);
            } catch (Exception e) {
                Log.e(TAG, "onCallApplicationOnCreate", e);
            }
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callApplicationOnCreate(app);
            } else {
                super.callApplicationOnCreate(app);
            }
            fixClassLoader(context.getClassLoader(), oldClassLoader);
            try {
                // A failed report is only logged; the application stays created and the stub hook
                // below still runs.
                PluginManagerClient.getInstance().onApplicationCreated(app.getPackageName(),
                        app.getApplicationInfo().processName, DockerClient.getDefaultVuid());
            } catch (Exception e) {
                Log.e(TAG, "onApplicationCreate", e);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callApplicationOnCreate(app);
            } else {
                super.callApplicationOnCreate(app);
            }
        }
        // Runs after either branch, so the injector is told of each application made through this
        // call.
        if (stubInjector != null) {
            stubInjector.onPostApplicationOnCreate(app, DockerClient.getDefaultVuid());
        }
    }

    /**
     * While enabled, the incoming intent's component is set to the activity's package name and
     * runtime class, so for a swapped plug-in activity the delivered intent names the plug-in
     * class rather than the stub. The record is then updated and reported before onNewIntent is
     * forwarded.
     */
    @Override
    public void callActivityOnNewIntent(Activity activity, Intent intent) {
        if (enabled) {
            if (activity != null) {
                if (intent != null) {
                    intent.setClassName(activity.getPackageName(), activity.getClass().getName());
                }
            }
            try {
                notifyActivityNewIntent(activity, intent);
            } catch (RemoteException e) {
                Log.e(TAG, "callActivityOnNewIntent:onActivityOnNewIntent", e);
            }
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.callActivityOnNewIntent(activity, intent);
            } else {
                super.callActivityOnNewIntent(activity, intent);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.callActivityOnNewIntent(activity, intent);
            } else {
                super.callActivityOnNewIntent(activity, intent);
            }
        }
    }

    /**
     * Reports onActivityResumed only for activities with a record holding a non-null receiverInfo;
     * unlike the create and new-intent paths, targetInfo is not checked. Every failure is logged
     * and swallowed, so resuming does not fail because of the report.
     */
    private void notifyActivityResumed(Activity activity) {
        IBinder token = ActivityRef.mToken.get(activity);
        try {
            if (activity.getIntent() != null) {
                ReceiverManager.ReceiverRecord callback = ReceiverManager.findReceiverRecord(token);
                if (callback != null) {
                    final ActivityInfo receiverInfo = callback.receiverInfo;
                    if (receiverInfo != null) {
                        PluginManagerClient.getInstance().onActivityResumed(receiverInfo, DockerClient.getDefaultVuid());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "onActivityResumed fail", e);
        }
    }

    /**
     * Needs the record restorePluginIntent added. With both infos present it registers the
     * activity, applies receiverInfo's screen orientation, reports the creation with the
     * registry's token and the task id, then sets the task description; registration precedes the
     * report that passes ActivityRegistry.getActivityToken.
     */
    private void notifyActivityCreated(Activity activity) throws RemoteException {
        Log.i(TAG, "onActivityCreated activity:" + activity.toString());
        // Called for every activity, plug-in or not, and outside the try below, so its failures
        // reach the caller.
        ServiceHooker.restoreLocationService(activity);
        IBinder token = ActivityRef.mToken.get(activity);
        try {
            if (activity.getIntent() != null) {
                ReceiverManager.ReceiverRecord callback = ReceiverManager.findReceiverRecord(token);
                if (callback != null) {
                    final ActivityInfo receiverInfo = callback.receiverInfo;
                    ActivityInfo pluginActivityInfo = callback.targetInfo;
                    if (receiverInfo != null && pluginActivityInfo != null) {
                        ActivityRegistry.register(activity, receiverInfo, pluginActivityInfo);
                        activity.setRequestedOrientation(receiverInfo.screenOrientation);
                        PluginManagerClient.getInstance().onActivityCreated(pluginActivityInfo,
                                receiverInfo, ActivityRegistry.getActivityToken(activity), activity.getTaskId(), DockerClient.getDefaultVuid());
                        fixTaskDescription(activity, receiverInfo);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "onActivityCreated fail", e);
        }
    }

    /**
     * Mirrors notifyActivityCreated for a new intent: with both infos present,
     * ActivityRegistry.prepareActivity gets the already rewritten intent and the report follows.
     * Any failure is logged, and the forwarded onNewIntent still runs.
     */
    private void notifyActivityNewIntent(Activity activity, Intent intent) throws RemoteException {
        IBinder token = ActivityRef.mToken.get(activity);
        try {
            if (activity.getIntent() != null) {
                ReceiverManager.ReceiverRecord callback = ReceiverManager.findReceiverRecord(token);
                if (callback != null) {
                    final ActivityInfo receiverInfo = callback.receiverInfo;
                    ActivityInfo pluginActivityInfo = callback.targetInfo;
                    if (receiverInfo != null && pluginActivityInfo != null) {
                        ActivityRegistry.prepareActivity(activity, receiverInfo, pluginActivityInfo, intent);
                        PluginManagerClient.getInstance().onActivityOnNewIntent(pluginActivityInfo, receiverInfo, intent, DockerClient.getDefaultVuid());
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "onActivityOnNewIntent fail", e);
        }
    }

    /**
     * Sets the recents title and icon from receiverInfo, loaded with the host package manager.
     * loadIcon can yield any Drawable; only a BitmapDrawable gives an icon, otherwise the
     * description has the title alone. Throwable is caught, so even an error while loading
     * resources leaves the activity's creation going on.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void fixTaskDescription(Activity activity, ActivityInfo transparentThemeActivityInfo) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                PackageManager pm = context.getPackageManager();
                String title = String.valueOf(transparentThemeActivityInfo.loadLabel(pm));
                Drawable drawable = transparentThemeActivityInfo.loadIcon(pm);
                Bitmap icon = null;
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) drawable).getBitmap();
                }
                if (icon != null) {
                    activity.setTaskDescription(new ActivityManager.TaskDescription(title, icon));
                } else {
                    activity.setTaskDescription(new ActivityManager.TaskDescription(title));
                }
            }
        } catch (Throwable e) {
            Log.w(TAG, "fixTaskDescription fail", e);
        }
    }


    /**
     * Unlike the create and new-intent paths, nothing here is caught. A failure propagates to
     * callActivityOnDestroy, which catches only RemoteException. The stub destroy hook runs first,
     * and the registry entry is removed before the report. The record is released whenever one is found,
     * even when its infos are null.
     */
    private void notifyActivityDestroyed(Activity activity) throws RemoteException {
        Log.i(TAG, "onActivityDestroy activity:" + activity.toString());
        if (stubInjector != null) {
            stubInjector.onPostActivityOnDestroy(activity, DockerClient.getDefaultVuid());
        }
        IBinder token = ActivityRef.mToken.get(activity);
        // ActivityRegistry.unregister runs for every destroyed activity, whether or not a record
        // exists for its token.
        ActivityRegistry.unregister(activity);
        if (activity.getIntent() != null) {
            ReceiverManager.ReceiverRecord callback = ReceiverManager.findReceiverRecord(token);
            if (callback != null) {
                final ActivityInfo receiverInfo = callback.receiverInfo;
                ActivityInfo pluginActivityInfo = callback.targetInfo;
                if (receiverInfo != null && pluginActivityInfo != null) {
                    PluginManagerClient.getInstance().onActivityDestroy(pluginActivityInfo,
                            receiverInfo, ActivityRegistry.getActivityToken(activity), DockerClient.getDefaultVuid());
                }
                ReceiverManager.releaseReceiverRecord(callback);
            }
        }
    }

    /**
     * This onCreate(Bundle) belongs to the instrumentation itself, not to an activity; the
     * arguments go unchanged to the chosen target.
     */
    @Override
    public void onCreate(Bundle arguments) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.onCreate(arguments);
            } else {
                super.onCreate(arguments);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.onCreate(arguments);
            } else {
                super.onCreate(arguments);
            }
        }
    }

    /**
     * start() is forwarded rather than run here, so any thread it begins belongs to the target
     * instrumentation.
     */
    @Override
    public void start() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.start();
            } else {
                super.start();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.start();
            } else {
                super.start();
            }
        }
    }

    /**
     * When no target exists, super's onStart runs, which does nothing in the framework class.
     */
    @Override
    public void onStart() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.onStart();
            } else {
                super.onStart();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.onStart();
            } else {
                super.onStart();
            }
        }
    }

    /**
     * The instrumentation's own onDestroy; the records kept by this class are not touched here.
     */
    @Override
    public void onDestroy() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.onDestroy();
            } else {
                super.onDestroy();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.onDestroy();
            } else {
                super.onDestroy();
            }
        }
    }

    /**
     * The boolean comes from the chosen target; true tells the framework the exception was
     * handled, false lets it be raised.
     */
    @Override
    public boolean onException(Object obj, Throwable e) {
        boolean re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.onException(obj, e);
            } else {
                re = super.onException(obj, e);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.onException(obj, e);
            } else {
                re = super.onException(obj, e);
            }
        }
        return re;
    }


    /**
     * Activity starts pass through unchanged: no intent rewriting happens on this path, and the
     * result, possibly null, is returned as the target gives it.
     */
    @Override
    public ActivityResult execStartActivity(
            Context who, IBinder contextThread, IBinder token, Activity target,
            Intent intent, int requestCode, Bundle options) {
        ActivityResult re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            } else {
                re = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            } else {
                re = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            }
        }
        return re;
    }


    /**
     * execStartActivities has no user parameter, so the user id is derived from this process's uid
     * through UserHandle.getUserId, called reflectively. Example: uid 1010123 gives user 10, since
     * each user spans 100000 uids. If the call fails or returns null, user 0 is used.
     */
    @Override
    public void execStartActivities(Context who, IBinder contextThread,
                                    IBinder token, Activity target, Intent[] intents, Bundle options) {
        int userId = 0;
        try {
            Object re = UserHandleRef.getUserId.invoke(android.os.Process.myUid());
            if (re != null) {
                userId = (int) re;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        execStartActivitiesForUser(who, contextThread, token, target, intents, options, userId);
    }

    /**
     * Not an override; it forwards to the target's execStartActivitiesAsUser with the user id it
     * is given, so the caller decides the user.
     */
    public void execStartActivitiesForUser(Context who, IBinder contextThread,
                                           IBinder token, Activity target, Intent[] intents,
                                           Bundle options, int userId) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.execStartActivitiesAsUser(who, contextThread, token, target, intents, options, userId);
            } else {
                super.execStartActivitiesAsUser(who, contextThread, token, target, intents, options, userId);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.execStartActivitiesAsUser(who, contextThread, token, target, intents, options, userId);
            } else {
                super.execStartActivitiesAsUser(who, contextThread, token, target, intents, options, userId);
            }
        }
    }

    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target,
                                            Intent intent, int requestCode, Bundle options) {
        ActivityResult re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            } else {
                re = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            } else {
                re = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options);
            }
        }
        return re;
    }

    /**
     * As with the String-target variant, the matching signature makes this the method the framework
     * calls.
     */
    public ActivityResult execStartActivity(Context who, IBinder contextThread, IBinder token, String target, Intent intent, int requestCode, Bundle options, UserHandle user) {
        // The UserHandle is passed on untouched; enabled and the reentrancy check decide the
        // target exactly as in the other overloads.
        ActivityResult re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
            } else {
                re = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
            } else {
                re = super.execStartActivity(who, contextThread, token, target, intent, requestCode, options, user);
            }
        }
        return re;
    }

    /**
     * The ten-argument form is forwarded as it arrives; only the three-argument form swaps in the
     * plug-in class.
     */
    @Override
    public Activity newActivity(Class<?> clazz, Context context, IBinder token, Application application,
                                Intent intent, ActivityInfo info, CharSequence title, Activity parent, String id,
                                Object lastNonConfigurationInstance) throws IllegalAccessException, InstantiationException {
        Activity newActivity;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                newActivity = instrumentation.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
            } else {
                newActivity = super.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
            }
        } else {
            if (defaultInstrumentation != null) {
                newActivity = defaultInstrumentation.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
            } else {
                newActivity = super.newActivity(clazz, context, token, application, intent, info, title, parent, id, lastNonConfigurationInstance);
            }
        }
        return newActivity;
    }

    /**
     * The activity made here has a class that decides, in restorePluginIntent, whether it is
     * treated as the plug-in's.
     */
    @Override
    public Activity newActivity(ClassLoader cl, String className, Intent intent)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        Activity activity;
        if (enabled) {
            // A stub launched for a plug-in activity is made as the plug-in's own class, from the
            // plug-in's class loader, once this process runs that plug-in for that user. Otherwise
            // the stub itself is made, and it relaunches or closes.
            PluginIntent pluginIntent = PluginIntent.fromActivityIntent(intent, DockerClient.getDefaultVuid());
            // prepareProcess gets the host context, the launch's vuid and the component's package
            // and process names; its result alone decides whether the plug-in class loader is
            // asked for.
            if (pluginIntent != null && com.dralerio.droidplugin.core.PluginProcessManager.prepareProcess(context, pluginIntent.vuid,
                    pluginIntent.componentInfo.packageName, pluginIntent.componentInfo.processName)) {
                ClassLoader pluginClassLoader = com.dralerio.droidplugin.core.PluginProcessManager.getPluginClassLoader(pluginIntent.componentInfo.packageName);
                if (pluginClassLoader != null) {
                    cl = pluginClassLoader;
                    className = pluginIntent.componentInfo.name;
                }
            }
            // The stub intent itself is passed on; restorePluginIntent replaces it later in
            // callActivityOnCreate.
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                activity = instrumentation.newActivity(cl, className, intent);
            } else {
                activity = super.newActivity(cl, className, intent);
            }
        } else {
            if (defaultInstrumentation != null) {
                activity = defaultInstrumentation.newActivity(cl, className, intent);
            } else {
                activity = super.newActivity(cl, className, intent);
            }
        }
        return activity;
    }

    /**
     * UiAutomation exists only from API 18, hence the TargetApi mark; the call is forwarded like
     * the rest.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public UiAutomation getUiAutomation() {
        UiAutomation re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.getUiAutomation();
            } else {
                re = super.getUiAutomation();
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.getUiAutomation();
            } else {
                re = super.getUiAutomation();
            }
        }
        return re;
    }

    /**
     * Status of an instrumentation run goes to the target as given.
     */
    @Override
    public void sendStatus(int resultCode, Bundle results) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.sendStatus(resultCode, results);
            } else {
                super.sendStatus(resultCode, results);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.sendStatus(resultCode, results);
            } else {
                super.sendStatus(resultCode, results);
            }
        }
    }

    /**
     * finish(int, Bundle) ends the instrumentation run, not an activity; it is forwarded
     * unchanged.
     */
    @Override
    public void finish(int resultCode, Bundle results) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.finish(resultCode, results);
            } else {
                super.finish(resultCode, results);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.finish(resultCode, results);
            } else {
                super.finish(resultCode, results);
            }
        }
    }

    /**
     * The snapshot calls hold no state in this class; each one goes wherever chooseInstrumentation
     * points at that moment.
     */
    @Override
    public void setAutomaticPerformanceSnapshots() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.setAutomaticPerformanceSnapshots();
            } else {
                super.setAutomaticPerformanceSnapshots();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.setAutomaticPerformanceSnapshots();
            } else {
                super.setAutomaticPerformanceSnapshots();
            }
        }
    }


    /**
     * The target is chosen anew per call, so if checkInstrumentation sets a delegate between a
     * start and an end, the two calls reach different objects.
     */
    @Override
    public void startPerformanceSnapshot() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.startPerformanceSnapshot();
            } else {
                super.startPerformanceSnapshot();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.startPerformanceSnapshot();
            } else {
                super.startPerformanceSnapshot();
            }
        }
    }


    @Override
    public void endPerformanceSnapshot() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.endPerformanceSnapshot();
            } else {
                super.endPerformanceSnapshot();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.endPerformanceSnapshot();
            } else {
                super.endPerformanceSnapshot();
            }
        }
    }

    /**
     * Returns the target's own context, not the host context held in the context field.
     */
    @Override
    public Context getContext() {
        Context re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.getContext();
            } else {
                re = super.getContext();
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.getContext();
            } else {
                re = super.getContext();
            }
        }
        return re;
    }

    /**
     * The component comes from the target, so it names the wrapped instrumentation's component
     * rather than this class.
     */
    @Override
    public ComponentName getComponentName() {
        ComponentName re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.getComponentName();
            } else {
                re = super.getComponentName();
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.getComponentName();
            } else {
                re = super.getComponentName();
            }
        }
        return re;
    }

    /**
     * The target context is the one the wrapped instrumentation reports; no plug-in context is
     * substituted here.
     */
    @Override
    public Context getTargetContext() {
        Context re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.getTargetContext();
            } else {
                re = super.getTargetContext();
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.getTargetContext();
            } else {
                re = super.getTargetContext();
            }
        }
        return re;
    }

    /**
     * Profiling state is answered by the target; this class keeps no flag of its own.
     */
    @Override
    public boolean isProfiling() {
        boolean re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.isProfiling();
            } else {
                re = super.isProfiling();
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.isProfiling();
            } else {
                re = super.isProfiling();
            }
        }
        return re;
    }

    /**
     * Profiling start and stop go to whichever target is chosen at each call.
     */
    @Override
    public void startProfiling() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.startProfiling();
            } else {
                super.startProfiling();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.startProfiling();
            } else {
                super.startProfiling();
            }
        }
    }

    @Override
    public void stopProfiling() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.stopProfiling();
            } else {
                super.stopProfiling();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.stopProfiling();
            } else {
                super.stopProfiling();
            }
        }
    }

    /**
     * Touch mode is set through the target; the flag is not recorded here.
     */
    @Override
    public void setInTouchMode(boolean inTouch) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.setInTouchMode(inTouch);
            } else {
                super.setInTouchMode(inTouch);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.setInTouchMode(inTouch);
            } else {
                super.setInTouchMode(inTouch);
            }
        }
    }

    /**
     * The recipient runs when the target finds the main thread idle; no waiting is added here.
     */
    @Override
    public void waitForIdle(Runnable recipient) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.waitForIdle(recipient);
            } else {
                super.waitForIdle(recipient);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.waitForIdle(recipient);
            } else {
                super.waitForIdle(recipient);
            }
        }
    }

    /**
     * Blocks the caller until the target reports the main thread idle.
     */
    @Override
    public void waitForIdleSync() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.waitForIdleSync();
            } else {
                super.waitForIdleSync();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.waitForIdleSync();
            } else {
                super.waitForIdleSync();
            }
        }
    }

    /**
     * The runner runs on the main thread while the caller waits, as the target implements it.
     */
    @Override
    public void runOnMainSync(Runnable runner) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.runOnMainSync(runner);
            } else {
                super.runOnMainSync(runner);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.runOnMainSync(runner);
            } else {
                super.runOnMainSync(runner);
            }
        }
    }

    /**
     * The intent goes to the target unchanged; no plug-in mapping is applied on this path.
     */
    @Override
    public Activity startActivitySync(Intent intent) {
        Activity re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.startActivitySync(intent);
            } else {
                re = super.startActivitySync(intent);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.startActivitySync(intent);
            } else {
                re = super.startActivitySync(intent);
            }
        }
        return re;
    }

    /**
     * Monitors are stored by whichever object receives the call, so a monitor added while a
     * delegate is set is held by that delegate.
     */
    @Override
    public void addMonitor(ActivityMonitor monitor) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.addMonitor(monitor);
            } else {
                super.addMonitor(monitor);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.addMonitor(monitor);
            } else {
                super.addMonitor(monitor);
            }
        }
    }

    /**
     * The filter-based monitor is created by the target and returned to the caller as it is.
     */
    @Override
    public ActivityMonitor addMonitor(IntentFilter filter, ActivityResult result, boolean block) {
        ActivityMonitor re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.addMonitor(filter, result, block);
            } else {
                re = super.addMonitor(filter, result, block);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.addMonitor(filter, result, block);
            } else {
                re = super.addMonitor(filter, result, block);
            }
        }
        return re;
    }

    /**
     * Same as the filter form, keyed by class name instead.
     */
    @Override
    public ActivityMonitor addMonitor(String cls, ActivityResult result, boolean block) {
        ActivityMonitor re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.addMonitor(cls, result, block);
            } else {
                re = super.addMonitor(cls, result, block);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.addMonitor(cls, result, block);
            } else {
                re = super.addMonitor(cls, result, block);
            }
        }
        return re;
    }

    /**
     * The hit count is checked by the target against minHits; the monitor must live in that same
     * target to be found.
     */
    @Override
    public boolean checkMonitorHit(ActivityMonitor monitor, int minHits) {
        boolean re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.checkMonitorHit(monitor, minHits);
            } else {
                re = super.checkMonitorHit(monitor, minHits);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.checkMonitorHit(monitor, minHits);
            } else {
                re = super.checkMonitorHit(monitor, minHits);
            }
        }
        return re;
    }

    /**
     * Waits through the target until the monitor is hit.
     */
    @Override
    public Activity waitForMonitor(ActivityMonitor monitor) {
        Activity re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.waitForMonitor(monitor);
            } else {
                re = super.waitForMonitor(monitor);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.waitForMonitor(monitor);
            } else {
                re = super.waitForMonitor(monitor);
            }
        }
        return re;
    }

    /**
     * Like waitForMonitor, with timeOut handed to the target unchanged.
     */
    @Override
    public Activity waitForMonitorWithTimeout(ActivityMonitor monitor, long timeOut) {
        Activity re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.waitForMonitorWithTimeout(monitor, timeOut);
            } else {
                re = super.waitForMonitorWithTimeout(monitor, timeOut);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.waitForMonitorWithTimeout(monitor, timeOut);
            } else {
                re = super.waitForMonitorWithTimeout(monitor, timeOut);
            }
        }
        return re;
    }

    /**
     * Removal goes to the current target, which is the one holding the monitor only if the choice
     * has not changed since it was added.
     */
    @Override
    public void removeMonitor(ActivityMonitor monitor) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.removeMonitor(monitor);
            } else {
                super.removeMonitor(monitor);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.removeMonitor(monitor);
            } else {
                super.removeMonitor(monitor);
            }
        }
    }


    /**
     * Menu item invocation is forwarded with id and flag unchanged.
     */
    @Override
    public boolean invokeMenuActionSync(Activity targetActivity, int id, int flag) {
        boolean re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.invokeMenuActionSync(targetActivity, id, flag);
            } else {
                re = super.invokeMenuActionSync(targetActivity, id, flag);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.invokeMenuActionSync(targetActivity, id, flag);
            } else {
                re = super.invokeMenuActionSync(targetActivity, id, flag);
            }
        }
        return re;
    }

    /**
     * Context-menu invocation is forwarded with id and flag unchanged.
     */
    @Override
    public boolean invokeContextMenuAction(Activity targetActivity, int id, int flag) {
        boolean re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.invokeContextMenuAction(targetActivity, id, flag);
            } else {
                re = super.invokeContextMenuAction(targetActivity, id, flag);
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.invokeContextMenuAction(targetActivity, id, flag);
            } else {
                re = super.invokeContextMenuAction(targetActivity, id, flag);
            }
        }
        return re;
    }

    /**
     * Text injection is forwarded as it arrives.
     */
    @Override
    public void sendStringSync(String text) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.sendStringSync(text);
            } else {
                super.sendStringSync(text);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.sendStringSync(text);
            } else {
                super.sendStringSync(text);
            }
        }
    }

    /**
     * The key event goes unchanged to the target.
     */
    @Override
    public void sendKeySync(KeyEvent event) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.sendKeySync(event);
            } else {
                super.sendKeySync(event);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.sendKeySync(event);
            } else {
                super.sendKeySync(event);
            }
        }
    }

    /**
     * The key code goes unchanged to the target, which sends both a down and an up event.
     */
    @Override
    public void sendKeyDownUpSync(int keyCode) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.sendKeyDownUpSync(keyCode);
            } else {
                super.sendKeyDownUpSync(keyCode);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.sendKeyDownUpSync(keyCode);
            } else {
                super.sendKeyDownUpSync(keyCode);
            }
        }
    }

    /**
     * The character key code is forwarded unchanged.
     */
    @Override
    public void sendCharacterSync(int keyCode) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.sendCharacterSync(keyCode);
            } else {
                super.sendCharacterSync(keyCode);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.sendCharacterSync(keyCode);
            } else {
                super.sendCharacterSync(keyCode);
            }
        }
    }

    /**
     * Pointer events are forwarded unchanged.
     */
    @Override
    public void sendPointerSync(MotionEvent event) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.sendPointerSync(event);
            } else {
                super.sendPointerSync(event);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.sendPointerSync(event);
            } else {
                super.sendPointerSync(event);
            }
        }
    }

    /**
     * Trackball events are forwarded unchanged.
     */
    @Override
    public void sendTrackballEventSync(MotionEvent event) {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.sendTrackballEventSync(event);
            } else {
                super.sendTrackballEventSync(event);
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.sendTrackballEventSync(event);
            } else {
                super.sendTrackballEventSync(event);
            }
        }
    }

    /**
     * The stub pre hook runs first, whatever enabled is. While enabled, processes for which
     * PackageFilter.needsManualAttach is true bypass every instrumentation: the class is loaded
     * from cl, made with its no-argument constructor, set as ActivityThread.mInitialApplication
     * and attached by calling Application.attach(Context) through reflection. Other processes
     * forward to the chosen target.
     */
    @Override
    public Application newApplication(ClassLoader cl, String className, Context context)
            throws ClassNotFoundException, IllegalAccessException,
            InstantiationException {
        if (stubInjector != null) {
            stubInjector.onPreNewApplication(cl, className, context, DockerClient.getDefaultVuid());
        }
        Application app;
        if (enabled) {
            // The process name from DockerClient decides the branch, not the class being made.
            String processName = DockerClient.getProcessName();
            if (PackageFilter.needsManualAttach(processName)) {
                app = (Application) cl.loadClass(className).newInstance();

                // Set before attach, so the ActivityThread already refers to this application
                // while attach runs.
                ActivityThreadRef.mInitialApplication.set(ActivityThreadHolder.getCurrentActivityThread(), app);
                try {
                    Method m = Application.class.getDeclaredMethod("attach", Context.class);
                    m.setAccessible(true);
                    // A failed attach is only logged; the application is still returned even
                    // though attach did not complete.
                    m.invoke(app, context);
                } catch (Exception e) {
                    Log.i(TAG, "invoke attach Error " + e);
                }

            } else {
                Instrumentation instrumentation = chooseInstrumentation();
                if (instrumentation != null) {
                    app = instrumentation.newApplication(cl, className, context);
                } else {
                    app = super.newApplication(cl, className, context);
                }

            }
        } else {
            if (defaultInstrumentation != null) {
                app = defaultInstrumentation.newApplication(cl, className, context);
            } else {
                app = super.newApplication(cl, className, context);
            }
        }
        return app;
    }

    /**
     * Allocation counting is forwarded; the counts belong to the target.
     */
    @Override
    public void startAllocCounting() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.startAllocCounting();
            } else {
                super.startAllocCounting();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.startAllocCounting();
            } else {
                super.startAllocCounting();
            }
        }
    }


    /**
     * Stops the counting the target began.
     */
    @Override
    public void stopAllocCounting() {
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                instrumentation.stopAllocCounting();
            } else {
                super.stopAllocCounting();
            }
        } else {
            if (defaultInstrumentation != null) {
                defaultInstrumentation.stopAllocCounting();
            } else {
                super.stopAllocCounting();
            }
        }
    }

    /**
     * The Bundle comes from the target as it is.
     */
    @Override
    public Bundle getAllocCounts() {
        Bundle re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.getAllocCounts();
            } else {
                re = super.getAllocCounts();
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.getAllocCounts();
            } else {
                re = super.getAllocCounts();
            }
        }
        return re;
    }

    /**
     * Binder counts come from the target as they are.
     */
    @Override
    public Bundle getBinderCounts() {
        Bundle re;
        if (enabled) {
            Instrumentation instrumentation = chooseInstrumentation();
            if (instrumentation != null) {
                re = instrumentation.getBinderCounts();
            } else {
                re = super.getBinderCounts();
            }
        } else {
            if (defaultInstrumentation != null) {
                re = defaultInstrumentation.getBinderCounts();
            } else {
                re = super.getBinderCounts();
            }
        }
        return re;
    }


    /**
     * Reinstalls this object when ActivityThread.mInstrumentation holds something else. A non-null
     * holder other than defaultInstrumentation becomes the delegate, so calls keep reaching it
     * through this object; if it is the default, the delegate is left as it was. A null holder or
     * one already of this class changes nothing. Example: after a library sets mInstrumentation to
     * X, one call here makes X the delegate and puts this object back. Exceptions are only
     * printed.
     */
    public void checkInstrumentation() {
        final Class<PluginInstrumentation> thisClass = PluginInstrumentation.class;
        try {
            Object realActivityThread = ActivityThreadHolder.getCurrentActivityThread();
            Instrumentation instrumentation = ActivityThreadRef.mInstrumentation.get(realActivityThread);
            if (!thisClass.isInstance(instrumentation) && instrumentation != null) {
                if (defaultInstrumentation != instrumentation) {
                    delegate = instrumentation;
                }
                ActivityThreadRef.mInstrumentation.set(realActivityThread, this);
                Log.i(TAG, "PluginInstrumentation has replaced be others app , now reflect self");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes newClassLoader into the package info of the host context only when oldClassLoader
     * cannot load this class and newClassLoader can. A null package info skips the write, and any
     * failure is logged.
     */
    private void fixClassLoader(ClassLoader oldClassLoader, ClassLoader newClassLoader) {

        try {
            if (!isClassLoadable(oldClassLoader, getClass().getName())
                    && isClassLoadable(newClassLoader, getClass().getName())) {
                //修正classLoader
                Object mPackageInfo = ContextImplRef.mPackageInfo.get(context);
                if (mPackageInfo != null) {
                    LoadedApkRef.mClassLoader.set(mPackageInfo, newClassLoader);
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
    }

    /**
     * Any exception, including one from a null loader, counts as not loadable and is logged.
     */
    private boolean isClassLoadable(ClassLoader cl, String className) {
        try {
            cl.loadClass(className);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            return false;
        }
    }

    /**
     * 对状态为2的插件包禁用切换动画
     */
    private void disablePendingTransition(Activity activity) {
        // overridePendingTransition(0, 0) turns the enter and exit animations off. Both checks on
        // the plug-in manager must pass. A null activity or an empty package name skips the lookup, and any
        // exception is logged.
        try {
            if (activity != null && !TextUtils.isEmpty(activity.getPackageName())) {
                if (PluginManagerClient.getInstance().isPluginPackage(activity.getPackageName(), DockerClient.getDefaultVuid())
                        && PluginManagerClient.getInstance().getPackageMode(activity.getPackageName(), DockerClient.getDefaultVuid()) == 2) {
                    activity.overridePendingTransition(0, 0);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, " " + e);
        }
    }
}
