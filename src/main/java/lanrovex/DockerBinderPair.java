/*
 * Carries two binder interfaces, a server manager and a content service, across a Parcel so both
 * can be passed between processes. writeToParcel writes jobBinder and then callbackBinder as
 * strong binders, and the Parcel constructor reads them back in the same order and wraps each one
 * with its Stub.asInterface.
 */
package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

public class DockerBinderPair implements Parcelable {
    public IDockerServerManager jobBinder;
    public IDockerContentService callbackBinder;

    public DockerBinderPair() {
    }

    public DockerBinderPair(Parcel src) {
        jobBinder = IDockerServerManager.Stub.asInterface(src.readStrongBinder());
        callbackBinder = IDockerContentService.Stub.asInterface(src.readStrongBinder());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both fields must be set before writing, because asBinder is called on each of them.
        dest.writeStrongBinder(jobBinder.asBinder());
        dest.writeStrongBinder(callbackBinder.asBinder());
    }

    public static final Parcelable.Creator<DockerBinderPair> CREATOR
            = new Parcelable.Creator<DockerBinderPair>() {
        public DockerBinderPair createFromParcel(Parcel in) {
            return new DockerBinderPair(in);
        }

        public DockerBinderPair[] newArray(int size) {
            return new DockerBinderPair[size];
        }
    };
}
