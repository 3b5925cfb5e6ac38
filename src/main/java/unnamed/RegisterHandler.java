/*
 * Registers accounts through CommonAccount.register and reports to a RegisterCallback. Each entry
 * point trims the account, builds the request with buildRegisterRpc and starts an asynchronous
 * string request. buildRegisterRpc reports its own failures and returns null, which ends the call.
 * The register path expects user info with a qid and turns the reply cookies into a TokenInfo.
 * registerByEmail asks for email activation and passes only the mail host URL onward.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.accounts.api.auth.i.IEmailRegisterListener;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.EmailActiveRegisterInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;

public class RegisterHandler {

	private final Context context;
	private final AppConfig2 config;
	private RegisterCallback listener;

	public RegisterHandler(final Context context, final AppConfig2 config, final RegisterCallback listener) {
		this.context = context;
		this.config = config;
		this.listener = listener;
	}

	@Deprecated
	public final void register(final String account, final String password, final String captchaId, final String captchaValue) {
	    // Fills in avatar type "s" and the default field list, then delegates to the longer
	    // overload.
	    register(account, password, captchaId, captchaValue, "s", "qid,username,nickname,loginemail,head_pic,mobile");
	}

    @Deprecated
    public final void register(final String account, final String password, final String captchaId, final String captchaValue,
            String photoType, String requiredFields) {
        // A null account throws NullPointerException here, before the network check.
        final String accountTrim = account.trim();// 将邮箱前后空格去掉

        UserCenterRpc rpc = null;
        rpc = buildRegisterRpc(accountTrim, password, captchaId, captchaValue, false, photoType, requiredFields);
        // A null result means buildRegisterRpc has already notified the listener, so nothing more
        // is reported.
        if (rpc == null) {
            return;
        }

        new AsyncStringRequest(this.context, rpc) {
            @Override
            protected void dataArrival(final String oj) {
                final UserJsonInfo info = new UserJsonInfo();
                if (!info.from(oj) || info.errno != 0) {
                    // Error replies split three ways. 5010 asks for a captcha, and 5011 reports a
                    // wrong captcha with its errno and message. Anything else goes to onRegError,
                    // with an empty string in place of a missing message.
                    if (accountTrim != null && info.errno == 5010) {
                        RegisterHandler.this.listener.onRegNeedCaptcha();
                    } else if (accountTrim != null && info.errno == 5011) {
                        RegisterHandler.this.listener.onRegWrongCaptcha(10000, info.errno, info.errmsg);
                    } else {
                        final int errno = info.errno;
                        // 设置异常信息
                        final String errmsg;
                        if (!TextUtils.isEmpty(info.errmsg)) {
                            errmsg = info.errmsg;
                        } else {
                            errmsg = "";
                        }
                        RegisterHandler.this.listener.onRegError(10000, errno, errmsg);
                    }
                    return;
                }

                // A zero errno without a qid is reported with 20002, and so is a failed cookie
                // update below.
                if (TextUtils.isEmpty(info.qid)) {
                    RegisterHandler.this.listener.onRegError(10002, 20002, null);
                    return;
                }

                final boolean status = info.updateUserCookie(getCookie());
                if (!status) {
                    RegisterHandler.this.listener.onRegError(10002, 20002, null);
                    return;
                }

                // The token is keyed to the trimmed account.
                final TokenInfo uti = info.toUserTokenInfo(accountTrim);
                RegisterHandler.this.listener.onRegSuccess(uti);
            }

            @Override
            public void exceptionCaught(final Exception e) {
                int errorCode = 20107;
                if (e instanceof HttpRequestException) {
                    errorCode = ((HttpRequestException) e).getErrorCode();
                }
                RegisterHandler.this.listener.onRegError(10001, errorCode, e.getMessage());
            }

        }.execute();
    }

	/**
	 *
	 * @param account 用户帐号，手机号码或者邮箱地址
	 * @param password 密码帐号的密码
	 * @param captchaId 人机验证码的ID
	 * @param captchaValue 人机验证码的值
	 */
	public final void registerByEmail(final String account, final String password, final String captchaId, final String captchaValue) {
		final String accountTrim = account.trim();// 将邮箱前后空格去掉

		UserCenterRpc rpc = null;
        // Passes true so the server is asked for email activation. The avatar type and field list
        // use the same defaults as the short register overload.
        rpc = buildRegisterRpc(accountTrim, password, captchaId, captchaValue, true, "s", "qid,username,nickname,loginemail,head_pic,mobile");
        if (rpc == null) {
            return;
        }

		new AsyncStringRequest(this.context, rpc) {
			@Override
			protected void dataArrival(final String oj) {
				final EmailActiveRegisterInfo info = new EmailActiveRegisterInfo();
				// Failure handling mirrors the register path, but the reply is parsed as
				// EmailActiveRegisterInfo.
				if (!info.from(oj) || info.errno != 0) {
					if (info.errno == 5010) {
						RegisterHandler.this.listener.onRegNeedCaptcha();
					} else if (info.errno == 5011) {
						RegisterHandler.this.listener.onRegWrongCaptcha(10000, info.errno, info.errmsg);
					} else {
						final int errno = info.errno;
						// 设置异常信息
						final String errmsg;
						if (!TextUtils.isEmpty(info.errmsg)) {
							errmsg = info.errmsg;
						} else {
							errmsg = "";
						}
						RegisterHandler.this.listener.onRegError(10000, errno, errmsg);
					}
					return;
				}

				String mailHostUrl = info.mailHostUrl;
				// Only listeners that also implement IEmailRegisterListener hear about success; a
				// plain RegisterCallback gets no callback on this path.
				if (RegisterHandler.this.listener instanceof IEmailRegisterListener) {
					((IEmailRegisterListener) RegisterHandler.this.listener).onRegSuccess(mailHostUrl);
				}
			}

			@Override
			public void exceptionCaught(final Exception e) {
				int errorCode = 20107;
				if (e instanceof HttpRequestException) {
					errorCode = ((HttpRequestException) e).getErrorCode();
				}
				RegisterHandler.this.listener.onRegError(10001, errorCode, e.getMessage());
			}

		}.execute();
	}

    /**
     * Returns a ready request, or returns null after reporting 20100 when offline or 20015 when
     * the account or password is empty. The password goes out as an MD5 digest. The fields and
     * head_type parameters are added only when they are non-empty.
     */
    private final UserCenterRpc buildRegisterRpc(final String accountTrim, final String password, final String captchaId,
            final String captchaValue, boolean isNeedActiveEmail, String avatarSize, String requiredFields) {
        // 检查网络状况
        if (!NetworkUtils4.isNetworkAvailable(this.context)) {
            this.listener.onRegError(10001, 20100, "网络异常，连接服务器时出错");
            return null;
        }

        UserCenterRpc rpc = null;
        if (!TextUtils.isEmpty(accountTrim) && !TextUtils.isEmpty(password)) {
            rpc = new UserCenterRpc(this.context, this.config, "CommonAccount.register")
                    .params("account", accountTrim)
                    .params("password", PasswordEncoder.md5(password)) // 加密后的密码
                    .params("type", "1")
                    .params("pwdmethod", "1") // 密码加密类型
                    .params("is_keep_alive", "1")
                    .params("is_need_active", isNeedActiveEmail ? "1" : "0");
            // 设置返回字段和头像大小
            if (!TextUtils.isEmpty(requiredFields)) {
                rpc.params("fields", requiredFields);
            }
            if (!TextUtils.isEmpty(avatarSize)) {
                rpc.params("head_type", avatarSize);
            }
            // 提交验证码
            if (!TextUtils.isEmpty(captchaId) && !TextUtils.isEmpty(captchaValue)) {
                rpc.params("sc", captchaId);
                rpc.params("uc", captchaValue);
            }
        } else {
            this.listener.onRegError(10002, 20015, null);
            return null;
        }
        return rpc;
    }
}
