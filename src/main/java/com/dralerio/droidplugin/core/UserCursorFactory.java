package com.dralerio.droidplugin.core;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;

/**
 * Hands a Bundle (the process's user id) from CoreProvider to the asking process through the
 * cursor's extras, as BinderCursor does with the manager binder.
 */
public class UserCursorFactory {

    private static final String[] columns = {"userId"};

    public static Cursor createCursor(Bundle bundle) {
        MatrixCursor cursor = new MatrixCursor(columns);
        cursor.setExtras(bundle);
        return cursor;
    }

    /**
     * The cursor's extras, or an empty Bundle when there are none.
     */
    public static Bundle readBundle(Cursor cursor) {
        Bundle extras = cursor.getExtras();
        return extras != null ? extras : new Bundle();
    }
}
