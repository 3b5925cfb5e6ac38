package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A plug-in's own job: the id the plug-in gave it, its package and the virtual user. Key of
 * DockerJobScheduler's job map, stored in jobs.ini.
 */
public class PluginJobKey implements Parcelable {
    public final int jobId;
    public final String packageName;
    public final int userId;

    public PluginJobKey(int jobId, String packageName, int userId) {
        this.jobId = jobId;
        this.packageName = packageName;
        this.userId = userId;
    }

    public PluginJobKey(Parcel in) {
        this.jobId = in.readInt();
        this.packageName = in.readString();
        this.userId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jobId);
        dest.writeString(packageName);
        dest.writeInt(userId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PluginJobKey)) {
            return false;
        }
        PluginJobKey other = (PluginJobKey) o;
        return jobId == other.jobId && userId == other.userId && TextUtils.equals(packageName, other.packageName);
    }

    @Override
    public int hashCode() {
        return (jobId * 31 + userId) * 31 + (packageName != null ? packageName.hashCode() : 0);
    }
}
