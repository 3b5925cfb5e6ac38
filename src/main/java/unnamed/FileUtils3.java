package unnamed;

import java.io.File;

/**
 * Checks of downloaded update files.
 */
public class FileUtils3 {

    /** The file's MD5 as upper-case hex, or null when it can't be read. */
    public static String getFileMd5(String path) {
        byte[] md5 = FileUtil.md5File(new File(path));
        return md5 == null ? null : FileUtil.toHex(md5);
    }
}
