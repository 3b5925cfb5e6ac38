/*
 * Decides whether an installed app with a given uid carries a valid signed VPN_KEY in its manifest
 * metadata. isVpnUidApp scans the installed apps for the uid and calls verifyVpnKey on each match.
 * verifyVpnKey takes the MD5 of each signing certificate's public key as uppercase hex and
 * hex-decodes the VPN_KEY value. It then checks that value with SignatureVerifier against a digest
 * of the hash. Any exception along the way yields false.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class SignatureUtil {
	/**
	 * 是否是VPN注入程序
	 */
	public static boolean isVpnUidApp(int uid, Context context) {
		PackageManager pm = context.getPackageManager();
		// Several packages can share one uid, so every match is checked until one verifies.
		List<ApplicationInfo> listApp = pm.getInstalledApplications(0);
		if (listApp != null) {
			for (ApplicationInfo ai : listApp) {
				if (ai.uid == uid) {
					if (verifyVpnKey(ai.packageName, context)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean verifyVpnKey(String packname, Context context) {
		boolean success = false;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packname, PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			// A missing metadata bundle or a null hash array throws inside the try, and the empty
			// catch turns that into a false result.
			String signedMsg = bundle.getString("VPN_KEY");
			for (String sha1 : getSignatureHashes(context, packname)) {
				success = SignatureVerifier.verifySignature(SignatureVerifier.publicKey, SignatureVerifier.digestSha(sha1),
						hexToBytes(signedMsg));
				if (success) {
					return success;
				}
			}
		}
		catch (Exception e) {

		}
		return success;
	}

	public final static String[] getSignatureHashes(Context context, String packageName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			String[] sigChars = new String[packageInfo.signatures.length];
			for (int i = 0; i < packageInfo.signatures.length; i++) {
				byte[] signatureChainBytes = packageInfo.signatures[i].toByteArray();
				InputStream inputStream = new ByteArrayInputStream(signatureChainBytes);
				X509Certificate certificate = (X509Certificate) factory.generateCertificate(inputStream);
				// Each entry is the MD5 of the certificate's encoded public key, not of the whole
				// certificate, written as 32 uppercase hex characters.
				sigChars[i] = md5Hex(certificate.getPublicKey().getEncoded());
			}
			return sigChars;
		}
		catch (Throwable e) {

		}
		// Returns null on any failure, including an unknown package.
		return null;
	}

	private final static String md5Hex(byte[] bytes) throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance("MD5");
		messageDigest.update(bytes);
		byte md5[] = messageDigest.digest();
		return toHex(md5);
	}

	private final static char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	private final static String toHex(byte[] data) {
		StringBuilder result = new StringBuilder(data.length * 2);
		for (int i = 0; i < data.length; ++i) {
			// The high nibble is written first, so byte 0xA7 becomes "A7".
			result.append(HEX_DIGITS[(data[i] & 0xf0) >> 4]);
			result.append(HEX_DIGITS[data[i] & 0x0f]);
		}
		return result.toString();
	}

	// 16进制转换为byte
	private static byte hexValue(char ch) {
		// Returns -1 for any character outside 0-9 and A-F.
		return (byte) "0123456789ABCDEF".indexOf(ch);
	}

	// 把一个需要转换的16进制字符串转为byte[]
	public static byte[] hexToBytes(String raw) {
		if (raw == null || raw.equals("")) {
			return null;
		}

		// Upper-casing lets lowercase input map through hexValue. Each pair of characters becomes
		// one byte; for example, "1f" gives 0x1F. An odd final character is ignored because the
		// length rounds down.
		raw = raw.toUpperCase();
		int length = raw.length() / 2;
		char[] hexChars = raw.toCharArray();
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; ++i) {
			int pos = i * 2;
			bytes[i] = (byte) (hexValue(hexChars[pos]) << 4 | hexValue(hexChars[pos + 1]));
		}
		return bytes;
	}
}
