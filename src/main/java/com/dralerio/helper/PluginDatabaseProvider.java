package com.dralerio.helper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

/**
 * Serves DatabaseHelper's tables (log, platform cache, badge numbers) under
 * content://&lt;host&gt;.plugin.databases/&lt;table&gt;, for MSBadgeManager and BadgeNotifier in any
 * process.
 */
public class PluginDatabaseProvider extends ContentProvider {
    private static final List<String> TABLES = Arrays.asList(DatabaseHelper.LogContract.TABLE,
            DatabaseHelper.PlatformCacheContract.TABLE, DatabaseHelper.BadgeNumberContract.TABLE);

    private DatabaseHelper helper;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Opened on first use: DatabaseHelper's URIs need the host application, which a provider
     * created at process start may precede.
     */
    private synchronized DatabaseHelper helper() {
        if (helper == null) {
            helper = new DatabaseHelper(getContext());
        }
        return helper;
    }

    /**
     * The table a URI names; null for anything that is none of DatabaseHelper's tables.
     */
    private static String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() == 1 && TABLES.contains(segments.get(0)) ? segments.get(0) : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        return helper().getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            return null;
        }
        long id = helper().getWritableDatabase().insert(table, null, values);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : helper().getWritableDatabase().delete(table, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        return table == null ? 0 : helper().getWritableDatabase().update(table, values, selection, selectionArgs);
    }
}
