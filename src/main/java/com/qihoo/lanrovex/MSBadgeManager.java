/*
 * Reads per-package badge counts from the content provider at
 * DatabaseHelper.BadgeNumberContract.CONTENT_URI through the application context's
 * ContentResolver. One lazily created instance is shared. queryBadgeCount reads the count for one
 * package, and queryBadgeTotalCount sums the count column over all rows. Both methods return 0
 * when nothing is found or an error is thrown before any count is read.
 */
package com.qihoo.lanrovex;

import android.database.Cursor;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.helper.DatabaseHelper;

import unnamed.IoUtils2;

/**
 * 插件应用的Badge角标的管理类
 *
 */
public final class MSBadgeManager {

    private static volatile MSBadgeManager instance;
    @SuppressWarnings("unused")
    private static final String TAG = MSBadgeManager.class.getSimpleName();

    private MSBadgeManager() {
    }

    /**
     * Double-checked locking: the volatile field keeps other threads from seeing a half-built
     * instance, and the lock stops two threads from each creating one.
     */
    public static MSBadgeManager getInstance() {
        if (instance == null) {
            synchronized (MSBadgeManager.class) {
                if (instance == null) {
                    instance = new MSBadgeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 查询插件应用的的角标数字
     */
    public int queryBadgeCount(String pkgName) {
        int count = 0;
        Cursor c = null;
        try {
            c = PluginApplication.getAppContext().getContentResolver().query(DatabaseHelper.BadgeNumberContract.CONTENT_URI,
                    new String[]{"count"},
                    String.format("%s=?", "package"),
                    new String[]{pkgName},
                    null);
            // Only the first matching row is read, so later rows for the same package are ignored;
            // no row leaves count at 0.
            if (c != null && c.moveToNext()) {
                count = c.getInt(0);
            }
        } catch (Throwable e) {
            // ignore
        } finally {
            IoUtils2.closeQuietly(c);
        }
        return count;
    }

    /**
     * 查询所有角标数字的总和
     *
     * @return 返回所有 角标的数字总和
     */
    public int queryBadgeTotalCount() {
        int count = 0;
        Cursor c = null;
        try {
            c = PluginApplication.getAppContext().getContentResolver().query(DatabaseHelper.BadgeNumberContract.CONTENT_URI,
                    new String[]{"count"},
                    null,
                    null,
                    null);
            if (c != null) {
                while (c.moveToNext()) {
                    // Example: rows of 3, 0 and 5 give 8. If an exception is thrown partway
                    // through, the partial sum gathered so far is returned.
                    count += c.getInt(0);
                }
            }
        } catch (Throwable e) {
            // ignore
        } finally {
            IoUtils2.closeQuietly(c);
        }
        return count;
    }
}
