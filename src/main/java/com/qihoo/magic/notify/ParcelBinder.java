/*
 * Wraps an IBinder in a Parcelable so it can go into Parcelable containers such as Intent extras
 * or a Bundle. writeToParcel writes the binder as a strong binder, the private constructor reads
 * it back the same way, and CREATOR uses that constructor to rebuild the wrapper on the receiving
 * side.
 */
package com.qihoo.magic.notify;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class ParcelBinder implements Parcelable {
    public static final Creator<ParcelBinder> CREATOR = new Creator<ParcelBinder>() {
        @Override
        public ParcelBinder createFromParcel(Parcel source) {
            return new ParcelBinder(source);
        }

        @Override
        public ParcelBinder[] newArray(int size) {
            return new ParcelBinder[size];
        }
    };

    private final IBinder binder;

    /**
     * Must read exactly what writeToParcel writes, in the same order, because a parcel carries no
     * field names.
     */
    private ParcelBinder(Parcel src) {
        binder = src.readStrongBinder();
    }

    public ParcelBinder(IBinder binder) {
        this.binder = binder;
    }

    public IBinder getBinder() {
        return binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(this.binder);
    }
}
