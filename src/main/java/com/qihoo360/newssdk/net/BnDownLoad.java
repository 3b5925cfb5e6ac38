package com.qihoo360.newssdk.net;

import com.qihoo360.newssdk.NewsSDK;

/**
 * The IDownLoad service living in the provider's process: runs the downloads through
 * NetClientAjax. BinderManager creates it with the no-argument constructor.
 */
public class BnDownLoad extends IDownLoad.Stub {
    private final NetClientAjax mNetClient;

    public BnDownLoad() {
        mNetClient = new NetClientAjax(NewsSDK.getContext());
    }

    @Override
    public void downLoad(String url, String savePath, boolean isContinue, IAjaxCallBack callback) {
        mNetClient.downLoad(url, savePath, isContinue, callback);
    }

    @Override
    public void cancel(String url) {
        mNetClient.stopDownLoad(url);
    }
}
