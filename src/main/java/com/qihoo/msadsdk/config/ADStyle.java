/*
 * Names ad styles and converts each one to a short code with toString (for example, STYLE_SPLASH
 * gives "SP") and back with getStyleForString, which ignores case.
 */
package com.qihoo.msadsdk.config;

/**
 * 广告样式的枚举
 */

public enum ADStyle {

    STYLE_BANNER, STYLE_SPLASH, STYLE_ICON, STYLE_GRID;

    @Override
    public String toString() {
        String value;
        switch (this) {
            case STYLE_BANNER:
                value = "BAN";
                break;

            case STYLE_SPLASH:
                value = "SP";
                break;
            case STYLE_ICON:
                value = "IC";
                break;
            case STYLE_GRID:
                value = "GRID";
                break;
            default:
                value = null;
                break;
        }
        return value;
    }

    /**
     * Inverse of toString: "ban" or "BAN" gives STYLE_BANNER. Null or any unknown code, including
     * enum names such as "STYLE_BANNER", gives null.
     */
    public static ADStyle getStyleForString(String value) {
        ADStyle style = null;
        if (value != null) {
            if (value.equalsIgnoreCase("BAN")) {
                style = STYLE_BANNER;
            } else if (value.equalsIgnoreCase("SP")) {
                style = STYLE_SPLASH;
            } else if (value.equalsIgnoreCase("IC")) {
                style = STYLE_ICON;
            } else if (value.equalsIgnoreCase("GRID")) {
                style = STYLE_GRID;
            }
        }
        return style;
    }

}
