/*
 * App-private text file I/O and MD5 checks. writeLines and readLines store and load line lists in
 * the context's files directory and swallow I/O errors. md5Stream digests a stream in 4 KB chunks,
 * md5File applies it to a file, toHex renders the digest as uppercase hex, and checkMd5 compares
 * that against an expected hash ignoring case. closeQuietly releases streams in finally blocks.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class FileUtil {
    private static final char[] HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * Overwrites the file on each call and ends every line with "\n", so a line containing
     * newlines reads back as several; a null collection leaves an empty file because the writer
     * already exists when the loop throws.
     */
    public static void writeLines(Context context, String fileName, Collection<String> lines) {
        if (context == null || TextUtils.isEmpty(fileName)) {
            return;
        }
        BufferedWriter bfw = null;
        try {
            File newFile = new File(context.getFilesDir(), fileName);
            bfw = new BufferedWriter(new FileWriter(newFile));
            for (String line : lines) {
                bfw.write(String.format("%s\n", line));
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(bfw);
        }
    }

    /**
     * Always returns a new list, empty on bad arguments or failure; blank lines are dropped, so
     * ["a","","b"] written reads back as ["a","b"], and lines read before an error are kept.
     */
    public static List<String> readLines(Context context, String fileName) {
        List<String> lines = new ArrayList<String>();
        if (context == null || TextUtils.isEmpty(fileName)) {
            return lines;
        }
        FileInputStream fis = null;
        BufferedReader bfr = null;
        try {
            fis = context.openFileInput(fileName);
            if (fis != null) {
                bfr = new BufferedReader(new InputStreamReader(fis));
                String line;
                while ((line = bfr.readLine()) != null) {
                    if (!TextUtils.isEmpty(line)) {
                        lines.add(line);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            closeQuietly(fis);
            closeQuietly(bfr);
        } 
        return lines;
    }

    public static boolean checkMd5(File f, String md5) {
        if (f == null || !f.exists() || TextUtils.isEmpty(md5)) {
            return false;
        }
        // An unreadable file yields a null digest and so the empty string, which never matches the
        // non-empty expected value.
        byte[] fileMd5Byte = md5File(f);
        String fileMd5 = fileMd5Byte != null ? toHex(fileMd5Byte) : "";
        return fileMd5.toLowerCase(Locale.ENGLISH).equals(md5.toLowerCase(Locale.ENGLISH));
    }

    public static byte[] md5Stream(InputStream in) throws IOException, NoSuchAlgorithmException {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[4096];
        while (true) {
            int readSize = in.read(buf);
            // read returns -1 at end of stream; a zero-length read just loops again.
            if (readSize < 0) {
                break;
            } else if (readSize > 0) {
                md5.update(buf, 0, readSize);
            }
        }
        return md5.digest();
    }

    /**
     * Returns null on any failure, including a missing or unreadable file.
     */
    public static byte[] md5File(File f) {
        FileInputStream fis = null;
        byte[] buf = null;
        try {
            fis = new FileInputStream(f);
            buf = md5Stream(fis);
        }
        catch (Throwable t) {
        }
        finally {
            closeQuietly(fis);
        }
        return buf;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The masks drop sign extension after the byte is widened: byte -1 gives (0xF0)>>4 =
            // 15 and 0x0F = 15, so "FF".
            sb.append(HEX_DIGITS[(b & 0xf0) >> 4]);
            sb.append(HEX_DIGITS[b & 0x0f]);
        }
        return sb.toString();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            }
            catch (Throwable t) {
            }
        }
    }
}
