package unnamed;

import android.graphics.Bitmap;

/**
 * Password login form. The captcha is only present after showCaptcha.
 */
public interface LoginView {
	/** 设置登录按钮回调 */
	void setLoginBtnOnClickListener(ClickCallback clickCallback);

	/** 显示验证码 */
	void showCaptcha(Bitmap captcha, ClickCallback clickCallback);

	/**
	 * 获取用户名
	 *
	 * @return
	 */
	String getAccount();

	/**
	 * 获取密码
	 *
	 * @return
	 */
	String getPassword();

	/**
	 * 获取验证码
	 *
	 * @return
	 */
	String getCaptcha();
}
