/*
 * Copies each installed plugin package into the plugins table once, guarded by a boolean in the
 * "history" preference. It asks the plugin manager for installed packages, queries the table by
 * package_name for each one, and inserts a record only when no row matches. The finished flag is
 * written only after every package was checked without an exception, so a failed or aborted run is
 * repeated on the next call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralerio.helper.Log;
import com.qihoo.lanrovex.LanroVex;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.List;

/**
 * SQLite幂等式数据导入
 * 已安装插件的包名只需一次性导入历史记录数据库
 */
public final class HistoryImporter {

    public static void importHistoryOnce(Context context) {
        // 只需要一次性导入
        SharedPreferences sp = Pref.getSharedPreferences("history");
        boolean importFinished = sp.getBoolean("sqlite_import_finished_v2", false);
        if (!importFinished) {
            // 对比SQLite数据
            final List<PackageInfo> packageInfoList = LanroVex.pluginManager().getInstalledPackages(0, 0);
            // Builds the selection "package_name=?" so the package name is bound as an argument
            // rather than placed into the SQL text.
            final String checkSelection = String.format("%s=?", "package_name");
            final String[] checkProjection = {"package_name"};
            // A null list returns without setting the flag, so the import runs again next time.
            if (packageInfoList == null) {
                return;
            }
            for (PackageInfo packageInfo : packageInfoList) {
                if (!TextUtils.isEmpty(packageInfo.packageName)) {
                    Cursor checkCursor = null;
                    try {
                        String[] checkArgs = {packageInfo.packageName};
                        // Fetches only the package_name column, because the query serves as an
                        // existence check.
                        checkCursor = context.getContentResolver().query(DockerDbHelper.PluginsTable.CONTENT_URI, checkProjection, checkSelection, checkArgs, null);
                        if (checkCursor == null || !checkCursor.moveToNext()) {
                            // 确实不存在才插入: a full record in group 0, named the way an install names a clone
                            UserPluginHelper.insertRecord(context, 0, packageInfo.packageName);
                        }
                    } catch (Exception e) {
                        if (Environment2.debug) {
                            Log.e("HistoryHandler", "check sqlite import failed", e);
                        }
                        // 导入失败时不标记完成
                        return;
                    } finally {
                        // Runs both on success and on the early return in catch, so the cursor is
                        // released either way.
                        IoUtils2.closeQuietly(checkCursor);
                    }
                }
            }
            // apply() stores the flag asynchronously; until then a second call could still see
            // false.
            sp.edit().putBoolean("sqlite_import_finished_v2", true).apply();
        }
    }
}
