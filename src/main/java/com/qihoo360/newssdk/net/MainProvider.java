package com.qihoo360.newssdk.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.qihoo.magic.notify.ParcelBinder;

/**
 * Hands the SDK's binders (BinderManager) to other processes: a query of
 * content://&lt;pkg&gt;.newssdk.net.mainprovider/severbinder with a binder class name as the
 * selection returns a cursor whose extras hold that binder as a ParcelBinder under
 * "binderholder". The process that runs this provider creates the binders itself.
 */
public class MainProvider extends ContentProvider {
    public static boolean mIsServiceProcess = false;

    private static final String PATH_SERVER_BINDER = "severbinder";
    private static final String KEY_BINDER_HOLDER = "binderholder";

    @Override
    public boolean onCreate() {
        mIsServiceProcess = true;
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!PATH_SERVER_BINDER.equals(uri.getLastPathSegment()) || selection == null) {
            return null;
        }
        IBinder binder;
        try {
            Class<?> clazz = Class.forName(selection, true, MainProvider.class.getClassLoader());
            if (!IBinder.class.isAssignableFrom(clazz)) {
                return null;
            }
            binder = BinderManager.getBinder(getContext(), (Class<? extends IBinder>) clazz);
        } catch (ClassNotFoundException e) {
            return null;
        }
        if (binder == null) {
            return null;
        }
        final Bundle extras = new Bundle();
        extras.putParcelable(KEY_BINDER_HOLDER, new ParcelBinder(binder));
        return new MatrixCursor(new String[]{"_id"}) {
            @Override
            public Bundle getExtras() {
                return extras;
            }
        };
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
