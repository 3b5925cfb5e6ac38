/*
 * Defines what the user-center presenter can ask its view to do: render a signed-in account, an
 * expired-session page, not-logged-in, error, QR-code-expiry and loading states, or move on to the
 * login or bind-phone page with a right-icon type.
 */
package unnamed;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.base.IAccountListener;
import com.qihoo360.accounts.ui.base.p.BindMobileActionCallback;

/**
 * 用户中心页相关view接口
 */

public interface AccountPageView {
    //展示用户信息
    public void showUserInfo(String userName, QihooAccount account);

    //展示过期的页面
    public void showOathView(String userName, QihooAccount account);

    //展示未登录页面
    void showNotLoginView(ClickCallback callback);

    //展示网络或系统错误
    void showOtherErrorPage(String error, ClickCallback callback);
    /**
     * Unlike showUserInfo, this receives only the user name and no QihooAccount, plus a callback
     * for the page's action.
     */
    void showLackUserInfoView(String userName, ClickCallback callback);
    //展示二维码过期
    void showQrcodeExpire(ClickCallback callback);

    //正在登录
    void showLoading();

    //跳转到登录页
    void toLoginPage(IAccountListener iAccountListener, int rightIconType);

    //跳转到绑定手机号页
    void toBindPhonePage(QihooAccount account, BindMobileActionCallback callback, int rightIconType);
}
