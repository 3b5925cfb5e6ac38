package lanrovex;

import android.os.IInterface;

/**
 * @see android.accounts.AccountManager
 */
public class AccountManagerRef {

    public static Class Class = RefClass.init(AccountManagerRef.class, "android.accounts.AccountManager");
    /**
     * Instance field holding the account service interface.
     */
    public static RefObject<IInterface> mService;
}
