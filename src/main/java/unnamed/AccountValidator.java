package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Checks of what the user typed as an account (phone, email, user name) before a request goes
 * out; a failed check shows its toast and returns false, as PasswordValidator does.
 */
public class AccountValidator {

    private static final int phoneRules[][] = {
            { 0, 0 },
            { 1, ResourceIds3.StringIds.qihoo_accounts_valid_phone_error_null },
            { 2, ResourceIds3.StringIds.qihoo_accounts_valid_phone_error_null },
            { 3, ResourceIds3.StringIds.qihoo_accounts_valid_phone_error_no_number }
    };

    private static final int emailRules[][] = {
            { 0, 0 },
            { 1, ResourceIds3.StringIds.qihoo_accounts_valid_email_error_null },
            { 2, ResourceIds3.StringIds.qihoo_accounts_valid_email_error_null },
            { 3, ResourceIds3.StringIds.qihoo_accounts_valid_email_error_no_email }
    };

    /** The number matches the country's pattern (11 digits without one); no toast. */
    public static boolean isPhoneMatch(Context context, String phone, String pattern) {
        return AccountFormatChecker.checkByRegex(phone, pattern) == 0;
    }

    public static boolean validatePhone(Context context, String phone, String pattern) {
        return checkRule(context, AccountFormatChecker.checkByRegex(phone, pattern), phoneRules);
    }

    public static boolean validateEmail(Context context, String email) {
        return checkRule(context, AccountFormatChecker.checkEmail(email), emailRules);
    }

    public static boolean isUsernameFilled(Context context, String account) {
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(account.trim())) {
            toast(context, ResourceIds3.StringIds.qihoo_accounts_valid_login_error_empty_username);
            return false;
        }
        return true;
    }

    private static boolean checkRule(Context c, int rule, int[][] ruleTable) {
        for (int i = 0; i < ruleTable.length; i++) {
            if (rule == ruleTable[i][0]) {
                if (ruleTable[i][1] == 0) {
                    return true;
                }
                toast(c, ruleTable[i][1]);
                return false;
            }
        }
        return false;
    }

    static void toast(Context c, int resId) {
        ToastManager.getInstance().showToast(c, ViewThemer.getResourceString(c, resId));
    }
}
