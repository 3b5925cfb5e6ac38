package unnamed;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class for encrypting/decrypting data using AES 128 cipher.
 */
public class AesCipher {

	// hex-encoded AES key, 32 ASCII hex digits (placeholder)
	private static byte[] key = { 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
			48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48,
			48, 48, 48, 48 };

	/**
	 * Encrypt and encode message using AES 128 cipher. Using the secret key
	 * 'key'.
	 * 
	 * @param message
	 *            text to be encrypted and encoded.
	 * 
	 * @return encoded text: the hex IV followed by the hex ciphertext
	 */
	public static String encrypt(String message) {
		String text = null;
		byte[] encryptedData = null;
		byte[] iv = null;

		try {
			// Create the key
			byte[] rawKey = getKey();
			// Convert the text
			byte[] clearText = message.getBytes();

			// Set up the cipher
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// A fresh random IV per message, sent ahead of the ciphertext
			iv = new byte[cipher.getBlockSize()];
			new SecureRandom().nextBytes(iv);
			cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));

			// Encrypt the text
			encryptedData = cipher.doFinal(clearText);

		} catch (Exception e) {
			return text;
		}
		if (encryptedData != null) {
			text = toHex(iv) + toHex(encryptedData);
		}
		return text;
	}

	private static String toHex(byte[] buf) {
		if (buf != null) {
			String alphabet = "0123456789ABCDEF";
			StringBuffer strbuf = new StringBuffer(buf.length * 2);
			for (int i = 0; i < buf.length; i++) {
				strbuf.append(alphabet.charAt((buf[i] >> 4) & 0xf)).append(
						alphabet.charAt(buf[i] & 0xf));
			}
			return strbuf.toString();
		} else
			return "";
	}

	private static byte[] getKey() {
		return hexToBytes(new String(key, 0, 32));
	}

	/**
	 * Decrypt and decode message using AES 128 cipher. Using the secret key
	 * 'key'.
	 * 
	 * @param encrypted
	 *            text to be decrypted and decoded.
	 * @return plain text
	 */
	public static String decrypt(String encrypted) {
		String text = null;

		try {
			// Create the key
			byte[] rawKey = getKey();

			byte[] encryptedData = hexToBytes(encrypted);

			// Set up the cipher
			SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			int ivLength = cipher.getBlockSize();
			cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(
					encryptedData, 0, ivLength));

			// Decrypt the text that follows the IV
			byte[] clearData = cipher.doFinal(encryptedData, ivLength,
					encryptedData.length - ivLength);

			text = new String(clearData);
		} catch (Exception e) {
		}

		return text;
	}

	private static byte[] hexToBytes(String str) {

		int resultLen = str.length() / 2;
		byte results[] = new byte[resultLen];

		for (int i = 0; i < resultLen; i++) {
			results[i] = Integer
					.valueOf(str.substring(2 * i, 2 * i + 2), 16).byteValue();
		}
		return results;
	}
}
