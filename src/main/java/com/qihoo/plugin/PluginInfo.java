/*
 * Describes one plug-in package and where its APK bytes come from. Type 1 means an asset path read
 * from a JSON entry. Type 2 means a file path whose package name and versions come from
 * PackageManager's archive parser. openStream and computeHash branch on the same type, and both
 * return null for any other value.
 */
package com.qihoo.plugin;

import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.util.Log;

import com.dralerio.droidplugin.PluginApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CryptoUtils2;
import unnamed.IoUtils2;

public class PluginInfo {

    /**
     * Matches names like "maps-2.0.jar": group 1 allows letters and digits only, group 2 also
     * allows dots, and the name must end in ".jar".
     */
    private static final Pattern jarNamePattern = Pattern.compile("^([a-zA-Z0-9]+)-([a-zA-Z0-9\\.]+)\\.jar$");

    int type; // 1: assets; 2: file
    public String pluginName;
    public String packageName;
    public int versionCode;
    public String versionName;
    /** MD5 of the APK, as registered for an injected plug-in. */
    public String md5;
    /**
     * Holds a path relative to the assets for type 1, and an absolute file path for type 2.
     */
    String path;
    /**
     * PluginLoader fills this in when it finds an installed base APK; no method in this class
     * reads it.
     */
    public String installedPath;

    /**
     * A missing or mistyped field makes the whole result null rather than a partly filled entry.
     */
    public static PluginInfo fromJson(JSONObject json) {
        PluginInfo info = null;
        try {
            info = new PluginInfo();
            info.type = 1;
            info.pluginName = json.getString("pluginName");
            info.packageName = json.getString("packageName");
            info.versionCode = json.getInt("versionCode");
            info.versionName = json.getString("versionName");
            info.path = json.getString("assetsPath");

        } catch (JSONException ex) {
            Log.d("PluginInfo", ex.getMessage(), ex);
            info = null;
        }

        return info;
    }

    public static PluginInfo fromFile(File file) {
        // Directories and empty files are rejected before the name is checked. The plug-in name
        // comes from the file name, so "maps-2.0.jar" gives "maps", while the package and versions
        // come from the archive itself. A file the parser cannot read yields null.
        if (!file.isDirectory() && file.length() > 0) {
            Matcher matcher = jarNamePattern.matcher(file.getName());
            if (matcher != null && matcher.matches()) {
                MatchResult result = matcher.toMatchResult();
                if (result != null && result.groupCount() == 2) {
                    PackageInfo info = PluginApplication.getAppContext().getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
                    if (info != null) {
                        PluginInfo pluginInfo = new PluginInfo();
                        pluginInfo.type = 2;
                        pluginInfo.pluginName = result.group(1);
                        pluginInfo.packageName = info.packageName;
                        pluginInfo.versionCode = info.versionCode;
                        pluginInfo.versionName = info.versionName;
                        pluginInfo.path = file.getAbsolutePath();

                        return pluginInfo;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Checks only the name pattern, without opening the file or checking its size or location.
     */
    public static boolean isPluginFile(File file) {
        Matcher matcher = jarNamePattern.matcher(file.getName());
        if (matcher != null && matcher.matches()) {
            MatchResult result = matcher.toMatchResult();
            if (result != null && result.groupCount() == 2) {
                return true;
            }
        }

        return false;
    }

    public InputStream openStream() throws IOException {
        if (type == 1) {
            AssetManager assetManager = PluginApplication.getAppContext().getAssets();
            InputStream inputStream = assetManager.open(path);

            return inputStream;
        } else if (type == 2) {
            return new FileInputStream(path);
        }

        return null;
    }

    /**
     * Leaves pluginName null, unlike the other two factories, and always sets type 2.
     */
    public static PluginInfo fromApkPath(String path) {
        PackageInfo info = PluginApplication.getAppContext().getPackageManager().getPackageArchiveInfo(path, 0);
        if (info != null) {
            PluginInfo pluginInfo = new PluginInfo();
            pluginInfo.type = 2;
            pluginInfo.path = path;
            pluginInfo.packageName = info.packageName;
            pluginInfo.versionCode = info.versionCode;
            pluginInfo.versionName = info.versionName;

            return pluginInfo;
        }

        return null;
    }

    /**
     * Returns a hex digest of the whole contents through CryptoUtils2. A type 1 asset is first
     * read fully into memory, and an IOException there yields null.
     */
    public String computeHash() {
        if (type == 1) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                IoUtils2.copyStream(PluginApplication.getAppContext().getAssets().open(path), out, null);
                return CryptoUtils2.toHexDigest(out.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (type == 2) {
            return CryptoUtils2.getFileHash(new File(path));
        }

        return null;
    }

    /**
     * Copies the package identity and versions but keeps this entry's type, path and pluginName,
     * so openStream still reads the original source.
     */
    public void updateFrom(PluginInfo info) {
        this.packageName = info.packageName;
        this.versionCode = info.versionCode;
        this.versionName = info.versionName;
    }
}
