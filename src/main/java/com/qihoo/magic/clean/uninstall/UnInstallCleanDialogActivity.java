/*
 * Shows the cleaning prompt after an app is uninstalled; UnInstallCleanService starts it. Every
 * delivered intent, first or new, goes through handleIntent, which wires the confirm and cancel
 * buttons only when EXTRA_MSG holds a non-empty value. Confirm starts the cleaner download and
 * records a click flag. Cancel counts dismissals and stores the last dismissal time in shared
 * preferences.
 */
package com.qihoo.magic.clean.uninstall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.qihoo.magic.core.DockerActivity;
import com.qihoo.magic.loan.LoadFileInfo;
import com.qihoo.magicmutiple.R;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.List;

import unnamed.DownloadConfigManager;
import unnamed.DownloadInstallHelper;
import unnamed.StatReporter;

/**
 * 卸载应用后弹出的清理提示对话框
 */
public class UnInstallCleanDialogActivity extends DockerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_uninstall_clean);
        // Without a non-empty EXTRA_MSG the layout still shows, but its buttons get no listeners.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Runs when the activity is already showing; setting the listeners again replaces the
        // previous ones.
        handleIntent(intent);
    }

    void handleIntent(Intent intent) {
        if (intent == null) return;
        if (TextUtils.isEmpty(intent.getStringExtra("EXTRA_MSG")))
            return;

        StatReporter.reportEventForPackage("uninstall_clean_dialog_show");

        ((Button) findViewById(R.id.dialog_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download prompt comes first; the flag is written and the activity finishes
                // even when no file info exists.
                downloadCleanMs();
                StatReporter.reportEventForPackage("uninstall_clean_dialog_download_click");
                Pref.getDefaultSharedPreferences().edit()
                        .putBoolean("uninstall_btn_dlg_confirm_click", true)
                        .apply();
                finish();
            }
        });
        ((Button) findViewById(R.id.dialog_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = Pref.getDefaultSharedPreferences();
                if (preferences != null) {
                    // A missing count reads as 0, so the first cancel stores 1, and a stored 2
                    // becomes 3.
                    int n = preferences.getInt("uninstall_btn_dlg_close_count", 0);
                    preferences.edit()
                            // 关闭次数+1
                            .putInt("uninstall_btn_dlg_close_count", n + 1)
                            // 关闭时间
                            .putLong("uninstall_btn_dlg_close_time", System.currentTimeMillis())
                            .apply();
                }

                StatReporter.reportEventForPackage("uninstall_clean_dialog_cancel_click");
                finish();
            }
        });
    }

    private void downloadCleanMs() {
        List<LoadFileInfo> loadFileInfos = DownloadConfigManager.getInstance().getFileInfos("clean_ms");
        // A null or empty config means nothing to download; only the first entry is offered.
        if (loadFileInfos == null || loadFileInfos.size() == 0) return;
        DownloadInstallHelper.showInstallDialog(this, loadFileInfos.get(0), null, null);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
}
