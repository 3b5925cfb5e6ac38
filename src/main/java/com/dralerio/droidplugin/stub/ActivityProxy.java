/*
 * Acts as a placeholder activity that relaunches a plugin activity. On creation it finishes
 * itself, decodes the plugin intent carried in its own launch intent, checks that the current
 * process and vuid match the target, and starts the plugin's intent. Saved state handed to it is
 * discarded: the bundle's parcel is replaced in onCreate and, on Android M and later, in an
 * Instrumentation wrapper installed by the constructor and removed again in onCreate. The 120
 * empty P subclasses give this behaviour separate class names.
 */
package com.dralerio.droidplugin.stub;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginClient;

import lanrovex.ActivityThreadRef;
import lanrovex.BaseBundleRef;
import lanrovex.BundleParcelRef;
import lanrovex.PluginAdapter;
import lanrovex.PluginIntent;

public abstract class ActivityProxy extends Activity {

    /**
     * Activity thread object obtained by reflection. It stays null before Android M, which makes
     * both instrumentation methods do nothing.
     */
    private Object activityThread = null;
    private InstrumentationWrapper instrumentationProxy = null;
    /**
     * The instrumentation the thread held before the swap, put back by restoreInstrumentation.
     */
    private Instrumentation originalInstrumentation = null;

    /**
     * Runs when the framework instantiates the activity, before its create call. On Android M and
     * later the wrapper is therefore already in place when that call passes through the thread's
     * instrumentation.
     */
    ActivityProxy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activityThread = ActivityThreadRef.currentActivityThread.invoke();
            installInstrumentation();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of the saved state means Activity restores nothing from it.
        super.onCreate(null);
        if (savedInstanceState != null) {
            // Clears the saved state here as well, which matters before Android M, where no
            // wrapper was installed.
            resetBundleParcel(savedInstanceState);
        }
        // The wrapper is needed only for this activity's own creation, so the original goes back
        // before anything else is launched.
        restoreInstrumentation();
        // Finishing first means every early return below still leaves no stub on screen; the
        // plugin activity is started later from this same instance.
        finish();
        Log.e("ActivityProxy", "ERROR: Finish the Stub Activity...");
        Intent intent = getIntent();
        final int defaultVuid = DockerClient.getDefaultVuid();

