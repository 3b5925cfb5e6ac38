/*
 * Loads the core jar from app-private storage, wraps its bridge class in a CoreBridge and caches
 * that for the process. While holding a lock file, it chooses between restoring the bundled asset
 * core and promoting a downloaded newcore.jar to finalcore.jar. It copies the asset when no final
 * jar exists and then loads the jar with DexClassLoader. An asset size recorded in
 * SharedPreferences, plus a switch key, decide when a promoted core is discarded.
 */
package com.ak.torch.shell.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.shell.base.FileLocker;
import com.ak.torch.shell.base.SdkConfig2;
import com.ak.torch.shell.base.TorchUtils;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 内核加载
 */
public final class CoreLoader {

    /**
     * Once set, later calls return it without touching files or the lock.
     */
    private static CoreBridge coreBridge;

    /**
     * 内核文件Dir
     */
    private static String coreDirPath;
    /**
     * 内核文件opt
     */
    private static String optDirPath;
    /**
     * 内核文件
     */
    private static File finalCoreJar;

    private static Context appContext = null;

    private static Context context = null;

    @Nullable
    public static synchronized CoreBridge getCoreBridge(Context pContext) {
        if (coreBridge != null) {
            return coreBridge;
        }
        // Assets and the parent class loader come from the caller's context, while paths and
        // preferences use the application context.
        context = pContext;
        appContext = pContext.getApplicationContext();
        saveCoreApiVersion();
        try {
            coreDirPath = appContext.getFilesDir().getAbsolutePath() + File.separator + SdkConfig2.coreDir;
            optDirPath = appContext.getFilesDir().getAbsolutePath() + File.separator + SdkConfig2.optDir;
            TorchUtils.ensureDir(coreDirPath);
            TorchUtils.ensureDir(optDirPath);
            finalCoreJar = new File(coreDirPath + SdkConfig2.finalCoreJarName);
        } catch (Throwable e) {
            TorchUtils.logError("getCoreBridge initFiles Err", e);
            // coreBridge is still null here, so setup errors return null and the next call
            // retries.
            return coreBridge;
        }
        //创建进程锁
        FileLocker fileLocker = createLocker();
        //尝试加锁，最长等待 15s，超时则放弃加载
        if (!fileLocker.tryLockTimeWait(1000 * 15, 50)) {
            // Returns null without loading, so the next call tries again.
            TorchUtils.logDebug("getCoreBridge tryLockTimeWait Err");
            return coreBridge;
        }
        //找到本地下载的更新内核文件 newcore.jar
        File newCoreJarFile = new File(coreDirPath + SdkConfig2.newCoreJarName);
        //默认内核大小变化或开关打开时，改用默认内核
        if (shouldUpdateFinalCore()) {
            //重置默认内核大小，不应用上次更新内核
            saveDefaultCoreSize(0);
            // Deleting the final jar forces the asset copy below, which records the new size. Any
            // newcore.jar is left in place and not used this time.
            if (finalCoreJar.exists()) {
                //删除上次内核文件
                finalCoreJar.delete();
            }
        } else {
            // This branch runs only when the recorded size matches the asset and the switch is
            // off. A downloaded newcore.jar then replaces the final jar; otherwise the previous
            // final core is reused.
            if (newCoreJarFile.exists()) {
                //新内核改名为最终内核
                newCoreJarFile.renameTo(finalCoreJar);
            }
        }
        //没有内核文件时复制默认内核
        if (!finalCoreJar.exists()) {
            try {
                int coreSize = TorchUtils.copyAssetToFile(context, SdkConfig2.defaultCoreJarName, finalCoreJar);
                // The size is saved only after a successful copy. After an IOException it stays at
                // its earlier value, which is 0 after a reset, so the next call chooses the asset
                // again.
                saveDefaultCoreSize(coreSize);
            } catch (IOException e) {
                TorchUtils.logError("defJarToFinalJar Exception", e);
            }
        }
        if (finalCoreJar.exists()) {
            try {
                // Optimized output goes to optDirPath. The caller's class loader is the parent, so
                // BridgeObject resolves to the shell's own class.
                ClassLoader tmpClassLoader = new DexClassLoader(finalCoreJar.getAbsolutePath(), optDirPath, null, context.getClassLoader());
                // newInstance needs a public no-argument constructor. Any failure is logged and
                // leaves coreBridge null.
                BridgeObject bridgeObject = (BridgeObject) tmpClassLoader.loadClass(SdkConfig2.bridgeClassName).newInstance();
                coreBridge = new CoreBridge(bridgeObject);
                TorchUtils.logDebug("getCoreBridge suc pid:" + android.os.Process.myPid() + " tid:" + Thread.currentThread().getId());
            } catch (Throwable e) {
                TorchUtils.logError("getCoreBridge loadBridge Err", e);
            }
        }
        // Reached after both successful loading and the caught load failure.
        fileLocker.unlock();
        return coreBridge;
    }

    /**
     * 在沙盒内部目录中的进程锁。
     */
    private static FileLocker createLocker() {
        // The lock file lives in the core directory. If creating it fails, the error is printed
        // and the locker is still built on that path.
        File lockFile = new File(coreDirPath + SdkConfig2.lockerFileName);
        if (!lockFile.exists()) {
            try {
                lockFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new FileLocker(lockFile.getAbsolutePath());
    }

    /**
     * 是否需要改用默认内核
     */
    private static boolean shouldUpdateFinalCore() {
        // Example: a stored 0 (first run or reset) returns true. Stored 1200 with an asset of 1200
        // and the switch off returns false, keeping the updated core. Stored 1200 with an asset of
        // 1300 returns true, and an unreadable asset also returns true.
        int sp_defaultcore_size = appContext.getSharedPreferences(SdkConfig2.prefsName, Context.MODE_PRIVATE).getInt(SdkConfig2.defaultCoreSizeKey, 0);
        if (sp_defaultcore_size != 0) {
            //获取默认Asset文件Size
            int assets_defaultcore_size = 0;
            try {
                InputStream defaultCoreIn = context.getAssets().open(SdkConfig2.defaultCoreJarName);
                try {
                    assets_defaultcore_size = defaultCoreIn.available();
                } finally {
                    defaultCoreIn.close();
                }
            } catch (Throwable e) {
                TorchUtils.logError("findFinalJar getDefaultCoreSize Err", e);
                return true;
            }
            if (sp_defaultcore_size == assets_defaultcore_size) {
                //大小没有发生变化
                Boolean dex_coreswitch = appContext.getSharedPreferences(SdkConfig2.prefsName, Context.MODE_PRIVATE).getBoolean(SdkConfig2.defaultCoreSwitchKey, false);
                //判断是否需要重新替换defaultJar
                return dex_coreswitch;
            }
        }
        //需要替换
        return true;
    }

    private static void saveCoreApiVersion() {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(SdkConfig2.prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(SdkConfig2.sdkVersionKey, SdkConfig2.sdkVersion);
        editor.apply();
    }

    /**
     * The key includes sdkVersion, so a different sdkVersion reads 0 and the asset core is
     * restored.
     */
    private static void saveDefaultCoreSize(int coreSize) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences(SdkConfig2.prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(SdkConfig2.defaultCoreSizeKey, coreSize);
        editor.apply();
    }
}
