/*
 * Wraps an OAuthCallback so that completion, error and cancel first clear the platform info in the
 * store, then pass the event on and drop the wrapped callback, so a second such event reaches no
 * one; onStop only passes the event on and keeps the callback.
 */
package com.qihoo.socialize.tools;

import com.qihoo.socialize.SocializeException;

import java.util.Map;

import unnamed.AccountPlatformStore;
import unnamed.OAuthCallback;

/**
 * 用于拦截授权回调
 */
public class ProxyAuthListener implements OAuthCallback {

	private AccountPlatformStore mAuthApi;
	private OAuthCallback mAuthListener;
	
	

	public ProxyAuthListener(AccountPlatformStore authApi, OAuthCallback authListener) {
		mAuthApi = authApi;
		mAuthListener = authListener;
	}

	@Override
	public void onComplete(String name, int state, Map<String, String> data) {
        clearPlatformInfo();
        if (mAuthListener != null) {
			mAuthListener.onComplete(name, state, data);
		}
		// Cleared after the first final event so the wrapped callback is called once.
		mAuthListener = null;
	}

	@Override
	public void onError(String name, int state, SocializeException e) {
        clearPlatformInfo();
        if (mAuthListener != null) {
			mAuthListener.onError(name, state, e);
		}
		mAuthListener = null;
	}

	@Override
	public void onCancel(String name, int state) {
        clearPlatformInfo();
        if (mAuthListener != null) {
			mAuthListener.onCancel(name, state);
		}
		mAuthListener = null;
	}

	@Override
	public void onStop(String name) {
		if(mAuthListener != null){
			mAuthListener.onStop(name);
		}
	}
	
	
	private void clearPlatformInfo(){
		if(mAuthApi != null){
			mAuthApi.clearPlatformInfo();
		}
	}
}
