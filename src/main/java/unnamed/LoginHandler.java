/*
 * Logs a user in by password or by SMS code through the UserIntf.login RPC and reports exactly one
 * outcome to a LoginCallback. Both public entry points go through doLogin, which checks
 * connectivity and the required inputs, builds the request parameters and starts an asynchronous
 * string request. The reply and the response cookies go to handleLoginResponse, which maps server
 * errno values to specific callbacks. On success it builds a TokenInfo for the trimmed account.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

import java.util.Map;

public class LoginHandler {

    private final Context context;
    private final AppConfig2 config;
    private final LoginCallback listener;

    public LoginHandler(final Context context, final AppConfig2 config, final LoginCallback listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;

        // Every path, including input validation failures, reports through the listener, so a null
        // listener fails here instead of on first use.
        if (this.listener == null) {
            throw new NullPointerException("listener is Null!");
        }
    }

    public final void loginBySmsCode(final String account, final String smsCode, final String captchaId, final String captchaValue,
            final String avatarType, final String secType, final String requiredFields) {
        // The empty password makes this an SMS login, so doLogin sends only the smscode parameter.
        doLogin(account, "", smsCode, captchaId, captchaValue, false, avatarType, secType, requiredFields);
    }

    /**
     * @param account        登录帐号
     * @param password       密码
     * @param captchaId      人机识别码的ID
     * @param captchaValue   人机识别码的值
     * @param avatarType     头像大小
     * @param requiredFields 返回字段列表
     */
    public final void loginByPassword(final String account, final String password, final String captchaId, final String captchaValue,
            final String avatarType, final String secType, final String requiredFields) {
        // The empty SMS code means only the MD5 password is sent. Both entry points pass
        // ignoreCaptcha as false.
        doLogin(account, password, "", captchaId, captchaValue, false, avatarType, secType, requiredFields);
    }

    /**
     * 执行登录
     *
     * @param account        帐号
     * @param password       密码
     * @param smsCode        短信验证码
     * @param captchaId      验证码ID
     * @param captchaValue   验证码
     * @param ignoreCaptcha  是否忽略验证码校验
     * @param requiredFields 返回字段
     */
    private final void doLogin(final String account, final String password, final String smsCode, final String captchaId,
            final String captchaValue, final boolean ignoreCaptcha, final String avatarType, final String secType, final String requiredFields) {

        // Throws NullPointerException on a null account; the trimmed name is used for validation,
        // the request and the token.
        final String userName = account.trim();// 将邮箱前后空格去掉
        // With no network the call fails synchronously with category 10001 and code 20100, before
        // any input is checked.
        if (!NetworkUtils4.isNetworkAvailable(this.context)) {
            // 设置异常信息
            this.listener.onLoginError(10001, 20100, null, null);
            return;
        }
        // The request needs a non-blank account, at least one of password or SMS code, and an
        // avatar type; otherwise the else branch reports 10002 with 20015. For example, an account
        // of "  " trims to empty and fails here.
        if (!TextUtils.isEmpty(userName) && (!TextUtils.isEmpty(password) || !TextUtils.isEmpty(smsCode))
                && !TextUtils.isEmpty(avatarType)) {

            // A captcha ID without its value is rejected with 20016 before any request is built.
            if (!TextUtils.isEmpty(captchaId) && TextUtils.isEmpty(captchaValue)) { // 提交验证码
                // 设置异常信息
                this.listener.onLoginError(10002, 20016, null, null);
                return;
            }

            UserCenterRpc rpc = new UserCenterRpc(this.context, this.config, "UserIntf.login");
            rpc.params("username", userName);
            if (!TextUtils.isEmpty(password)) {
                // The password is sent only as its MD5 digest.
                rpc.params("password", PasswordEncoder.md5(password));
            }
            if (!TextUtils.isEmpty(smsCode)) {
                rpc.params("smscode", smsCode);
            }
            // 设置需要的字段
            if (TextUtils.isEmpty(requiredFields)) {
                // When the caller gives no field list, this default set is requested instead.
                rpc.params("fields", "qid,username,nickname,loginemail,head_pic,mobile");

            } else {
                rpc.params("fields", requiredFields);
            }
            rpc.params("sec_type", secType);
            rpc.params("head_type", avatarType);
            rpc.params("is_keep_alive", "1");
            if (ignoreCaptcha) {
                rpc.params("ignore_captcha", "1");
            }
            if (!TextUtils.isEmpty(captchaId) && !TextUtils.isEmpty(captchaValue)) {
                rpc.params("sc", captchaId);
                rpc.params("uc", captchaValue);
            }
            new AsyncStringRequest(this.context, rpc) {
                @Override
                protected void dataArrival(final String oj) {
                    // The trimmed user name, not the raw account, is passed on and ends up in the
                    // TokenInfo.
                    handleLoginResponse(userName, oj, getCookie());
                }

                @Override
                public void exceptionCaught(final Exception e) {
                    // Non-HTTP exceptions fall back to code 20107; HTTP exceptions keep their own
                    // error code.
                    int errorCode = 20107;
                    if (e instanceof HttpRequestException) {
                        errorCode = ((HttpRequestException) e).getErrorCode();
                    }
                    LoginHandler.this.listener.onLoginError(10001, errorCode, e.getMessage(), null);
                }

            }.execute();

        } else {
            // 设置异常信息
            this.listener.onLoginError(10002, 20015, null, null);
        }
    }

    /**
     * The checks run in this order: unparsable reply, captcha needed (5010), wrong captcha (5011),
     * email activation (20000 or 20005), dynamic password (155000), any other non-zero errno,
     * missing qid, then the cookie update. Each branch fires one callback and returns, so the
     * first match wins.
     */
    private void handleLoginResponse(String account, String jsonStr, Map<String, String> cookie) {
        if (TextUtils.isEmpty(jsonStr)) {
            // 设置异常信息
            this.listener.onLoginError(10002, 20001, null, null);
            return;
        }

        final UserJsonInfo uI = new UserJsonInfo("user");
        if (!uI.from(jsonStr)) {
            // 设置异常信息
            this.listener.onLoginError(10002, 20001, null, null);
            return;
        }

        if (uI.errno == 5010) {// 需要验证码
            this.listener.onLoginNeedCaptcha();
            return;
        }

        if (uI.errno == 5011) {// 验证码错
            this.listener.onLoginWrongCaptcha();
            return;
        }

        if (uI.errno == 20000 || uI.errno == 20005) {
            // The activation email and the mail host URL are read from the error details of the
            // reply.
            final String email = uI.errDetail.optString("loginEmail");
            final String mailHostUrl = uI.errDetail.optString("mailHostUrl");
            this.listener.onLoginNeedEmailActive(email, mailHostUrl);
            return;
        }

        if(uI.errno == 155000) {
            this.listener.onLoginNeedDynamicPwd(uI.errno, uI.errmsg, uI.errDetail);
            return;
        }

        if (uI.errno != 0) {
            // 设置异常信息
            this.listener.onLoginError(10000, uI.errno, uI.errmsg, uI.errDetail);
            return;
        }

        // A zero errno is not enough on its own: a reply without a qid is treated as a parse
        // failure with 20001.
        if (TextUtils.isEmpty(uI.qid)) {
            // 设置异常信息
            this.listener.onLoginError(10002, 20001, null, null);
            return;
        }

        // Cookies from the HTTP response are merged into the user info. If that merge fails, the
        // login reports 20002 instead of success.
        final boolean status = uI.updateUserCookie(cookie);
        if (!status) {
            // 设置异常信息
            this.listener.onLoginError(10002, 20002, null, null);
            return;
        }

        final TokenInfo uti = uI.toUserTokenInfo(account);
        this.listener.onLoginSuccess(uti);
    }
}
