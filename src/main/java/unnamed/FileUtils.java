/*
 * Byte-level file helpers, plus a routine that keeps a JSON log of test cases on external storage.
 * saveTestCase reads the log with readFileBytes, appends one record to its "test_case_array" and
 * rewrites the whole file through writeBytesToFile. The class lock stops concurrent callers in one
 * process from losing each other's records. Streams opened here are released through closeQuietly
 * in finally blocks, and failures show up as a false or null return rather than a thrown
 * exception.
 */
package unnamed;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Computed once, when the class loads, from the external storage root; saveTestCase needs this
     * directory to exist already.
     */
    private static String TEST_DIR = Environment.getExternalStorageDirectory().getAbsolutePath().concat(File.separator).concat("authguideTest");
    private static String TEST_CASE_FILE_NAME = "authguideTestCase";

    /**
     * Returns true once all bytes are written. A null array returns false without opening,
     * creating or truncating the file, and an open or write failure is printed and also gives
     * false.
     */
    public static boolean writeBytesToFile(byte[] bytes, File file) {
        boolean succeed = false;
        if (bytes != null) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(bytes);
                succeed = true;
                fos.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
            }
        }
        return succeed;
    }

    /**
     * Synchronized on the class, so two callers cannot both read the old content and then
     * overwrite each other's added record.
     */
    public synchronized static void saveTestCase(String action, long timestamp, int authCode, int authStatus, String extraInfo) {
        File testCaseFile = new File(TEST_DIR.concat(File.separator).concat(TEST_CASE_FILE_NAME));
        byte[] bytes = null;
        if (testCaseFile != null && testCaseFile.exists()) {
            bytes = FileUtils.readFileBytes(testCaseFile);
        } else {
            // createNewFile fails when TEST_DIR is missing; the error is only logged, and the
            // later write then just returns false.
            try {
                testCaseFile.createNewFile();
            } catch (Exception e) {
                Log.e(GlobalConfig.sdkTag, e.getMessage(), e);
            }
        }
        String content = "";
        if (bytes != null) {
            content = new String(bytes);
        }
        try {
            JSONObject jsContent = null;
            // An empty file starts a fresh object, while content that is not valid JSON throws
            // JSONException here, leaving the file unchanged.
            if (TextUtils.isEmpty(content)) {
                jsContent = new JSONObject();
            } else {
                jsContent = new JSONObject(content);
            }
            JSONArray jsTestCases;
            if (jsContent != null && jsContent.has("test_case_array")) {
                jsTestCases = jsContent.getJSONArray("test_case_array");
            } else {
                jsTestCases = new JSONArray();
            }
            JSONObject jsCurrent = new JSONObject();
            jsCurrent.put("action", action);
            jsCurrent.put("timestamp", timestamp);
            jsCurrent.put("auth_code", authCode);
            jsCurrent.put("status", authStatus);
            jsCurrent.put("extra_info", extraInfo);
            // Records are appended, so the array keeps call order, oldest first.
            jsTestCases.put(jsCurrent);
            jsContent.put("test_case_array", jsTestCases);
            writeBytesToFile(jsContent.toString().getBytes(), testCaseFile);
        } catch (JSONException e) {
            Log.e(GlobalConfig.sdkTag, e.getMessage(), e);
        }
    }


    /**
     * Ignores null and swallows any failure from close, logging it at debug level, so it can run
     * in finally blocks without hiding the original exception.
     */
    public static final void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                LogUtil.logDebug(GlobalConfig.sdkTag, e.toString());
            }
        }
    }

    /**
     * Copies src over dst; false when either side fails.
     */
    public static boolean copy(File src, File dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            FileChannel channel = in.getChannel();
            // A single transferTo call covers the source's current size from position 0. Any open
            // or transfer failure returns false, and both streams are still closed in finally.
            channel.transferTo(0, channel.size(), out.getChannel());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 获得文件字节流
     */
    public static byte[] readFileBytes(File file) {
        byte[] buffer = null;
        FileInputStream fis = null;
        FileChannel fileChannel = null;
        try {
            fis = new FileInputStream(file);
            fileChannel = fis.getChannel();
            // The whole file goes into one array sized to its current length. A missing file
            // returns null, while a failure after allocation still returns the allocated array.
            int size = (int) fileChannel.size();
            buffer = new byte[size];
            ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
            fileChannel.read(byteBuffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(fileChannel);
            closeQuietly(fis);
        }

        return buffer;
    }

    /**
     * 确保文件夹存在.
     *
     * @param dir the directory
     * @return if <code>dir</code> is not null and the directory exists
     */
    public static boolean ensureDirectory(String dir) {
        return ensureDirectory(new File(dir));
    }

    /**
     * 确保文件夹存在.
     *
     * @param dir the directory
     * @return if <code>dir</code> is not null and the directory exists
     */
    public static boolean ensureDirectory(File dir) {
        // Passes replaceIfFound as false, so a path taken by an existing non-directory is left
        // alone and reported as false.
        return ensureDirectory(dir, false);
    }

    /**
     * 创建文件夹
     *
     * @param file           目录文件
     * @param replaceIfFound 如果目录被占用, 是否替换占用的文件（文件），默认为false
     * @return 如果目录创建成功 返回 {@code true}。如果目录被占用或替换失败返回 {@code false};
     * 如果目录参数为null也返回false，反之 {@code true}
     */
    public static boolean ensureDirectory(File file, boolean replaceIfFound) {
        boolean success = false;
        if (file != null) {
            if (file.isDirectory()) {
                success = true;
            } else if (!file.exists()) {
                success = file.mkdirs();
            } else if (replaceIfFound
                    && file.delete()) {
                success = file.mkdirs();
            }
        }

        return success;
    }

}
