/*
 * Shows a full-screen grid of apps whose row in the plugins content provider has private_shortcut
 * set to 1, over the wallpaper darkened by a mask, and launches the tapped app through JumpBridge.
 * Each onResume reloads the rows off the main thread into the shortcuts field, rebuilds the grid's
 * listeners and badge, and reads the label that marks an app as not disguised. The adapter reads
 * the shortcuts, editMode, superscriptIcon and notDisguiseLabel fields each time it draws a cell.
 * A long press turns on edit mode, which shows a remove button on every cell. Tapping the
 * background, tapping an empty part of the grid or pressing back turns edit mode off again.
 */
package com.qihoo.magic;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.magic.core.DockerActivity;
import com.qihoo.magic.ui.ShortcutEntryGridView;
import com.qihoo.magicmutiple.R;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.List;

import unnamed.Environment2;
import unnamed.BadgeDrawable;
import unnamed.DisplayUtils;
import unnamed.DockerDbHelper;
import unnamed.IoUtils2;
import unnamed.ShortcutHandler;
import unnamed.ShortcutHandlerFactory;

/**
 * 隐私应用桌面入口界面
 */
public class ShortcutEntryActivity extends DockerActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ShortcutEntryGridView.OnTouchBlankPositionListener {
    private static final String TAG = ShortcutEntryActivity.class.getSimpleName();

