package com.dralerio.helper;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static boolean enabled = false;

    //change file or dir permission
    public static int chmod(File file, String perm, int uid, int gid) {
        return chmod(file.getAbsolutePath(), perm, uid, gid);
    }

    /**
     * Runs the chmod command with perm and path. uid and gid are not used, and the result is
     * always 0 whether or not exec succeeds; the process is not waited for.
     */
    public static int chmod(String path, String perm, int uid, int gid) {
		String[] cmd = {"chmod", perm, path};
		Runtime runtime = Runtime.getRuntime();
		try {
		    runtime.exec(cmd);
		} catch (Exception e)  {}
		return 0;
    }

    /**
     * A null stream counts as success; false only when the fsync throws.
     */
    public static boolean syncStream(FileOutputStream os) {
        if (os != null) {
            try {
                os.getFD().sync();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSafeName(String part) {
        return part != null && part.equals(sanitizeName(part));
    }

    /**
     * Empty, "." and ".." become "(invalid)"; '/' and NUL become '_', so the result is a single
     * path segment of at most 255 UTF-8 bytes.
     */
    public static String sanitizeName(String name) {
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            return "(invalid)";
        }

        final StringBuilder res = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (isSafeChar(c)) {
                res.append(c);
            } else {
                res.append('_');
            }
        }

        truncateBytes(res, 255);

        return res.toString();
    }

    /**
     * Truncate the string {@param name} if its UTF-8 encoded byte array
     * representation has more than {@param targetBytes} bytes. Characters
     * are removed from the middle and replaced by "...".
     */
    private static void truncateBytes(StringBuilder name, int targetBytes) {
        byte[] utf8Bytes = name.toString().getBytes(StandardCharsets.UTF_8);
        if (utf8Bytes.length > targetBytes) {
            final int suffixLength = 3;

            // Trim to three bytes under the target so the 3-byte "..." fits. E.g. a 300-byte ASCII
            // name shrinks to 252, then grows to 255.
            while (utf8Bytes.length > targetBytes - suffixLength) {
                name.deleteCharAt(name.length() / 2);
                utf8Bytes = name.toString().getBytes(StandardCharsets.UTF_8);
            }
            name.insert(name.length() / 2, "...");
        }
    }

    /**
     * Test if a character can be safely placed in a file name
     * without escaping the directory.
     */
    private static boolean isSafeChar(char c) {
        switch (c) {
            case '/':
            case '\0':
                return false;
            default:
                return true;
        }
    }

    /**
     * Stops at the first failed child and returns false, leaving the remaining entries in place. A
     * plain file is deleted directly.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            for (String child : file.list()) {
                final boolean success = deleteRecursively(new File(file, child));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    public static boolean deletePath(String path) {
        return deleteRecursively(new File(path));
    }
}
