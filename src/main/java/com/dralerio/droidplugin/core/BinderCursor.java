/*
 * Carries an IBinder through a ContentProvider query result. createCursor builds a cursor with the
 * single column "core" and no rows, and stores the binder in its extras Bundle under "binder",
 * wrapped in BinderParcelable. getBinder reads it back on the querying side. BinderParcelable
 * moves the binder as a strong binder reference when the Bundle is parcelled.
 */
package com.dralerio.droidplugin.core;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.dralerio.helper.Log;

public class BinderCursor extends MatrixCursor {
    private static final String TAG = BinderCursor.class.getSimpleName();

    private static final String[] columns = {"core"};
    /**
     * Each cursor owns one Bundle, and getExtras hands out this same instance rather than the
     * empty default.
     */
    private final Bundle extras = new Bundle();

    private BinderCursor(String[] columnNames, IBinder binder) {
        super(columnNames);
        // A null binder leaves the extras empty, so getBinder later returns null.
        if (binder != null) {
            extras.putParcelable("binder", new BinderParcelable(binder));
        }
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    static Cursor createCursor(IBinder binder) {
        Log.d(TAG, "query binder = " + binder);
        return new BinderCursor(columns, binder);
    }

    public static IBinder getBinder(Cursor cursor) {
        Bundle extras = cursor.getExtras();
        // Sets the class loader so the Bundle can rebuild BinderParcelable if it arrived in
        // parcelled form.
        extras.setClassLoader(BinderCursor.class.getClassLoader());
        BinderParcelable parcelable = extras.getParcelable("binder");
        Log.d(TAG, "get binder = " + (parcelable == null ? null : parcelable.binder));
        return parcelable != null ? parcelable.binder : null;
    }

    public static class BinderParcelable implements Parcelable {

        public IBinder getBinder() {
            return binder;
        }

        IBinder binder;

        public BinderParcelable(IBinder binder) {
            this.binder = binder;
        }

        BinderParcelable() {
        }

        BinderParcelable(Parcel in) {
            // Must mirror writeToParcel: one strong binder written, one read.
            binder = in.readStrongBinder();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStrongBinder(binder);
        }

        /**
         * Parcel uses this CREATOR to unparcel the "binder" entry. Both overrides delegate to the
         * helper methods above.
         */
        public static final Creator<BinderParcelable> CREATOR = new Creator<BinderParcelable>() {
            public BinderParcelable newHolder(Parcel in) {
                return new BinderParcelable(in);
            }

            public BinderParcelable[] newHolderArray(int size) {
                return new BinderParcelable[size];
            }

            @Override
            public BinderParcelable createFromParcel(Parcel in) {
                return newHolder(in);
            }

            @Override
            public BinderParcelable[] newArray(int size) {
                return newHolderArray(size);
            }
        };
    }
}
