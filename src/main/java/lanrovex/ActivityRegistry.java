/*
 * Keeps a process-wide map from each activity's binder token to a record of the activity with its
 * target and stub ActivityInfo, and finishes activities through that map. register and unregister
 * read the token from the mToken field of android.app.Activity by reflection, then add or drop the
 * entry while holding a lock on the map. getActivity looks an activity up by its token.
 * finishActivity and finishAll first ask the system activity manager to finish the activity, using
 * reflective handles chosen by API level, and call Activity.finish when that call does not report
 * success. prepareActivity gives a wrapped intent back its own action, data and components.
 */
package lanrovex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dralerio.helper.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ActivityRegistry {
    private final static String tag = ActivityRegistry.class.getSimpleName();
    /**
     * Keyed by the token that getActivityToken returns. Every access takes the lock on this map,
     * and the finish methods read it under the lock but finish activities outside it.
     */
    private static final Map<IBinder, ActivityRecord> records = new HashMap<IBinder, ActivityRecord>();

    /**
     * A new intent for a plug-in activity comes wrapped for its stub, as its first one did: the
     * intent handed on to onNewIntent is filled in with the plug-in's own again.
     */
    public static void prepareActivity(Activity stubAvtivity, ActivityInfo targetActivityInfo, ActivityInfo stubActivityInfo, Intent fillIn) {
        // Only an intent that carries a wrapped original under this extra is changed; a null
        // fillIn, or one without that extra, is left as it is.
        Intent old = fillIn != null ? (Intent) fillIn.getParcelableExtra("com.dralerio.droidplugin.OldIntent") : null;
        if (old == null) {
            return;
        }
        // The wrapper's extras are removed first. Action, data and type are then set directly,
        // because their flags are not passed to fillIn below.
        fillIn.removeExtra("com.dralerio.droidplugin.OldIntent");
        fillIn.removeExtra("target_info");
        fillIn.removeExtra("target_vuid");
        fillIn.setAction(old.getAction());
        fillIn.setDataAndType(old.getData(), old.getType());
        // With these flags, categories, component, package and clip data come from the original
        // even when fillIn already has them. Fields not named by a flag are taken only where
        // fillIn has none.
        fillIn.fillIn(old, Intent.FILL_IN_CATEGORIES | Intent.FILL_IN_COMPONENT
                | Intent.FILL_IN_PACKAGE | Intent.FILL_IN_CLIP_DATA);
    }

    @Nullable
    public static IBinder getActivityToken(@NonNull Activity activity) {
        // The walk climbs from the runtime class up to android.app.Activity, because mToken is
        // declared there and getDeclaredField does not see superclass fields. The result is null
        // when the chain never reaches that name or when reflection throws.
        IBinder token = null;
        try {
            Class cl = activity.getClass();
            while (cl != null) {
                if (cl.getName().equalsIgnoreCase("android.app.Activity")) {
                    Field mToken = cl.getDeclaredField("mToken");
                    // The field's accessibility is put back as it was after the read.
                    boolean accessible = mToken.isAccessible();
                    if (!accessible) {
                        mToken.setAccessible(true);
                    }
                    token = (IBinder) mToken.get(activity);
                    if (!accessible) {
                        mToken.setAccessible(false);
                    }
                    break;
                }
                cl = cl.getSuperclass();
            }
        } catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException | NullPointerException e) {
            e.printStackTrace();
        }
        return token;
    }

    public static void register(Activity activity, ActivityInfo targetActivityInfo, ActivityInfo stubActivityInfo) {
        synchronized (records) {
            // An activity whose token can't be read is only logged and never stored, so
            // getActivity will not find it.
            IBinder token = getActivityToken(activity);
            if (token != null) {
                ActivityRecord r = new ActivityRecord(activity, targetActivityInfo, stubActivityInfo);
                records.put(token, r);
            } else {
                Log.e(tag, "Activity Token is null!!!!");
            }
        }
    }

    @Nullable
    public static Activity getActivity(@NonNull IBinder token) {
        synchronized (records) {
            ActivityRecord r = records.get(token);
            return (r != null) ? r.getActivity() : null;
        }
    }

    public static void unregister(Activity activity) {
        synchronized (records) {
            IBinder token = getActivityToken(activity);
            if (token != null) {
                records.remove(token);
            }
        }
    }

    public static int finishActivity(@NonNull IBinder token) {
        int i = 0;
        ActivityRecord rec;
        synchronized (records) {
            // Only the lookup holds the lock on records; the activity manager call and the
            // fallback run outside it.
            rec = records.get(token);
        }
        if (rec != null) {
            Activity act = rec.activity;
            boolean succeed = invokeFinishActivity(act);
            if (!succeed) {
                act.finish();
            }
            // Returns 1 when a record existed for the token, whichever path ended the activity,
            // and 0 otherwise.
            i = 1;
        }
        return i;
    }

    public static void finishAll() {
        Collection<ActivityRecord> es;
        synchronized (records) {
            // Copied under the lock so that register or unregister calls made during the loop
            // don't change the collection being iterated.
            es = new ArrayList<ActivityRecord>(records.values());
        }
        if (es.size() > 0) {
            for (ActivityRecord r : es) {
                Activity act = r.activity;
                boolean succeed = invokeFinishActivity(act);
                if (!succeed) {
                    act.finish();
                }
            }
        }
    }

    private static boolean invokeFinishActivity(Activity activity) {
        Object iam;
        // From Android O the activity manager comes from ActivityManager.getService; on earlier
        // releases it comes from ActivityManagerNative.getDefault.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            iam = ActivityManagerRef.getService.invoke();
        } else {
            iam = ActivityManagerNativeRef.getDefault.invoke();
        }
        Boolean succeed;
        // Token, result code and result data are read from the activity itself, so the system
        // receives the same result that the activity holds.
        IBinder token = ActivityRef.mToken.get(activity);
        int mResultCode = ActivityRef.mResultCode.get(activity);
        Intent mResultData = ActivityRef.mResultData.get(activity);
        // finishActivity takes different arguments depending on the API level
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From N the fourth argument is an int, passed as 0. From Lollipop it is a boolean,
            // passed as false. Older releases take three arguments.
            succeed = ActivityManagerApi24.finishActivity.invoke(iam, token
                    , mResultCode
                    , mResultData
                    , 0);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            succeed = ActivityManagerApi21.finishActivity.invoke(iam, token
                    , mResultCode
                    , mResultData
                    , false);
        } else {
            succeed = ActivityManagerLegacy.finishActivity.invoke(iam, token
                    , mResultCode
                    , mResultData);
        }
        // A null result counts as failure, which makes the callers fall back to Activity.finish.
        return (succeed != null) ? succeed.booleanValue() : false;
    }

    /**
     * Holds what register knew about an activity. Within this class only the activity is read
     * back, both through getActivity and by direct field access.
     */
    static class ActivityRecord {
        private final Activity activity;
        private final ActivityInfo info;
        private final ActivityInfo stubInfo;
        private final IBinder token;

        private ActivityRecord(Activity activity, ActivityInfo info, ActivityInfo stubInfo) {
            this.activity = activity;
            this.info = info;
            this.stubInfo = stubInfo;
            // The token is read again here rather than passed in from register.
            this.token = getActivityToken(activity);
        }

        public Activity getActivity() {
            return activity;
        }
    }
}
