package com.qihoo360.newssdk.apull.cloudsafe.utils;

/** int and byte-array conversions of the cloud protocols' headers. */
public class SafeUtils {

    /** Four bytes of value, big-endian when bigEndian is true. */
    public static byte[] getByteArrayFromInt(int value, boolean bigEndian) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? (3 - i) * 8 : i * 8;
            b[i] = (byte) (value >>> shift);
        }
        return b;
    }

    public static int getIntFromByteArray(byte[] b, boolean bigEndian) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int shift = bigEndian ? (3 - i) * 8 : i * 8;
            value |= (b[i] & 0xff) << shift;
        }
        return value;
    }
}
