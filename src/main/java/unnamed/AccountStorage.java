/*
 * Declares storage for saved accounts: listing them, checking whether one is saved, and removing
 * or adding one, with each call taking a Context.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;

/**
 * 账号存储接口定义 <br />
 *
 */
public interface AccountStorage {
    public QihooAccount[] getSavedAccounts(Context context);
    public boolean isAccountSaved(Context context, QihooAccount account);
    public void removeAccount(Context context, QihooAccount account);
    public void addAccount(Context context, QihooAccount account);
}
