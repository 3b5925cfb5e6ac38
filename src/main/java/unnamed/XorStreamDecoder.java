/*
 * Reads a whole stream into memory and XORs it with a key derived from password through
 * ScrambleUtil. The result comes back as a new in-memory stream, or null on any failure, and the
 * input is closed whenever it is non-null.
 */
package unnamed;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class XorStreamDecoder {
    private static final boolean DEBUG = GlobalConfig.debugEnabled;

    public static InputStream decryptStream(InputStream input, String password) {
        try {
            byte[] xorKey = ScrambleUtil.xorBytes(ScrambleUtil.reverseString(password).getBytes("UTF-8"));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int read = 0;
            byte[] buffer = new byte[1024];
            int count = 0;
            // count keeps running across buffer refills, so the key stays aligned to the absolute
            // byte offset; with a 4-byte key, the first byte of the second 1024-byte chunk uses
            // key[0].
            while ((read = input.read(buffer)) >= 0) {
                for (int i = 0; i < read; i++) {
                    buffer[i] = (byte) (buffer[i] ^ xorKey[count % xorKey.length]);
                    count++;
                }
                bos.write(buffer, 0, read);
            }
            return new ByteArrayInputStream(bos.toByteArray());
        } catch (Exception e) {
            if (DEBUG)
                Log.d("EncryptFile", "parseEncryptInputStream failed", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    if (DEBUG)
                        Log.e("EncryptFile", "", e);
                }
            }
        }
        return null;
    }
}
