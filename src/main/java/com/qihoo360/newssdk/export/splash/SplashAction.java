package com.qihoo360.newssdk.export.splash;

/**
 * What a splash ad view tells its host: it ended (style), was skipped, or was clicked.
 */
public interface SplashAction {
    void onEnd(int style);

    void onSkip();

    void onClick();
}
