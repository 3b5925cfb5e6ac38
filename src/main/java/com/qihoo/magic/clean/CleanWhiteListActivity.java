/*
 * Lists every installed plugin app with a checkbox for the clean white list: white-listed apps
 * come first under one header and the rest under a second header. loadWhiteList reads the
 * installed apps and the stored white list, builds one ordered list and counts the white-listed
 * entries. The adapter uses that count to place both headers and to map list positions to items.
 * Toggling a checkbox adds or removes the app in WhiteListStore and reloads the whole list, so the
 * row moves to the other section.
 */
package com.qihoo.magic.clean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.helper.Log;
import com.qihoo.magic.core.DockerActivity;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.LanroVex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.dralerio.helper.PluginContext;
import unnamed.UserPluginHelper;
import unnamed.WhiteListStore;
import unnamed.NamedCounter;
import unnamed.StatReporter;

public class CleanWhiteListActivity extends DockerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = CleanWhiteListActivity.class.getSimpleName();

    ListView whiteListView;
    /**
     * Stored white list keyed by group id, then package name; it is replaced on every load.
     */
    HashMap<Integer, HashMap<String, NamedCounter>> checkedMap;
    WhiteListAdapter adapter;
    /**
     * Number of white-listed entries at the front of the adapter's list. getItemViewType and
     * getView depend on it, so it must match the list passed to setItems.
     */
    int whiteListCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_white_list);
        initViews();
        loadWhiteList();
    }

    public void initViews() {
        whiteListView = (ListView) findViewById(R.id.white_list);

        findViewById(R.id.back).setOnClickListener(this);

        adapter = new WhiteListAdapter(this, null);
        whiteListView.setAdapter(adapter);
        whiteListView.setEmptyView(findViewById(R.id.empty_view));
    }

    /**
     * Keeps installed order within each section. White-listed apps are collected first and the
     * rest appended after them, so list indices 0 to whiteListCount - 1 hold the white-listed
     * ones.
     */
    public void loadWhiteList() {
        List<AppInfo> whiteListApps = new ArrayList<AppInfo>();
        List<AppInfo> otherApps = new ArrayList<AppInfo>();
        List<UserPluginHelper.PluginRecord> installedApps = UserPluginHelper.queryPluginList(this);
        checkedMap = WhiteListStore.getInstance().queryAll();

        whiteListCount = 0;

        Log.d(TAG, "white list count: " + whiteListCount);

        for (UserPluginHelper.PluginRecord record : installedApps) {
            PackageInfo info = record.packageInfo;
            AppInfo appInfo = new AppInfo();
            appInfo.icon = loadAppIcon(info.packageName);
            appInfo.label = record.multipleName;
            appInfo.packageName = info.packageName;
            appInfo.userId = record.groupId;

            // 这里更新一下选中状态
            if (checkedMap.get(record.groupId) != null && checkedMap.get(record.groupId).get(record.packageName) != null) {
                appInfo.inWhiteList = true;
                whiteListApps.add(appInfo);
                whiteListCount++;
            } else {
                otherApps.add(appInfo);
            }
        }
        whiteListApps.addAll(otherApps);

        // notifyDataSetChanged is needed because setItems only swaps the list reference.
        adapter.setItems(whiteListApps);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The holder and the AppInfo come from the two tags set in getView; if either is missing,
        // nothing is stored.
        CheckBox box = (CheckBox) buttonView;
        WhiteListAdapter.ViewHolder viewHolder = (WhiteListAdapter.ViewHolder) box.getTag();
        AppInfo info = (AppInfo) box.getTag(R.id.tag_checkbox_app_info);

        Log.d(TAG, "check changed: " + info.label);

        if (viewHolder != null && info != null) {
            viewHolder.hint.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            if (isChecked) {
                WhiteListStore.getInstance().add(info.packageName, "" + info.userId);
                // Only additions are reported; removals just update the store.
                StatReporter.reportWhiteListPackage(info.packageName);
            } else {
                WhiteListStore.getInstance().remove(info.packageName, "" + info.userId);
            }

            // Reloading rebuilds both sections and whiteListCount, so the toggled app moves under
            // the other header.
            loadWhiteList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Reads the icon from the plugin's own package through a PluginContext built on its sourceDir.
     * Any exception, including one from a null ApplicationInfo, is printed and returns null, which
     * getView skips.
     */
    public Drawable loadAppIcon(String pkg) {
        ApplicationInfo applicationInfo = LanroVex.pluginManager().getApplicationInfo(pkg, 0, 0);

        Drawable icon = null;
        try {
            Resources resources = new PluginContext(this, applicationInfo.sourceDir).getResources();
            int iconId = applicationInfo.icon;
            icon = resources.getDrawable(iconId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return icon;
    }

    public class WhiteListAdapter extends BaseAdapter {
        Context context;
        List<AppInfo> items;

        private int headerType = 0;
        private int itemType = 1;

        public WhiteListAdapter(Context context, List<AppInfo> items) {
            this.context = context;
            this.items = items;
        }

        public void setItems(List<AppInfo> items) {
            this.items = items;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with 2 white-listed and 3 other apps, headers sit at positions 0 and 3 and
            // items at 1, 2, 4, 5 and 6. With none white-listed, the two headers are at 0 and 1.
            if (position == 0 || position == whiteListCount + 1) {
                return headerType;
            }

            return itemType;
        }

        @Override
        public int getViewTypeCount() {
            return 2;// 行布局文件的个数
        }

        @Override
        public int getCount() {
            // Two extra rows hold the headers. A null or empty list returns 0, so the ListView
            // shows empty_view instead of two bare headers.
            if (items != null && items.size() > 0) {
                return items.size() + 2;
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (items != null && position < items.size()) {
                return items.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getItemViewType(position) == itemType) {
                AppInfo info = null;
                // Rows up to whiteListCount come after one header and later rows after two, hence
                // the offsets of 1 and 2; in the example above, position 4 maps to items[2].
                if (position <= whiteListCount) {
                    info = items.get(position - 1);
                } else {
                    info = items.get(position - 2);
                }

                ViewHolder viewHolder;
                // Reusing convertView is safe because getViewTypeCount is 2, so a recycled view
                // always comes from a row of the same type and carries the matching holder.
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.clean_white_list_item, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                    viewHolder.name = (TextView) convertView.findViewById(R.id.app_name);
                    viewHolder.hint = (TextView) convertView.findViewById(R.id.white_list_hint);
                    viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.in_white_list);

                    // onCheckedChanged reads this holder back from the checkbox to toggle the
                    // hint.
                    viewHolder.checkBox.setTag(viewHolder);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                viewHolder.name.setText(info.label);

                Drawable icon = loadAppIcon(info.packageName);
                if (icon != null) {
                    viewHolder.icon.setImageDrawable(icon);
                }

                // Detaching the listener before binding stops setChecked on a recycled row from
                // firing onCheckedChanged and writing to WhiteListStore.
                viewHolder.checkBox.setOnCheckedChangeListener(null);
                viewHolder.checkBox.setTag(R.id.tag_checkbox_app_info, info);
                viewHolder.checkBox.setChecked(info.inWhiteList); // 必须放在setOnCheckedChangeListener(null) 之后
                viewHolder.checkBox.setOnCheckedChangeListener(
                    CleanWhiteListActivity.this);

                viewHolder.hint.setVisibility(info.inWhiteList ? View.VISIBLE : View.GONE);
            } else if (getItemViewType(position) == headerType) {
                ViewHolder viewHolder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.clean_white_list_header, parent, false);
                    viewHolder = new ViewHolder();
                    viewHolder.stateText = (TextView) convertView.findViewById(R.id.apps_state);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }

                // Position 0 is the white-listed header; the only other header position is
                // whiteListCount + 1.
                if (position == 0) {
                    viewHolder.stateText.setText(R.string.added_to_white_list);
                } else {
                    viewHolder.stateText.setText(R.string.not_added_to_white_list);
                }
            }

            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView name, hint, stateText;
            CheckBox checkBox;

            private ViewHolder() {
            }
        }
    }

    /**
     * Row data; inWhiteList is fixed at load time and changes only when the list is reloaded.
     */
    public class AppInfo {
        Drawable icon;
        String label;
        String packageName;
        Integer userId;

        boolean inWhiteList;
    }

}
