/*
 * Receives an SMS code request's outcome: success with server data, a captcha demand, a rejected
 * captcha, or an error.
 */
package unnamed;

import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;

public interface SmsCodeCallback {

    public abstract void onSmsCodeSuccess(DownSmsResultInfo info);

    public abstract void onSmsCodeNeedCaptcha();

    public abstract void onSmsCodeWrongCaptcha();

    public abstract void onSmsCodeError(int errType, int errno, String errmsg);
}
