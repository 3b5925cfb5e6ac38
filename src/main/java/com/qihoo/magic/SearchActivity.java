package com.qihoo.magic;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DockerDbHelper;

/**
 * Finds a clone of the home grid by name (its own name, else the app's label) and starts it
 * through JumpBridge, the way a shortcut does.
 */
public class SearchActivity extends Activity {

    private final List<String[]> clones = new ArrayList<String[]>(); // label, package, group id
    private final List<String[]> shown = new ArrayList<String[]>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        EditText input = new EditText(this);
        input.setSingleLine(true);
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        root.addView(input);
        root.addView(list);
        setContentView(root);

        loadClones();
        filter("");
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                launch(shown.get(position));
            }
        });
    }

    private void loadClones() {
        PackageManager pm = getPackageManager();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,
                    new String[]{"package_name", "mutiple_name", "groupid"}, null, null, "position_index");
            while (cursor != null && cursor.moveToNext()) {
                String pkg = cursor.getString(0);
                String label = cursor.getString(1);
                if (TextUtils.isEmpty(label)) {
                    try {
                        label = pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        label = pkg;
                    }
                }
                clones.add(new String[]{label, pkg, String.valueOf(cursor.getInt(2))});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void filter(String query) {
        String q = query.trim().toLowerCase(Locale.getDefault());
        shown.clear();
        adapter.clear();
        for (String[] clone : clones) {
            if (clone[0].toLowerCase(Locale.getDefault()).contains(q)) {
                shown.add(clone);
                adapter.add(clone[0]);
            }
        }
    }

    private void launch(String[] clone) {
        Intent launch = getPackageManager().getLaunchIntentForPackage(clone[1]);
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        ComponentName cn = launch.getComponent();
        Intent intent = new Intent("com.qihoo.magicmutiple.action.shortcut");
        intent.setClass(this, JumpBridge.class);
        intent.putExtra("com.dralerio.droidplugin.target.ComponentName", cn.getPackageName() + "/" + cn.getClassName());
        intent.putExtra("USER_ID", Integer.parseInt(clone[2]));
        startActivity(intent);
        finish();
    }
}
