/*
 * Packs one plugin's data directory and the per-user ini and user-config files into a zip in the
 * cache directory, then hands the file to a helper package through a "data_transfer" call on that
 * package's content provider. The work runs on a new thread: progress 0 is reported first, zipping
 * reports up to 50, and the helper reports the rest through the InstallCallback binder sent in the
 * bundle, which maps its 0 to 100 onto 50 to 100. The file's location is AES-encrypted with a key
 * from the helper's package name and an IV from the file size, then Base64-encoded. lastSentFile
 * keeps the archive so onFinished can delete it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.dralerio.droidplugin.pm.IPackageInstallCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Export plugin data as a zip, and tell the plugin helper to import the data.
 */
public class PluginDataSender {

    private static final String TAG = PluginDataSender.class.getSimpleName();

    private static boolean DEBUG = Environment2.debug;

    public interface TransferCallback {
        void onProgress(int progress);

        void onResult(boolean ok);
    }

    /**
     * Written by the sending thread and read in InstallCallback.onFinished; each send overwrites
     * it, and onFinished deletes whatever it holds at that moment.
     */
    private File lastSentFile;

    /**
     * Export data of specific plugin to plugin helper, including its data folder, /Docker_ini, /Docker_user_config.
     *
     * @param context       context in this package
     * @param packageName   package name of plugin helper
     * @param pkg           package name of target plugin
     * @param userId        user the plugin belongs to
     * @param callback      callback of transfer progress and result
     */
    public void sendPluginData(final Context context, final String packageName, final String pkg,
                                final int userId,
                               final TransferCallback callback) {
        // Everything below runs on this worker thread, so onProgress and a failing onResult reach
        // the callback on it, not on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (callback != null) {
                        callback.onProgress(0);
                    }
                    // maxProgress 50 gives zipping the first half of the progress range.
                    File file = createPluginDataArchive(context, pkg, userId, callback, 50);
                    if (file != null && file.exists()) {
                        long size = file.length();
                        Uri uri = null;
                        String path = null;
                        lastSentFile = file;
                        // From API 24 the file goes out as a content URI from this app's
                        // FileProvider with read access granted to the helper; below that the
                        // absolute path is made readable with chmod 644.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            uri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".fileprovider",
                                    file);
                            if (DEBUG) Log.d(TAG, "send uri " + uri);
                            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // Only one of the two locations is set: on API 24 and up "tmp" holds
                            // the encrypted URI and "name" is null, below it "name" holds the
                            // encrypted path and "tmp" is null.
                            uri = Uri.parse(new String(android.util.Base64.encode(
                                    encryptAes(packageName.getBytes(), longToBytes(size), uri.toString().getBytes()),
                                    android.util.Base64.DEFAULT)));
                        } else {
                            path = file.getAbsolutePath();
                            chmod(path, "644");
                            path = new String(android.util.Base64.encode(
                                    encryptAes(packageName.getBytes(), longToBytes(size), path.getBytes()),
                                    android.util.Base64.DEFAULT));
                        }
                        if (DEBUG) Log.d(TAG, "send size " + size + ", path " + file.getAbsolutePath()
                                + ",  " + path + ", uri " + uri);
                        Bundle bundle = new Bundle();
                        // The helper reports install progress and the final result back through
                        // this binder.
                        BundleCompat.putBinder(bundle, "binder__", new InstallCallback(callback));
                        bundle.putString("name", path);
                        bundle.putLong("size", size);
                        bundle.putString("tmp", uri == null ? null : uri.toString());
                        // The provider authority is the helper package name followed by
                        // ".dkplugin_helper".
                        Uri provider = Uri.parse("content://" + packageName + ".dkplugin_helper");
                        context.getContentResolver().call(provider, "data_transfer", "", bundle);
                    } else {
                        // No archive was produced, so the transfer is reported as failed at once.
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "" + e);
                    // Any failure here, including in the encryption step, ends with
                    // onResult(false) on this thread.
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }
            }
        }).start();
    }

    /**
     * User 0 reads <data>/Plugin/<pkg>/data and other users <data>/Plugin/<userId>/<pkg>/data, so
     * user 10 with pkg "x" reads Plugin/10/x/data; returns the zip file, or null on failure.
     */
    private File createPluginDataArchive(Context context, String pkg, int userId, TransferCallback callback, int maxProgress) {
        File dataDir;
        if (userId == 0) {
            dataDir = new File(context.getFilesDir().getParent(), "Plugin/" + pkg + "/data");
        } else {
            dataDir = new File(context.getFilesDir().getParent(), "Plugin/" + userId + "/" + pkg + "/data");
        }
        // A random UUID name keeps archives from separate sends apart.
        UUID uuid = UUID.randomUUID();
        String tmpFileName = uuid.toString();
        File tmpFile = new File(context.getCacheDir(), tmpFileName);
        FileOutputStream fopt = null;
        ZipOutputStream zip = null;
        try {
            fopt = new FileOutputStream(tmpFile);
            zip = new ZipOutputStream(fopt);
            // File.list returns null when the data directory is missing, which throws here; the
            // catch then deletes the partial file and null is returned.
            for (String fileName : dataDir.list()) {
                // Entry names are relative to the data directory; the child "lib" of a top-level
                // folder named pkg is left out, and progress is only reported while that folder's
                // children are walked.
                addFileToZip(dataDir.getAbsolutePath() + File.separator, fileName, pkg + "/lib",
                        zip, callback, maxProgress, dataDir.getAbsolutePath() + File.separator + pkg);
            }
            //add ini
            File iniFile = new File(context.getFilesDir() + "/Docker_ini_" + userId);
            if (iniFile.exists()){
                // The ini and user-config files go to the zip root with no exclusion and no
                // progress reports.
                addFileToZip(iniFile.getParent() + File.separator, iniFile.getName(), null,
                        zip, null, 0, null);
            }
            //add userconfig
            File userConfigFile = new File(context.getFilesDir() + "/" + "Docker_user_config_" + userId);
            if (userConfigFile.exists()){
                addFileToZip(userConfigFile.getParent() + File.separator, userConfigFile.getName(), null,
                        zip, null, 0, null);
            }
            // finish writes the zip's central directory while the streams are still open.
            zip.finish();
        } catch (Exception e) {
            Log.e(TAG, "" + e);
            // The partial archive is removed and null is returned, which sendPluginData reports as
            // a failure.
            tmpFile.delete();
            tmpFile = null;
        } finally {
            IoUtils2.closeQuietly(fopt);
            IoUtils2.closeQuietly(zip);
        }
        return tmpFile;
    }

    /**
     * Adds a file as an entry named by its relative path, or walks a directory recursively with
     * the same parent so every entry stays relative to the first directory; the path equal to
     * exclusive is skipped with everything under it.
     */
    private void addFileToZip(String parent, String relativePath, String exclusive, ZipOutputStream zip,
                              TransferCallback callback, int maxProgress, String progressFile) throws IOException {
        if (zip != null) {
            File tmpFile = new File(parent + relativePath);
            if (tmpFile.isFile()) {
                ZipEntry entry = new ZipEntry(relativePath);
                FileInputStream input = new FileInputStream(tmpFile);
                zip.putNextEntry(entry);
                int readBytes = 0;
                byte[] content = new byte[4096];
                // Copies the file into the open entry in 4096-byte chunks until read returns -1.
                while ((readBytes = input.read(content)) != -1) {
                    zip.write(content, 0, readBytes);
                }
                zip.closeEntry();
                input.close();
            } else {
                // For a path that is neither a readable file nor a listable directory, list
                // returns null and the next line throws, ending the whole archive.
                String files[] = tmpFile.list();
                // Short-circuiting keeps files[0] from being read when the directory is empty.
                if (files.length <= 0 || files.length == 1
                        || (relativePath + File.separator + files[0]).equals(exclusive)) {
                    // Add an explicit entry for the folder when it is empty, has a single child,
                    // or its first child is the excluded path.
                    ZipEntry entry = new ZipEntry(relativePath + File.separator);
                    zip.putNextEntry(entry);
                    zip.closeEntry();
                }
                for (int i = 0; i < files.length; i++) {
                    if (!(relativePath + File.separator + files[i]).equals(exclusive)) {
                        addFileToZip(parent, relativePath + File.separator + files[i], exclusive, zip, callback,
                                maxProgress, progressFile);
                    }
                    if (callback != null) {
                        File afile = new File(tmpFile, files[i]);
                        if (afile.getParent().equals(progressFile)) {
                            // Progress grows with the child index, so 10 children with maxProgress
                            // 50 report 0, 5, ... 45; zipping never reports 50 itself.
                            int progress = i * maxProgress / files.length;
                            if (DEBUG) Log.d(TAG, "tmpFile.getParent() " + afile.getParent()
                                    + ", " + progressFile + ", " + progress);
                            callback.onProgress(progress);
                        }
                    }
                }
            }
        }
    }

    /**
     * Encrypts orig with AES, using the key and IV bytes shaped as the comments below say; on any
     * exception it logs and returns null.
     */
    private byte[] encryptAes(byte[] key, byte[] iv, byte[] orig) {
        SecretKeySpec keySpec = null;
        try {
            // key bytes are zero-padded or truncated to 32 bytes
            byte[] tmp = new byte[32];
            Arrays.fill(tmp, (byte) 0);
            System.arraycopy(key, 0, tmp, 0, key.length < tmp.length ? key.length : tmp.length);

            keySpec = new SecretKeySpec(tmp, "AES");

            // iv bytes are zero-padded or truncated to 16 bytes
            tmp = new byte[16];
            Arrays.fill(tmp, (byte) 0);
            System.arraycopy(iv, 0, tmp, 0, iv.length < tmp.length ? iv.length : tmp.length);
            IvParameterSpec ivSpec = new IvParameterSpec(tmp);

            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            return cipher.doFinal(orig);

        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }

        return null;
    }


    /**
     * Binder stub that the helper calls while importing; progress is forwarded on the calling
     * thread, while the final result is posted to the main thread.
     */
    class InstallCallback extends IPackageInstallCallback.Stub {

        private final int progressBase = 50;

        private final TransferCallback resultListener;

        private InstallCallback(TransferCallback callback) {
            resultListener = callback;
        }

        @Override
        public void onStarted(String packageName) {
        }

        @Override
        public void onProgress(String packageName, int progress) {
            if (DEBUG) Log.d(TAG, "ResultCallback progress " + progress);
            if (resultListener != null) {
                // Maps the helper's 0 to 100 onto 50 to 100, so 40 becomes 50 * 40 / 100 + 50 =
                // 70.
                resultListener.onProgress(progressBase * progress / 100 + progressBase);
            }
        }

        @Override
        public void onFinished(String packageName, final boolean success) {
            // The archive is deleted whether the import succeeded or not.
            if (lastSentFile != null) {
                lastSentFile.delete();
            }
            if (resultListener != null) {
                // The bar is set to 100 first, and the result follows 500 ms later on the main
                // thread.
                resultListener.onProgress(100);
                new android.os.Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resultListener.onResult(success);
                    }
                }, 500);
            }
        }
    }

    /**
     * Starts chmod through Runtime.exec without waiting for it; any exception is swallowed and 0
     * is returned in every case.
     */
    private int chmod(String filePath, String mode) {
        String command = "chmod " + mode + " " + filePath;
        Runtime runtime = Runtime.getRuntime();

        try {
            runtime.exec(command);
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * ByteBuffer writes big-endian by default, so 1000 becomes 00 00 00 00 00 00 03 E8.
     */
    private byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(x);
        return buffer.array();
    }

}
