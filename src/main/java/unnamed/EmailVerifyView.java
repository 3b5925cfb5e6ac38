package unnamed;

/**
 * 邮箱验证激活的View
 */

public interface EmailVerifyView {
    /**
     * 显示注册邮箱
     * @param email 邮箱地址
     * @param callback 重新登陆邮箱的回调
     */
    public void showLoginEmailView(String email, final ClickCallback callback);

    /**
     * 显示用于找回密码的邮箱
     */
    public void showSecEmailView(String email, final ClickCallback callback);
}
