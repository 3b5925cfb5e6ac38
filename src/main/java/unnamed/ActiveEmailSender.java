/*
 * Requests an activation email for an account through an asynchronous user-center RPC and reports
 * the result to the callback given at construction. Local checks run first and report at once
 * without any request; otherwise the server reply or the transport exception is turned into one
 * callback call. Each sendActiveEmail call starts its own request.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

/**
 * 发送激活邮件
 */
public class ActiveEmailSender {

    private final ActiveEmailCallback callback;
    private final Context mContext;
    private final AppConfig2 mConfig;

    public ActiveEmailSender(Context context, AppConfig2 appConfig,
            ActiveEmailCallback callback) {
        mContext = context;
        mConfig = appConfig;
        this.callback = callback;
    }

    public final void sendActiveEmail(String account, final String destUrl) {
        // Trimming before the empty check means an all-space account such as "  " is rejected with
        // 10002/20015; account must not be null.
        account = account.trim();
        if (!NetworkUtils4.isNetworkAvailable(mContext)) {
            callback.onSendActiveEmailError(10001, 20100, null);
            return;
        }
        if (TextUtils.isEmpty(account)) {
            callback.onSendActiveEmailError(10002, 20015, null);
            return;
        }

        // request
        UserCenterRpc rpc = new UserCenterRpc(mContext, mConfig,
                "CommonAccount.sendActiveEmail").params("account", account)
                .params("type", "").params("destUrl", destUrl);
        new AsyncStringRequest(mContext, rpc) {
            @Override
            protected void dataArrival(String data) {
                GeneralInfo info = new GeneralInfo();
                // Success needs both a parseable reply and errno 0; otherwise the server's errno
                // and message go out with type 10000, and an empty message becomes null.
                if (info.from(data) && info.errno == 0) {
                    callback.onSendActiveEmail();
                } else {
                    int errno = info == null ? 0 : info.errno;
                    String errmsg = info == null
                            || TextUtils.isEmpty(info.errmsg) ? null
                            : info.errmsg;
                    callback.onSendActiveEmailError(10000, errno, errmsg);
                }
            }

            @Override
            public void exceptionCaught(Exception ex) {
                // An HttpRequestException supplies its own error code, any other exception maps to
                // 20107, both reported with type 10001.
                int errno = ex instanceof HttpRequestException ? ((HttpRequestException) ex)
                        .getErrorCode() : 20107;
                callback.onSendActiveEmailError(10001, errno, ex.getMessage());
            }
        }.execute();
    }
}
