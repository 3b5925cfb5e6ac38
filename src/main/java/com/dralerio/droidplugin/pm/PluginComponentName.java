package com.dralerio.droidplugin.pm;

import android.content.pm.ComponentInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names a plug-in component (package, class and process) when it is handed to the plug-in manager,
 * e.g. the service or provider a stub is chosen for.
 */
public class PluginComponentName implements Parcelable {
    public String packageName;
    public String name;
    public String processName;

    public PluginComponentName() {
    }

    public PluginComponentName(ComponentInfo info) {
        packageName = info.packageName;
        name = info.name;
        processName = info.processName;
    }

    private PluginComponentName(Parcel in) {
        packageName = in.readString();
        name = in.readString();
        processName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(name);
        dest.writeString(processName);
    }

    @Override
    public String toString() {
        return packageName + "/" + name + " (" + processName + ")";
    }

    public static final Creator<PluginComponentName> CREATOR = new Creator<PluginComponentName>() {
        @Override
        public PluginComponentName createFromParcel(Parcel in) {
            return new PluginComponentName(in);
        }

        @Override
        public PluginComponentName[] newArray(int size) {
            return new PluginComponentName[size];
        }
    };
}
