package unnamed;

import android.content.Context;

/**
 * Checks another app against this one: it passes when the two share a signing certificate
 * (SignatureUtil's hashes). A passing app is a client with read and write rights.
 */
public class ClientAuthChecker {

    private final String packageName;
    private boolean verified;

    public ClientAuthChecker(String packageName) {
        this.packageName = packageName;
    }

    public boolean verify(Context context) {
        verified = false;
        String[] theirs = SignatureUtil.getSignatureHashes(context, packageName);
        String[] ours = SignatureUtil.getSignatureHashes(context, context.getPackageName());
        if (theirs != null && ours != null) {
            for (String their : theirs) {
                for (String our : ours) {
                    if (their != null && their.equals(our)) {
                        verified = true;
                    }
                }
            }
        }
        return verified;
    }

    /** The rights of the package after verify(). */
    public ClientInfo getClientInfo() {
        if (!verified) {
            return ClientInfo.create(packageName);
        }
        return new ClientInfo(packageName.hashCode(), 0,
                ClientInfo.VALUE_CLIENT | ClientInfo.VALUE_READ | ClientInfo.VALUE_WRITE, null);
    }
}
