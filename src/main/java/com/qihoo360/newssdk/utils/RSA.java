package com.qihoo360.newssdk.utils;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with an X.509 public key given in Base64: encryption of text of any length in
 * blocks, and decryption of what the server signed with its private key.
 */
public class RSA {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static RSAPublicKey publicKey(String base64Key) throws Exception {
        byte[] der = Base64.decode(base64Key, Base64.DEFAULT);
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        return (RSAPublicKey) key;
    }

    private static byte[] doBlocks(Cipher cipher, byte[] input, int block) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int off = 0; off < input.length; off += block) {
            out.write(cipher.doFinal(input, off, Math.min(block, input.length - off)));
        }
        return out.toByteArray();
    }

    /** Base64 (no wrap) of data encrypted with the public key; "" on any failure. */
    public static String encrypt(String data, String base64PublicKey) {
        try {
            RSAPublicKey key = publicKey(base64PublicKey);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            int block = key.getModulus().bitLength() / 8 - 11;
            return Base64.encodeToString(doBlocks(cipher, data.getBytes("UTF-8"), block), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** Decrypts Base64 text, block by block, with the public key (UTF-8 result). */
    public static String decryptLongByPublic(String base64Data, String base64PublicKey) throws Exception {
        RSAPublicKey key = publicKey(base64PublicKey);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        int block = key.getModulus().bitLength() / 8;
        return new String(doBlocks(cipher, Base64.decode(base64Data, Base64.DEFAULT), block), "UTF-8");
    }
}
