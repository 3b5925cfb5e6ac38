/*
 * Asks the server, through CommonAccount.checkWeakPwd, whether an account's password is
 * acceptable. The password is sent RSA-encrypted with a public key loaded from an RsaKeyHolder.
 * The reply is parsed as GeneralInfo and mapped to onSuccess or onError on the ResultCallback.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.GeneralInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

public class PasswordChecker {

	private final Context context;
	private final AppConfig2 config;
	private final ResultCallback listener;
	private final RsaKeyHolder securityHelper;

	public PasswordChecker(final Context context, final AppConfig2 config, final ResultCallback listener) {
		this.context = context;
		this.config = config;
		this.listener = listener;
		this.securityHelper = new RsaKeyHolder();
	}

	/**
	 * 验证账号密码强度够不够
	 * 
	 * @param account
	 *            密码帐号
	 * @param password
	 *            密码
	 */
	public void checkWeakPwd(final String account, final String password) {
		// 检查网络状况
		if (!NetworkUtils4.isNetworkAvailable(this.context)) {
			this.listener.onError(10001, 20100, "网络异常，连接服务器时出错");
			return;
		}

		// The key must be loaded before getPublicKey is used to encrypt the password below.
		this.securityHelper.loadKey(this.context);
		UserCenterRpc rpc = null;
		rpc = new UserCenterRpc(this.context, this.config, "CommonAccount.checkWeakPwd").params("account", account).params(
				"pwd", RsaUtils.encrypt(password, this.securityHelper.getPublicKey()));
		new AsyncStringRequest(this.context, rpc) {
			@Override
			protected void dataArrival(final String jp) {
				final GeneralInfo info = new GeneralInfo();
				// A reply that cannot be parsed gets code 20001. A parsed reply with a non-zero
				// errno is passed through with category 10000.
				if (!info.from(jp)) {
					PasswordChecker.this.listener.onError(10002, 20001, null);
					return;
				}
				if (info.errno != 0) {
					PasswordChecker.this.listener.onError(10000, info.errno, info.errmsg);
					return;
				}
				PasswordChecker.this.listener.onSuccess();
			}

			@Override
			public void exceptionCaught(final Exception e) {
				// Code 20107 is used unless an HttpRequestException supplies its own code.
				int errorCode = 20107;
				if (e instanceof HttpRequestException) {
					errorCode = ((HttpRequestException) e).getErrorCode();
				}
				PasswordChecker.this.listener.onError(10001, errorCode, e.getMessage());
			}

		}.execute();
	}
}
