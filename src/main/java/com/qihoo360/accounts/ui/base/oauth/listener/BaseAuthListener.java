/*
 * Turns a third-party authorization result into an account login. On completion, the raw data goes
 * to the LoginCallback2. The subclass's parseParams then reduces it to the keys the server needs,
 * and these are merged with the skip, head-type and field options read from the construction
 * Bundle. The result is sent as CommonAccount.oauthLogin through QucRpc, and the reply ends in
 * onNeedCompleteInfo or onLoginSuccess. Errors, cancels and stops go to the same callback.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.socialize.SocializeException;
import com.qihoo360.accounts.api.auth.QucRpc;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;
import com.qihoo360.accounts.ui.base.oauth.model.RpcAuthInfo;

import java.util.HashMap;
import java.util.Map;

import unnamed.LoginCallback2;
import unnamed.AppConfig2;
import unnamed.RpcCallback;
import unnamed.OAuthCallback;

public abstract class BaseAuthListener implements OAuthCallback {

	private Context mContext;
	private LoginCallback2 mAuthLoginListener;

	private String mIsSkip = "0";
	private String mHeadType = "s";
	private String mFields = "qid,username,nickname,loginemail,head_pic,mobile";

	/**
	 * args must be non-null because initParams reads from it directly; the field defaults above
	 * are overwritten there.
	 */
	public BaseAuthListener(Context context, Bundle args, LoginCallback2 authLoginListener) {
		mContext = context;
		initParams(args);
		mAuthLoginListener = authLoginListener;
	}

	private void initParams(Bundle args) {
		mHeadType = args.getString("user_head_icon_size");
		if (TextUtils.isEmpty(mHeadType)) mHeadType = "s";

		mFields = args.getString("oauth_user_info_fields");
		// Fallback order: oauth_user_info_fields, then user_info_fields, then the built-in field
		// list.
		if (TextUtils.isEmpty(mFields)) mFields = args.getString("user_info_fields");
		if (TextUtils.isEmpty(mFields)) mFields = "qid,username,nickname,loginemail,head_pic,mobile";

		String isSkip = args.getString("socialize_login_set_userinfo");
		if (TextUtils.isEmpty(isSkip)) isSkip = "0";
		// Normalized so the server only ever sees "1" or "0"; for example, "true" or "2" becomes
		// "0".
		mIsSkip = isSkip.equals("1") ? "1" : "0";
	}

	@Override
	public void onComplete(final String platform, int state, Map<String, String> data) {

		// Without an LoginCallback2 nothing is reported and no RPC is made.
		if (mAuthLoginListener != null) {
			mAuthLoginListener.onAuthComplete(platform, state, data);

			QucRpc qucRpc = new QucRpc(mContext, AppConfig2.getInstance(), new RpcCallback() {

				@Override
				public void onRpcSuccess(RpcResponseInfo res) {
					RpcAuthInfo authInfo = (RpcAuthInfo) res;
					String accessToken = authInfo.getAccessToken();
					String openid = authInfo.getOpenId();
					// 补全资料
					if (!TextUtils.isEmpty(accessToken)) {
						mAuthLoginListener
								.onNeedCompleteInfo(accessToken,
										openid,
										authInfo.isMustSetInfo(),
										platform);
					} else {
						mAuthLoginListener.onLoginSuccess(platform, authInfo.getUserInfo());
					}
				}

				@Override
				public void onRpcError(int type, int errorCode, String errMsg, RpcResponseInfo res) {
					mAuthLoginListener.onLoginError(type, errorCode, errMsg);
				}
			});
			Map<String, String> params = new HashMap<String, String>();
			params.put("platform", platform);
			params.put("skip_fill", mIsSkip);
			params.put("head_type", mHeadType);
			params.put("fields", mFields);

			// Added last, so a subclass key equal to one of the four above replaces it.
			params.putAll(parseParams(data));
			qucRpc.request("CommonAccount.oauthLogin", params, null, null, new QucRpc.ResponseParser() {

				@Override
				public RpcResponseInfo parser(String res) {
					RpcAuthInfo rpcAuthInfo = new RpcAuthInfo();
					if (rpcAuthInfo.from(res)) {
						return rpcAuthInfo;
					}
					return null;
				}
			});

		}

	}

	@Override
	public void onError(String platform, int state, SocializeException e) {
		if (mAuthLoginListener != null) {
			// Type 30000 is reported as 10003, and any other type is replaced by getErrorType();
			// the code and message pass through. e must be non-null.
			if(e.getErrorType() == 30000){
				mAuthLoginListener.onLoginError(10003, e.getErrorCode(), e.getMessage());
			}else{
				mAuthLoginListener.onLoginError(getErrorType(), e.getErrorCode(), e.getMessage());
			}
		}
	}

	@Override
	public void onCancel(String platform, int state) {
		if (mAuthLoginListener != null) {
			mAuthLoginListener.onCancel(platform);
		}
	}

	@Override
	public void onStop(String platform) {
		if (mAuthLoginListener != null) {
			mAuthLoginListener.onStop(platform);
		}
	}

	protected abstract int getErrorType();

	/**
	 * Keys left out of the returned map are not sent.
	 */
	protected abstract Map<String, String> parseParams(Map<String, String> params);

}
