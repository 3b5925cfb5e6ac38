/*
 * Keeps one process-wide AccountStorage in a static field that stays null until setLocalAccounts
 * or useDefaultLocalAccounts fills it; a later call replaces the earlier value.
 */
package unnamed;

import com.qihoo360.accounts.base.common.DefaultLocalAccounts;

public class AccountsConfig {

    public static final void setLocalAccounts(AccountStorage localAccounts) {
        AccountsConfig.localAccounts = localAccounts;
    }

    public static final void useDefaultLocalAccounts() {
        AccountsConfig.setLocalAccounts(new DefaultLocalAccounts());
    }

    public static AccountStorage localAccounts = null;

    private static boolean sStopMessageLogic = true;

    private static boolean sStopMessageThumb = true;

    private static boolean sStopPhoneMessageThumb = true;

    private static boolean sCustomAccountConfig = false;


    private static boolean sUseMiPush = false;

}
