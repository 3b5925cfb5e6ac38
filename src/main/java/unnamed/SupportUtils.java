/*
 * Static helpers used across the app. They upload user feedback with device and installed-package
 * details, turn a drawable resource into a bitmap, and store and read time stamps in the default
 * shared preferences. Others read configuration text, take a package name from an intent, check
 * the locale or whether one package is installed, and copy files or streams to disk. The helpers
 * do not depend on each other, except that saveTimestamp and getTimestamp share preference keys
 * and sendFeedback relies on sneakyThrow to pass any failure to callers unchecked.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.magic.exception.FeedbackException;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

public final class SupportUtils {
    private final static boolean debug = Environment2.debug;
    private final static String TAG = SupportUtils.class.getSimpleName();

    /**
     * Builds a JSON content object, signs it together with fixed project and salt strings, and
     * posts it with the other form fields. A non-null exception from
     * FeedbackException.makeException for the response, or any earlier failure, is rethrown to the
     * caller.
     */
    public static void sendFeedback(Context context, String type, String reason, String feedback) {
        // The system property "magic.feedback.host" points the upload at another server.
        String url = String.format("http://%s/%s", System.getProperty("magic.feedback.host", "feedback.example"), "care/upload");
        Map<String, String> params = new HashMap<>();
        JSONObject content = new JSONObject();
        try {
            content.put("content", feedback);
            content.put("model", Build.MODEL);
            // Version and build are fixed strings here rather than read from the package.
            content.put("app_version", "1.3.1");
            content.put("app_build", "1010");
            JSONObject installedApps = new JSONObject();
            Map<Integer, Set<UserPluginHelper.PluginRecord>> installedPackages = UserPluginHelper
                    .getInstalledPackages(context);
            for (Map.Entry<Integer, Set<UserPluginHelper.PluginRecord>> item : installedPackages
                    .entrySet()) {
                Set<UserPluginHelper.PluginRecord> pkgs = item.getValue();
                for (UserPluginHelper.PluginRecord r : pkgs) {
                    // Only the first version seen for a package name is kept, so duplicates across
                    // keys never overwrite it. A record without PackageInfo (a plug-in app, or one no
                    // longer on the device) is left out.
                    if (r.packageInfo != null && installedApps.opt(r.packageInfo.packageName) == null) {
                        installedApps.put(r.packageInfo.packageName, r.packageInfo.versionName);
                    }
                }
            }
            // The package map is stored as a JSON string inside content, not as a nested object.
            content.put("plugins_info", installedApps.toString());

            String contentString = content.toString();
            params.put("content", content.toString());
            params.put("project", "PROJECT_ID");
            params.put("tag", "feedback");
            // The signature covers the same content string that is sent, so content must not
            // change between signing and posting.
            params.put("verify", CryptoUtils2.sign("PROJECT_ID" + contentString + "FEEDBACK_SALT"));
            params.put("sys", Build.VERSION.RELEASE);
            params.put("umsg", type);
            params.put("contact", reason);

            if (debug) {
                Log.d(TAG, params.toString());
            }
            HttpResponse response = PermissionUtils.post(context, url, params, "UTF-8", null);
            Exception e = FeedbackException.makeException(response);
            if (e != null) {
                throw e;
            }
        } catch (Exception ex) {
            // sneakyThrow always throws, so this throw is never reached. It only tells the
            // compiler the method ends here, which lets checked exceptions leave without a throws
            // clause.
            throw SupportUtils.<RuntimeException>sneakyThrow(ex);
        }
    }

    public static Bitmap getDrawableBitmap(Context context, int resId) {
        // Zero is never a valid Android resource id, so it yields null without a lookup.
        if (resId == 0) {
            return null;
        }
        Drawable d = context.getResources().getDrawable(resId);
        return DrawableConverter.toBitmap(d);
    }

    /**
     * Stores the current time in milliseconds under key and ignores null or empty keys; apply
     * writes asynchronously.
     */
    public static void saveTimestamp(@Nullable String key) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences preferences = Pref.getDefaultSharedPreferences();
            preferences.edit().putLong(key, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Reading stops at the first empty line or at the end of input, and each kept line is trimmed,
     * so "a\n b \n\nc" gives ["a", "b"]. A line of only spaces is not empty, so it is kept as "".
     * Any read error returns an empty list and drops the lines read before it. The given Reader is
     * closed.
     */
    public static List<String> readLines(Reader config){
        List<String> lines = new ArrayList<String>();
        BufferedReader reader =null;
        try{
            reader = new BufferedReader(config, 1024);
            String line;
            while (!TextUtils.isEmpty((line = reader.readLine()))){
                lines.add(line.trim());
                Log.d(TAG, "get config: "+line);
            }
        }catch (Exception e){
            Log.e(TAG, "read config file failed", e);
            lines = new ArrayList<String>(0);
        }finally {
            try {
                if (reader !=null){
                    reader.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        if (lines.size() <=0){
            lines = new ArrayList<String>(0);
        }
        return lines;
    }
    /**
     * Same reading rules as readLines, but trimmed lines are joined with no separator, so "a\nb"
     * gives "ab". On error the text read so far is returned.
     */
    public static String readText(Reader config){
        StringBuilder lines = new StringBuilder();
        BufferedReader reader =null;
        try{
            reader = new BufferedReader(config, 1024);
            String line;
            while (!TextUtils.isEmpty((line = reader.readLine()))){
                lines.append(line.trim());
                Log.d(TAG, "get config: "+line);
            }
        }catch (Exception e){
            Log.e(TAG, "read config file failed", e);
        }finally {
            try {
                if (reader !=null){
                    reader.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return lines.toString();
    }

    public final static String getPackageNameFromIntent(Intent intent) {
        String pkgName = null;
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String dataString = data.toString();
                // 8 is the length of "package:", so "package:com.x" gives "com.x" while a bare
                // "package:" gives null.
                if (dataString.startsWith("package:") && dataString.length() > 8) {
                    pkgName = dataString.substring(8);
                }
            }
        }
        return pkgName;
    }

    public static boolean isXposedInstalled(Context context) {
        boolean isXposedInstalled = false;
        try {
            // getApplicationInfo throws when the package is not installed, and the catch turns
            // that into false.
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo("de.robv.android.xposed.installer", 0);
            isXposedInstalled = info != null;
        } catch (Exception ignored) {
        }

        return isXposedInstalled;
    }

    public static boolean isChineseLocale(Context context) {
        // Compares only the language code, so any region variant of "zh" counts.
        return context.getResources().getConfiguration().locale.getLanguage().equals("zh");
    }

    /**
     * Any IOException reaches the caller, while close errors are swallowed. An existing
     * destination file is truncated.
     */
    public static void copyFile(String oldPath, String newPath) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(oldPath));
            bos = new BufferedOutputStream(new FileOutputStream(newPath));
            int len = 0;
            byte[] b = new byte[8192];
            while ((len = bis.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            bos.flush();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Copies the stream into destFile, creating missing parent folders or replacing an existing
     * file. If writing, flushing or closing fails, it deletes the partial file and returns false.
     * The input stream is not closed here, so the caller owns it.
     */
    public static boolean writeStreamToFile(InputStream is, File destFile) {
        FileOutputStream fos = null;
        boolean succeed = true;
        try {
            if (!destFile.getParentFile().exists()) {
                destFile.getParentFile().mkdirs();
            } else if (destFile.exists()) {
                destFile.delete();
            }

            fos = new FileOutputStream(destFile);
            byte[] buf = new byte[4096];
            int len;
            // read returns -1 at the end of the stream; a read of 0 bytes writes nothing and
            // loops.
            while ((len = is.read(buf)) >= 0) {
                fos.write(buf, 0, len);
            }

        } catch (Exception e) {
            succeed = false;
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                } catch (Exception e) {
                    succeed = false;
                }
                try {
                    fos.close();
                } catch (Exception e) {
                    succeed = false;
                }
            }
        }

        if (!succeed) {
            destFile.delete();
        }
        return succeed;
    }

    /**
     * Returns the stored milliseconds, or -1 for a null or empty key or a key never saved.
     */
    public static long getTimestamp(@Nullable String key) {
        if (!TextUtils.isEmpty(key)) {
            SharedPreferences preferences = Pref.getDefaultSharedPreferences();
            return preferences.getLong(key, -1);
        }
        return -1;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as is,
        // whatever its type.
        throw (T) thrown;
    }
}
