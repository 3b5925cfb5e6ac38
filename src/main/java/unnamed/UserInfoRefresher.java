/*
 * Fetches fresh user info through CommonAccount.getUserInfo, using the caller's Q and T cookies,
 * and reports to a TokenRefreshCallback. The optional ssoTag and scene, set beforehand through
 * their setters, are added as parameters when non-empty. On success the reply cookies replace the
 * old ones; if that update fails, the old Q and T are kept. A TokenInfo is then delivered.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

public class UserInfoRefresher {

	private final Context context;
	private final AppConfig2 config;
	private final TokenRefreshCallback listener;

	/**
	 * Both fields stay null until set, and once set they apply to every later refresh from this
	 * instance.
	 */
	private String ssoTag = null;
	private String scene = null;

	public UserInfoRefresher(final Context context, final AppConfig2 config, final TokenRefreshCallback listener) {
		this.context = context;
		this.config = config;
		this.listener = listener;
	}

	public void setSsoTag(String ssoTag) {
	    this.ssoTag = ssoTag;
    }


	public void setScene(String scene) {
        this.scene = scene;
    }

    /**
	 * 同步用户数据
	 */
	public final void refresh(final String account, final String q, final String t) {
        // The defaults are avatar type "s" and the standard field list.
        refresh(account, q, t, "s", "qid,username,nickname,loginemail,head_pic,mobile");
	}

	/**
	 * 同步用户数据
	 */
	public final void refresh(final String account, final String q, final String t, String type, String requiredFields) {
		// The public path always checks the account; the flag on doRefresh allows that check to be
		// skipped.
		doRefresh(account, q, t, type, requiredFields, true);
	}

	private void doRefresh(final String account, final String q, final String t, String type, String requiredFields, boolean checkAccount) {
		// Trimming happens before the network check, so a null account throws even when offline.
		final String accountTrim = account.trim();// 将邮箱前后空格去掉
		// 检查网络状况
		if (!NetworkUtils4.isNetworkAvailable(this.context)) {
			this.listener.onRefreshError(10001, 20100, null);
			return;
		}

		if (checkAccount && TextUtils.isEmpty(accountTrim)) {
			this.listener.onRefreshError(10002, 20015, null);
			return;
		}

		// The caller's Q and T are sent as request cookies.
		final UserCenterRpc rpc = new UserCenterRpc(this.context, this.config, "CommonAccount.getUserInfo").params(
                "head_type", type).params("fields", requiredFields).cookie(q, t);

		if (! TextUtils.isEmpty(ssoTag)) {
		    rpc.params("sso_tag", ssoTag);
        }

		if (! TextUtils.isEmpty(scene)) {
		    rpc.params("scene", scene);
        }

		new AsyncStringRequest(this.context, rpc) {
			@Override
			protected void dataArrival(final String oj) {
				final UserJsonInfo info = new UserJsonInfo();
				if (!info.from(oj) || info.errno != 0) {
					String errmsg = null;
					// errno 1042 triggers both onInvalidQT overloads: first with the message
					// alone, then with category 10000 and the errno. Other failures go to
					// onRefreshError.
					if (info != null && info.errno == 1042) {
						if (info != null && !TextUtils.isEmpty(info.errmsg)) {
							errmsg = info.errmsg;
						}
						UserInfoRefresher.this.listener.onInvalidQT(errmsg);
						UserInfoRefresher.this.listener.onInvalidQT(10000, info.errno, errmsg);
					}
					else {
						// 设置异常信息
						final int errno = info != null ? info.errno : 0;
						if (info != null && !TextUtils.isEmpty(info.errmsg)) {
							errmsg = info.errmsg;
						}
						UserInfoRefresher.this.listener.onRefreshError(10000, errno, errmsg);
					}
					return;
				}

				if (TextUtils.isEmpty(info.qid)) {
					UserInfoRefresher.this.listener.onRefreshError(10002, 20002, null);
					return;
				}

				final boolean status = info.updateUserCookie(getCookie());
				if (!status) {
					// 至少保留旧有qt
					info.qCookie = q;
					info.tCookie = t;
				}

				// The token is built from the account exactly as passed in, not from the trimmed
				// copy.
				final TokenInfo uti = info.toUserTokenInfo(account);
				UserInfoRefresher.this.listener.onRefreshSuccess(uti);
			}

			@Override
			public void exceptionCaught(final Exception e) {
				int errorCode = 20107;
				if (e instanceof HttpRequestException) {
					errorCode = ((HttpRequestException) e).getErrorCode();
				}
				UserInfoRefresher.this.listener.onRefreshError(10001, errorCode, e.getMessage());
			}

		}.execute();
	}
}
