package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the plug-in manager answers to reportMyProcessName. No caller reads a field of it, so it carries none.
 */
public class PluginConnection implements Parcelable {

    public PluginConnection() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<PluginConnection> CREATOR = new Creator<PluginConnection>() {
        @Override
        public PluginConnection createFromParcel(Parcel in) {
            return new PluginConnection();
        }

        @Override
        public PluginConnection[] newArray(int size) {
            return new PluginConnection[size];
        }
    };
}
