package com.dralerio.droidplugin.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * The device's own package list (the apps installed on the phone, not the clones).
 */
public class PackageManagerWrapper {

    private final PackageManager pm;

    public PackageManagerWrapper(Context context) {
        this.pm = context.getPackageManager();
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        return pm.getInstalledPackages(flags);
    }
}
