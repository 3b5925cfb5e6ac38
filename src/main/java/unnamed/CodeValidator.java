package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * Checks that a code the user must type (image captcha, SMS code, email code) was typed; an empty
 * one shows its toast and returns false.
 */
public class CodeValidator {

    public static boolean validateCaptcha(Context context, String captcha) {
        return check(context, captcha, ResourceIds3.StringIds.qihoo_accounts_image_captcha_null);
    }

    public static boolean validateSmsCode(Context context, String code) {
        return check(context, code, ResourceIds3.StringIds.qihoo_accounts_sms_code_null);
    }

    public static boolean validateEmailCode(Context context, String code) {
        return check(context, code, ResourceIds3.StringIds.qihoo_accounts_email_code_null);
    }

    private static boolean check(Context context, String code, int resId) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(code.trim())) {
            AccountValidator.toast(context, resId);
            return false;
        }
        return true;
    }
}
