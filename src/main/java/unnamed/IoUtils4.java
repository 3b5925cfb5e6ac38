package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers of the config and ad loaders: read a whole stream as UTF-8 text or bytes, copy,
 * close without throwing. A null stream reads as null.
 */
public class IoUtils4 {

    public static byte[] readBytes(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(in, out);
        return out.toByteArray();
    }

    public static byte[] readBytes(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            return readBytes(in);
        } finally {
            closeQuietly(in);
        }
    }

    public static String readString(InputStream in) throws IOException {
        byte[] bytes = readBytes(in);
        return bytes == null ? null : new String(bytes, "UTF-8");
    }

    public static String readAll(InputStream in) throws IOException {
        return readString(in);
    }

    public static String readText(InputStream in) throws IOException {
        return readString(in);
    }

    public static String readStreamText(InputStream in) throws IOException {
        return readString(in);
    }

    public static String readStreamToString(InputStream in) throws IOException {
        return readString(in);
    }

    public static long copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable t) {
            }
        }
    }

    public static void closeSilently(Closeable c) {
        closeQuietly(c);
    }

    public static void close(Closeable c) {
        closeQuietly(c);
    }
}
