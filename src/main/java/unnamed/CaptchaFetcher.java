/*
 * Requests a captcha image through the UserIntf.getCaptcha RPC and passes the raw bytes to the
 * callback, together with the captcha ID read from the "sc" response header. Request failures go
 * to onCaptchaError with the HTTP error code when the exception carries one, and 20107 otherwise.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.http.HttpRequestException;

import java.util.ArrayList;
import java.util.List;

public class CaptchaFetcher {

    private final Context context;
    private final AppConfig2 config;
    private final CaptchaCallback listener;

    public CaptchaFetcher(final Context context, final AppConfig2 config, final CaptchaCallback listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    public final void fetchCaptcha() {
        UserCenterRpc rpc = new UserCenterRpc(this.context, this.config, "UserIntf.getCaptcha");

        // 选择返回的HTTP头
        List<String> httpHeaders = new ArrayList<String>();
        // This list names the headers the request collects; dataArrival reads the "sc" value back
        // as the captcha ID.
        httpHeaders.add("sc"); // 我们只需要验证码ID
        new AsyncBytesRequest(this.context, rpc, httpHeaders) {
            @Override
            protected void dataArrival(final byte[] data) {
                CaptchaInfo c = new CaptchaInfo();
                c.data = data;
                c.captchaId = getResponseHeaders().get("sc"); // 从Header里面读取sc参数
                listener.onCaptchaSuccess(c);
            }
            @Override
            public void exceptionCaught(final Exception e) {
                int errorCode = 20107;
                if (e instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException) e).getErrorCode();
                }
                listener.onCaptchaError(errorCode);
            }
        }.execute();
    }
}
