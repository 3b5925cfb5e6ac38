// Stand-in for the Torch ad SDK (com.ak.torch.shell.splash.TorchNativeSplashAd): a splash ad.
// Without a core none is ever made.
package com.ak.torch.shell.splash;

public class TorchNativeSplashAd {
}
