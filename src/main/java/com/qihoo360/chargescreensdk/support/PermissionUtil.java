/*
 * Maps each permission the SDK refers to onto its Android permission string, which getPermission
 * returns.
 */
package com.qihoo360.chargescreensdk.support;

import android.Manifest;

public class PermissionUtil {
    enum Type {
        ACCESS_COARSE_LOCATION(Manifest.permission.ACCESS_COARSE_LOCATION),
        ACCESS_FINE_LOCATION(Manifest.permission.ACCESS_FINE_LOCATION),
        /**
         * Two entries hold literal strings instead of Manifest constants; getPermission returns
         * either form unchanged.
         */
        USE_FINGERPRINT("android.permission.USE_FINGERPRINT"),
        READ_EXTERNAL_STORAGE(Manifest.permission.READ_EXTERNAL_STORAGE),
        WRITE_EXTERNAL_STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        BATTERY_STATS("android.permission.BATTERY_STATS"),
        READ_PHONE_STATE(Manifest.permission.READ_PHONE_STATE);

        String permission;
        Type(String permission) {
            this.permission = permission;
        }

        public String getPermission() {
            return permission;
        }
    }
}
