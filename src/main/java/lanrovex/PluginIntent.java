/*
 * Packs intents so they can be routed through host-side proxy components, and unpacks them on the
 * other side. The build and wrap methods copy an intent's filter into a new intent addressed to a
 * host proxy, a docker action or a plugin package. They store the original intent, uid, user id
 * and creator under "_docker_|_" extras or in the selector, and the read and unwrap methods pull
 * those values back, returning null when a required key is absent. The from*Intent methods read a
 * separate layout, where the original sits under an "OldIntent" extra next to "target_info" and
 * "target_vuid". unwrapIntent stores fill-in and base bundles that setClassLoaderForIntent later
 * merges, so those two run in that order.
 */
package lanrovex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.ProxyClassNames;
import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.IPluginClient;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.pm.PluginManagerClient;
import com.dralerio.helper.Log;

public final class PluginIntent {
    private final static String TAG = PluginIntent.class.getSimpleName();
    /**
     * Virtual uid read from "target_vuid", or -1 when that extra is absent.
     */
    public final int vuid;
    public final ComponentName component;
    public final ComponentInfo componentInfo;

    /**
     * The original intent unpacked from the wrapper, not the wrapper itself.
     */
    public Intent intent;

    private PluginIntent(int vUid, Intent intent, ComponentName component, ComponentInfo info) {
        this.vuid = vUid;
        this.intent = intent;
        this.component = component;
        this.componentInfo = info;
    }

