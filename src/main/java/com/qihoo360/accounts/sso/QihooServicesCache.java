/*
 * Discovers account services through ServiceCacheBase and turns each resolved service into a
 * ServiceRecord; the one-argument constructor passes a fixed action string to the base class.
 * parseServiceAttributes reads a two-part version string from the service meta-data and rejects
 * unsupported pairs and stopped services. It then collects three install timestamps: one from the
 * package manager, one from the in-use file and one from the APK file. A null return means the
 * service is skipped.
 */
package com.qihoo360.accounts.sso;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;

import unnamed.AccountFileUtils;
import unnamed.PackageUtils2;
import unnamed.ServiceCacheBase;
import unnamed.ServiceRecord;

public class QihooServicesCache extends ServiceCacheBase<ServiceRecord> {

    private static final String TAG = "ACCOUNT.QihooServicesCache";

    public QihooServicesCache(Context context) {
        super(context, "com.qihoo360.accounts.action.START_SERVICE");
    }

    public QihooServicesCache(Context context, String pn) {
        super(context, pn);
    }

    @Override
    public ServiceRecord parseServiceAttributes(PackageManager manager, ResolveInfo info, String pn) {
        ServiceRecord rs = null;
        String raw = null;
        try {
            // Missing serviceInfo or metaData throws, the exception is swallowed, raw stays null,
            // and null is returned.
            raw = info.serviceInfo.metaData.getString("com.qihoo360.accounts.service.VERSION");
        } catch (Throwable th) {
        }
        if (!TextUtils.isEmpty(raw)) {
            // Exactly two dash-separated parts are required. "3-1" passes, while "3" or "3-1-0" is
            // rejected.
            String[] segs = raw.split("-");
            if (segs == null || segs.length != 2) {
                return rs;
            }

            int clientVersionCode;
            int endVersionCode;
            try {
                clientVersionCode = Integer.valueOf(segs[0]);
                endVersionCode = Integer.valueOf(segs[1]);
                // 此处可作特殊版本忽略处理
                if (clientVersionCode == 0 || endVersionCode == 0
                        || clientVersionCode < 2
                        || endVersionCode > 2) {
                    return  rs;
                }
            } catch (Throwable th) {
                return rs;
            }

            PackageInfo packageInfo = null;
            long installDateFromPm = 0;
            try {
                int flags = 0;
                packageInfo = PackageUtils2.getPackageInfo(manager, pn, flags);
                // On releases before this version check, installDateFromPm stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    installDateFromPm = getPackageInfoFirstInstallTime(packageInfo);
                }
            } catch (PackageManager.NameNotFoundException e) {
                // If getPackageInfo fails, packageInfo stays null, which also skips the stop-file
                // and file-timestamp checks below.
                installDateFromPm = 0;
            } catch (Throwable th) {
                installDateFromPm = 0;
            }

            // skip the service when its stop file exists
            if (packageInfo != null) {
                // The stop-file check runs only when package info was found.
                File stop = AccountFileUtils.getStopFile(mContext, info);
                if (null != stop && stop.exists()) {
                    return rs;
                }
            }

            long installDateFromInuse = 0;
            long installDateFromApk = 0;
            if (packageInfo != null) {
                try {
                    File inuse = AccountFileUtils.getInUseFile(mContext, info);
                    if (null != inuse) {
                        // File.lastModified returns 0 for a missing file, so an absent in-use file
                        // yields 0.
                        installDateFromInuse = inuse.lastModified();
                    }
                } catch (Throwable e) {
                    installDateFromInuse = 0;
                }
                try {
                    // A null sourceDir makes the File constructor throw, which is caught and
                    // leaves installDateFromApk at 0.
                    String sourceDir = info.serviceInfo.applicationInfo.sourceDir;
                    File apkFile = new File(sourceDir);
                    if (null != apkFile) {
                        installDateFromApk = apkFile.lastModified();
                    }
                } catch (Throwable e) {
                    installDateFromApk = 0;
                }

            }
            String pkg = pn;
            int shortVersion = endVersionCode;
            int longVersion = clientVersionCode;
            long installDateInUse = installDateFromInuse;
            long fallbackApk = installDateFromApk;
            // The first version part becomes longVersion and the second becomes shortVersion;
            // "3-1" gives 3 and 1. Note the argument order: the APK timestamp comes before the
            // in-use timestamp.
            rs = new ServiceRecord(pkg, longVersion, shortVersion, installDateFromPm, fallbackApk, installDateInUse);
        }
        return rs;
    }
}
