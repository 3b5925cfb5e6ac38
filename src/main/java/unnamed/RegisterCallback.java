/*
 * Reports a registration outcome: token info, a captcha demand, a wrong captcha, or an error.
 */
package unnamed;

public interface RegisterCallback {

    public void onRegSuccess(TokenInfo info);

    public void onRegNeedCaptcha();

    public void onRegWrongCaptcha(int errorType, int errno, String errmsg);

    public void onRegError(int errorType, int errno, String errmsg);

}
