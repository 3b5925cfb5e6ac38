package com.qihoo360.mobilesafe.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.loan.LoadFileInfo;
import com.qihoo.magicmutiple.R;

import java.io.File;

import unnamed.DownloadInstallHelper;
import unnamed.UpdateChecker;
import unnamed.UpgradePrefs;

/**
 * Tells the user about the version the last update check found. showIfNeeded opens it at most
 * MAX_PROMOTE times per found version.
 */
public class UpdateScreen extends Activity implements View.OnClickListener {
    static final int MAX_PROMOTE = 3;

    public static void showIfNeeded() {
        Context context = DockerApplication.getAppContext();
        String version = UpgradePrefs.getVersion();
        if (!UpgradePrefs.isPromote() || TextUtils.isEmpty(version) || UpgradePrefs.getPromoteTimes() >= MAX_PROMOTE) {
            return;
        }
        UpgradePrefs.setPromoteTimes(UpgradePrefs.getPromoteTimes() + 1);
        Intent intent = new Intent(context, UpdateScreen.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("update_notify_type", 1);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_screen);
        ((TextView) findViewById(R.id.update_screen_version)).setText(
                getString(R.string.update_screen_notify_new_version_avail, UpgradePrefs.getVersion()));
        ((TextView) findViewById(R.id.update_screen_desc)).setText(UpgradePrefs.getDesc());
        findViewById(R.id.update_screen_later).setOnClickListener(this);
        findViewById(R.id.update_screen_install).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_screen_later) {
            UpgradePrefs.setPromote(false);
            finish();
        } else if (v.getId() == R.id.update_screen_install) {
            // The file the check recorded is installed when its md5 matches; otherwise it is
            // fetched to that path first and installed from there.
            File file = new File(UpgradePrefs.getSourcePath());
            if (UpdateChecker.isFileHashMatch(file.getPath(), UpgradePrefs.getMd5())) {
                install(file);
            } else {
                file.getParentFile().mkdirs();
                DownloadInstallHelper.showInstallDialog(this, new LoadFileInfo(getPackageName(), file.getPath(),
                        UpgradePrefs.getUrl(), UpgradePrefs.getMd5(), 0, UpgradePrefs.getSize(),
                        UpgradePrefs.getVersion(), getPackageName(), null, false), null, null);
            }
        }
    }

    private void install(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(this, "com.qihoo.magicmutiple.fileprovider", file),
                    "application/vnd.android.package-archive");
        } else {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }
}
