package com.qihoo.sdk.report.storage;

import android.content.Context;

import com.qihoo.sdk.report.common.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * Queue of report packages waiting to be sent, one file each, oldest first.
 */
public class DataFile {
    private static long seq;

    private static File dir(Context context) {
        File dir = SdkConfig.getFile(context, "data");
        dir.mkdirs();
        return dir;
    }

    private static File oldest(Context context) {
        String[] names = dir(context).list();
        if (names == null || names.length == 0) {
            return null;
        }
        Arrays.sort(names);
        return new File(dir(context), names[0]);
    }

    public static synchronized void write(Context context, byte[] data) throws Exception {
        String name = String.format("%016d_%06d", System.currentTimeMillis(), (seq++) % 1000000);
        File tmp = new File(dir(context).getParentFile(), name + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(new File(dir(context), name))) {
            tmp.delete();
            throw new Exception("DataFile: cannot store " + name);
        }
    }

    public static synchronized boolean hasNext(Context context) {
        return oldest(context) != null;
    }

    /** The oldest package, or an empty array when none waits. */
    public static synchronized byte[] readNext(Context context) {
        File f = oldest(context);
        if (f == null) {
            return new byte[0];
        }
        try {
            FileInputStream in = new FileInputStream(f);
            try {
                byte[] buf = new byte[(int) f.length()];
                int off = 0;
                while (off < buf.length) {
                    int n = in.read(buf, off, buf.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                return buf;
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return new byte[0];
        }
    }

    public static synchronized boolean deleteCurrent(Context context) {
        File f = oldest(context);
        return f == null || f.delete();
    }

    public static synchronized void deleteAll(Context context) {
        File[] files = dir(context).listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
