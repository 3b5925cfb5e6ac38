/*
 * View contract for a registration page that offers both phone and email sign-up. The presenter
 * registers the register, country and send-SMS callbacks. It reads the phone number, country code,
 * SMS code, new password, captcha, protocol checkbox and an account color. It also drives the
 * captcha, the country picker, SMS auto-fill, the resend countdown and the email-register link.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 注册的View接口
 */

public interface EmailRegisterView {
    public void setRegisterAction(final ClickCallback callback);

    public void setCountryAction(final ClickCallback callback);

    public void showCaptcha(final Bitmap bitmap, final ClickCallback callback);

    public boolean isCaptchaVisiable();//判断验证码是否显示

    public boolean isProtocolChecked();//用户协议是否已经勾选

    public int getRegisterAccountColor();

    public String getCaptcha();//获取验证码

    /**
     * 当前国家的区号
     */
    public String getCountryCode();

    /**
     * 显示邮箱快速注册的入口
     */
    public void showEmailRegisterLink(final boolean override, final ClickCallback callback);

    /**
     * 短信登陆按钮倒计时以及不可点击显示
     */
    public void showSendSmsCountDown120s();

    public void setSendSmsListener(final ClickCallback callback);

    /**
     * 显示国家选择页
     */
    public void showCountrySelectView(boolean flag);

    /**
     * 修改选择国家信息
     */
    public void updateSelectedCountryInfo(String country_code, String country_name);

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
     * 新注册的密码
     */
    public String getNewPassword();
}
