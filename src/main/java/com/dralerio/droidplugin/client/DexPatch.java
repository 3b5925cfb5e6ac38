package com.dralerio.droidplugin.client;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plug-in's dex patch as the manager answers getDexPatch: the dex files patched for it, which
 * NativeHookFactory.initDex2OatPath hands to the native side.
 */
public class DexPatch implements Parcelable {
    private String[] dexPatchPaths = new String[0];

    public DexPatch() {
    }

    public static String[] getDexPatchPaths(DexPatch patch) {
        return patch != null ? patch.dexPatchPaths : new String[0];
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(dexPatchPaths);
    }

    public static final Creator<DexPatch> CREATOR = new Creator<DexPatch>() {
        @Override
        public DexPatch createFromParcel(Parcel in) {
            DexPatch patch = new DexPatch();
            patch.dexPatchPaths = in.createStringArray();
            return patch;
        }

        @Override
        public DexPatch[] newArray(int size) {
            return new DexPatch[size];
        }
    };
}
