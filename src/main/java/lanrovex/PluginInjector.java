/*
 * Loads registered plugin jars into the running app by adding each jar to the app's AssetManager
 * and injecting its dex into the class loader. Callers first register a package's expected version
 * name, version code and hash, then call inject. Under a cross-process file lock, inject refreshes
 * the working jar from a v5 directory copy, its encrypted twin, or a bundled asset, choosing
 * whichever has a newer timestamp sidecar. It then accepts the jar only if its version and hash
 * match the registration. A shared dex is injected once before the first plugin, and each package
 * name is recorded so it is injected at most once.
 */
package lanrovex;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.helper.Log;
import com.dralerio.helper.PluginUtils;
import com.qihoo.plugin.PluginFileLock;
import com.qihoo.plugin.PluginInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import unnamed.IoUtils2;

public class PluginInjector {

    /**
     * Created lazily on the first getInstance call and shared by every caller.
     */
    private static PluginInjector instance;

    /**
     * Package names already injected; inject returns 0 at once for these without touching files or
     * class loaders.
     */
    private final Set<String> injectedPlugins = new HashSet<>();
    /**
     * Expected version data per package, filled by register and read by inject and isVersionValid;
     * a later register for the same package replaces the earlier entry.
     */
    private final HashMap<String, PluginInfo> injectInfos = new HashMap<>();

    /**
     * Set only when loadOutRef succeeds, so a failed load is retried on the next inject.
     */
    private boolean outRefLoaded = false;

    private PluginInjector() {
    }

    public static PluginInjector getInstance() {
        if (instance == null) {
            instance = new PluginInjector();
        }

        return instance;
    }

    /**
     * Registration must come before inject; otherwise inject returns 2 for that package.
     */
    public void register(String pkgName, String apkVersionName, int apkVersionCode, String apkMd5) {
        // A version code of 0 is accepted; only negative codes and empty strings are rejected.
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(apkVersionName) || apkVersionCode < 0 || TextUtils.isEmpty(apkMd5)) {
            Log.e("plugin_inject", "register inject param err" + pkgName + ", " + apkVersionName + ", " + apkVersionCode + ", " + apkMd5);
            return;
        }

