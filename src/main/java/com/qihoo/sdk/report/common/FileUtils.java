package com.qihoo.sdk.report.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Small text files of the stats SDK. */
public class FileUtils {
    /** Reads at most maxLength bytes; a missing file reads as null. */
    public static String readString(File file, int maxLength) throws Exception {
        if (!file.exists()) {
            return null;
        }
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] buf = new byte[maxLength];
            int n = in.read(buf);
            return n <= 0 ? "" : new String(buf, 0, n, "UTF-8");
        } finally {
            in.close();
        }
    }

    public static void writeString(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
