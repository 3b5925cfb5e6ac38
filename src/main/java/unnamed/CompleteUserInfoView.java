/*
 * View contract for completing a profile. The presenter wires callbacks for submit, send SMS code,
 * country selection, phone focus change and skip, then reads back the phone, password, SMS code
 * and captcha. On request the view shows the captcha, the country picker, the chosen country and
 * the SMS countdown, and shows or hides the password field and the skip button.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 完善个人信息的View接口
 */

public interface CompleteUserInfoView {
    public void setCompleteUserInfoListener(final ClickCallback callback);
    public void setSendSmsCodeListener(final ClickCallback callback);
    public void setSelectCountryListener(final ClickCallback callback);
    public void setPhoneFocusChangeListener(final ClickCallback callback);

    public void setJumpClickListener(final ClickCallback callback);
    public void setJumpBtnVisibility(final int visibility);

    public void showCaptcha(final Bitmap bitmap, final ClickCallback callback);
    public String getCaptcha();//获取验证码
    public boolean isCaptchaVisiable();//判断验证码view是否显示

    //显示国家选择页
    public void showCountrySelectView(boolean flag);

    //修改选择国家信息
    public void showCountry(String country_code, String country_name);

    //获取手机号码
    public String getPhoneNumber();

    //获取新密码
    public String getPassword();

    //获取短信验证码
    public String getSmsCode();

    public void showSmsCountdown();
    public void showPasswordView(boolean showFlag);
}
