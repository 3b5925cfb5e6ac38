/*
 * Provides file and logging helpers for the shell. Logging checks SdkConfig2.debugEnabled on every
 * call, so changing the flag takes effect immediately.
 */
package com.ak.torch.shell.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TorchUtils {

    /**
     * 目录不存在时创建目录
     */
    public static boolean ensureDir(String dirPath) {
        // A null or empty path returns false. If anything already exists at the path the method
        // returns true; otherwise it returns the result of mkdirs.
        if (TextUtils.isEmpty(dirPath))
            return false;
        File fw = new File(dirPath);
        if (!fw.exists()) {
            return fw.mkdirs();
        }
        return true;
    }

    /**
     * 复制 Assets 文件
     *
     * @param context Context
     * @param assertFilePath  assets 中文件路径
     * @param desFile     目标文件对象
     * @return size    目标文件总大小
     */
    public static int copyAssetToFile(Context context, String assertFilePath, File desFile) throws IOException {
        FileOutputStream outputStream = null;
        BufferedOutputStream bos = null;
        InputStream is = null;
        try {
            // Deleting and recreating leaves the target empty before the copy starts, so any
            // earlier content is gone even if the copy then fails.
            desFile.delete();
            desFile.createNewFile();
            is = context.getAssets().open(assertFilePath);
            // The returned size is the stream's available() value taken before reading, not a
            // count of bytes written. CoreLoader stores it and later compares it with available()
            // on the same asset.
            int size = is.available();
            outputStream = new FileOutputStream(desFile, false);
            bos = new BufferedOutputStream(outputStream);
            int len;
            byte[] chunk = new byte[1024];
            while ((len = is.read(chunk)) != -1) {
                bos.write(chunk, 0, len);
            }
            bos.flush();
            return size;
        } catch (Throwable e) {
            // Rethrown so callers see the failure, and the finally block still closes the streams.
            throw e;
        } finally {
            if (null != bos) bos.close();
            if (null != outputStream) {
                outputStream.flush();
                outputStream.close();
            }
            if (null != is) is.close();
        }
    }

    /**
     * 日志输出（带异常）
     */
    public static void logError(String msg, Throwable t) {
        if (SdkConfig2.debugEnabled) {
            Log.d("TORCHAD", msg, t);
        }
    }

    /**
     * 日志输出（debug级别）
     */
    public static void logDebug(String msg) {
        if (SdkConfig2.debugEnabled) {
            Log.d("TORCHAD", msg);
        }
    }

}