    /**
     * Returns null when there is no wrapped intent or no activity info can be found. The info
     * comes from the "target_info" extra when present, otherwise from a lookup that may fail with
     * an exception, which is printed and treated as not found.
     */
    public static PluginIntent fromActivityIntent(@Nullable Intent intent, int userId) {
        if (intent == null) return null;
        Intent oldIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (oldIntent == null) return null;
        ActivityInfo info = intent.getParcelableExtra("target_info");
        if (info == null) {
            try {
                // Falls back to a lookup for the caller's vuid with flags 0; an exception leaves
                // info null and ends in the null return below.
                info = PluginManagerClient.getInstance().resolveActivityInfo(DockerClient.obtainVuid(), oldIntent, 0, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info == null) {
                Log.e(TAG, "target info is NULL! intent = " + oldIntent.toString());
                return null;
            }
        }
        ComponentName component = oldIntent.getComponent();
        // An implicit original intent gets its component from the resolved info's package and
        // class name.
        if (component == null) {
            component = new ComponentName(info.packageName, info.name);
        }

        return new PluginIntent(intent.getIntExtra("target_vuid", -1), oldIntent, component, info);
    }

    /**
     * Same steps as fromActivityIntent, but it resolves a ServiceInfo.
     */
    public static PluginIntent fromBindIntent(@Nullable Intent intent, int userId) {
        if (intent == null) return null;
        Intent oldIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (oldIntent == null) return null;
        ServiceInfo info = intent.getParcelableExtra("target_info");
        if (info == null) {
            try {
                info = PluginManagerClient.getInstance().resolveServiceInfo(DockerClient.obtainVuid(), oldIntent, 0, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info == null) {
                Log.e(TAG, "target info is NULL! intent = " + oldIntent.toString());
                return null;
            }
        }
        ComponentName component = oldIntent.getComponent();
        if (component == null) {
            component = new ComponentName(info.packageName, info.name);
        }

        return new PluginIntent(intent.getIntExtra("target_vuid", -1), oldIntent, component, info);
    }

    /**
     * Same body as fromBindIntent. It is kept as a separate entry point for start requests.
     */
    public static PluginIntent fromStartIntent(@Nullable Intent intent, int userId) {
        if (intent == null) return null;
        Intent oldIntent = intent.getParcelableExtra("com.dralerio.droidplugin.OldIntent");
        if (oldIntent == null) return null;
        ServiceInfo info = intent.getParcelableExtra("target_info");
        if (info == null) {
            try {
                info = PluginManagerClient.getInstance().resolveServiceInfo(DockerClient.obtainVuid(), oldIntent, 0, userId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info == null) {
                Log.e(TAG, "target info is NULL! intent = " + oldIntent.toString());
                return null;
            }
        }
        ComponentName component = oldIntent.getComponent();
        if (component == null) {
            component = new ComponentName(info.packageName, info.name);
        }

        return new PluginIntent(intent.getIntExtra("target_vuid", -1), oldIntent, component, info);
    }

    public static String specialActionName(String action, int userId) {
        // Example: host package "h", action "A" and user 0 give "h_special_A_0".
        return PluginApplication.getAppContext().getPackageName() + "_special_" + action + "_" + userId;
    }

    public static String dockerActionName(String packageName, String cls, int userId) {
        // Uses the same format as the action that buildComponentIntent sets, so both give equal
        // strings for equal inputs; host "h", package "p", class "p.R" and user 0 give
        // "h_docker_p_p.R_0_".
        return String.format("%s_docker_%s_%s_%d_", PluginApplication.getAppContext().getPackageName(), packageName,
                cls, userId);
    }

    public static Intent attachCaller(Intent srcIntent, String proxyClsName, IBinder activityThread) {
        // Mutates and returns srcIntent itself. It is retargeted to the host proxy class and given
        // the default vuid plus two caller binders, which unwrapIntent reads back under the same
        // keys when asked for caller details.
        srcIntent.setComponent(new ComponentName(PluginApplication.getAppContext().getPackageName(), proxyClsName));
        srcIntent.putExtra("USER_ID", DockerClient.getDefaultVuid());
        IntentRef.putExtra.invoke(srcIntent, "_docker_|_caller_process_",
                PluginClient.getInstance().asBinder());
        IntentRef.putExtra.invoke(srcIntent, "_docker_|_caller_activity_", activityThread);
        return srcIntent;
    }


    /**
     * 从intent中获取当前注册启动插件的identity
     */
    public static CallInfo readCallInfo(Intent intent) {
        // A missing uid or user id yields null; because -1 is the default, an intent that really
        // stores -1 is rejected as well. component and intent may still come back null.
        if (intent == null) return null;
        CallInfo info = new CallInfo();
        info.uid = intent.getIntExtra("_docker_|_uid_", -1);
        if (info.uid == -1) return null;
        info.userId = intent.getIntExtra("_docker_|_userid_", -1);
        if (info.userId == -1) return null;
        info.component = intent.getParcelableExtra("_docker_|_component_");
        info.intent = intent.getParcelableExtra("_docker_|_intent_");
        return info;
    }

    public static Intent buildComponentIntent(int uid, ComponentName component, Intent intent, int userId) {
        // 换掉真实的Action
        final Intent newIntent = new Intent();
        newIntent.setAction(String.format("%s_docker_%s_%s_%d_",
                PluginApplication.getAppContext().getPackageName(),
                component.getPackageName(),
                component.getClassName(),
                userId));

        newIntent.putExtra("_docker_|_uid_", uid);
        newIntent.putExtra("_docker_|_userid_", userId);
        newIntent.putExtra("_docker_|_component_", component);
        // A separate Intent copy is stored, so later edits to the caller's intent do not reach the
        // wrapper.
        newIntent.putExtra("_docker_|_intent_", copyIntent(intent));

        return newIntent;
    }

    public static Intent buildPackageIntent(int uid, String creator, String packageName, Intent intent, int userId) {
        // cloneFilter keeps the filter-matching fields but not extras or flags; setPackage below
        // then targets packageName.
        final Intent newIntent = intent.cloneFilter();
        newIntent.putExtra("_docker_|_uid_", uid);
        newIntent.putExtra("_docker_|_userid_", userId);

        // Without a creator, unwrapOriginalIntent leaves the package of the unpacked intent
        // unchanged.
        if (creator != null) {
            newIntent.putExtra("_docker_|_creator_", creator);
        }
        newIntent.setPackage(packageName);
        // fill-in
        newIntent.putExtra("_docker_|_intent_", copyIntent(intent));

        return newIntent;
    }

    public static Intent buildProxyIntent(int uid, Intent intent, int userId) {
        Intent newIntent = intent.cloneFilter();
        // An explicit original has its flattened component, e.g. "p/p.Main", written as the MIME
        // type while the data is kept; any earlier type is replaced.
        if (intent.getComponent() != null) {
            newIntent.setDataAndType(newIntent.getData(), intent.getComponent().flattenToString());
        }
        newIntent.setComponent(new ComponentName(PluginApplication.getAppContext().getPackageName(),
                ProxyClassNames.shortcutProxyClass));
        newIntent.putExtra("_docker_|_uid_", uid);
        newIntent.putExtra("_docker_|_userid_", userId);
        // Stored as a URI string from toUri(0), which readUserIntent turns back into an Intent
        // with parseUri.
        newIntent.putExtra("_docker_|_intent_", copyIntent(intent).toUri(0));
        return newIntent;
    }

    @SuppressLint("WrongConstant")
    public static Intent wrapProxyIntent(Context appContext, int type, Intent srcIntent, String dockerPkg) {
        Intent realIntent = null;
        // Type 3 is never wrapped and returns null. For other types, 2 and 4 choose particular
        // proxies and every remaining value uses the receiver bridge.
        if (type != 3) {
            // cloneFilter drops extras, flags, clip data and source bounds, so the bounds, the
            // clip data on API 16 and up, and some flags are copied back by hand.
            realIntent = srcIntent.cloneFilter();
            realIntent.setSourceBounds(srcIntent.getSourceBounds());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                realIntent.setClipData(srcIntent.getClipData());
            }
            int flags = srcIntent.getFlags();
            // Only bits within the mask survive; e.g. flags 0x10000043 become 0x43.
            flags = flags & 0x000000C3;
            realIntent.addFlags(flags);
            String fullType;
            String mimeType = realIntent.getType();
            ComponentName component = realIntent.getComponent();
            // Builds the marker type that unwrapIntent compares: MIME "image/png", dockerPkg "p"
            // and component "p/p.Main" give "image/png:p:p/p.Main"; with no MIME and no component
            // it is just "p".
            fullType = mimeType != null ? mimeType + ":" + dockerPkg : dockerPkg;
            if (component != null) {
                fullType += ":" + component.flattenToString();
            }

            realIntent.setDataAndType(realIntent.getData(), fullType);
            if (type == 2) {
                realIntent.setComponent(new ComponentName(appContext.getPackageName(), ProxyClassNames.activityBridgeClass));
            } else if (type == 4) {
                realIntent.setComponent(new ComponentName(appContext.getPackageName(), ProxyClassNames.serviceBridgeClass));
            } else {
                realIntent.setComponent(new ComponentName(appContext.getPackageName(), ProxyClassNames.receiverBridgeClass));
            }

            // the selector carries the original intent and the wrap info
            Intent fullIntent = new Intent();
            // uid comes from obtainVuid while userid uses getDefaultVuid; unwrapIntent returns
            // null for a negative uid.
            fullIntent.putExtra("_docker_|_uid_", DockerClient.obtainVuid());
            fullIntent.putExtra("_docker_|_intent_", srcIntent);
            fullIntent.putExtra("_docker_|_creator_", dockerPkg);
            fullIntent.putExtra("_docker_|_original_type_", mimeType);
            fullIntent.putExtra("_docker_|_type_", fullType);
            fullIntent.putExtra("_docker_|_userid_", DockerClient.getDefaultVuid());
            // Clearing the package leaves the bridge component as the explicit target.
            realIntent.setPackage(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                realIntent.setSelector(fullIntent);
            }
        }
        return realIntent;
    }

    @TargetApi(15)
    public static LaunchParams unwrapIntent(Intent proxyIntent, boolean needOther) {
        // Without a selector there is nothing to unwrap and null is returned.
        Intent fullIntent = proxyIntent.getSelector();
        if (fullIntent == null) {
            return null;
        }
        int vuid;
        Intent realIntent;
        String creator;
        String originalType;
        int userId;
        String flattenTypeAndDataSign;
        try {
            vuid = fullIntent.getIntExtra("_docker_|_uid_", -1);
            realIntent = fullIntent.getParcelableExtra("_docker_|_intent_");
            creator = fullIntent.getStringExtra("_docker_|_creator_");
            originalType = fullIntent.getStringExtra("_docker_|_original_type_");
            // userId is not checked below, so it may be -1 in the result.
            userId = fullIntent.getIntExtra("_docker_|_userid_", -1);

            flattenTypeAndDataSign = fullIntent.getStringExtra("_docker_|_type_");

            if (vuid < 0 || realIntent == null || creator == null) {
                return null;
            }
        } catch (Throwable e) {
            return null;
        }
        // Starts from the proxy's filter, then replaces component, package, selector and flags
        // with the original's, dropping the bridge component and the selector that carried the
        // wrap info.
        Intent refillIntent = proxyIntent.cloneFilter();
        /**
         * 覆盖关键信息
         */
        refillIntent.setComponent(realIntent.getComponent());
        refillIntent.setPackage(realIntent.getPackage());
        refillIntent.setSelector(realIntent.getSelector());
        refillIntent.setFlags(realIntent.getFlags());


        // Data and type are restored only when the proxy's type still equals the stored marker
        // type; otherwise the proxy's current data and type are kept.
        if (TextUtils.equals(flattenTypeAndDataSign, proxyIntent.getType())) {
            refillIntent.setDataAndType(realIntent.getData(), originalType);
        }

        /**
         * 覆盖ClipData
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1 && realIntent.getClipData() == null && proxyIntent.getClipData() != null) {
            refillIntent.setClipData(proxyIntent.getClipData());
            if ((proxyIntent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                refillIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }


        //fill-in extras
        Bundle extras = proxyIntent.getExtras();
        //base extras
        Bundle baseExtras = realIntent.getExtras();

        Bundle options = null;
        IBinder callerActivityThread = null;
        IPluginClient callerProcessThread = null;
        // Caller details are read only when asked for and the proxy has extras; when both binders
        // are present, extras switch to the stored fill-in bundle, which may be null. Errors here
        // are ignored and keep whatever was read so far.
        if (extras != null && needOther) {
            try {
                callerProcessThread = IPluginClient.PluginClientStub.asInterface(
                        IntentRef.getIBinderExtra.invoke(proxyIntent, "_docker_|_caller_process_"));

                callerActivityThread = IntentRef.getIBinderExtra.invoke(proxyIntent,
                        "_docker_|_caller_activity_");
                options = proxyIntent.getBundleExtra("_docker_|_options_");
                if (callerProcessThread != null && callerActivityThread != null) { //启动有调用者
                    //取出来原始的fill-in extras
                    extras = proxyIntent.getBundleExtra("_docker_|_fill_in_");
                }
            } catch (Throwable e) {
            }
        }


        // These two wrapper keys are what setClassLoaderForIntent later merges into the final
        // extras.
        if (extras != null) {
            refillIntent.putExtra("_docker_|_fill_in_", extras);
        }

        if (baseExtras != null) {
            refillIntent.putExtra("_docker_|_base_", baseExtras);
        }
        return new LaunchParams(vuid, creator, refillIntent, extras, baseExtras, callerProcessThread,
                callerActivityThread, options, userId);
    }

    public static boolean initPlugin(Context context, String authority, String packageName, Bundle data) {
        Uri uri = Uri.parse("content://" + authority);
        Bundle res;
        try {
            // Calls the provider method "_docker_|_init_" with packageName as argument; any
            // exception or a null reply makes the result false.
            res = context.getContentResolver().call(uri, "_docker_|_init_", packageName, data);
        } catch (Exception e) {
            res = null;
        }
        return res != null;
    }

    private static Intent copyIntent(Intent intent) {
        return new Intent(intent);
    }


    /**
     * Reads the layout that buildProxyIntent writes, where the original is a URI string. Returns
     * null when the uid is missing or negative, or when parsing throws; userId may be -1.
     */
    public static UserIntent readUserIntent(Intent intent) {
        int vuid = intent.getIntExtra("_docker_|_uid_", -1);
        int userId = intent.getIntExtra("_docker_|_userid_", -1);
        UserIntent wrap = null;
        if (vuid >= 0) {
            try {
                wrap = new UserIntent(vuid, userId, Intent.parseUri(intent.getStringExtra("_docker_|_intent_"), 0));
            } catch (Exception e) {
            }
        }
        return wrap;
    }

    /**
     * Returns the input intent itself when it holds no wrapped intent, and null when reading that
     * extra throws.
     */
    public static Intent unwrapOriginalIntent(Intent intent) {
        Intent realIntent;
        try {
            realIntent = intent.getParcelableExtra("_docker_|_intent_");
            if (realIntent == null) return intent;
        } catch (Throwable e) {
            return null;
        }
        // Overrides the wrapped intent's package with the creator that buildPackageIntent stores,
        // and its component with the one buildComponentIntent stores.
        String creator = intent.getStringExtra("_docker_|_creator_");
        if (creator != null) {
            realIntent.setPackage(creator);
        }
        ComponentName componentName = intent.getParcelableExtra("_docker_|_component_");
        if (componentName != null) {
            realIntent.setComponent(componentName);
        }
        return realIntent;
    }

    /**
     * Alias of setClassLoaderForIntent.
     */
    public static Intent withClassLoader(Intent intent, ClassLoader classLoader) {
        return setClassLoaderForIntent(intent, classLoader);
    }

    public static Intent setClassLoaderForIntent(Intent intent, ClassLoader classLoader) {
        // Applies the loader to the intent's extras even when no wrapper bundles are found.
        intent.setExtrasClassLoader(classLoader);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            try {
                Bundle full = bundle.getBundle("_docker_|_fill_in_");
                Bundle base = bundle.getBundle("_docker_|_base_");
                if (full == null && base == null) {
                    // do nothing
                } else {

                    if (full != null) {
                        full.setClassLoader(classLoader);
                    }
                    if (base != null) {
                        base.setClassLoader(classLoader);
                    }
                    // Base values win on shared keys: fill-in {a:1, b:2} and base {b:3} merge to
                    // {a:1, b:3}.
                    if (full != null && base != null) {
                        full.putAll(base);
                    }
                    Bundle extras = (full != null ? full : base);
                    // replaceExtras swaps in the merged bundle, so the wrapper keys and any other
                    // top-level extras are dropped. Errors are swallowed and the intent is
                    // returned as it stands.
                    intent.replaceExtras(extras);
                }
            } catch (Throwable e) {
            }
        }
        return intent;
    }


    /**
     * Holder filled by readCallInfo.
     */
    public static class CallInfo {
        public int uid;
        public int userId;
        public ComponentName component;
        public Intent intent;
    }

    /**
     * Result of readUserIntent; toString labels it IntentWrap.
     */
    public static class UserIntent {
        public final int uid;
        public final Intent intent;
        public final int userId;

        public UserIntent(int uid, int userId, Intent intent) {
            this.uid = uid;
            this.intent = intent;
            this.userId = userId;
        }

        @Override
        public String toString() {
            return "IntentWrap{" +
                    "uid=" + uid +
                    ", intent=" + intent +
                    ", userId=" + userId +
                    '}';
        }
    }

    /**
     * Result of unwrapIntent: extras is the fill-in bundle, and callerProcess, callerActivity and
     * options stay null unless caller details were requested and found.
     */
    public static class LaunchParams {
        public final int uid;
        public final String creator;
        public final Intent intent;
        public final Bundle extras;
        public final Bundle baseExtras;

        public final IPluginClient callerProcess;
        public final IBinder callerActivity;
        public final Bundle options;
        public final int userId;

        public LaunchParams(int uid, String creator, Intent intent, Bundle extras, Bundle baseExtras, IPluginClient callerProcess, IBinder callerActivity, Bundle options, int userId) {
            this.uid = uid;
            this.creator = creator;
            this.intent = intent;
            this.extras = extras;
            this.baseExtras = baseExtras;
            this.callerProcess = callerProcess;
            this.callerActivity = callerActivity;
            this.options = options;
            this.userId = userId;
        }

        /**
         * 是否包含 Intent.EXTRA_ALARM_COUNT
         */
        public boolean hasAlarmCount() {
            // Checks a copy of extras for Intent.EXTRA_ALARM_COUNT; a null bundle or any error
            // gives false.
            if (extras != null) {
                try {
                    Bundle bundle = new Bundle(extras);
                    if (bundle.containsKey(Intent.EXTRA_ALARM_COUNT)) {
                        return true;
                    }
                    return false;
                } catch (Throwable e) {
                }
            }
            return false;
        }
    }
}
