package lanrovex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Multi User Framework
 */
public class VUserHandle implements Parcelable {

	public static final Creator<VUserHandle> CREATOR = new Creator<VUserHandle>() {
		public VUserHandle createFromParcel(Parcel in) {
			return new VUserHandle(in);
		}

		public VUserHandle[] newArray(int size) {
			return new VUserHandle[size];
		}
	};

	/**
	 * User id. It is the only state of the object and the only thing equals, hashCode and the
	 * parcel format use.
	 */
	final int identifier;

	/**
	 * Reads exactly one int, the same single int that writeToParcel writes.
	 */
	public VUserHandle(Parcel in) {
		identifier = in.readInt();
	}

	public VUserHandle(int identifier) {
		this.identifier = identifier;
	}

	public int getIdentifier() {
		return identifier;
	}

	public String toString() {
		return "VUserHandle{" + identifier + "}";
	}

	/**
	 * Any non-VUserHandle argument makes the cast throw, so the method returns false for it
	 * instead of propagating the exception.
	 */
	public boolean equals(Object obj) {
		try {
			if (obj != null) {
				VUserHandle other = (VUserHandle) obj;
				return identifier == other.identifier;
			}
		} catch (ClassCastException e) {
		}
		return false;
	}

	public int hashCode() {
		return identifier;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int parcelableFlags) {
		dest.writeInt(identifier);
	}
}
