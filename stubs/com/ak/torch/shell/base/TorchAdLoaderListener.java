// Stand-in for the Torch ad SDK (com.ak.torch.shell.base.TorchAdLoaderListener): the result
// of an ad request.
package com.ak.torch.shell.base;

import java.util.List;

public interface TorchAdLoaderListener<T> {
    void onAdLoadSuccess(List<T> ads);

    void onAdLoadFailed(int code, String msg);
}
