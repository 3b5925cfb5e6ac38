package com.qihoo.magic.loan;

/**
 * A file the app can download (an APK to install, a plug-in...), as listed in
 * file_download_config.dat.
 */
public class LoadFileInfo {
    private final String name;
    private final String path;
    private final String url;
    private final String md5;
    private final int type;
    private final long size;
    private final String version;
    private final String packageName;
    private final String signature;
    private final boolean pluginInstall;

    public LoadFileInfo(String name, String path, String url, String md5, int type, long size, String version,
                        String packageName, String signature, boolean pluginInstall) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.md5 = md5;
        this.type = type;
        this.size = size;
        this.version = version;
        this.packageName = packageName;
        this.signature = signature;
        this.pluginInstall = pluginInstall;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isPluginInstall() {
        return pluginInstall;
    }
}
