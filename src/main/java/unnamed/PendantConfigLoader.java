/*
 * Turns the cloud config file at a given path into pendant settings and a list of APKs to fetch.
 * loadConfigFile reads the whole file, takes its "pendant2" object and fills a PendantConfig. Type
 * 1 hands the "local" object to parseApkList and type 0 hands the "web" object to parseWebConfig;
 * when their object is present, each stores the config through PendantPref.saveConfig. Only type 1
 * yields a list, and every other outcome returns null. toJsonString writes a list back out as a
 * JSON array of name, md5, url, version and filesize.
 */
package unnamed;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendantConfigLoader {

    // s is the path of the cloud config file
    public static List<ApkInfo> loadConfigFile(String s, Context c) {
        // Stays null for a null path, a missing or unreadable file, bad JSON, no "pendant2"
        // object, a type other than 1, or a type 1 config with no "local" object.
        List<ApkInfo> apkList = null;
        if (s != null) {
            FileInputStream fis = null;
            String jsonContent = null;
            try {
                File file = new File(s);
                if (file.exists()) {
                    fis = new FileInputStream(file);
                    jsonContent = IoUtils4.readStreamToString(fis);
                }
            } catch (Throwable e) {
                // Read failures are only printed and leave jsonContent null, which skips parsing
                // below.
                e.printStackTrace();
            } finally {
                // Runs whether or not reading succeeded, so the stream is released on failure too;
                // fis is still null when the file does not exist.
                IoUtils4.closeQuietly((Closeable) fis);
            }
            if (jsonContent != null) {
                try {
                    JSONObject json = new JSONObject(jsonContent);
                    JSONObject pendant2Json = json.optJSONObject("pendant2");
                    if (pendant2Json != null) {
                        PendantConfig info = new PendantConfig();
                        // The opt getters fall back to false, 0 and "" for missing keys, so a
                        // config without "type" counts as type 0 and takes the web branch, and
                        // missing times become 0.
                        info.enabled = pendant2Json.optBoolean("enabled");
                        info.startTime = pendant2Json.optLong("start_time");
                        info.endTime = pendant2Json.optLong("end_time");
                        info.type = pendant2Json.optInt("type");
                        info.name = pendant2Json.optString("name");
                        info.iconUrl = pendant2Json.optString("icon_url");
                        if (info.type == 1) {
                            apkList = parseApkList(c, info, pendant2Json.optJSONObject("local"));
                        } else {
                            if (info.type == 0) {
                                parseWebConfig(info, pendant2Json.optJSONObject("web"));
                            }
                        }
                    }
                } catch (Exception e2) {
                    // A failure here, including a non-numeric filesize thrown out of parseApkList,
                    // abandons the whole parse: apkList stays null and the type 1 config is not
                    // saved.
                    e2.printStackTrace();
                }
            }
        }
        return apkList;
    }

    /**
     * Copies the "local" fields into info, builds the APK list and only then saves the config, so
     * the config is stored even when no entry survives; with a null json nothing is saved and null
     * is returned.
     */
    private static List<ApkInfo> parseApkList(Context c, PendantConfig info, JSONObject json) {
        List<ApkInfo> apkList = null;
        if (json != null) {
            info.installType = json.optInt("install_type");
            info.title = json.optString("title");
            info.hit = json.optString("hit");
            info.clickText = json.optString("click");
            info.packageName = json.optString("package_name");
            info.dependPkg = json.optString("depend");
            JSONArray appArray = json.optJSONArray("apks");
            // Created before the array check, so a "local" object without "apks" gives an empty
            // list rather than null.
            apkList = new ArrayList();
            if (appArray != null) {
                String dirPath = c.getFilesDir().getAbsolutePath();
                for (int i = 0; i < appArray.length(); i++) {
                    JSONObject jo = appArray.optJSONObject(i);
                    if (jo != null) {
                        String name = jo.optString("name");
                        String md5 = jo.optString("md5");
                        String url = jo.optString("url");
                        String version = jo.optString("version");
                        String file_size = jo.optString("filesize").trim();
                        jo.optString("others");
                        // An entry is kept only when name, md5 and filesize are all non-empty; url
                        // and version may be empty.
                        if (!(TextUtils.isEmpty(name) || (TextUtils.isEmpty(md5) | TextUtils.isEmpty(file_size)) | TextUtils.isEmpty(name))) {
                            // Each APK goes to <files dir>/<name>.apk, e.g. name "game" gives
                            // .../files/game.apk.
                            String apkPath = new StringBuilder(String.valueOf(dirPath)).append(File.separator).append(name).append(".apk").toString();
                            // Rejects names that leave the files directory once resolved, such as
                            // "../x", whose canonical path lies outside it.
                            if (isInsideDir(dirPath, apkPath)) {
                                // parseInt throws on a non-numeric filesize such as "12kb", which
                                // ends the loop and is caught in loadConfigFile.
                                apkList.add(new ApkInfo(name, apkPath, url, md5, Integer.parseInt(file_size), version, null));
                            }
                        }
                    }
                }
            }
            PendantPref.saveConfig(info);
        }
        return apkList;
    }

    private static boolean isInsideDir(String dirPath, String path) {
        try {
            // Both paths are canonicalised first, so ".." segments and links are resolved before
            // comparing.
            String base = new File(dirPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator keeps a sibling such as .../files2/a.apk from matching base
            // .../files; the directory itself also fails the test.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Adds only the web fields to the shared ones already read; type 0 returns no APK list.
     */
    private static void parseWebConfig(PendantConfig info, JSONObject json) {
        if (json != null) {
            info.webUrl = json.optString("web_url");
            info.packageName = json.optString("package_name");
            PendantPref.saveConfig(info);
        }
    }

    /**
     * Produces the format stored as the wait-install list; a JSONException for one entry is
     * printed and that entry is still added with whatever fields were set.
     */
    public static String toJsonString(@NonNull List<ApkInfo> apkList) {
        JSONArray arrayApks = new JSONArray();
        for (int i = 0; i < apkList.size(); i++) {
            ApkInfo apk = apkList.get(i);
            JSONObject jo = new JSONObject();
            String name = apk.getName();
            String md5 = apk.getMd5();
            String url = apk.getUrl();
            String version = apk.getVersion();
            long size = apk.getFileSize();
            try {
                jo.put("name", name);
                jo.put("md5", md5);
                jo.put("url", url);
                jo.put("version", version);
                jo.put("filesize", size);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            arrayApks.put(jo);
        }
        return arrayApks.toString();
    }
}
