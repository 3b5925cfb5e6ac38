/*
 * A plain data record for one downloadable app, moved between three forms. fromBundle reads it
 * from a Bundle of KEY_DOWNLOAD_* extras. toJson writes it as a JSONObject with snake_case keys,
 * fromJson reads those keys back, and the string methods wrap these. The key names in toJson and
 * fromJson must stay identical, or fields are lost on a round trip.
 */
package unnamed;

import android.os.Bundle;

import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

public class DownloadInfo {
    public String downloadId;
    public String appName;
    public String packageName;
    public String version;
    public String versionCode;
    /**
     * optLong and getLong both give 0 when the key is absent.
     */
    public long size;
    public String fileMd5;
    public String fileUrl;
    public String imageUrl;
    public String shortDesc;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JsonHelper.putStringJo(json, "downloadid", downloadId);
        JsonHelper.putStringJo(json, "app_name", appName);
        JsonHelper.putStringJo(json, "pkgname", packageName);
        JsonHelper.putStringJo(json, "version", version);
        JsonHelper.putStringJo(json, "version_code", versionCode);
        JsonHelper.putLongJo(json, "size", size);
        JsonHelper.putStringJo(json, "file_md5", fileMd5);
        JsonHelper.putStringJo(json, "file_url", fileUrl);
        JsonHelper.putStringJo(json, "image_url", imageUrl);
        JsonHelper.putStringJo(json, "short_desc", shortDesc);
        return json;
    }

    public String toJsonString() {
        String data = null;
        JSONObject json = toJson();
        if (json != null) {
            data = json.toString();
        }
        return data;
    }

    /**
     * Returns null only for a null object. optString turns missing keys into empty strings, not
     * null, so a round trip turns null fields into empty strings.
     */
    public static DownloadInfo fromJson(JSONObject json) {
        DownloadInfo dd = null;
        if (json != null) {
            dd = new DownloadInfo();
            dd.downloadId = json.optString("downloadid");
            dd.appName = json.optString("app_name");
            dd.packageName = json.optString("pkgname");
            dd.version = json.optString("version");
            dd.versionCode = json.optString("version_code");
            dd.size = json.optLong("size");
            dd.fileMd5 = json.optString("file_md5");
            dd.fileUrl = json.optString("file_url");
            dd.imageUrl = json.optString("image_url");
            dd.shortDesc = json.optString("short_desc");
        }
        return dd;
    }

    /**
     * Returns null for a null or malformed string, because the JSONObject constructor throws and
     * the exception is swallowed.
     */
    public static DownloadInfo fromJsonString(String jsonStr) {
        DownloadInfo dd = null;
        try {
            JSONObject json = new JSONObject(jsonStr);
            if (json != null) {
                dd = fromJson(json);
            }
        } catch (Exception e) {
        }
        return dd;
    }

    /**
     * Always returns an object with downloadId set. If bundle is null, the first getString throws,
     * the exception is caught, and every other field keeps its default of null or 0.
     */
    public static DownloadInfo fromBundle(String id, Bundle bundle) {
        DownloadInfo dd = new DownloadInfo();
        dd.downloadId = id;
        try {
            dd.appName = bundle.getString("KEY_DOWNLOAD_APPNAME");
            dd.packageName = bundle.getString("KEY_DOWNLOAD_PACKAGENAME");
            dd.version = bundle.getString("KEY_DOWNLOAD_VERSION");
            dd.versionCode = bundle.getString("KEY_DOWNLOAD_VERSIONCODE");
            dd.size = bundle.getLong("KEY_DOWNLOAD_SIZE");
            dd.fileMd5 = bundle.getString("KEY_DOWNLOAD_FILEMD5");
            dd.fileUrl = bundle.getString("KEY_DOWNLOAD_FILEURL");
            dd.imageUrl = bundle.getString("KEY_DOWNLOAD_IMAGEURL");
            dd.shortDesc = bundle.getString("KEY_DOWNLOAD_SHORTDESC");
        } catch (Exception e) {
        }
        return dd;
    }
}
