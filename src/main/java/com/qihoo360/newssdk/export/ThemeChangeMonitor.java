package com.qihoo360.newssdk.export;

/**
 * Told when a scene's theme changes.
 */
public interface ThemeChangeMonitor {
    void onSceneThemeChanged(int scene, int subScene, int theme);
}
