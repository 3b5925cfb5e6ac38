/*
 * Holds the fields of one self-update version record as plain package-visible fields with no
 * behavior.
 */
package unnamed;

/**
 * 自升级版本信息
 */
public class VersionInfo {
    String versionName;
    int versionCode;
    String fileName;
    String filePath;
    String downloadUrl;
    String packageName;
    String title;
    String description;
    String md5;
    long fileSize;
    boolean forced;
    int status;
    long timestamp;
}
