/*
 * Keeps the charge screen's open record as one JSON line, Base64-encoded without line wraps, in a
 * file named config under examplevendor/chargescreensdk on external storage, and reads single
 * numeric fields back from it. writeOpenRecord first reads the stored OpenScene and OpenType from
 * that same file, then replaces the whole file only when the stored record allows it. Errors
 * inside the read and write try blocks are swallowed, so a missing, empty or malformed file reads
 * as 0 for every key.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONObject;

public class ChargeConfigStorage {
    private static final String TAG = ChargeConfigStorage.class.getSimpleName();

    // The config file holds a single Base64-encoded JSON line.
    private static long readConfigLong(Context context, String key) {
        // Stays 0 when the file is absent, has no line, lacks the key, or any step throws.
        long value = 0L;
        FileReader fileReader = null;
        String dirPath = joinPath(getExternalStorageRoot(), "/examplevendor/chargescreensdk/");
        // The result is ignored; if the directory can't be made, exists() below is false and 0 is
        // returned.
        ensureDirectory(dirPath);
        File file = new File(joinPath(dirPath, "config"));
        if (file.exists()) {
            BufferedReader bufferedReader = null;
            try {
                fileReader = new FileReader(file);
                bufferedReader = new BufferedReader(fileReader);
                // Only the first line is read.
                final String line = bufferedReader.readLine();
                if (line != null) {
                    // Flag 2 is Base64.NO_WRAP, the same flag writeOpenRecord encodes with.
                    final String json = new String(Base64.decode(line.getBytes(), 2));
                    final JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has(key)) {
                        // A non-numeric value makes getLong throw, which is caught, so value stays
                        // 0.
                        value = jsonObject.getLong(key);
                    }
                }
            }
            catch (Throwable t) {}
            finally {
                closeQuietly(fileReader);
                closeQuietly(bufferedReader);
            }
        }
        return value;
    }

    public static void writeOpenRecord(Context context, int i, int j) {
        int openScene = getOpenScene(context);
        int openType = getOpenType(context);
        // The write goes through only if the stored scene equals the current check mode, the
        // stored type is -1, or the stored scene's package is not installed. With no file both
        // reads give 0, so the outcome then rests on getCheckMode() and the package check for id
        // 0.
        if (SecurityAppManager.getCheckMode() == openScene || openType == -1
                || !PackageUtil2.isPackageInstalled(context, SecurityAppManager.getPackageById(openScene))) {
            final JSONObject jsonObject = new JSONObject();
            JsonUtils.putInt(jsonObject, "OpenScene", i);
            JsonUtils.putInt(jsonObject, "OpenType", j);
            JsonUtils.putLong(jsonObject, "OpenTime", System.currentTimeMillis());
            final String encodeToString = Base64.encodeToString(jsonObject.toString().getBytes(), 2);
            String dirPath = joinPath(getExternalStorageRoot(), "/examplevendor/chargescreensdk/");
            ensureDirectory(dirPath);
            final File file = new File(joinPath(dirPath, "config"));
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;
            try {
                // FileWriter without append truncates the file, so the new record replaces the old
                // one.
                fileWriter = new FileWriter(file);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(encodeToString);
                bufferedWriter.flush();
            }
            catch (Throwable t) {}
            finally {
                closeQuietly(fileWriter);
                closeQuietly(bufferedWriter);
            }
        }
    }

    public static int getOpenScene(final Context context) {
        // The long is narrowed to int by the cast.
        return (int)readConfigLong(context, "OpenScene");
    }

    public static int getOpenType(final Context context) {
        return (int)readConfigLong(context, "OpenType");
    }

    public static void closeQuietly(final Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            }
            catch (Throwable t) {}
        }
    }

    public static String getExternalStorageRoot() {
        String state = null;
        try {
            state = Environment.getExternalStorageState();
        }
        catch (Exception ex) {}
        // "mounted" is the value of Environment.MEDIA_MOUNTED; in any other state, or when the
        // query throws, null is returned and joinPath then treats it as an empty string.
        if (!TextUtils.isEmpty(state) && state.equals("mounted")) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    /**
     * Inserts a slash only when the first part lacks a trailing one and never strips a leading
     * slash from the second: ("/a", "b") gives "/a/b", ("/a/", "b") gives "/a/b", (null, "b")
     * gives "/b".
     */
    public static String joinPath(String s, String s2) {
        if (s == null) {
            s = "";
        }
        if (s2 == null) {
            s2 = "";
        }
        final StringBuilder sb = new StringBuilder(s);
        if (!s.endsWith("/")) {
            sb.append('/');
        }
        sb.append(s2);
        return sb.toString();
    }

    /**
     * Returns true for an existing directory, the mkdirs result when nothing exists at the path,
     * and false when a non-directory file occupies it.
     */
    public static boolean ensureDirectory(String s) {
        final File file = new File(s);
        if (file.isDirectory()) {
            return true;
        }
        if (!file.exists()) {
            return file.mkdirs();
        }
        return false;
    }
}
