/*
 * Keeps a content-provider table of plugin records (package name, group id, custom name, position
 * index) in step with a plugin manager that installs, looks up and deletes packages per group. The
 * state queries first ask the plugin manager about a package and fall back to the table, mapping
 * the answer onto the NOTINSTALL, INSTALLING and INSTALLED codes. The install paths call the
 * plugin manager and then add a row through insertRecord. insertRecord names each row from the app
 * label plus a per-package counter kept in Pref, and gives it the current row count as its
 * position. Removal deletes the row before the package and lowers a separate shared install
 * counter. The list queries run the one-time history import before reading rows, and one more
 * method shows a full-screen launch window over other apps.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.dralerio.droidplugin.pm.IPackageInstallCallback;
import com.qihoo.magic.DockerApplication;
import com.qihoo.magic.ui.LaunchingFloatwin;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 提供PluginManager的辅助类，用于维护插件安装记录与安装回调。
 *
 */
public final class UserPluginHelper {

    /**
     * Returns INSTALLED when the plugin manager already has the package in this group. Otherwise
     * it looks for a table row with the same package and group, and returns INSTALLING only if
     * such a row exists and the plugin manager reports an install in progress. A missing row and a
     * row with no install running both give NOTINSTALL. For example, a row for ("com.a", 2) with
     * no install running in group 2 gives 0.
     */
    public static int getInstallState(Context context, int groupId,final String packagename) {
        int state = NOTINSTALL;

        if(LanroVex.pluginManager().getPackageInfo(packagename, 0,groupId) != null) {
            state = INSTALLED;
        } else {
            Cursor cursor = null;
            try {
                String[]    projection      = new String[]{"package_name"};
                String         selection       = String.format("%s=? and %s=?","package_name","groupid");
                String[]    selectionArgs   = new String[] {packagename, String.valueOf(groupId)};

                // The cursor is closed in the finally block even when the query or moveToNext
                // throws, but such exceptions are not caught and reach the caller.
                cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,projection,selection,selectionArgs,null);

                if(cursor != null) {
                    if(cursor.moveToNext()){
                        if(LanroVex.pluginManager().isPackageInstalling(packagename,groupId)){
                            state = INSTALLING;
                        }else {
                            state = NOTINSTALL;
                        }
                    }
                }
            } finally {
                IoUtils2.closeQuietly(cursor);
            }
        }

