// Stand-in for the Torch ad SDK (com.ak.torch.shell.nativdo.TorchNativeVideoAdLoader). With
// no core to ask, a load reports that there is no ad.
package com.ak.torch.shell.nativdo;

import com.ak.torch.shell.base.TorchAdLoaderListener;

public class TorchNativeVideoAdLoader {
    private final TorchAdLoaderListener<TorchNativeVideoAd> listener;

    public TorchNativeVideoAdLoader(TorchAdLoaderListener<TorchNativeVideoAd> listener) {
        this.listener = listener;
    }

    public void loadAds() {
        listener.onAdLoadFailed(0, "no ad");
    }
}
