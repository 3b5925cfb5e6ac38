package lanrovex;

import android.content.pm.PackageInstaller;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a PackageInstaller.SessionInfo back from the plug-in installer service.
 */
public class SessionInfoWrapper implements Parcelable {
    private final PackageInstaller.SessionInfo info;

    public SessionInfoWrapper(PackageInstaller.SessionInfo info) {
        this.info = info;
    }

    public PackageInstaller.SessionInfo toSessionInfo() {
        return info;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        info.writeToParcel(dest, flags);
    }

    public static final Creator<SessionInfoWrapper> CREATOR = new Creator<SessionInfoWrapper>() {
        @Override
        public SessionInfoWrapper createFromParcel(Parcel in) {
            return new SessionInfoWrapper(PackageInstaller.SessionInfo.CREATOR.createFromParcel(in));
        }

        @Override
        public SessionInfoWrapper[] newArray(int size) {
            return new SessionInfoWrapper[size];
        }
    };
}
