package unnamed;

import com.qihoo360.accounts.QihooAccount;

import java.util.HashMap;

/**
 * Request parameter map built from two fields of the account; the account must be non-null or the
 * constructor throws.
 */
public class SsoAccountDeleter$2 extends HashMap<String, String> {
    final QihooAccount account;
    final SsoAccountDeleter deleter;

    SsoAccountDeleter$2(SsoAccountDeleter deleter, QihooAccount qihooAccount) {
        this.deleter = deleter;
        this.account = qihooAccount;
        put("Q", qihooAccount.qCookie);
        put("T", qihooAccount.tCookie);
    }
}
