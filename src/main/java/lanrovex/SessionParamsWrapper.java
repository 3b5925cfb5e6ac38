package lanrovex;

import android.content.pm.PackageInstaller;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a PackageInstaller.SessionParams to the plug-in installer service.
 */
public class SessionParamsWrapper implements Parcelable {
    public final PackageInstaller.SessionParams params;

    private SessionParamsWrapper(PackageInstaller.SessionParams params) {
        this.params = params;
    }

    public static SessionParamsWrapper create(PackageInstaller.SessionParams params) {
        return new SessionParamsWrapper(params);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        params.writeToParcel(dest, flags);
    }

    public static final Creator<SessionParamsWrapper> CREATOR = new Creator<SessionParamsWrapper>() {
        @Override
        public SessionParamsWrapper createFromParcel(Parcel in) {
            return new SessionParamsWrapper(PackageInstaller.SessionParams.CREATOR.createFromParcel(in));
        }

        @Override
        public SessionParamsWrapper[] newArray(int size) {
            return new SessionParamsWrapper[size];
        }
    };
}
