// Stand-in for the Baidu ad SDK (com.baidu.mobads.SplashAdListener): the splash ad's callbacks.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);
}
