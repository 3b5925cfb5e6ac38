package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A plug-in notification as the host posts it: the host-side id and tag that stand for the
 * plug-in's own id and tag, the badge mode parsed from it and the notification counts the badge
 * logic compares (count now, lastCount before this post).
 */
public class NotifyRecord implements Parcelable {
    public int id;
    public String tag;
    public int badgeMode;
    public int count;
    public int lastCount;

    public NotifyRecord() {
    }

    protected NotifyRecord(Parcel in) {
        id = in.readInt();
        tag = in.readString();
        badgeMode = in.readInt();
        count = in.readInt();
        lastCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(tag);
        dest.writeInt(badgeMode);
        dest.writeInt(count);
        dest.writeInt(lastCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NotifyRecord> CREATOR = new Creator<NotifyRecord>() {
        @Override
        public NotifyRecord createFromParcel(Parcel in) {
            return new NotifyRecord(in);
        }

        @Override
        public NotifyRecord[] newArray(int size) {
            return new NotifyRecord[size];
        }
    };
}