        // Decodes the target from the launch intent, using the default vuid as fallback. Null
        // means there is no plugin target, and the stub simply stays finished.
        PluginIntent pluginIntent = PluginIntent.fromActivityIntent(intent, defaultVuid);
        if (pluginIntent != null) {

            // If the plugin process cannot be prepared for this vuid, package and process name,
            // nothing is launched.
            if (!com.dralerio.droidplugin.core.PluginProcessManager.prepareProcess(this, pluginIntent.vuid, pluginIntent.componentInfo.packageName, pluginIntent.componentInfo.processName)) {
                Log.e("ActivityProxy", "ERROR: Restart Activity in wrong way...");
                return;
            }

            // The target's process name must equal the client's package name, and its vuid must
            // equal the one this process obtained. Example: a target with the matching process
            // name but vuid 1, in a process that obtained vuid 0, is abandoned here.
            if (!TextUtils.equals(pluginIntent.componentInfo.processName, DockerClient.getPackageName()) || pluginIntent.vuid != DockerClient.obtainVuid()) {
                Log.e("ActivityProxy", "ERROR: Restart Activity in wrong way 2...");
                return;
            }

            // Runs only after both checks pass and before the launch, so the start below happens
            // with it installed.
            PluginAdapter.obtain(null, null, null).install();

            Intent pluginIntent2 = pluginIntent.intent;
            // Starts the plugin's own intent carried inside the decoded wrapper.
            startActivity(pluginIntent2);
        }
    }

    /**
     * Saves the thread's current instrumentation before replacing it, so restoreInstrumentation
     * can undo the swap.
     */
    private void installInstrumentation() {
        if (activityThread != null) {
            originalInstrumentation = ActivityThreadRef.mInstrumentation.get(activityThread);
            if (instrumentationProxy == null) {
                instrumentationProxy = new InstrumentationWrapper(originalInstrumentation);
                ActivityThreadRef.mInstrumentation.set(activityThread, instrumentationProxy);
            }
        }
    }

    private void restoreInstrumentation() {
        // All three must be set, so calling this without an earlier install, or before Android M,
        // changes nothing.
        if (activityThread != null && originalInstrumentation != null && instrumentationProxy != null) {
            ActivityThreadRef.mInstrumentation.set(activityThread, originalInstrumentation);
        }
    }

    /**
     * Discards a bundle's parcelled contents: the old parcel is recycled and replaced by a new one
     * holding a single zero int, rewound to its start. The field is reached through whichever
     * reflection holder resolved, BaseBundle first and then Bundle; if neither resolved, the
     * bundle is left as it was.
     */
    private static void resetBundleParcel(Bundle bundle) {
        Parcel p = Parcel.obtain();
        p.writeInt(0);
        p.setDataPosition(0);
        if (BaseBundleRef.Class != null) {
            Parcel old = BaseBundleRef.mParcelledData.get(bundle);
            if (old != null) {
                old.recycle();
            }
            BaseBundleRef.mParcelledData.set(bundle, p);
        } else if (BundleParcelRef.Class != null) {
            Parcel old = BundleParcelRef.mParcelledData.get(bundle);
            if (old != null) {
                old.recycle();
            }
            BundleParcelRef.mParcelledData.set(bundle, p);
        }
    }

    /**
     * Wraps the thread's original instrumentation only to clear the saved bundle before each
     * create call it receives. Methods not overridden here keep Instrumentation's own behaviour.
     */
    class InstrumentationWrapper extends Instrumentation {
        private Instrumentation original;

        InstrumentationWrapper(Instrumentation original) {
            this.original = original;
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle) {
            // Hack Bundle.mParcelledData
            // all keys and values are lost
            if (icicle != null) {
                resetBundleParcel(icicle);
            }
            // Delegates with the same bundle, now emptied, so the activity still receives a
            // non-null icicle whenever one was passed.
            original.callActivityOnCreate(activity, icicle);
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle icicle,
                                         PersistableBundle persistentState) {
            // PersistableBundle arrived with Lollipop, so delegation of this overload is guarded
            // by that version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Hack Bundle.mParcelledData
                // all keys and values are lost
                if (icicle != null) {
                    resetBundleParcel(icicle);
                }
                // Only the icicle is emptied; persistentState is passed on as received.
                original.callActivityOnCreate(activity, icicle, persistentState);
            }
        }
    }

    /**
     * Each numbered subclass adds nothing and inherits all of ActivityProxy's behaviour; they
     * differ only in class name, from P0 to P119.
     */
    public static class P0 extends ActivityProxy {
    }

    public static class P1 extends ActivityProxy {
    }

    public static class P2 extends ActivityProxy {
    }

    public static class P3 extends ActivityProxy {
    }

    public static class P4 extends ActivityProxy {
    }

    public static class P5 extends ActivityProxy {
    }

    public static class P6 extends ActivityProxy {
    }

    public static class P7 extends ActivityProxy {
    }

    public static class P8 extends ActivityProxy {
    }

    public static class P9 extends ActivityProxy {
    }

    public static class P10 extends ActivityProxy {
    }

    public static class P11 extends ActivityProxy {
    }

    public static class P12 extends ActivityProxy {
    }

    public static class P13 extends ActivityProxy {
    }

    public static class P14 extends ActivityProxy {
    }

    public static class P15 extends ActivityProxy {
    }

    public static class P16 extends ActivityProxy {
    }

    public static class P17 extends ActivityProxy {
    }

    public static class P18 extends ActivityProxy {
    }

    public static class P19 extends ActivityProxy {
    }

    public static class P20 extends ActivityProxy {
    }

    public static class P21 extends ActivityProxy {
    }

    public static class P22 extends ActivityProxy {
    }

    public static class P23 extends ActivityProxy {
    }

    public static class P24 extends ActivityProxy {
    }

    public static class P25 extends ActivityProxy {
    }

    public static class P26 extends ActivityProxy {
    }

    public static class P27 extends ActivityProxy {
    }

    public static class P28 extends ActivityProxy {
    }

    public static class P29 extends ActivityProxy {
    }

    public static class P30 extends ActivityProxy {
    }

    public static class P31 extends ActivityProxy {
    }

    public static class P32 extends ActivityProxy {
    }

    public static class P33 extends ActivityProxy {
    }

    public static class P34 extends ActivityProxy {
    }

    public static class P35 extends ActivityProxy {
    }

    public static class P36 extends ActivityProxy {
    }

    public static class P37 extends ActivityProxy {
    }

    public static class P38 extends ActivityProxy {
    }

    public static class P39 extends ActivityProxy {
    }

    public static class P40 extends ActivityProxy {
    }

    public static class P41 extends ActivityProxy {
    }

    public static class P42 extends ActivityProxy {
    }

    public static class P43 extends ActivityProxy {
    }

    public static class P44 extends ActivityProxy {
    }

    public static class P45 extends ActivityProxy {
    }

    public static class P46 extends ActivityProxy {
    }

    public static class P47 extends ActivityProxy {
    }

    public static class P48 extends ActivityProxy {
    }

    public static class P49 extends ActivityProxy {
    }

    public static class P50 extends ActivityProxy {
    }

    public static class P51 extends ActivityProxy {
    }

    public static class P52 extends ActivityProxy {
    }

    public static class P53 extends ActivityProxy {
    }

    public static class P54 extends ActivityProxy {
    }

    public static class P55 extends ActivityProxy {
    }

    public static class P56 extends ActivityProxy {
    }

    public static class P57 extends ActivityProxy {
    }

    public static class P58 extends ActivityProxy {
    }

    public static class P59 extends ActivityProxy {
    }

    public static class P60 extends ActivityProxy {
    }

    public static class P61 extends ActivityProxy {
    }

    public static class P62 extends ActivityProxy {
    }

    public static class P63 extends ActivityProxy {
    }

    public static class P64 extends ActivityProxy {
    }

    public static class P65 extends ActivityProxy {
    }

    public static class P66 extends ActivityProxy {
    }

    public static class P67 extends ActivityProxy {
    }

    public static class P68 extends ActivityProxy {
    }

    public static class P69 extends ActivityProxy {
    }

    public static class P70 extends ActivityProxy {
    }

    public static class P71 extends ActivityProxy {
    }

    public static class P72 extends ActivityProxy {
    }

    public static class P73 extends ActivityProxy {
    }

    public static class P74 extends ActivityProxy {
    }

    public static class P75 extends ActivityProxy {
    }

    public static class P76 extends ActivityProxy {
    }

    public static class P77 extends ActivityProxy {
    }

    public static class P78 extends ActivityProxy {
    }

    public static class P79 extends ActivityProxy {
    }

    public static class P80 extends ActivityProxy {
    }

    public static class P81 extends ActivityProxy {
    }

    public static class P82 extends ActivityProxy {
    }

    public static class P83 extends ActivityProxy {
    }

    public static class P84 extends ActivityProxy {
    }

    public static class P85 extends ActivityProxy {
    }

    public static class P86 extends ActivityProxy {
    }

    public static class P87 extends ActivityProxy {
    }

    public static class P88 extends ActivityProxy {
    }

    public static class P89 extends ActivityProxy {
    }

    public static class P90 extends ActivityProxy {
    }

    public static class P91 extends ActivityProxy {
    }

    public static class P92 extends ActivityProxy {
    }

    public static class P93 extends ActivityProxy {
    }

    public static class P94 extends ActivityProxy {
    }

    public static class P95 extends ActivityProxy {
    }

    public static class P96 extends ActivityProxy {
    }

    public static class P97 extends ActivityProxy {
    }

    public static class P98 extends ActivityProxy {
    }

    public static class P99 extends ActivityProxy {
    }

    public static class P100 extends ActivityProxy {
    }

    public static class P101 extends ActivityProxy {
    }

    public static class P102 extends ActivityProxy {
    }

    public static class P103 extends ActivityProxy {
    }

    public static class P104 extends ActivityProxy {
    }

    public static class P105 extends ActivityProxy {
    }

    public static class P106 extends ActivityProxy {
    }

    public static class P107 extends ActivityProxy {
    }

    public static class P108 extends ActivityProxy {
    }

    public static class P109 extends ActivityProxy {
    }

    public static class P110 extends ActivityProxy {
    }

    public static class P111 extends ActivityProxy {
    }

    public static class P112 extends ActivityProxy {
    }

    public static class P113 extends ActivityProxy {
    }

    public static class P114 extends ActivityProxy {
    }

    public static class P115 extends ActivityProxy {
    }

    public static class P116 extends ActivityProxy {
    }

    public static class P117 extends ActivityProxy {
    }

    public static class P118 extends ActivityProxy {
    }

    /**
     * Last of the 120 subclasses, numbered from 0 with no gaps.
     */
    public static class P119 extends ActivityProxy {
    }

}
