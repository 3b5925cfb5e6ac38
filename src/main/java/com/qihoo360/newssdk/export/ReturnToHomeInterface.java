package com.qihoo360.newssdk.export;

/**
 * Implemented by the host: the list's "return to home" button.
 */
public interface ReturnToHomeInterface {
    void onReturnHome(int scene, int subscene);
}
