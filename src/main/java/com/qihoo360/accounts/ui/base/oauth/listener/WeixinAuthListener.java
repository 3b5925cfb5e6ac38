/*
 * Login listener variant that sends only the authorization code from the result data and reports
 * its failures as error type 1004.
 */
package com.qihoo360.accounts.ui.base.oauth.listener;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import unnamed.LoginCallback2;

public class WeixinAuthListener extends BaseAuthListener {

	public WeixinAuthListener(Context context, Bundle args, LoginCallback2 authLoginListener) {
		super(context, args, authLoginListener);
	}

	@Override
	protected Map<String, String> parseParams(Map<String, String> extras) {
		Map<String, String> params = new HashMap<String, String>();
		// Without a non-empty code, the request carries just the four common options from
		// BaseAuthListener.
		if(!TextUtils.isEmpty(extras.get("code"))){
			params.put("code", extras.get("code"));
		}
		return params;
	}

	@Override
	protected int getErrorType() {
		return 1004;
	}

}
