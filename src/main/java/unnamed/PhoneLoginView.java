/*
 * View contract for phone-number login. The presenter registers login, send-SMS and country
 * callbacks. It reads the phone number, country code, SMS code, captcha and protocol checkbox, and
 * drives the captcha, the country picker, the resend countdown and SMS auto-fill.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 手机登录的View接口
 */

public interface PhoneLoginView {
    public void setLoginListener(final ClickCallback callback);

    public void showCaptcha(final Bitmap bitmap, final ClickCallback callback);

    /**
     * 获取验证码
     */
    public String getCaptcha();

    /**
     * 获取手机号码
     */
    public String getPhoneNumber();

    /**
     * 获取短信验证码
     */
    public String getSmsCode();

    public boolean isProtocolChecked();//用户协议是否已经勾选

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
     * 获取当前国家区号
     */
    public String getCountryCode();

    /**
     * 自动填充验证码
     */
    public void fillSmsCode(String sms);

    /**
     * 短信登陆按钮倒计时以及不可点击显示
     */
    public void showSendSmsCountDown120s();

    /**
     * Pre-fills the page with a number together with its area code and country name, unlike
     * setPhoneNumber, which sets only the number.
     */
    public void setLastLoginPhoneNumber(String phoneNumber, String areaCode, String countryName);
    public void setPhoneNumber(String phoneNumber);
}
