/*
 * Content provider over two SQLite tables, plugins and clean_white_list, reached through
 * DockerDbHelper. Each operation matches the URI to code 0 or 1 and runs on the matching table,
 * passing the caller's selection straight through. Queries go through SQLiteQueryBuilder with one
 * projection map per table. Inserts return a row URI and send a change notification, while delete
 * and update return only the affected row count. Unmatched URIs yield null or 0, except in
 * getType, which throws.
 */
package com.qihoo.magic.databases;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

import unnamed.DockerDbHelper;

public class DockerDBProvider extends ContentProvider {

    /**
     * Only whole-table paths are registered, so a path with a row id appended, such as plugins/5,
     * matches nothing.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH) {
        {
            addURI(DockerDbHelper.AUTHORITY, "plugins", 0);
            addURI(DockerDbHelper.AUTHORITY, "clean_white_list", 1);
        }
    };


    private DockerDbHelper dbHelper;

    /**
     * Maps each exposed column name to itself; SQLiteQueryBuilder rejects a requested column
     * missing from the map, and a null projection returns all four.
     */
    private static final Map<String, String> pluginProjectionMap = new HashMap<String, String>() {
        {
            put("package_name", "package_name");
            put("mutiple_name", "mutiple_name");
            put("position_index", "position_index");
            put("groupid", "groupid");
        }
    };
    /**
     * The same rule applies to the white list: only package_name and userid can be requested.
     */
    private static final Map<String, String> whiteListProjectionMap = new HashMap<String, String>() {
        {
            put("package_name", "package_name");
            put("userid", "userid");
        }
    };

    @Override
    public boolean onCreate() {
        dbHelper = new DockerDbHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // Opens the readable database on each call; the caller owns the returned cursor and must
        // close it.
        switch (uriMatcher.match(uri)) {
            case 0:
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables("plugins");
                qb.setProjectionMap(pluginProjectionMap);
                cursor = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case 1:
                SQLiteQueryBuilder qb1 = new SQLiteQueryBuilder();
                qb1.setTables("clean_white_list");
                qb1.setProjectionMap(whiteListProjectionMap);
                cursor = qb1.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }

        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = null;
        switch (uriMatcher.match(uri)) {
            case 0:
                type = "vnd.android.cursor.dir/vnd.qihoo.magic.plugins";
                break;
            case 1:
                type = "vnd.android.cursor.dir/vnd.qihoo.magic.clean_white_list";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri result = null;

        // Null values insert nothing and return null, as does an unmatched URI.
        if (initialValues != null) {
            switch (uriMatcher.match(uri)) {
                case 0:
                    long id = dbHelper.getWritableDatabase().insert("plugins", null, initialValues);
                    // SQLiteDatabase.insert returns -1 on failure, so only a real row id yields a
                    // URI and a notification; id 7 gives the plugins content URI ending in /7.
                    if (id > 0) {
                        result = ContentUris.withAppendedId(DockerDbHelper.PluginsTable.CONTENT_URI, id);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                    break;
                case 1:
                    long id1 = dbHelper.getWritableDatabase().insert("clean_white_list", null, initialValues);
                    if (id1 > 0) {
                        // The URI built for a white list row uses the requested white list URI
                        // with the new row id appended.
                        result = ContentUris.withAppendedId(uri, id1);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                    break;
            }
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        // With a null selection, SQLiteDatabase.delete removes every row in the table.
        switch (uriMatcher.match(uri)) {
            case 0:
                count = dbHelper.getWritableDatabase().delete("plugins", selection, selectionArgs);
                break;
            case 1:
                count = dbHelper.getWritableDatabase().delete("clean_white_list", selection, selectionArgs);
        }

        return count;
    }

    @Override
    public int update(Uri uri, ContentValues initialValues, String selection, String[] selectionArgs) {
        int count = 0;

        switch (uriMatcher.match(uri)) {
            case 0:
                // initialValues goes straight to the update; only rows matching the selection
                // change, and their count is returned.
                count = dbHelper.getWritableDatabase().update("plugins", initialValues, selection, selectionArgs);
                break;
            case 1:
                count = dbHelper.getWritableDatabase().update("clean_white_list", initialValues, selection, selectionArgs);
        }

        return count;
    }
}
