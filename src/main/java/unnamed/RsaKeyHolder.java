/*
 * Keeps an RSA public key, choosing among a newly supplied key, the one saved in shared
 * preferences, and a built-in default. Both loadKey and storeEncryptedKey go through storeKey,
 * which holds a lock on the holder, takes the first usable candidate and saves only a new key.
 * getPublicKey returns the default until one of them runs.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class RsaKeyHolder {

    private final String encryptionKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDiKuGw2IE5j4YwRw4RiISWwM1K\neRCl8aGI92Hm7/pVhUPx0gulQ1GO6BjYT7RWRJ49heTDVQoU26pjGvVOWxTNc7GO\nsf/g62hOUrPEWo7skr39/iaWq67SaTRgvJWMnHuFVkdSen3w7vEmS6vogoc1cVbX\n9z38vY0sF2bERTUovQIDAQAB";

    private final String defaultKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC9oNZHDXyGxNNfBhfk/+WAtjVE\nT1sLWQraDBLHd0821Ow4yp6p+zvHB6yXSUEt2/lLVW7Q0/RVHuxnwtg6cKYdDInq\nMznSLIKjXPkd6Dfft8nz8vkOdSUlzQtE3T4dvaagbH76lBGB2wuLNOV0D2UcUyvR\nu2puKtYjgDNm/O0apQIDAQAB";

    public final String prefName = "qihoo360_accounts_httprsapubkey";

    private String publicKey = defaultKey;

    private final int prefMode = Context.MODE_MULTI_PROCESS;

    private void storeKey(Context context, String key) {
        synchronized (this) {

            // 新key非空时写入存储，否则取已存储的key或默认key
            SharedPreferences prefs = context.getSharedPreferences(prefName,
                    prefMode);
            String storedKey = prefs.getString("key", "");

            // Persists a non-empty key only once it parses; otherwise the stored or default key is
            // used.
            if (!TextUtils.isEmpty(key) && isLoadableKey(key)) {
                publicKey = key;
                // commit writes synchronously, so the key is saved before the lock is released.
                prefs.edit().putString("key", publicKey).commit();
            } else {
                if (!TextUtils.isEmpty(storedKey)) {
                    publicKey = storedKey;
                } else {
                    publicKey = defaultKey;
                }
            }

            // The chosen key is parsed again, so a corrupt saved value falls back to the default
            // instead of being returned.
            if (!isLoadableKey(publicKey)) {
                publicKey = defaultKey;
            }
        }
    }

    private boolean isLoadableKey(String key) {
        try {
            RsaUtils.loadPublicKey("RSA", key);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * loadKey, shared preferences + default
     */
    public void loadKey(Context context) {
        // An empty key skips the save branch and just picks the stored or default key.
        storeKey(context, "");
    }

    /**
     * 解密rsapubkey后更新存储
     */
    public void storeEncryptedKey(Context context, String encryptedKey) {
        // The supplied value is decrypted with the embedded key first; an empty or unparsable
        // result leaves the stored or default key in use.
        storeKey(context, RsaUtils.decrypt(encryptedKey, encryptionKey));
    }

    public String getPublicKey() {
        return publicKey;
    }
}
