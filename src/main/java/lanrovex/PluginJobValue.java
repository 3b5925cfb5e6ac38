package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.PersistableBundle;

/**
 * What DockerJobScheduler keeps for a plug-in job: the host-wide job id it runs under, the
 * plug-in's JobService class and the job's extras.
 */
public class PluginJobValue implements Parcelable {
    public final int id;
    public String className;
    public PersistableBundle extras;

    public PluginJobValue(int id, String className, PersistableBundle extras) {
        this.id = id;
        this.className = className;
        this.extras = extras;
    }

    public PluginJobValue(Parcel in) {
        this.id = in.readInt();
        this.className = in.readString();
        this.extras = in.readPersistableBundle(PersistableBundle.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(className);
        dest.writePersistableBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
