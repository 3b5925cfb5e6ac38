/*
 * Holds one app download record in public fields: app metadata, where the file is saved, progress,
 * state timestamps and a few counters. toJsonString and createFromJsonString write and read the
 * same key names. conventFromBundle fills only the metadata from a Bundle. copyTo copies one
 * record's fields into another. None of these paths validates any field.
 */
package com.qihoo360.newssdk.net;

import android.os.Bundle;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadArgs {
    // 做唯一标示
	public String downloadid;
	
	/**
	 * App metadata; besides the id, these are the only fields conventFromBundle sets.
	 */
	public String app_name;
    public String pkgname;
    public String version;
    public String version_code;
    public long   size;
    public String file_md5;
    public String file_url;
    public String image_url;
    public String short_desc;

    /**
     * Save location and progress, filled only through JSON or copyTo and never from a Bundle.
     */
    public String fileSaveName;
    public String fileSavePath;
    public long   fileSize;

    public long   downloadFileSize;
    public long   downloadSpeed;

    /**
     * Set only from JSON or copyTo; nothing here reads meaning into the values.
     */
    public int    currentState;
    public long   currentStateTs;

    public long   downloadedTs;
    public long   installedTs;

    public int    iType;

    /**
     * These counters and netType are carried in the JSON but not copied by copyTo.
     */
    public int    autoRetryTimes;
    public int    autoPaused;
    public int    autoDownloadedNotifyTimes;
    public int    autoInstalledNotifyTimes;
    public int    netType;

    public DownloadArgs() {
    }

    /**
     * Writes each field under a key equal to its name, the same keys createFromJsonString reads,
     * so the two form a round trip. How a null string is written depends on JsonHelper.
     */
    public String toJsonString() {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "downloadid", downloadid);
        JsonHelper.putStringJo(jo, "app_name", app_name);
        JsonHelper.putStringJo(jo, "pkgname", pkgname);
        JsonHelper.putStringJo(jo, "version", version);
        JsonHelper.putStringJo(jo, "version_code", version_code);
        JsonHelper.putLongJo(jo, "size", size);
        JsonHelper.putStringJo(jo, "file_md5", file_md5);
        JsonHelper.putStringJo(jo, "file_url", file_url);
        JsonHelper.putStringJo(jo, "image_url", image_url);
        JsonHelper.putStringJo(jo, "short_desc", short_desc);
        JsonHelper.putStringJo(jo, "fileSaveName", fileSaveName);
        JsonHelper.putStringJo(jo, "fileSavePath", fileSavePath);
        JsonHelper.putLongJo(jo, "fileSize", fileSize);
        JsonHelper.putLongJo(jo, "downloadFileSize", downloadFileSize);
        JsonHelper.putLongJo(jo, "downloadSpeed", downloadSpeed);
        JsonHelper.putIntJo(jo, "currentState", currentState);
        JsonHelper.putLongJo(jo, "currentStateTs", currentStateTs);
        JsonHelper.putLongJo(jo, "downloadedTs", downloadedTs);
        JsonHelper.putLongJo(jo, "installedTs", installedTs);
        JsonHelper.putIntJo(jo, "iType", iType);
        JsonHelper.putIntJo(jo, "autoRetryTimes", autoRetryTimes);
        JsonHelper.putIntJo(jo, "autoPaused", autoPaused);
        JsonHelper.putIntJo(jo, "autoDownloadedNotifyTimes", autoDownloadedNotifyTimes);
        JsonHelper.putIntJo(jo, "autoInstalledNotifyTimes", autoInstalledNotifyTimes);
        JsonHelper.putIntJo(jo, "netType", netType);
        return jo.toString();
    }

    /**
     * The opt getters do not throw on missing keys: a missing string gives "" and a missing number
     * gives 0. So "{}" yields a record of empty strings and zeros, and only text that does not
     * parse as a JSON object returns null.
     */
    public static DownloadArgs createFromJsonString(String str) {
        DownloadArgs da = null;
        try {
            da = new DownloadArgs();
            JSONObject jo = new JSONObject(str);
            da.downloadid                 = jo.optString("downloadid");
            da.app_name                   = jo.optString("app_name");
            da.pkgname                    = jo.optString("pkgname");
            da.version                    = jo.optString("version");
            da.version_code               = jo.optString("version_code");
            da.size                       = jo.optLong  ("size");
            da.file_md5                   = jo.optString("file_md5");
            da.file_url                   = jo.optString("file_url");
            da.image_url                  = jo.optString("image_url");
            da.short_desc                 = jo.optString("short_desc");
            da.fileSaveName               = jo.optString("fileSaveName");
            da.fileSavePath               = jo.optString("fileSavePath");
            da.fileSize                   = jo.optLong  ("fileSize");
            da.downloadFileSize           = jo.optLong  ("downloadFileSize");
            da.downloadSpeed              = jo.optLong  ("downloadSpeed");
            da.currentState               = jo.optInt  ("currentState");
            da.currentStateTs             = jo.optLong  ("currentStateTs");
            da.downloadedTs               = jo.optLong  ("downloadedTs");
            da.installedTs                = jo.optLong  ("installedTs");
            da.iType                      = jo.optInt  ("iType");
            da.autoRetryTimes             = jo.optInt  ("autoRetryTimes");
            da.autoPaused                 = jo.optInt  ("autoPaused");
            da.autoDownloadedNotifyTimes  = jo.optInt  ("autoDownloadedNotifyTimes");
            da.autoInstalledNotifyTimes   = jo.optInt  ("autoInstalledNotifyTimes");
            da.netType                    = jo.optInt  ("netType");
        } catch (JSONException e) {
            da = null;
        }
        return da;
    }

    /**
     * Always returns a record with downloadid set. A missing string key stays null and a missing
     * KEY_DOWNLOAD_SIZE gives 0. If reading the Bundle throws, for example because b is null, the
     * exception is swallowed and the record keeps whatever was set before it.
     */
    public static DownloadArgs conventFromBundle(String downloadid, Bundle b) {
        DownloadArgs da = new DownloadArgs();
        try {
            da.downloadid = downloadid;
            da.app_name = b.getString("KEY_DOWNLOAD_APPNAME");
            da.pkgname = b.getString("KEY_DOWNLOAD_PACKAGENAME");
            da.version = b.getString("KEY_DOWNLOAD_VERSION");
            da.version_code = b.getString("KEY_DOWNLOAD_VERSIONCODE");
            da.size = b.getLong("KEY_DOWNLOAD_SIZE");
            da.file_md5 = b.getString("KEY_DOWNLOAD_FILEMD5");
            da.file_url = b.getString("KEY_DOWNLOAD_FILEURL");
            da.image_url = b.getString("KEY_DOWNLOAD_IMAGEURL");
            da.short_desc = b.getString("KEY_DOWNLOAD_SHORTDESC");
        } catch (Exception e) {
        }
        return da;
    }

    /**
     * Assigns each field from downloadid through iType. dest keeps its own autoRetryTimes,
     * autoPaused, both notify counters and netType. Both arguments must be non-null.
     */
    public static void copyTo(DownloadArgs src, DownloadArgs dest) {
        dest.downloadid                  = src.downloadid;
        dest.app_name                    = src.app_name;
        dest.pkgname                     = src.pkgname;
        dest.version                     = src.version;
        dest.version_code                = src.version_code;
        dest.size                        = src.size;
        dest.file_md5                    = src.file_md5;
        dest.file_url                    = src.file_url;
        dest.image_url                   = src.image_url;
        dest.short_desc                  = src.short_desc;
        dest.fileSaveName                = src.fileSaveName;
        dest.fileSavePath                = src.fileSavePath;
        dest.fileSize                    = src.fileSize;
        dest.downloadFileSize            = src.downloadFileSize;
        dest.downloadSpeed               = src.downloadSpeed;
        dest.currentState                = src.currentState;
        dest.currentStateTs              = src.currentStateTs;
        dest.downloadedTs                = src.downloadedTs;
        dest.installedTs                 = src.installedTs;
        dest.iType                       = src.iType;
    }
}
