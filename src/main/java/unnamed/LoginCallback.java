package unnamed;

import org.json.JSONObject;

/**
 * 登录回调接口
 */
public interface LoginCallback {

    /**
     * 登录成功
     * 
     * @param tokenInfo 用户信息
     */
    public abstract void onLoginSuccess(TokenInfo tokenInfo);

    /**
     * 需要输入验证码
     */
    public abstract void onLoginNeedCaptcha();

    /**
     * 需要邮箱验证
     * 
     * @param loginemail 登录邮箱
     * @param url 邮箱验证地址
     */
    public abstract void onLoginNeedEmailActive(String loginemail, String url);

    /**
     * 验证码错误
     */
    public abstract void onLoginWrongCaptcha();

    /**
     * 需要输入动态密码
     * 
     * @param errno 错误码
     * @param errmsg 提示信息
     * @param extra 相关额外信息
     */
    public abstract void onLoginNeedDynamicPwd(int errno, String errmsg,
            JSONObject extra);

    /**
     * 登录错误
     * 
     * @param errorType 错误类型
     * @param errno 相应的错误码
     * @param errmsg 错误信息（可能为 null)
     * @param data 相关数据（可能为 null）
     */
    public abstract void onLoginError(int errorType, int errno, String errmsg,
            JSONObject data);
}
