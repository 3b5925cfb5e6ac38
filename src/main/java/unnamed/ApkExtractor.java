package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.regex.Pattern;

public class ApkExtractor {

    private static final Pattern JAR_NAME_PATTERN = Pattern.compile("^p-n-([^.-]+).jar$");

    public static String installPlugin(Context context, String archive, File output, String plugin) {
        if (archive == null)
            return null;

        File archiveFile = new File(archive);
        if (!archiveFile.exists())
            return null;

        DataInputStream dis = null;
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(archiveFile);
            dis = new DataInputStream(fis);
            int minVer = dis.readInt();
            int maxVer = dis.readInt();
            int dynVer = dis.readInt();
            String fileMd5 = dis.readUTF();
            if (fileMd5.length() != 32)
                return null;
            int headerSize = 4 + 4 + 4 + 2 + fileMd5.length();

            // a length-prefixed block sits between the header and the jar and is skipped
            int extraSize = dis.readInt();
            dis.skip(extraSize);

            int jarSize = dis.readInt();

            if (headerSize + 4 + extraSize + 4 + jarSize != archiveFile.length())
                return null;
            if (minVer < 10)
                return null;
            if (maxVer < minVer || maxVer - minVer > 1024)
                return null;

            File jar = new File(output, buildJarName(plugin, minVer, maxVer, dynVer) + ".jar");
            if (jar.exists() && jar.length() == jarSize) {
                byte[] bytes = IoUtils4.readBytes(jar);
                String md5 = (bytes != null ? toHexString(bytes) : "").toLowerCase(Locale.ENGLISH);
                if (fileMd5.equals(md5)) {
                    return jar.getAbsolutePath();
                }
            }

            File tmpJar = new File(output, "plugin.tmp");
            fos = new FileOutputStream(tmpJar);
            IoUtils4.copyStream(dis, fos);
            IoUtils4.closeQuietly(fis);
            fis = null;
            IoUtils4.closeQuietly(fos);
            fos = null;

            boolean error = tmpJar.length() != jarSize;
            if (!error) {
                byte[] bytes = IoUtils4.readBytes(tmpJar);
                String md5 = (bytes != null ? toHexString(bytes) : "").toLowerCase(Locale.ENGLISH);
                error = !fileMd5.equals(md5);
            }
            if (!error) {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = null;
                try {
                    pi = ApkSignatureVerifier.getArchiveInfo(pm, tmpJar.getAbsolutePath(), PackageManager.GET_SIGNATURES);
                } catch (Throwable ignored) {
                }

                error = pi == null;
            }
            if (error) {
                tmpJar.delete();
                return null;
            }

            if (tmpJar.renameTo(jar)) {
                archiveFile.delete();
            }
            return jar.getAbsolutePath();
        } catch (Throwable ignored) {
        } finally {
            IoUtils4.closeQuietly(fis);
            IoUtils4.closeQuietly(fos);
            IoUtils4.closeQuietly(dis);
        }
        return null;
    }

    private static final char[] HEX_DIGITS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    private static String toHexString(byte[] bytes) {
        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            result.append(HEX_DIGITS[(b & 0xf0) >> 4]);
            result.append(HEX_DIGITS[b & 0x0f]);
        }
        return result.toString();
    }

    private static String buildJarName(String plugin, int minVer, int maxVer, int dynVer) {
        return plugin + "-" + minVer + "-" + maxVer + "-" + dynVer;
    }

}
