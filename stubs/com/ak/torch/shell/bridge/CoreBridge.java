// Stand-in for the Torch ad SDK (com.ak.torch.shell.bridge.CoreBridge): the shell's side of
// the loaded core. The core is an ad service and is not rebuilt: this bridge answers every
// request with "no ad".
package com.ak.torch.shell.bridge;

import android.content.Context;

import com.ak.torch.common.bridge.BridgeObject;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.ak.torch.shell.nativdo.TorchNativeVideoAd;
import com.ak.torch.shell.nativdo.TorchNativeVideoAdLoader;
import com.ak.torch.shell.splash.TorchNativeSplashAd;

import org.json.JSONObject;

import java.util.ArrayList;

public class CoreBridge {
    private final BridgeObject core;

    public CoreBridge(BridgeObject core) {
        this.core = core;
    }

    public void initSdk(Context context, String appKey) {
    }

    public void setConfig(boolean debug, boolean check) {
    }

    public TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdLoaderListener<TorchNativeAd> listener, ArrayList<JSONObject> spaces) {
        return new TorchNativeAdLoader(listener);
    }

    public TorchNativeVideoAdLoader getNativeVideoAdLoader(Context context, TorchAdLoaderListener<TorchNativeVideoAd> listener, ArrayList<JSONObject> spaces) {
        return new TorchNativeVideoAdLoader(listener);
    }

    public void initSplashAdOfflineTask(Context context, String adSpaceId) {
    }

    public void getNativeSplashAd(Context context, String adSpaceId, int loadType, TorchAdLoaderListener<TorchNativeSplashAd> listener) {
        listener.onAdLoadFailed(0, "no ad");
    }
}
