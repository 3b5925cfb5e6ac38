/*
 * Login listener variant that forwards the access token and the platform's uid, and reports its
 * failures as error type 1006.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.LoginCallback2;

public class SinaWeiboAuthListener extends BaseAuthListener {	
	
	public SinaWeiboAuthListener(Context context, Bundle args, LoginCallback2 authLoginListener) {
		super(context, args, authLoginListener);
	}

	@Override
	protected Map<String, String> parseParams(Map<String, String> params) {
		Map<String, String> result = new HashMap<String, String>();
		
		String accessToken = params.get("access_token");
		if (!TextUtils.isEmpty(accessToken)) {
		    result.put("access_token", accessToken);
		}

		// The user id arrives as uid and is renamed to openid, the same key QQAuthListener sends;
		// for example, uid=123 is sent as openid=123.
		String openid = params.get("uid");
		if (!TextUtils.isEmpty(openid)) {
			result.put("openid", openid);
		}
		
		return result;
	}

	@Override
	protected int getErrorType() {
		return 1006;
	}

}
