/*
 * Confirms adding packages related to a given package. It reads the package name from the intent
 * data's scheme-specific part (for "package:x", that is "x") and asks the plugin manager for
 * related packages under the caller's USER_ID. Only candidates with install state 0 for user 0
 * that are also installed on the device are kept. With no candidates the screen finishes at once
 * without a layout. Otherwise it shows icons with confirm and cancel buttons, and confirm returns
 * the list, which callers read through getRelevantPackagesFromResult.
 */
package com.qihoo.magic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qihoo.magic.view.AppRelevanceView;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.LanroVex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.UserPluginHelper;

public class RelevantInstallActivity extends Activity {

    private String packageName;
    /**
     * Filtered candidates in the order the plugin manager returned them. This order is the array
     * order returned on confirm.
     */
    private List<String> relevantPackages = new LinkedList<String>();

    /**
     * 由启动方通过 USER_ID 传入的用户 ID
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            packageName = intent.getData().getSchemeSpecificPart();
            if (TextUtils.isEmpty(packageName)) {
                finish();
            } else {
                userId = intent.getIntExtra("USER_ID", 0);
                String[] relevantPackageList =
                        LanroVex.pluginManager().getRelevantPackages(packageName, userId);
                if (relevantPackageList != null) {
                    for (String relevantPackage : relevantPackageList) {
                        int msdockUser = 0;
                        // Always checks user 0, whatever userId was passed in, and skips any
                        // package whose state is not 0.
                        int state = UserPluginHelper.getInstallState(RelevantInstallActivity.this, msdockUser, relevantPackage);
                        if (state != 0) {
                            continue;
                        }
                        try {
                            // Skips packages not installed on the device. The lookup is only a
                            // presence check, and its result is discarded.
                            getPackageManager().getPackageInfo(relevantPackage, 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            continue;
                        }
                        relevantPackages.add(relevantPackage);
                    }
                }
                // Finishing before setContentView means no layout is ever shown when nothing
                // qualifies.
                if (relevantPackages == null || relevantPackages.size() < 1) {
                    finish();
                } else {
                    setContentView(R.layout.activity_relevant_install);
                    setupViews();
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Confirm returns RESULT_OK with the packages under "relevant_packages", and cancel returns
     * RESULT_CANCELED with no data. If the label lookup fails, the title keeps its layout text.
     */
    private void setupViews() {
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("relevant_packages", relevantPackages.toArray(new String[relevantPackages.size()]));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        final PackageManager packageManager = getPackageManager();
        TextView title = (TextView) findViewById(R.id.relevence_tips);
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            ApplicationInfo applicationInfo = packageInfo.applicationInfo;
            String packageLabel = applicationInfo.loadLabel(packageManager).toString();
            title.setText(getResources().getString(R.string.tips_add_relevant_packages, packageLabel));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        final AppRelevanceView relevanceView = (AppRelevanceView) findViewById(R.id.app_relevance);
        // Loads icons off the main thread and hands them to the view on completion. The main
        // package's icon comes first, followed by the candidates in list order.
        new AsyncTask<Void, Void, List<Bitmap>>() {

            @Override
            protected List<Bitmap> doInBackground(Void... params) {
                List<Bitmap> icons = new ArrayList<Bitmap>(4);
                try {
                    Drawable drawable = packageManager.getApplicationIcon(packageName);
                    // Icons that are not BitmapDrawable, and packages not found, are skipped, so
                    // the list can be shorter than the package count.
                    if (drawable instanceof BitmapDrawable) {
                        icons.add(((BitmapDrawable) drawable).getBitmap());
                    }
                } catch (PackageManager.NameNotFoundException e) {
                }
                for (String packageName : relevantPackages) {
                    try {
                        Drawable drawable = packageManager.getApplicationIcon(packageName);
                        if (drawable instanceof BitmapDrawable) {
                            icons.add(((BitmapDrawable) drawable).getBitmap());
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
                return icons;
            }

            @Override
            protected void onPostExecute(List<Bitmap> bitmaps) {
                relevanceView.setIcons(bitmaps);
                super.onPostExecute(bitmaps);
            }
        }.execute();
    }

    /**
     * Returns null when the intent carries no such extra, for example after cancel.
     */
    public static String[] getRelevantPackagesFromResult(Intent intent) {
        return intent.getStringArrayExtra("relevant_packages");
    }
}
