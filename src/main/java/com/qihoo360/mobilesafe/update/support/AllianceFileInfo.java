/*
 * Carries a name and a version number across a Parcel, written and read in the same order: the
 * name string, then the version int.
 */
package com.qihoo360.mobilesafe.update.support;

import android.os.Parcel;
import android.os.Parcelable;

public class AllianceFileInfo implements Parcelable {
	private String name;
	private int version;

	/**
	 * Must read the fields in the order writeToParcel writes them; CREATOR builds instances
	 * through this constructor.
	 */
	public AllianceFileInfo(Parcel parcel) {
		this.name = parcel.readString();
		this.version = parcel.readInt();
	}

	public AllianceFileInfo(String name, int version) {
		super();
		this.name = name;
		this.version = version;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A null name is written as an empty string instead, so a parceled copy never holds null
		// for it.
		if (name != null)
			dest.writeString(name);
		else
			dest.writeString("");
		dest.writeInt(this.version);
	}

	@Override
	public String toString() {
		return "";
	}

	public static final Creator<AllianceFileInfo> CREATOR = new Creator<AllianceFileInfo>() {

		public AllianceFileInfo createFromParcel(Parcel parcel) {
			return new AllianceFileInfo(parcel);
		}

		public AllianceFileInfo[] newArray(int size) {
			return new AllianceFileInfo[size];
		}
	};
}
