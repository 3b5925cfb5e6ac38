package com.qihoo360.newssdk.export;

/**
 * Told when a scene's background changes.
 */
public interface BackgroundChangeMonitor {
    void onBackgroundChanged(int scene, int subScene, int type, String background);
}
