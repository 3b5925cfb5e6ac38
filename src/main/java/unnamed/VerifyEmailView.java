/*
 * View contract for verifying an email by SMS code: shows the address and tips, registers the next
 * and send-SMS callbacks, runs the countdown and returns the entered code.
 */
package unnamed;

public interface VerifyEmailView {

    /**
     * 设置验证邮箱
     */
    public void setVerifyEmail(String verifyEmail);

    public void setVerifyEmailTips(String verifyEmailTips);

    /**
     * 下一步按钮
     */
    public void setNextActoin(final ClickCallback callback);

    /**
     * 短信倒数
     */
    public void showSendSmsCountDown120s();

    /**
     * 获取短信验证码
     */
    public String getSmsCode();

    public void setSendSmsListener(final ClickCallback callback);

}
