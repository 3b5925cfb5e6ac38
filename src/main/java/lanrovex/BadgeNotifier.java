/*
 * Stores per-package badge counts through a content provider and announces every change with a
 * broadcast. updateBadge first tries to update the row for the package and inserts only when no
 * row changed, then broadcasts the new count. clearBadge deletes the package's rows and broadcasts
 * a count of zero, with the package itself as the target package.
 */
package lanrovex;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dralerio.helper.DatabaseHelper;

public class BadgeNotifier {

    private final Context context;
    private static final String TAG = BadgeNotifier.class.getSimpleName();

    public BadgeNotifier(Context context) {
        this.context = context;
    }

    public void updateBadge(String pkg, String targetPkg, String targetClass, int count) {
        com.dralerio.helper.Log.d(TAG, "handle badge event " + pkg + "," + targetPkg + "," + targetClass + "," + count);
        ContentValues values = new ContentValues();
        values.put("package", pkg);
        // Empty target package or class names are left out, so an update keeps any values already
        // stored for those columns.
        if(!TextUtils.isEmpty(targetPkg)) {
            values.put("target_package", targetPkg);
        }
        if(!TextUtils.isEmpty(targetClass)){
            values.put("target_class", targetClass);
        }
        values.put("count", count);
        final String where = String.format("%s=?", "package");
        final String[] whereArgs = {pkg};
        int ret = context.getContentResolver().update(DatabaseHelper.BadgeNumberContract.CONTENT_URI, values, where, whereArgs);
        // No row matched the package, so a new row is inserted instead.
        if(0 == ret) {
            context.getContentResolver().insert(DatabaseHelper.BadgeNumberContract.CONTENT_URI, values);
        }
        broadcastBadgeChange(pkg, targetPkg, targetClass, count);
    }

    private void broadcastBadgeChange(String pkg, String targetPkg, String targetClass, int count) {
        Intent intent = new Intent("com.qihoo.lanrovex.badge_change");
        intent.putExtra("package_name", pkg);
        if(!TextUtils.isEmpty(targetPkg)) {
            intent.putExtra("target_package_name", targetPkg);
        }
        if(!TextUtils.isEmpty(targetClass)){
            intent.putExtra("target_class_name", targetClass);
        }
        intent.putExtra("target_count", count);
        // The package is also set as a package: data URI on the intent, alongside the extras.
        Uri data = Uri.parse("package:" + pkg);
        intent.setData(data);
        context.sendBroadcast(intent);
    }

    public void clearBadge(String pkg) {
        final String where = String.format("%s=?", "package");
        final String[] whereArgs = {pkg};
        int ret = context.getContentResolver().delete(DatabaseHelper.BadgeNumberContract.CONTENT_URI, where, whereArgs);
        if(ret > 0) {
            com.dralerio.helper.Log.d(TAG, "remove badge, " + pkg);
        }
        // Broadcast whether or not any row was deleted.
        broadcastBadgeChange(pkg, pkg, null, 0);
    }
}
