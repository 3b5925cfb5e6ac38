// Stand-in for the engine SDK's safe-extra helper (com.qihoo.msdocker.utils.SecExtraUtil), not
// available. Reads an Intent's extras the way the platform getters do, but a bundle that cannot be
// unparcelled (a class the reader's loader lacks, a malformed parcel) gives null instead of
// crashing the receiver.
package com.qihoo.msdocker.utils;

import android.content.Intent;
import android.os.Parcelable;

public class SecExtraUtil {

    public static Parcelable getParcelableExtra(Intent intent, String name) {
        try {
            return intent.getParcelableExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Parcelable[] getParcelableArrayExtra(Intent intent, String name) {
        try {
            return intent.getParcelableArrayExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static String[] getStringArrayExtra(Intent intent, String name) {
        try {
            return intent.getStringArrayExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static CharSequence getCharSequenceExtra(Intent intent, String name) {
        try {
            return intent.getCharSequenceExtra(name);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
