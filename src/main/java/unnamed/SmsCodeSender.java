/*
 * Sends an SMS verification code request for an account and reports the outcome through an
 * optional SmsCodeCallback. A Builder collects context, config, RPC action, condition, SMS scene
 * and callback, and build copies them into a sender that has no setters. sendSmsCode validates
 * locally, adds optional parameters, fires an asynchronous user-center RPC, and maps the reply's
 * errno to one callback method.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

public class SmsCodeSender {

    private SmsCodeSender(Builder builder) {
        this.context = builder.context;
        this.config = builder.config;
        this.action = builder.action;
        this.condition = builder.condition;
        this.smsScene = builder.smsScene;
        this.callback = builder.callback;
    }

    public static final class Builder {

        private Context context;
        private AppConfig2 config;
        private String action;
        private String condition;
        private String smsScene;
        private SmsCodeCallback callback;

        public Builder(Context context) {
            // The config is captured when the Builder is created, so a later AppConfig2.initialize
            // is not seen unless setConfig is used.
            config = AppConfig2.getInstance();
            // No setter exists for action, so every sender uses this RPC name; smsScene and
            // callback stay null unless set.
            action = "CommonAccount.sendSmsCodeNew";
            condition = "0";
            this.context = context;
        }

        public Builder setConfig(AppConfig2 config) {
            this.config = config;
            return this;
        }

        public Builder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public Builder setSmsScene(String smsScene) {
            this.smsScene = smsScene;
            return this;
        }

        public Builder setCallback(SmsCodeCallback callback) {
            this.callback = callback;
            return this;
        }

        public SmsCodeSender build() {
            return new SmsCodeSender(this);
        }
    }

    private SmsCodeCallback callback;
    private Context context;
    private AppConfig2 config;
    private String action;
    private String condition;
    private String smsScene;

    /**
     * Form for a captcha retry; no destination URL is sent.
     */
    public void sendSmsCode(String account, String sign, String captchaID) {
        sendSmsCode(account, sign, captchaID, null);
    }

    /**
     * Form without a captcha pair; destUrl is sent as vt when non-empty.
     */
    public void sendSmsCode(String account, String destUrl) {
        sendSmsCode(account, null, null, destUrl);
    }

    /*
     * 发送短信验证码
     * 
     * @sign 作为sc参数提交
     * 
     * @captchaID 作为uc参数提交
     * 
     * @destUrl 作为vt参数提交
     */
    public void sendSmsCode(String account, String sign, String captchaID,
            String destUrl) {
        // Checks run in the order network, account, captcha pair, each reporting type 10002 and
        // returning early; every callback call is guarded, so a sender built without a callback
        // still sends but reports nothing.
        if (!NetworkUtils4.isNetworkAvailable(context)) {
            if (null != callback) {
                callback.onSmsCodeError(10002, 20100, null);
            }
            return;
        }
        if (TextUtils.isEmpty(account)) {
            if (null != callback) {
                callback.onSmsCodeError(10002, 20015, null);
            }
            return;
        }
        // A captcha id without a sign is rejected with 20016, but a sign without an id passes and
        // sends neither, e.g. sign "abc" with captchaID "" adds no sc or uc.
        if (TextUtils.isEmpty(sign) && !TextUtils.isEmpty(captchaID)) {
            if (null != callback) {
                callback.onSmsCodeError(10002, 20016, null);
            }
            return;
        }
        account = account.trim();
        UserCenterRpc req = new UserCenterRpc(context, config, action).params(
                "account", account).params("condition", condition);
        // Optional parameters are added only when non-empty, so null and "" behave the same.
        if (!TextUtils.isEmpty(smsScene)) {
            req.params("sms_scene", smsScene);
        }
        if (!TextUtils.isEmpty(sign) && !TextUtils.isEmpty(captchaID)) {
            req.params("sc", sign);
            req.params("uc", captchaID);
        }
        if (!TextUtils.isEmpty(destUrl)) {
            req.params("vt", destUrl);
        }
        new AsyncStringRequest(context, req, null) {
            @Override
            protected void dataArrival(String data) {
                DownSmsResultInfo downSmsResultInfo = new DownSmsResultInfo();
                // Unparseable reply text is reported as 10002/20001 rather than as a server error.
                if (!downSmsResultInfo.from(data)) {
                    if (null != callback) {
                        callback.onSmsCodeError(10002, 20001, null);
                    }
                    return;
                } else if (downSmsResultInfo.errno == 0) {
                    if (null != callback) {
                        callback.onSmsCodeSuccess(downSmsResultInfo);
                    }
                } else if (downSmsResultInfo.errno == 5010) {
                    if (null != callback) {
                        callback.onSmsCodeNeedCaptcha();
                    }
                } else if (downSmsResultInfo.errno == 5011) {
                    if (null != callback) {
                        callback.onSmsCodeWrongCaptcha();
                    }
                } else {
                    if (null != callback) {
                        callback.onSmsCodeError(10000,
                                downSmsResultInfo.errno,
                                downSmsResultInfo.errmsg);
                    }
                }
            }

            @Override
            public void exceptionCaught(Exception ex) {
                if (null != callback) {
                    // An HttpRequestException supplies its own code, any other exception maps to
                    // 20107, both with type 10001 and the exception message.
                    int errno = ex instanceof HttpRequestException ? ((HttpRequestException) ex)
                            .getErrorCode() : 20107;
                    callback.onSmsCodeError(10001, errno, ex.getMessage());
                }
            }
        }.execute();
    }
}
