/*
 * View contract for resetting a password by phone. The presenter registers reset, send-SMS,
 * country and other-ways callbacks. It reads the phone number, country code, SMS code, new
 * password and captcha, and drives the captcha, the country picker, the resend countdown and SMS
 * auto-fill.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 重置密码的View接口
 */

public interface ResetPasswordView {
    public void setResetPasswordListener(final ClickCallback callback);

    public void showCaptcha(final Bitmap bitmap, final ClickCallback callback);

    public String getCaptcha();//获取验证码

    public boolean isCaptchaVisiable();//判断验证码view是否显示

    public void setSendSmsListener(final ClickCallback callback);

    public void setCountryAction(final ClickCallback callback);

    /**
     * 显示国家选择页
     */
    public void showCountrySelectView(boolean flag);

    /**
     * 修改选择国家信息
     */
    public void updateSelectedCountryInfo(String country_code, String country_name);
    /**
     * Registers the callback for the other-ways entry; the view decides when to invoke it.
     */
    public void setOtherWaysAction(final ClickCallback callback);

    /**
     * 获取当前国家区号
     */
    public String getCountryCode();

    /**
     * 短信登陆按钮倒计时以及不可点击显示
     */
    public void showSendSmsCountDown120s();

    /**
     * 自动填充验证码
     */
    public void fillSmsCodeET(String sms);

    /**
     * 获取手机号码
     */
    public String getPhoneNumber();

    /**
     * 获取短信验证码
     */
    public String getSmsCode();

    /**
     * 获取新密码
     */
    public String getNewPassword();
}
