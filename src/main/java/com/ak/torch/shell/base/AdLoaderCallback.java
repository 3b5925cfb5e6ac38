/*
 * Turns messages from the core into typed listener calls. On failure it forwards the code and
 * message; on success it converts each bridged object with the subclass's parseAd and delivers the
 * list.
 */
package com.ak.torch.shell.base;

import com.ak.torch.common.bridge.BridgeObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 内核 Jar 接口回调类
 */
public abstract class AdLoaderCallback<T> implements BridgeObject {
    private TorchAdLoaderListener<T> listener;

    public AdLoaderCallback (TorchAdLoaderListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public Object invoke(int messageType, Object... args) {
        // Any other message type is ignored, and every call returns null to the core.
        switch (messageType) {
            // 加载失败
            case 73052:
                listener.onAdLoadFailed((Integer) args[0], (String) args[1]);
                break;
            // 加载成功
            case 73051:
                List<BridgeObject> bridgeObjectList = (List<BridgeObject>) args[0];
                ArrayList<T> nativeAdList = new ArrayList<>();
                // Order follows the core's list, and whatever parseAd returns, null included, is
                // added.
                for (BridgeObject iBridgeObject : bridgeObjectList) {
                    nativeAdList.add(parseAd(iBridgeObject));
                }
                listener.onAdLoadSuccess(nativeAdList);
                break;
        }
        return null;
    }

    /**
     * 解析拿到的AD对象
     *
     */
    public abstract T parseAd(BridgeObject bridgeObject);
}
