/*
 * Content provider whose query serves two exact URIs under an authority built from the host
 * package name. "/pm" prepares the PluginPackageManager singleton and returns it inside a
 * BinderCursor. "/userid" passes the selection string to StubRegistry.findOrRestoreStub and
 * returns a UserCursorFactory cursor holding the result as "userId". Any other URI yields null,
 * and the write methods do nothing.
 */
package com.dralerio.droidplugin.core;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.droidplugin.pm.PluginPackageManager;

import lanrovex.StubRegistry;

public class CoreProvider extends ContentProvider {

    /**
     * Computed when the class is first loaded, so PluginApplication.getAppContext() must already
     * return a context by then.
     */
    public static final String AUTHORITY = PluginApplication.getAppContext().getPackageName() + ".core.CoreProvider";

    public static final Uri pmUri = Uri.parse("content://" + AUTHORITY + "/pm");

    public static final Uri userIdUri = Uri.parse("content://" + AUTHORITY + "/userid");

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri url, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor result = null;
        // compareTo equal to 0 needs the whole URI string to match, so a trailing slash or query
        // parameters fall through to null.
        if (url.compareTo(pmUri) == 0) {
            PluginPackageManager manager = PluginPackageManager.getInstance();
            // prepare() runs before the manager is handed to the caller.
            manager.prepare();
            result = BinderCursor.createCursor(manager);
        } else if (url.compareTo(userIdUri) == 0) {
            // The selection argument serves as a lookup key here, not as an SQL clause.
            int userId = StubRegistry.findOrRestoreStub(selection);
            final Bundle bundle = new Bundle();
            bundle.putInt("userId", userId);
            result = UserCursorFactory.createCursor(bundle);
        }
        return result;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