        Log.i("plugin_inject", "register inject: " + pkgName + ", " + apkVersionName + ", " + apkVersionCode + ", " + apkMd5);

        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.packageName = pkgName;
        pluginInfo.versionName = apkVersionName;
        pluginInfo.versionCode = apkVersionCode;
        pluginInfo.md5 = apkMd5;
        injectInfos.put(pkgName, pluginInfo);
    }

    /**
     * Returns true only if the dex was injected and its marker class then resolves through this
     * class's own loader.
     */
    private boolean loadOutRef(Context context) {
        boolean loadOutRefSuccess = false;

        File outRefDex = new File(context.getFilesDir(), "plugins_inject_apk/" + "inject_out_ref.dex");
        if (!outRefDex.exists()) {
            // The dex is copied from assets only when it is absent, so a copy already in
            // files/plugins_inject_apk is reused unchanged.
            PluginUtils.copyAsset(context, "inject_out_ref.dex", outRefDex.getParent(), "inject_out_ref.dex", true);

            if (!outRefDex.exists()) {
                Log.e("plugin_inject", "inject outref copy file err");
                return false;
            }
        }

        String libPath = context.getDir("plugins_inject_odex", Context.MODE_PRIVATE).getPath();

        try {
            DexInjector.injectDexPath(outRefDex.getAbsolutePath(), libPath);
            // Loading the marker class confirms the injected dex is visible; a
            // ClassNotFoundException here is caught and reported as failure.
            PluginInjector.class.getClassLoader().loadClass("com.qihoo.DontDeleteThisClass");
            loadOutRefSuccess = true;
        } catch (Exception e) {
            Log.e("plugin_inject", "inject outref err", e);
            e.printStackTrace();
        }
        return loadOutRefSuccess;
    }

    /**
     * Returns 0 on success or when already injected. Other codes: 1 empty name, 2 not registered,
     * 3 no jar on disk, 9 jar fails the version and hash check, 4 or 5 asset path not added, 8
     * shared dex failed, 6 plugin dex failed, 11 self-check failed, 7 name already in the set.
     */
    public int inject(String pkgName, boolean testSelfCheck) {
        if (TextUtils.isEmpty(pkgName)) {
            return 1;
        }

        if (injectedPlugins.contains(pkgName)) {
            return 0;
        }

        PluginInfo pluginInfo = injectInfos.get(pkgName);
        if (pluginInfo == null) {
            return 2;
        }

        Context context = PluginApplication.getAppContext();
        String apkVersionName = pluginInfo.versionName;
        // Working copy of the plugin; checkV5Files and checkAssetFiles both write to this same
        // path.
        File apkFile = new File(context.getFilesDir(), "plugins_inject_apk/" + pkgName + ".jar");

        File parentFile = apkFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        boolean apkFileExist = false;

        // The lock serialises the refresh-and-validate step, so concurrent callers do not
        // overwrite the working jar while it is being checked.
        PluginFileLock fileLock = new PluginFileLock(PluginApplication.getAppContext(), "plugin_inject.lock");
        try {
            fileLock.lock();
            // The v5 check runs first, so checkAssetFiles compares the asset timestamp against
            // whatever the v5 step just copied in.
            checkV5Files(context, pkgName, apkVersionName, pluginInfo);
            checkAssetFiles(context, pkgName);

            // Exceptions from the checks are only logged; the result then stays false and the
            // method falls through to code 3 or 9.
            apkFileExist = isVersionValid(apkFile, pluginInfo);

            // A jar that fails validation is deleted, so inject returns 3 rather than 9 in that
            // case.
            if (apkFile.exists() && !apkFileExist) {
                apkFile.delete();
            }
        } catch (Exception e) {
            Log.e("plugin_inject", "check file err", e);
            e.printStackTrace();
        } finally {
            fileLock.unlock();
        }

        if (!apkFile.exists()) {
            return 3;
        }

        if (!apkFileExist) {
            return 9;
        }


        AssetManager am = context.getAssets();

        try {
            // The hidden addAssetPath returns a cookie, and 0 means the path was not added.
            Method addAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            int cookie = (int) addAssetPathMethod.invoke(am, apkFile.getAbsolutePath());
            if (cookie == 0) {
                return 4;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return 5;
        }

        // The shared dex is injected before the plugin dex, once per process, on the first plugin
        // that gets this far.
        if (!outRefLoaded) {
            outRefLoaded = loadOutRef(context);
            if (!outRefLoaded) {
                return 8;
            }
        }

        String libPath = PluginApplication.getAppContext().getDir("plugins_inject_odex", Context.MODE_PRIVATE).getPath();

        try {
            DexInjector.injectDexPath(apkFile.getAbsolutePath(), libPath);
        } catch (Exception e) {
            e.printStackTrace();
            return 6;
        }

        // The self-check loads a class named from the package, calls its static no-argument
        // verify, and passes only if that returns a string equal to pkgName. For example, package
        // "abc" needs "abc" back.
        if (testSelfCheck) {
            try {
                ClassLoader classLoader = context.getClassLoader();
                Class<?> testClass = classLoader.loadClass("com.qihoo.plugin." + pkgName + ".test");
                Method method = testClass.getDeclaredMethod("verify");
                Object verifyResult = method.invoke(null);
                if (!pkgName.equals(verifyResult)) {
                    return 11;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return 11;
            }
        }
        // The name is recorded only after every step succeeds, so a failed inject can be retried.
        return injectedPlugins.add(pkgName) ? 0 : 7;
    }

    /**
     * Updates the working jar from the plugin_inject_v5 directory when a copy for this exact
     * version name is newer. The plain jar is tried before the encrypted one.
     */
    private void checkV5Files(Context context, String pkgName, String apkVersionName, PluginInfo pluginInfo) {
        Log.i("plugin_inject", "-----check v5: " + pkgName);
        // A missing or unreadable timestamp counts as 0, so any nonzero candidate timestamp wins
        // over it.
        long oldTime = 0;
        File oldApkFile = new File(context.getFilesDir(), "plugins_inject_apk/" + pkgName + ".jar");
        if (oldApkFile.exists()) {
            oldTime = readFileTimestamp(context, oldApkFile.getAbsolutePath() + ".timestamp");
        }

        File v5File = new File(context.getFilesDir(), "plugin_inject_v5/" + pkgName + "-" + apkVersionName + ".jar");
        if (v5File.exists()) {
            Log.i("plugin_inject", "v5 file exists: " + v5File.getAbsolutePath());

            long v5Time = readFileTimestamp(context, v5File.getAbsolutePath() + ".timestamp");
            // Example: a stored timestamp of 100 and a v5 timestamp of 150 trigger the copy, while
            // 100 against 100 does not.
            if (v5Time != 0 && v5Time > oldTime) {
                Log.i("plugin_inject", "v5 file is new: " + pkgName + " " + v5Time + " > " + oldTime);
                if (isVersionValid(v5File, pluginInfo)) {
                    try {
                        PluginUtils.copyFile(v5File.getAbsolutePath(), oldApkFile.getAbsolutePath());
                        PluginUtils.copyFile(v5File.getAbsolutePath() + ".timestamp",
                                oldApkFile.getAbsolutePath() + ".timestamp");

                        Log.i("plugin_inject", "copy v5 success: " + pkgName);
                        // The early return skips the encrypted copy once the plain copy succeeds.
                        // If the plain copy fails or is invalid, the encrypted one is still tried
                        // against the original oldTime.
                        return;
                    } catch (Exception e) {
                        Log.e("plugin_inject", "copy v5 fail: " + pkgName, e);
                        e.printStackTrace();
                    }
                } else {
                    Log.i("plugin_inject", "v5 file version invalid: " + pkgName);
                }
            } else {
                Log.i("plugin_inject", "v5 file is old: " + pkgName + " " + v5Time + " <= " + oldTime);
            }
        } else {
            Log.i("plugin_inject", "v5 file not exists: " + v5File.getAbsolutePath());
        }

        File v5FileEnc = new File(context.getFilesDir(), "plugin_inject_v5/" + pkgName + "-" + apkVersionName + ".jar.enc");
        if (v5FileEnc.exists()) {
            Log.i("plugin_inject", "v5 enc file exists: " + v5FileEnc.getAbsolutePath());
            long v5EncTime = readFileTimestamp(context, v5FileEnc.getAbsolutePath() + ".timestamp");

            // Decryption goes to a .tmp file beside the jar. The working jar is replaced only if
            // the decrypted result passes the version and hash check, and the .tmp is deleted
            // afterwards.
            if (v5EncTime != 0 && v5EncTime > oldTime) {
                Log.i("plugin_inject", "v5 enc file is new: " + pkgName + " " + v5EncTime + " > " + oldTime);

                InputStream in = null;
                FileOutputStream out = null;

                File tmpFile = null;

                try {
                    in = new FileInputStream(v5FileEnc);

                    tmpFile = new File(oldApkFile.getParentFile(), oldApkFile.getName() + ".tmp");
                    out = new FileOutputStream(tmpFile);

                    decryptStream(in, out);

                    if (isVersionValid(tmpFile, pluginInfo)) {
                        PluginUtils.copyFile(tmpFile.getAbsolutePath(), oldApkFile.getAbsolutePath());
                        PluginUtils.copyFile(v5FileEnc.getAbsolutePath() + ".timestamp",
                                oldApkFile.getAbsolutePath() + ".timestamp");

                        Log.i("plugin_inject", "copy v5 enc success: " + pkgName);
                    } else {
                        Log.i("plugin_inject", "v5 enc file version invalid: " + pkgName);
                    }
                } catch (Exception e) {
                    Log.e("plugin_inject", "copy v5 enc fail: " + pkgName, e);
                    e.printStackTrace();
                } finally {
                    IoUtils2.closeQuietly(in);
                    IoUtils2.closeQuietly(out);

                    tmpFile.delete();
                }
            } else {
                Log.i("plugin_inject", "v5 enc file is old: " + pkgName + " " + v5EncTime + " <= " + oldTime);
            }
        } else {
            Log.i("plugin_inject", "v5 enc file not exists: " + v5FileEnc.getAbsolutePath());
        }
    }

    /**
     * Replaces the working jar from assets/plugins when the bundled timestamp is newer. An
     * encrypted asset is preferred over the plain one. The copy here is not validated; inject
     * checks it afterwards.
     */
    private void checkAssetFiles(Context context, String pkgName) {
        Log.i("plugin_inject", "-----check assets: " + pkgName);
        long oldTime = 0;

        File oldApkFile = new File(context.getFilesDir(), "plugins_inject_apk/" + pkgName + ".jar");
        if (oldApkFile.exists()) {
            oldTime = readFileTimestamp(context, oldApkFile.getAbsolutePath() + ".timestamp");
        }

        // A missing asset timestamp reads as 0, which never counts as newer, so nothing is copied.
        long newTime = readAssetTimestamp(context, "plugins/" + pkgName + ".jar" + ".timestamp");

        if (newTime != 0 && newTime > oldTime) {
            Log.i("plugin_inject", "assets file is new: " + pkgName + " " + newTime + " > " + oldTime);
            String apkName = oldApkFile.getName();

            if (hasEncryptedAsset(apkName)) {
                Log.i("plugin_inject", "assets file is enc: " + pkgName);

                InputStream in = null;
                FileOutputStream out = null;

                File tmpFile = null;

                try {
                    tmpFile = new File(oldApkFile.getParentFile(), oldApkFile.getName() + ".tmp");
                    out = new FileOutputStream(tmpFile);

                    in = PluginApplication.getAppContext().getAssets().open("plugins/" + apkName + ".enc");
                    decryptStream(in, out);

                    // The timestamp sidecar is copied after the jar, so a failed decrypt leaves
                    // the old timestamp in place and the asset is retried next time.
                    PluginUtils.copyFile(tmpFile.getAbsolutePath(), oldApkFile.getAbsolutePath());
                    PluginUtils.copyAsset(context, "plugins/" + apkName + ".timestamp",
                            oldApkFile.getParent(), apkName + ".timestamp", true);

                    Log.i("plugin_inject", "copy assets enc success: " + pkgName);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("plugin_inject", "copy assets enc fail: " + pkgName, e);
                } finally {
                    IoUtils2.closeQuietly(in);
                    IoUtils2.closeQuietly(out);

                    if (tmpFile != null) {
                        tmpFile.delete();
                    }
                }
            } else {
                Log.i("plugin_inject", "assets file is not enc: " + pkgName);
                PluginUtils.copyAsset(context, "plugins/" + oldApkFile.getName(),
                        oldApkFile.getParent(), oldApkFile.getName(), true);
                PluginUtils.copyAsset(context, "plugins/" + oldApkFile.getName() + ".timestamp",
                        oldApkFile.getParent(), oldApkFile.getName() + ".timestamp", true);

                Log.i("plugin_inject", "copy assets success: " + pkgName);
            }
        } else {
            Log.i("plugin_inject", "assets file is old: " + pkgName + " " + newTime + " <= " + oldTime);
        }
    }

    /**
     * Decrypts with DES in ECB mode with PKCS5 padding under a fixed built-in key, streaming
     * 1024-byte chunks. Closing the cipher stream flushes the final padded block and also closes
     * out.
     */
    private void decryptStream(InputStream in, FileOutputStream out) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        byte[] key = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        Cipher c = null;
        CipherOutputStream cos = null;
        try {
            c = Cipher.getInstance("DES/ECB/PKCS5Padding");
            SecretKeySpec keyspec = new SecretKeySpec(key, "DES");
            c.init(Cipher.DECRYPT_MODE, keyspec);

            cos = new CipherOutputStream(out, c);

            byte[] b = new byte[1024];
            int numberOfBytedRead;
            // The loop reads until read returns -1, and each chunk is written through the cipher.
            while ((numberOfBytedRead = in.read(b)) >= 0) {
                cos.write(b, 0, numberOfBytedRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            IoUtils2.closeQuietly(cos);
        }
    }

    /**
     * Returns true only when assets/plugins lists a file named apkName plus ".enc". Listing errors
     * are swallowed and treated as false.
     */
    private boolean hasEncryptedAsset(String apkName) {
        boolean result = false;
        try {
            String[] assetsFiles = PluginApplication.getAppContext().getAssets().list("plugins");
            if (assetsFiles == null || assetsFiles.length == 0) {
                return result;
            }

            for (String fileName : assetsFiles) {
                if (TextUtils.equals(fileName, apkName + ".enc")) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns 0 when the file cannot be opened; otherwise reads it through readStreamTimestamp.
     * The context argument is unused here.
     */
    public static long readFileTimestamp(Context context, String path) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
        } catch (Exception e) {
        }

        return in != null ? readStreamTimestamp(in) : 0;
    }

    public static long readAssetTimestamp(Context context, String fileName) {
        AssetManager am = context.getAssets();
        InputStream in = null;
        try {
            in = am.open(fileName);
        } catch (Exception e) {
        }

        return in != null ? readStreamTimestamp(in) : 0;
    }

    /**
     * Parses the first line as a decimal long; for example, "12345" gives 12345. An empty file, a
     * blank first line or a parse failure gives 0, and the stream is always closed.
     */
    private static long readStreamTimestamp(InputStream in) {
        DataInputStream din = null;

        try {
            din = new DataInputStream(in);
            String line = din.readLine();
            if (!TextUtils.isEmpty(line)) {
                return Long.parseLong(line);
            }

            return 0;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils2.closeQuietly(din);
        }
        return 0;
    }

    /**
     * Reads the package info from the jar and requires version name, version code and computed
     * hash all to match the registration. An unparseable jar gives false.
     */
    private boolean isVersionValid(File apkFile, PluginInfo pluginInfo) {
        PluginInfo filePluginInfo = PluginInfo.fromApkPath(apkFile.getAbsolutePath());
        Log.i("plugin_inject", "file:" + (filePluginInfo != null ? filePluginInfo.versionCode : -1) + ",info=" + pluginInfo.versionCode);
        return filePluginInfo != null
                && TextUtils.equals(filePluginInfo.versionName, pluginInfo.versionName)
                && filePluginInfo.versionCode == pluginInfo.versionCode
                && TextUtils.equals(filePluginInfo.computeHash(), pluginInfo.md5);
    }
}
