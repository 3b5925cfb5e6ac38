package lanrovex;

import android.accounts.Account;

/**
 * @see android.content.SyncRequest
 */
public class SyncRequestFields {

    public static Class Class = RefClass.init(SyncRequestFields.class, "android.content.SyncRequest");

    public static RefObject<Account> mAccountToSync;
}
