// Stand-in for the Torch ad SDK (com.ak.torch.shell.nati.TorchNativeAdLoader). With no core
// to ask, a load reports that there is no ad.
package com.ak.torch.shell.nati;

import com.ak.torch.shell.base.TorchAdLoaderListener;

public class TorchNativeAdLoader {
    private final TorchAdLoaderListener<TorchNativeAd> listener;

    public TorchNativeAdLoader(TorchAdLoaderListener<TorchNativeAd> listener) {
        this.listener = listener;
    }

    public void loadAds() {
        listener.onAdLoadFailed(0, "no ad");
    }
}
