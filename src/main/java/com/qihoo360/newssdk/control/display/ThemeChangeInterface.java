package com.qihoo360.newssdk.control.display;

/**
 * Told by ThemeManager when the theme of its scene changes.
 */
public interface ThemeChangeInterface {
    void onThemeChanged(int themeId, int themeRStyle);
}
