/*
 * Two color styles, each written by toString as its uppercase color word and read back by
 * getStyleForString.
 */
package com.qihoo.msadsdk.config;

/**
 * 颜色样式的枚举，分为黑色和白色
 */

public enum ColorStyle {

    STYLE_BLACK, STYLE_WHITE;

    @Override
    public String toString() {
        String value;
        switch (this) {
            case STYLE_BLACK:
                value = "BLACK";
                break;

            case STYLE_WHITE:
                value = "WHITE";
                break;
            default:
                value = null;
                break;
        }
        return value;
    }

    /**
     * Case-insensitive inverse of toString; for example, "white" gives STYLE_WHITE. Null or any
     * other text, including "STYLE_WHITE", gives null.
     */
    public static ColorStyle getStyleForString(String value) {
        ColorStyle style = null;
        if (value != null) {
            if (value.equalsIgnoreCase("BLACK")) {
                style = STYLE_BLACK;
            } else if (value.equalsIgnoreCase("WHITE")) {
                style = STYLE_WHITE;
            }
        }
        return style;
    }

}
