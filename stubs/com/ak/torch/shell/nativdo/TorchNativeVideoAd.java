// Stand-in for the Torch ad SDK (com.ak.torch.shell.nativdo.TorchNativeVideoAd): a native
// video ad. Without a core none is ever made.
package com.ak.torch.shell.nativdo;

public class TorchNativeVideoAd {
}
