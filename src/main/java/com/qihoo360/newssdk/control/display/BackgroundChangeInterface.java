package com.qihoo360.newssdk.control.display;

/**
 * Told by BackgroundManager when the background of its scene changes.
 */
public interface BackgroundChangeInterface {
    void onBackgroundChanged(int backgroundType, String background);
}