        return state;
    }

    /**
     * Same decision as getInstallState, but the plugin manager is asked only about group 0, while
     * the table lookup matches the package in any group. A row in group 3 together with an install
     * running in group 0 therefore gives INSTALLING.
     */
    public static int getInstallStateDefault(Context context, final String packagename) {
        int state = NOTINSTALL;

        if(LanroVex.pluginManager().getPackageInfo(packagename, 0,0) != null) {
            state = INSTALLED;
        } else {
            Cursor cursor = null;
            try {
                String[]    projection      = new String[]{"package_name"};
                String         selection       = String.format("%s=?","package_name");
                String[]    selectionArgs   = new String[] {packagename};

                cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,projection,selection,selectionArgs,null);

                if(cursor != null) {
                    if(cursor.moveToNext()){
                        if(LanroVex.pluginManager().isPackageInstalling(packagename,0)){
                            state = INSTALLING;
                        }else {
                            state = NOTINSTALL;
                        }
                    }
                }
            } finally {
                IoUtils2.closeQuietly(cursor);
            }
        }

        return state;
    }

    //自定义插件名字
    public static String getMultipleName(Context context, String packagename,int groupid) {
        Cursor cursor = null;
        String name = "";
        try {
            String         selection       = String.format("%s=? and %s=?","package_name","groupid");
            String[]    selectionArgs   = new String[] {packagename, String.valueOf(groupid)};

            cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI, null,selection,selectionArgs,null);

            if(cursor != null ) {
                if(cursor.getCount()>0){
                    cursor.moveToFirst();
                    name = cursor.getString(cursor.getColumnIndex("mutiple_name"));
                }
            }
        } catch(Exception e) {
            if(Environment2.debug) {
                Log.e(TAG, "get installed packages failed!", e);
            }
        } finally {
            IoUtils2.closeQuietly(cursor);
        }
        return name;
    }

    //获取记录个数
    public static int getRecordCount(Context context) {
        Cursor cursor = null;
        int count = 0;
        try {


            cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI, null,null,null,null);

            if(cursor != null ) {
                    count = cursor.getCount();
            }
        } catch(Exception e) {
            if(Environment2.debug) {
                Log.e(TAG, "get installed packages failed!", e);
            }
        } finally {
            IoUtils2.closeQuietly(cursor);
        }
        return count;
    }

    /**
     * Requires the package to be installed on the device first. A NameNotFoundException is printed
     * and leads to NOTINSTALL without the table being consulted. If getPackageManager returns null
     * the device check is skipped and the result comes straight from getInstallState.
     */
    public static int checkInstallState(Context context, int groupId, final String packagename) {
        int state = NOTINSTALL;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager!=null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (packageInfo == null) {
                return state;
            }
        }
        state = getInstallState(context,groupId, packagename);

        return state;
    }

    /**
     * 同步安装系统中已经安装的应用到指定分组。
     *
     * @param packagename App的包名。
     * @param callback 安装情况回调。
     *
     * @return 安装成功返回true, 否则返回false。
     */
    public static boolean installFromSystem(Context context, final String packagename, int mutiple_count,
                                            IPackageInstallCallback callback) {

        // mutiple_count serves as the group id throughout: for the state lookup, the install call
        // and the new row.
        int int_mutiple_count = getInstallState(context, mutiple_count, packagename);

        if (int_mutiple_count == NOTINSTALL) {
            PackageInfo pInfo;
            try {
                pInfo = context.getPackageManager().getPackageInfo(packagename, 0);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            // Fills in applicationInfo when the lookup left it null. If that second lookup fails,
            // the install is still attempted with applicationInfo null.
            if (pInfo != null && pInfo.applicationInfo == null) {//applicationInfo为空时补全
                try {
                    pInfo.applicationInfo = context.getPackageManager().getApplicationInfo(packagename, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (pInfo != null) {
                // A row is written only when the plugin manager reports a positive result. Zero or
                // a negative result returns false and writes nothing.
                if (LanroVex.pluginManager().installPackageFromSys(pInfo, mutiple_count, callback)> 0) {
                    insertRecord(context, mutiple_count, packagename);
                    return true;
                }else {
                    return false;
                }
            } else {
                return false;
            }

        } else if (int_mutiple_count == INSTALLED) {
            insertRecord(context, mutiple_count, packagename);
            return true;
        } else if (int_mutiple_count == INSTALLING) {
            insertRecord(context, mutiple_count, packagename);
            return true;
        }
        return false;

    }

    public static void removePlugin(Context context,int mutiple_count, final String packagename, IPackageInstallCallback callback) {
        // The state must be read before deleteRecord. getInstallState can report INSTALLING only
        // while the row exists, although the INSTALLED check does not depend on the row.
        int state = getInstallState(context,mutiple_count, packagename);

        deleteRecord(context,packagename,mutiple_count);

        try {
            // The plugin manager deletes the package, and reports to the callback, only when it is
            // INSTALLED in this group. In every other state the callback is told at once that the
            // removal succeeded.
            if(state == INSTALLED) {
                LanroVex.pluginManager().deletePackage(packagename, 0, callback, mutiple_count);
            } else {
                if(callback != null) {
                    callback.onFinished(packagename, true);
                }
            }
            // The shared install counter drops by one and is clamped at zero, so a stored 0
            // becomes -1 and is saved as 0. A RemoteException from deletePackage or the callback
            // skips this update. The per-package name counter used by insertRecord is not lowered
            // here.
            int currentInstallCount = Pref.getSharedPreferences(null).getInt("mutiple_install_current_count",0)-1;
            if (currentInstallCount<0){
                currentInstallCount = 0;
            }
            Pref.getSharedPreferences(null).edit().putInt("mutiple_install_current_count",currentInstallCount).apply();
            StatReporter.reportCurrentInstallCount(currentInstallCount);
        } catch (RemoteException e) {

            if(Environment2.debug) {
                Log.e(TAG, "remove plugin failed!", e);
            }
        }
    }

    /**
     * Deletes every row matching both the package and the group. Rows for the same package in
     * other groups stay.
     */
    private static void deleteRecord(Context context, String packagename, int groupid) {
        String selection = String.format("%s=? and %s=?","package_name","groupid");
        String[] argument = new String[] {packagename,String.valueOf(groupid)};
        context.getContentResolver().delete(DockerDbHelper.PluginsTable.CONTENT_URI,selection,argument);
    }

    /**
     * Adds a record in group 0, named as insertRecord names a clone, only when no row for that
     * package exists in any group.
     */
    private static void addRecordIfAbsent(Context context, String packagename) {
        Cursor cursor = null;
        try {
            String[]    projection      = new String[] {"package_name"};
            String         selection       = String.format("%s=?","package_name");
            String[]    selectionArgs   = new String[] {packagename};

            // The query has no group filter, so a row for the package in any group is enough to
            // skip the insert.
            cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,projection,selection,selectionArgs,null);

            if(cursor!=null) {
                if(cursor.moveToNext()) {
                    return;
                }
            }

            insertRecord(context, 0, packagename);
        } finally {
            IoUtils2.closeQuietly(cursor);
        }
    }

    /**
     * The name is the app label followed by the stored per-package counter plus one. With label
     * "Chat" and a stored counter of 2, the row is named "Chat3" and 3 is saved. If the label
     * lookup fails, the name is just the number, such as "3".
     */
    static void insertRecord(Context context, int groupid, String packagename) {
        ContentValues values = new ContentValues();
        values.put("package_name", packagename);

        //按照应用显示名字+i的格式
        String name = "";
        try {
            name = context.getPackageManager().getApplicationInfo(packagename,0).loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int i = 1+ Pref.getSharedPreferences(null).getInt("mutiple_install_count"+packagename,0);

        values.put("mutiple_name", name+i);

        //以当前记录个数作为Position Index
        int idx =  getRecordCount(context);
        values.put("position_index",idx);
        values.put("groupid", groupid);
        context.getContentResolver().insert(DockerDbHelper.PluginsTable.CONTENT_URI, values);
        // The counter is saved only after the insert, and it is per package, not per group, so
        // clones of one app in different groups keep counting upward.
        Pref.getSharedPreferences(null).edit().putInt("mutiple_install_count"+packagename,i).apply();

    }


    /**
     * Uses the stored counter without adding one, so right after insertRecord saves 3 for "Chat"
     * this returns "Chat3", the name that row was given. Before any insert it returns the label
     * followed by 0.
     */
    public static String getDisplayName(Context context, String packagename) {
        String name = "";
        try {
            name = context.getPackageManager().getApplicationInfo(packagename,0).loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int i = Pref.getSharedPreferences(null).getInt("mutiple_install_count"+packagename,0);
        return name + i;
    }

    /**
     * Installs into group 0 through the plugin manager and returns true only for a positive
     * result. The table row is written later, from the wrapped callback, not here.
     */
    public static boolean installPackage(final Context context, String packagename, final IPackageInstallCallback callback) {
        // Forwards every event to the caller's callback, which may be null. Because onFinished is
        // forwarded before the row is added, a caller that reads the table inside its own
        // onFinished may not yet find the new row.
        final IPackageInstallCallback wrap = new IPackageInstallCallback.Stub() {

            @Override
            public void onStarted(String packageName) throws RemoteException {
                if(callback != null) {
                    callback.onStarted(packageName);
                }
            }

            @Override
            public void onProgress(String packageName, int progress) throws RemoteException {
                if(callback != null) {
                    callback.onProgress(packageName, progress);
                }
            }

            @Override
            public void onFinished(String packageName, boolean succeeded) throws RemoteException {
                if(callback != null) {
                    callback.onFinished(packageName, succeeded);
                }
                if(succeeded) {
                    if(!TextUtils.isEmpty(packageName)) {
                        // Goes through addRecordIfAbsent rather than insertRecord, so a package
                        // that already has a row in any group gets no second row.
                        addRecordIfAbsent(context, packageName);
                    }
                }
            }
        };

        return LanroVex.pluginManager().installPackage(packagename, 0, wrap,0) > 0;
    }

    /**
     * Must be called on the UI thread. It adds a full-screen window through the application
     * context's WindowManager and returns it; the window removes itself when its animation ends.
     */
    @Nullable
    @UiThread
    public static LaunchingFloatwin showLaunchingFloatwin(@NonNull Context context, @NonNull Intent intent,int groupid){
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Before KitKat the window uses TYPE_SYSTEM_ALERT; from KitKat on it uses TYPE_TOAST.
        layoutParams.type = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT? WindowManager.LayoutParams.TYPE_SYSTEM_ALERT
                :WindowManager.LayoutParams.TYPE_TOAST;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                WindowManager.LayoutParams.FLAG_FULLSCREEN;
        layoutParams.format = PixelFormat.RGBA_8888;

        final WindowManager windowManager = (WindowManager) context.getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
        final LaunchingFloatwin floatwin = new LaunchingFloatwin(context.getApplicationContext());
        // When the intent has no component, no launch package is set. Errors while setting one are
        // printed and ignored, so the window is still shown.
        if (intent.getComponent()!=null) {
            try {
                floatwin.setLaunchPackage(intent.getComponent().getPackageName(), groupid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        floatwin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The window is removed from the same WindowManager it was added to, once the
                // animation ends.
                DrawableConverter.removeFloatwin(windowManager,floatwin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        windowManager.addView(floatwin, layoutParams);
        floatwin.show();

        return floatwin;
    }

    /**
     * Groups all rows by group id and then fills in packageInfo for each record. Records that the
     * plugin manager marks as plugin apps keep packageInfo null.
     */
    public static Map<Integer,Set<PluginRecord>> getInstalledPackages(Context context) {
        HistoryImporter.importHistoryOnce(context);
        Map<Integer,Set<PluginRecord>> result = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info	= null;

            result = queryGroupedPackages(context);

            Iterator<Map.Entry<Integer,Set<PluginRecord>>> iter = result.entrySet().iterator();

            while(iter.hasNext()) {
                Map.Entry<Integer, Set<PluginRecord>> entry = iter.next();
                for (PluginRecord packageEntry : entry.getValue()) {
                    try {
                        if (!LanroVex.pluginManager().isPluginApp(packageEntry.packageName,packageEntry.groupId)) {
                            // Install type 1 and any other value besides 2 read the package from
                            // the device PackageManager, and the record is skipped if the package
                            // is missing there. Type 2 reads it from the plugin manager in group
                            // 0.
                            int type = LanroVex.pluginManager().getInstallType(packageEntry.packageName,packageEntry.groupId);
                            if (type == 1) {
                                try {
                                    info = pm.getPackageInfo(packageEntry.packageName, 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }else if (type == 2){
                                info = LanroVex.pluginManager().getPackageInfo(packageEntry.packageName, 0, 0);
                            }else{
                                try {
                                    info = pm.getPackageInfo(packageEntry.packageName, 0);
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    continue;
                                }
                            }
                            // info is declared outside the loop and is never reset, so a null
                            // lookup leaves packageInfo unchanged only if info was still null.
                            if(info != null) {
                                packageEntry.packageInfo = info;
                            }
                        }
                    } catch(Exception e) {
                    }
                }

            }

        } catch(Exception e) {
            if(Environment2.debug) {
                Log.e(TAG, "get installed packages failed!", e);
            }
        }

        return result;
    }

    /**
     * Returns the rows ordered by position_index ascending, each with its group, name, position
     * and device PackageInfo. A row whose package is not installed on the device throws in
     * getPackageInfo and is left out of the list, while the rows after it are still read.
     */
    public static List<PluginRecord> queryPluginList(Context context) {
        HistoryImporter.importHistoryOnce(context);
        List<PluginRecord> result = new ArrayList<PluginRecord>();

        Cursor cursor = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info	= null;

            cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,null,null,null,
                                                    "position_index ASC");

            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do{
                    try {
                        String packagename = cursor.getString(cursor.getColumnIndex("package_name"));
                        int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
                        int index = cursor.getInt(cursor.getColumnIndex("position_index"));
                        String multipleName = cursor.getString(cursor.getColumnIndex("mutiple_name"));
                        PluginRecord    entry	= new PluginRecord();
                        entry.groupId=groupid;
                        entry.packageName=packagename;
                        entry.multipleName=multipleName;

                        info	= pm.getPackageInfo(entry.packageName, 0);
                        entry.packageInfo = info;
                        entry.positionIndex = index;

                        result.add(entry);
                    }catch (Exception exception){
                        if(Environment2.debug) {
                            Log.w(TAG, "Parse package failed: ", exception);
                        }
                    }
                }while (cursor.moveToNext());
            }
        } catch(Exception e) {
            if(Environment2.debug) {
                Log.e(TAG, "get installed packages failed!", e);
            }
        } finally {
            IoUtils2.closeQuietly(cursor);
        }

        return result;
    }

    /**
     * Returns the raw cursor, which may be null, in position order. The caller owns the cursor and
     * has to close it.
     */
    public static Cursor queryPluginCursor(Context context) {
        Cursor cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,null,null,null,
                "position_index ASC");
        return cursor;
    }
    /**
     * Builds a map from group id to the records of that group, holding only the package name and
     * group id. PluginRecord does not override equals or hashCode, so each row becomes its own set
     * element even if two rows have the same content. An error stops the loop and returns the rows
     * collected so far.
     */
    private static Map<Integer,Set<PluginRecord>> queryGroupedPackages(Context context) {
        HistoryImporter.importHistoryOnce(context);
        Map<Integer,Set<PluginRecord>> result = new HashMap<Integer, Set<PluginRecord>>();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,
                    null, null, null, null);

            if(cursor != null && cursor.getCount()>0){
                cursor.moveToFirst();
                do{
                    String packagename = cursor.getString(cursor.getColumnIndex("package_name"));//packagename=包名
                    int groupid = cursor.getInt(cursor.getColumnIndex("groupid"));
                    PluginRecord entry	= new PluginRecord();
                    entry.groupId=groupid;
                    entry.packageName=packagename;
                    if (result.get(entry.groupId) == null ) {
                        Set<PluginRecord> set=new HashSet<PluginRecord>();
                        set.add(entry);
                        result.put(entry.groupId,set);
                    }else {
                        Set<PluginRecord> set=result.get(entry.groupId);
                        set.add(entry);
                        result.put(entry.groupId,set);
                    }

                }while (cursor.moveToNext());
            }
        } catch(Exception e) {
            if(Environment2.debug) {
                Log.e(TAG, "get installed packages failed!", e);
            }
        } finally {
            IoUtils2.closeQuietly(cursor);
        }

        return result;
    }

    /**
     * Runs on a new background thread and returns at once. For each row it installs the device
     * copy of the package into the row's group whenever the plugin manager does not have it there
     * yet.
     */
    public static void migrateInstalledPackages(final Context context) {

        new Thread() {
            @Override
            public void run() {
                String[] projection = new String[]{"package_name","groupid"};

                Cursor cursor = null;
                boolean result = true;

                try {
                    PackageManager pm = context.getPackageManager();

                    cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,
                            projection,
                            null,
                            null,
                            null);

                    if (pm != null && cursor != null) {
                        while (cursor.moveToNext()) {
                            String packagename = cursor.getString(0);
                            int groupid = cursor.getInt(1);
                            PackageInfo info = null;
                            try {
                                info = pm.getPackageInfo(packagename, 0);
                                if (info != null && info.applicationInfo == null) {//applicationInfo为空时补全
                                    info.applicationInfo = context.getPackageManager().getApplicationInfo(packagename, 0);
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                // A package that has left the device marks the run as failed but
                                // does not stop the loop.
                                result = false;
                                continue;
                            }

                            try {
                                // The && chain installs only when the package is missing in the
                                // group. A result of zero or less, or an exception, marks the run
                                // as failed.
                                if (info != null
                                        && LanroVex.pluginManager().getPackageInfo(info.packageName, 0, groupid) == null
                                        && LanroVex.pluginManager().installPackageFromSys(info, groupid, null)<= 0) {
                                    result = false;
                                }
                            } catch (Exception e) {
                                result = false;
                            }
                        }
                    }
                } catch (Exception e) {
                    if (Environment2.debug) {
                        Log.e(TAG, e.getMessage());
                    }
                    result = false;
                } finally {
                    IoUtils2.closeQuietly(cursor);
                }

                // The preference flag is set only when every row was handled without failure, so a
                // run with any failure leaves it unset.
                if (result) {
                    SharedPreferences pref = Pref.getDefaultSharedPreferences();
                    if (!pref.getBoolean("app_resolve_upgrade_bug", false)) {
                        pref.edit().putBoolean("app_resolve_upgrade_bug", true).apply();
                    }
                }
            }
        }.start();
    }

    /**
     * Rewrites the position of the row matching the package and group, and returns true if at
     * least one row changed. package_name and groupid are written back with the same values they
     * were matched on.
     */
    public static boolean updateRecord(Context context, String packageName, int positionIndex, int groupid) {
        ContentValues values = new ContentValues();//key/value
        values.put("package_name", packageName);
        values.put("position_index",positionIndex);
        values.put("groupid",groupid);
        return context.getContentResolver().update(DockerDbHelper.PluginsTable.CONTENT_URI, values,  "package_name=? and  groupid=?", new String[]{packageName,groupid+""}) > 0;
    }

    //自定义插件名字
    public static void updateMultipleName(String packagename, String multiplename, int groupid) {
        String selection = String.format("%s=? and %s=?","package_name","groupid");
        String[] argument = new String[] {packagename,String.valueOf(groupid)};
        ContentValues values = new ContentValues();//key/value
        values.put("mutiple_name",multiplename);
        DockerApplication.getAppContext().getContentResolver().update(DockerDbHelper.PluginsTable.CONTENT_URI,values,selection,argument);
    }

    /**
     * Collects the custom name of every row in the order the provider returns them. An exception
     * is printed and the names read before it are still returned.
     */
    public static ArrayList<String> getMultipleNames(Context context){
        ArrayList<String> result = new ArrayList<String>();

        Cursor cursor = null;
        try {
                String[] proj = new String[] {"mutiple_name"};
                cursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI,proj,null,null,null);

                if(cursor != null ) {
                    while(cursor.moveToNext()){
                        String name = cursor.getString(0);
                        result.add(name);
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        IoUtils2.closeQuietly(cursor);

        return result;
    }

    private static final String     TAG             = "UserPluginHelper";


    /**
     * Codes returned by the install-state queries: 0 not installed, 1 installing, 2 installed.
     */
    private static final int INSTALLED = 2;
    private static final int NOTINSTALL = 0;
    private static final int INSTALLING = 1;

    /**
     * One table row. packageInfo is null until a query fills it in, and positionIndex is set only
     * by queryPluginList.
     */
    public static class PluginRecord {
        public PackageInfo packageInfo;
        public int groupId;
        public String packageName;
        public String multipleName;
        public int positionIndex;
    }
}
