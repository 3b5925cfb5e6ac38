/*
 * View contract for binding a phone number. The presenter registers callbacks for the bind,
 * send-SMS and country taps. It reads the phone number, country code, SMS code and captcha back,
 * and drives the captcha, the country picker, SMS auto-fill and the 120-second resend countdown.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 绑定手机号码的View接口
 */

public interface BindMobileView {
    public void setBindMobileListener(final ClickCallback callback);

    public void showCaptcha(final Bitmap bitmap, final ClickCallback callback);

    public String getCaptcha();

    /**
     * Presenters can check this before deciding whether getCaptcha() belongs in the request.
     */
    public boolean isCaptchaVisiable();//判断验证码view是否显示

    public void setSendSmsListener(final ClickCallback callback);

    /**
     * 显示国家选择页
     */
    public void showCountrySelectView(boolean flag);

    public void setCountryAction(final ClickCallback callback);

    /**
     * 修改选择国家信息
     */
    public void updateSelectedCountryInfo(String country_code, String country_name);

    /**
     * 获取当前国家区号
     */
    public String getCountryCode();

    /**
     * 短信登陆按钮倒计时以及不可点击显示
     */
    public void showSendSmsCountDown120s();

    /**
     * 获取手机号码
     */
    public String getPhoneNumber();

    /**
     * 获取短信验证码
     */
    public String getSmsCode();

    /**
     * 自动填充验证码
     */
    public void fillSmsCodeET(String sms);
}
