/*
 * Login listener variant that forwards only access_token and openid from the authorization data,
 * each only when non-empty, and reports its failures as error type 1005.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.LoginCallback2;

public class QQAuthListener extends BaseAuthListener {


	public QQAuthListener(Context context, Bundle args, LoginCallback2 authLoginListener) {
		super(context, args, authLoginListener);
	}

	@Override
	protected Map<String, String> parseParams(Map<String, String> params) {
		Map<String, String> result = new HashMap<String, String>();
		// Both keys keep their names, and an empty or missing value is omitted rather than sent
		// blank.
		String accessToken = params.get("access_token");
		if (!TextUtils.isEmpty(accessToken)) {
		    result.put("access_token", accessToken);
		}

		String openid = params.get("openid");
		if (!TextUtils.isEmpty(openid)) {
			result.put("openid", openid);
		}

		return result;
	}

	@Override
	protected int getErrorType() {
		return 1005;
	}

}
