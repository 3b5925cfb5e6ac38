package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The bytes PersistentStorageService keeps for a user, with its on/off flag; stored as this
 * parcel's bytes.
 */
public class FlaggedBytes implements Parcelable {
    public boolean enabled;
    public byte[] data;

    public FlaggedBytes(boolean enabled, byte[] data) {
        this.enabled = enabled;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(enabled ? 1 : 0);
        dest.writeByteArray(data);
    }

    public static final Creator<FlaggedBytes> CREATOR = new Creator<FlaggedBytes>() {
        @Override
        public FlaggedBytes createFromParcel(Parcel in) {
            return new FlaggedBytes(in.readInt() != 0, in.createByteArray());
        }

        @Override
        public FlaggedBytes[] newArray(int size) {
            return new FlaggedBytes[size];
        }
    };
}
