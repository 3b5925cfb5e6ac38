package unnamed;

/**
 * One APK a pendant config offers (or the downloaded config file itself): where it comes from,
 * where it is stored and how to check it.
 */
public class ApkInfo {
    private final String name;
    private final String path;
    private final String url;
    private final String md5;
    private final long fileSize;
    private final String version;
    private final String others;

    public ApkInfo(String name, String path, String url, String md5, long fileSize, String version, String others) {
        this.name = name;
        this.path = path;
        this.url = url;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.version = version;
        this.others = others;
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

    public long getFileSize() {
        return fileSize;
    }

    public String getVersion() {
        return version;
    }
}
