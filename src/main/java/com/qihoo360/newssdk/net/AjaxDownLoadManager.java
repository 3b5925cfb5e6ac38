/*
 * Process-wide singleton that forwards download and cancel requests to a remote IDownLoad obtained
 * through BinderManager. Each call catches and prints any exception, so callers get no error
 * signal.
 */
package com.qihoo360.newssdk.net;

import com.qihoo360.newssdk.NewsSDK;

public class AjaxDownLoadManager {
	
	private volatile static AjaxDownLoadManager mInstance;

	public static AjaxDownLoadManager getInstance() {
		// Also rebuilds the instance when the binder lookup gave null, so a later call retries the
		// lookup.
		if (mInstance == null || mInstance.mDownLoad == null) {
			synchronized (AjaxDownLoadManager.class) {
				if (mInstance == null || mInstance.mDownLoad == null) {
					mInstance = new AjaxDownLoadManager();
				}
			}
		}
		return mInstance;
	}
	
	private final IDownLoad mDownLoad;
	
	private AjaxDownLoadManager() {
		mDownLoad = IDownLoad.Stub.asInterface(BinderManager.getBinder(NewsSDK.getContext(), BnDownLoad.class));
	}
	
	public void downLoad(String url, String savePath, boolean isContinue, IAjaxCallBack callback) {
		try {
			mDownLoad.downLoad(url, savePath, isContinue, callback);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void cancel(String url) {
		try {
			mDownLoad.cancel(url);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
