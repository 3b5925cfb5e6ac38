/*
 * Receives a removed package name on the IntentService worker thread, asks UninstallDialogHelper
 * whether to prompt and, if so, starts UnInstallCleanDialogActivity with that name as EXTRA_MSG.
 */
package com.qihoo.magic.clean.uninstall;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import unnamed.UninstallDialogHelper;

public class UnInstallCleanService extends IntentService {

    private static final String logTag = UnInstallCleanService.class.getSimpleName();

    public UnInstallCleanService() {
        super("uninstall_clean_service");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;

        String pkgName = intent.getStringExtra("removed_pkg_name");
        if (!TextUtils.isEmpty(pkgName)) {
            if (UninstallDialogHelper.shouldShow(pkgName)) {
                Intent ins = new Intent(this, UnInstallCleanDialogActivity.class);
                // Required because the activity is started from a service, not from another
                // activity.
                ins.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ins.putExtra("EXTRA_MSG", pkgName);
                startActivity(ins);
            }
        }
    }
}
