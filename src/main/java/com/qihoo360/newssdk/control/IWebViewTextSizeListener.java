package com.qihoo360.newssdk.control;

/**
 * Told by WebViewTextSizeManager when a scene's article text size changes.
 */
public interface IWebViewTextSizeListener {
    void onWebViewTextSizeChanged(int scene, int subscene, int textSizeValue);
}
