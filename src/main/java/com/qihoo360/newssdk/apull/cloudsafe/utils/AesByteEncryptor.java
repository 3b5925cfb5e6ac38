package com.qihoo360.newssdk.apull.cloudsafe.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES-128 (ECB, PKCS#5 padding) with a given 16-byte key; null when the key or data is bad. */
public class AesByteEncryptor {

    public static byte[] encryptDataWithSpecKey(byte[] key, byte[] data) {
        return run(Cipher.ENCRYPT_MODE, key, data);
    }

    public static byte[] decryptDataWithSpecKey(byte[] key, byte[] data) {
        return run(Cipher.DECRYPT_MODE, key, data);
    }

    private static byte[] run(int mode, byte[] key, byte[] data) {
        if (key == null || key.length != 16 || data == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            return null;
        }
    }
}
