/*
 * Defines the operations a download handler must provide: start, pause, cancel and open app
 * details, each keyed by a downloadId and given a Bundle. The string constants serve as Bundle
 * keys and values for those calls.
 */
package com.qihoo360.newssdk.apull.export;

import android.content.Context;
import android.os.Bundle;

public interface AppDownloadInterface {

    String RESTYPE_URL = "RESTYPE_URL";
    String RESTYPE_APK = "RESTYPE_APK";

    /**
     * The keys' values equal their own names, so a Bundle built elsewhere must use these exact
     * strings.
     */
    String KEY_DOWNLOAD_TYPE = "KEY_DOWNLOAD_TYPE";

    String KEY_DOWNLOAD_APPNAME = "KEY_DOWNLOAD_APPNAME";
    String KEY_DOWNLOAD_PACKAGENAME = "KEY_DOWNLOAD_PACKAGENAME";
    String KEY_DOWNLOAD_SHORTDESC = "KEY_DOWNLOAD_SHORTDESC";
    String KEY_DOWNLOAD_IMAGEURL = "KEY_DOWNLOAD_IMAGEURL";
    String KEY_DOWNLOAD_FILEMD5 = "KEY_DOWNLOAD_FILEMD5";
    String KEY_DOWNLOAD_FILEURL = "KEY_DOWNLOAD_FILEURL";
    String KEY_DOWNLOAD_VERSION = "KEY_DOWNLOAD_VERSION";
    String KEY_DOWNLOAD_VERSIONCODE = "KEY_DOWNLOAD_VERSIONCODE";
    String KEY_DOWNLOAD_SIZE = "KEY_DOWNLOAD_SIZE";
    String KEY_DOWNLOAD_SERVER_ID = "KEY_DOWNLOAD_SERVER_ID";
    String KEY_DOWNLOAD_PREPAGE = "KEY_DOWNLOAD_PREPAGE";
    String KEY_DOWNLOAD_CURPAGE = "KEY_DOWNLOAD_CURPAGE";
    String KEY_DOWNLOAD_CLICK_TYPE = "KEY_DOWNLOAD_CLICK_TYPE";

    /**
     * The two install values are distinct single bits (1 and 2).
     */
    int INSTALL_SYSTEM = 0x1;
    int INSTALL_ROOT = 0x2;

    void startDownload(Context context, String downloadId, Bundle bundle);

    void pauseDownload(Context context, String downloadId, Bundle bundle);

    void cancelDownload(Context context, String downloadId, Bundle bundle);

    boolean openAppDetail(Context context, String downloadId, Bundle bundle);
}
