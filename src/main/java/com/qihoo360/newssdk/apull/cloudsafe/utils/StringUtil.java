package com.qihoo360.newssdk.apull.cloudsafe.utils;

import java.security.MessageDigest;
import java.util.zip.CRC32;

/** Checksums of the cloud protocols. */
public class StringUtil {

    public static int getCRC32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }

    public static String MD5Encode(byte[] data) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(d.length * 2);
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** MD5 of the text's UTF-8 bytes (the news part's cache keys). */
    public static String MD5Encode(String text) {
        try {
            return MD5Encode(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }
}
