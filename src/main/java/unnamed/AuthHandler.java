package unnamed;

import android.content.Context;
import android.os.Bundle;

/**
 * 三方登录处理类
 */
public interface AuthHandler {

    /**
     * 判断是否是需要执行三方登录操作
     *
     * @return
     */
    public boolean isAuthLogin();

    /**
     * 是否属于三方操作事件的
     *
     * @param clickId        事件ID
     * @param mBasePresenter
     * @param requestParam   请求参数
     * @return
     */
    public boolean executeEvent(String clickId, BasePresenter mBasePresenter, Bundle requestParam);

    /**
     * 独立的授权登录处理
     *
     * @param context       上下文
     * @param requestParam  请求参数
     * @param loginCallback 回调监听
     * @return
     */
    public OAuthCallback createAuthListener(Context context, Bundle requestParam, LoginCallback2 loginCallback);
}
