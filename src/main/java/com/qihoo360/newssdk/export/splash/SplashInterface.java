package com.qihoo360.newssdk.export.splash;

/**
 * A splash ad view as the host sees it.
 */
public interface SplashInterface {
    void registerActionListener(SplashAction action);

    int getSplashType();
}