    /**
     * The list is replaced whole by loadShortcuts rather than changed in place, and the adapter
     * reads this field on every call, so it always draws the newest list.
     */
    protected List<ShortcutItem> shortcuts = new ArrayList<>(0); // 应用程序队列
    protected BaseAdapter adapter;// 应用程序列表适配器
    private ShortcutHandler shortcutManager;// 桌面快捷方式管理者
    private boolean editMode = false;
    /**
     * Built again on each onResume in initView and set on every cell that finds its package.
     */
    private BadgeDrawable superscriptIcon;// 内分身角标
    /**
     * Null until the first onResume. It is compared with the disguise label stored for each
     * package.
     */
    private String notDisguiseLabel;// 禁用伪装应用名称

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_entry);

        // The handler is created here, but no code in this activity calls it.
        shortcutManager = ShortcutHandlerFactory.createHandler(this);

        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return shortcuts.size();
            }

            @Override
            public Object getItem(int position) {
                return shortcuts.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Positions serve as ids, so ids are not stable when the list is reloaded.
                return position;
            }

            @Override
            public View getView(final int position, View view, ViewGroup group) {
                if (null == view) {
                    view = LayoutInflater.from(ShortcutEntryActivity.this).inflate(R.layout.shortcut_gridview_item, group, false);
                }

                final View removeFlag = view.findViewById(R.id.item_remove);
                final ImageView iconIv = (ImageView) view.findViewById(R.id.picture);
                final TextView titleTv = (TextView) view.findViewById(com.qihoo360.newssdk.R.id.text);
                final ImageView superscriptIv = (ImageView) view.findViewById(R.id.item_superscript);//角标

                final ShortcutItem item = shortcuts.get(position);
                final PackageManager pm = getPackageManager();
                final PackageInfo packageInfo;
                // Cells are recycled, so every field is reset first. Otherwise a cell whose
                // package lookup fails would still show the text, icon, badge and remove button of
                // the app it showed before.
                titleTv.setText(null);
                iconIv.setImageDrawable(null);
                superscriptIv.setVisibility(View.INVISIBLE);
                removeFlag.setVisibility(View.INVISIBLE);
                removeFlag.setOnClickListener(null);
                // An item whose package is no longer installed is returned with its row cleared.
                try {
                    packageInfo = pm.getPackageInfo(item.packageName, 0);
                    if (null == packageInfo) {
                        return view;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return view;
                }
                String disguiseLabel = null;//伪装
                int disguiseIconNum = -1;

                /* 伪装逻辑 */
                //是否用伪装名称拖累快捷方式实现伪装
                boolean isDisguiseNow = false;
                // The stored value is expected as "label,number", for example "Notes,3", which
                // gives the label "Notes" and the number 3. A value without exactly one comma is
                // ignored, and a number that does not parse leaves -1.
                final String all = Pref.getSharedPreferences("disguise_list").getString(packageInfo.packageName, null);
                if (all != null) {
                    String[] parts_new = all.split(",");
                    if (2 == parts_new.length) {
                        disguiseLabel = parts_new[0];
                        try {
                            disguiseIconNum = Integer.parseInt(parts_new[1]);
                        } catch (Exception e) {
                        }
                    }
                }

                //判断是否拖累伪装信息
                if (!TextUtils.equals(disguiseLabel, notDisguiseLabel)) {
                    isDisguiseNow = true;
                }

                if (isDisguiseNow) {
                    if (!TextUtils.isEmpty(disguiseLabel)) {
                        titleTv.setText(disguiseLabel);
                    } else {
                        titleTv.setText(packageInfo.applicationInfo.loadLabel(pm));
                    }
                } else {
                    titleTv.setText(packageInfo.applicationInfo.loadLabel(pm));
                }

                iconIv.setImageDrawable(packageInfo.applicationInfo.loadIcon(pm));

                // 绑定内分身角标
                superscriptIv.setVisibility(View.VISIBLE);
                superscriptIv.setImageDrawable(superscriptIcon);

                // The remove button is shown only in edit mode, but its listener is set either
                // way. It is bound to this cell's item, so a recycled view always removes the
                // entry it now shows.
                removeFlag.setVisibility(editMode ? View.VISIBLE : View.INVISIBLE);
                removeFlag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears this entry's private flag, then the list is queried again, so
                        // the grid matches the provider.
                        ContentValues cv = new ContentValues();
                        cv.put("private_shortcut", false);
                        // An entry is identified by its package name and group id together, so
                        // only that one row is changed.
                        getContentResolver().update(DockerDbHelper.PluginsTable.CONTENT_URI, cv, "package_name=? AND groupid=?", new String[]{item.packageName, String.valueOf(item.groupId)});
                        loadShortcuts();
                    }
                });

                return view;
            }

        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The query's result is posted back to the main thread after this method returns. By then
        // initView has built the badge and notDisguiseLabel has been read, so the first redraw
        // uses both.
        loadShortcuts();
        initView();
        notDisguiseLabel = getResources().getString(R.string.not_disguise);
    }

    private void initView() {
        findViewById(R.id.activity_shortcut_entry).setOnClickListener(this);
        ShortcutEntryGridView gridView = (ShortcutEntryGridView) findViewById(R.id.grid_shortcut);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);
        gridView.setOnTouchBlankPositionListener(this);

        // The badge is rebuilt on every resume and shared by all cells.
        superscriptIcon = new BadgeDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.main_item_pkg_icon));
        superscriptIcon.setSpacing(DisplayUtils.dpToPx(this, 6.0F));// 角标与图标间距

        //设置带蒙版的壁纸背景
        Drawable wallpaperDrawable = WallpaperManager.getInstance(getApplicationContext()).getDrawable();
        if (wallpaperDrawable != null) {
            // An ARGB color with alpha 0xbf, which is 191 of 255 (about 75% opaque black), drawn
            // over the wallpaper so the grid stays readable.
            ColorDrawable maskDrawable = new ColorDrawable(0xbf000000);// 背景蒙版
            Drawable layers[] = new Drawable[2];
            layers[0] = wallpaperDrawable;
            layers[1] = maskDrawable;
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            // setBackground exists only from API 16 on, so older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                findViewById(R.id.activity_shortcut_entry).setBackground(layerDrawable);
            } else {
                findViewById(R.id.activity_shortcut_entry).setBackgroundDrawable(layerDrawable);
            }
        }
    }

    /**
     * 加载快捷方式
     */
    private void loadShortcuts() {
        AsyncTask<Void, Void, List<ShortcutItem>> task = new AsyncTask<Void, Void, List<ShortcutItem>>() {
            @Override
            protected List<ShortcutItem> doInBackground(Void... params) {
                List<ShortcutItem> items = new ArrayList<ShortcutItem>();
                String PUBLIC_SHORTCUT = "private_shortcut";
                String projection[] = {"package_name", "groupid"};
                String selection = String.format("%s=?", PUBLIC_SHORTCUT);
                String[] selectionArgs = new String[]{String.valueOf(1)};
                Cursor cursor = null;
                try {
                    // Only package_name and groupid are fetched, so the cursor columns are read by
                    // index, 0 and 1.
                    cursor = getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI, projection, selection, selectionArgs, null);
                    while (null != cursor && cursor.moveToNext()) {
                        String packageName = cursor.getString(0);
                        int groupid = cursor.getInt(1);
                        // Rows with an empty package name are skipped, because an entry without a
                        // package cannot be drawn or launched.
                        if (!TextUtils.isEmpty(packageName)) {
                            ShortcutItem item = new ShortcutItem();
                            item.packageName = packageName;
                            item.groupId = groupid;
                            items.add(item);
                            if (Environment2.debug) {
                                Log.d(TAG, "add shortcut " + packageName);
                            }
                        }
                    }

                    return items;
                } catch (Throwable e) {
                    if (Environment2.debug) {
                        Log.e(TAG, "query shortcuts failed", e);
                    }
                } finally {
                    IoUtils2.closeQuietly(cursor);
                }

                // Reached only when the query threw. onPostExecute turns this null into an empty
                // list, so a failed load shows an empty grid rather than crashing.
                return null;
            }

            @Override
            protected void onPostExecute(List<ShortcutItem> itemList) {
                if (null != itemList) {
                    // Runs on the main thread, so the adapter never sees the list change in the
                    // middle of a layout pass.
                    shortcuts = itemList;
                } else {
                    shortcuts = new ArrayList<ShortcutItem>(0);
                }

                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While in edit mode taps do nothing, so that a tap meant for the remove button does not
        // launch the app.
        if (!editMode) {
            ShortcutItem item = shortcuts.get(position);
            //创建目标应用启动间接启动Intent
            Intent intent = new Intent();//启动器intent
            Intent realIntent = getPackageManager().getLaunchIntentForPackage(item.packageName);//目标intent
            if (null == realIntent) {
                // If the system has no launch intent for the package, the plugin manager is asked
                // for one. If neither returns an intent, the tap does nothing.
                realIntent = LanroVex.pluginManager().getLaunchIntentForPackage(item.packageName, 0);
            }
            if (null != realIntent) {
                final ComponentName componentName = realIntent.getComponent();
                intent.setAction("com.qihoo.magicmutiple.action.shortcut");
                intent.setPackage(getPackageName());
                intent.setClass(ShortcutEntryActivity.this, JumpBridge.class);
                // The target is passed as "package/class", for example
                // "com.example/com.example.MainActivity", and JumpBridge is left to start it.
                intent.putExtra("com.dralerio.droidplugin.target.ComponentName", componentName.getPackageName() + "/" + componentName.getClassName());
                if (Environment2.debug) {
                    Log.d(TAG, "start activity intent=" + intent.toString());
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!editMode) {
            editMode = true;
            if (null != adapter) {
                adapter.notifyDataSetChanged();
            }
        }
        // Returning true consumes the long press, so the grid does not also deliver an item click
        // for it.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_shortcut_entry:
                exitEditMode();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In edit mode, back only leaves edit mode and the event goes no further. Otherwise the
        // key is handled as usual.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && editMode) {
            exitEditMode();
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onTouchBlankPosition(MotionEvent event) {
        exitEditMode();
    }

    /**
     * 退出编辑模式
     */
    private void exitEditMode() {
        // Does nothing when not in edit mode, so the three callers need not check first.
        if (editMode) {
            editMode = false;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * One grid entry: a package name and the group id it belongs to in the plugins table.
     */
    static class ShortcutItem {
        String packageName;
        int groupId;
    }
}
