package lanrovex;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dralerio.helper.Log;

import java.util.HashSet;
import java.util.Set;

public class QikuCleanConfig {
    private static final Set<String> oneKeyPackages = new HashSet<>();
    private static int lastOneKeyCount = 0;
    private static final Set<String> screenOffPackages = new HashSet<>();
    private static int lastScreenOffCount = 0;

    /**
     * 一键清理列表
     */
    public static Set<String> queryOneKeyCleanPackages(Context context) {
        Cursor cursor = null;
        try {
            cursor = queryConfigCursor(context, Uri.parse("content://com.qiku.android.config/oneKeyClean"),
                    new String[] { "c_pkg_name", "c_value" });
            if (cursor != null) {
                int count = cursor.getCount();
                // An empty or missing result leaves the previous set in place rather than clearing
                // it.
                if (count > 0 && lastOneKeyCount != count) {
                    oneKeyPackages.clear();
                    lastOneKeyCount = count;
                    if (cursor.moveToFirst()) {
                        do {
                            String packageName = cursor.getString(0);
                            int value = cursor.getInt(1);
                            if (value >= 2) {
                                oneKeyPackages.add(packageName);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            lastOneKeyCount = 0;
            Log.e("DbUtils", "read one key clean list error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Returns the shared static set itself; callers must not modify it, and the next refresh
        // clears it under them.
        return oneKeyPackages;
    }

    /**
     * 屏幕关闭时清理列表
     */
    public static Set<String> queryScreenOffCleanPackages(Context context) {
        Cursor cursor = null;
        try {
            cursor = queryConfigCursor(context, Uri.parse("content://com.qiku.android.config/screenOffClean"),
                    new String[] { "c_pkg_name", "c_value", "c_bvalue" });
            if (cursor != null) {
                if (cursor != null) {
                    int count = cursor.getCount();
                    if (count > 0 && lastScreenOffCount != count) {
                        screenOffPackages.clear();
                        lastScreenOffCount = count;
                        if (cursor.moveToFirst()) {
                            do {
                                String packageName = cursor.getString(0);
                                int value = cursor.getInt(1);
                                if (value >= 2) {
                                    screenOffPackages.add(packageName);
                                }
                            } while (cursor.moveToNext());
                        }
                    }
                }
            }
        } catch (Exception e) {
            lastScreenOffCount = 0;
            Log.e("DbUtils", "read screen off clean list error");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return screenOffPackages;
    }

    /**
     * Returns null if the provider is absent or the query throws; callers treat null as no change.
     */
    private static Cursor queryConfigCursor(Context context, Uri uri, String[] projection) {
        Cursor cur = null;
        try {
            ContentResolver cr = context.getContentResolver();
            cur = cr.query(uri, projection, null, null, null);
        } catch (Exception e) {
            Log.e("DbUtils", "get 360 os cursor error");
        }
        return cur;
    }
}
