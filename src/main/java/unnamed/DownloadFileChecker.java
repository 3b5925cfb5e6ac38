/*
 * Decides whether a downloaded file is complete. The path must be non-empty, the expected size
 * positive, and the file must exist with exactly that length. If an MD5 is given, it must also
 * match the file's hex digest, compared after trimming and ignoring case.
 */
package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class DownloadFileChecker {
    public static boolean isFileComplete(String fileSavePath, long fileSize, String fileMd5) {
        if (TextUtils.isEmpty(fileSavePath) || fileSize <= 0) {
            return false;
        }
        File file = new File(fileSavePath);
        if (file.exists() && file.length() == fileSize) {
            // With no expected MD5, the length check alone decides.
            if (TextUtils.isEmpty(fileMd5)) {
                return true;
            }
            // md5Of returns null when reading fails, and equalsIgnoreCase(null) is false, so an
            // unreadable file counts as incomplete.
            return fileMd5.trim().equalsIgnoreCase(md5Of(file));
        }
        return false;
    }

    /**
     * Streams the file in 8 KB chunks and renders the digest as 32 lowercase hex characters; any
     * exception gives null.
     */
    private static String md5Of(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Each byte becomes two hex digits, e.g. 0x0a becomes "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
