/*
 * Email registration view: the presenter registers the register and switch-to-mobile callbacks,
 * and reads the email, new password, captcha, protocol checkbox and an account color.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * 注册的View接口
 */

public interface RegisterView {
    public void setRegisterAction(final ClickCallback callback);

    //用于展示切换到手机注册页面的文字按钮
    public void setMobileRegisterAction(final ClickCallback callback);

    public void showCaptcha(final Bitmap bitmap, final ClickCallback callback);

    public boolean isProtocolChecked();//用户协议是否已经勾选

    public int getRegisterAccountColor();

    public String getNewPassword();

    public String getEmail();

    public String getCaptcha();//获取验证码
}
