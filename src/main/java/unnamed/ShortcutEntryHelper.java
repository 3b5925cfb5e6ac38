/*
 * Handles shortcuts by enabling this app's ShortcutEntryActivity component and marking the
 * package's row in the plugins table with private_shortcut, rather than asking the launcher for
 * one. The first time it runs from an Activity it asks in a dialog; confirming stores a preference
 * so later calls skip the dialog. Disguised shortcut requests are ignored, and userId is not used.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.qihoo.magic.ShortcutEntryActivity;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

class ShortcutEntryHelper implements ShortcutHandler {
    private static final String TAG = ShortcutEntryHelper.class.getSimpleName();
    protected Context context;

    ShortcutEntryHelper(Context context) {
        this.context = context;
    }

    @Override
    public void createShortcut(@NonNull final PackageInfo pkg, final String alias, int from, int userId) {
        final int mode = from;
        // Mode 1 does nothing at all; mode 2 still enables the entry but skips the toast.
        if (mode == 1) {
            return;
        }

        SharedPreferences sp = Pref.getDefaultSharedPreferences();
        boolean enabled = sp.getBoolean("shortcut_entry_dialog_enabled", true);
        // A dialog needs an Activity context; with any other context, or once the preference is
        // false, the work is done at once.
        if (enabled && context instanceof Activity) {
            TwoButtonDialog dialog = new TwoButtonDialog(context, R.string.tips_shortcut_entry_dialog, 0, R.string.common_confirm, R.string.common_cancel);
            dialog.setConfirmListener(new TwoButtonDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Only confirming clears the preference; cancelling leaves it true, so the
                    // dialog shows again next time.
                    enableAndAddShortcut(pkg, mode);
                    SharedPreferences nextSp = Pref.getDefaultSharedPreferences();
                    nextSp.edit().putBoolean("shortcut_entry_dialog_enabled", false).apply();
                    StatReporter.reportActivateShortcutConfirm();
                }
            });
            dialog.show();
            StatReporter.reportActivateShortcutShown();
        } else {
            enableAndAddShortcut(pkg, mode);
        }
    }

    @Override
    public void createDisguisedShortcut(@NonNull PackageInfo pkg, final String preferredTitle, int userId) {
    }

    private void updatePrivateFlag(String pkg, boolean privateFlag) {
        // Builds the clause package_name=? bound to pkg, so every row for that package is updated.
        String selection = String.format("%s=?", "package_name");
        String[] selectionArgs = { pkg };

        ContentValues cv = new ContentValues();
        cv.put("private_shortcut", privateFlag);
        context.getContentResolver().update(DockerDbHelper.PluginsTable.CONTENT_URI, cv, selection, selectionArgs);
    }

    private void enableAndAddShortcut(PackageInfo pkg, int mode) {
        // Both steps run on every call; the enabled component state is kept by the system across
        // app restarts.
        setEntryActivityEnabled(true);
        updatePrivateFlag(pkg.packageName, true);

        // Same rule as ShortcutCreatorBase: from value 2 suppresses the toast.
        if (mode != 2) {
            Toast.makeText(context, R.string.dopen_already_add_shortcut, Toast.LENGTH_SHORT).show();
        }
    }

    private void setEntryActivityEnabled(boolean enabled) {
        try {
            PackageManager pm = context.getPackageManager();
            ComponentName cn = new ComponentName(context.getPackageName(), ShortcutEntryActivity.class.getName());
            // DONT_KILL_APP: the process is not killed while the component state
            // changes. Failures are only logged, and only in debug builds.
            pm.setComponentEnabledSetting(cn, enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        } catch (Exception e) {
            if (Environment2.debug) {
                Log.i(TAG, "activiate shortcut entry activity failed", e);
            }
        }
    }
}
