package com.qihoo360.mobilesafe.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.magic.DockerApplication;
import com.qihoo.magicmutiple.R;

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
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_screen_later) {
            UpgradePrefs.setPromote(false);
            finish();
        }
    }
}
