/*
 * Names the ad sources and converts each one to and from a short string code. toString gives the
 * code, getSourceFromString parses it case-insensitively, and isNative flags native and icon
 * sources. valueOf(int) maps an ordinal back to a constant. Because toString and
 * getSourceFromString are inverses, a constant written as its code reads back as the same
 * constant.
 */
package com.qihoo.msadsdk.comm.source;

/**
 * 各渠道广告源的枚举
 *
 */

public enum MSSource {

    GDT, BAIDU, TOUTIAO, GDT_NATIVE, NEW_USER, TORCH_NATIVE, TORCH_ICON, DOTTING_ICON, WDJ_ICON;

    /**
     * Replaces the default name for two constants: BAIDU gives "BD" and TOUTIAO gives "TT", while
     * the rest return their own names. The default branch is not reached while every constant has
     * a case.
     */
    @Override
    public String toString() {
        String value;
        switch (this) {
            case GDT:
                value = "GDT";
                break;

            case BAIDU:
                value = "BD";
                break;
            case TOUTIAO:
                value = "TT";
                break;
            case GDT_NATIVE:
                value = "GDT_NATIVE";
                break;
            case NEW_USER:
                value = "NEW_USER";
                break;
            case TORCH_NATIVE:
                value = "TORCH_NATIVE";
                break;
            case TORCH_ICON:
                value = "TORCH_ICON";
                break;
            case DOTTING_ICON:
                value = "DOTTING_ICON";
                break;
            case WDJ_ICON:
                value = "WDJ_ICON";
                break;
            default:
                value = null;
                break;
        }
        return value;
    }

    /**
     * True for GDT_NATIVE, TORCH_NATIVE, TORCH_ICON, DOTTING_ICON and WDJ_ICON; GDT, BAIDU,
     * TOUTIAO and NEW_USER return false.
     */
    public boolean isNative() {
        boolean isNativeSource = false;
        switch (this) {
            case GDT_NATIVE:
            case TORCH_NATIVE:
            case TORCH_ICON:
            case DOTTING_ICON:
            case WDJ_ICON:
                isNativeSource = true;
                break;
            default:
                break;
        }
        return isNativeSource;
    }

    /**
     * Matches toString's codes ignoring case; for example, "bd" gives BAIDU. The name "BAIDU"
     * itself is not accepted and, like null or any other text, yields null.
     */
    public static MSSource getSourceFromString(String value) {
        MSSource source = null;
        if (value != null) {
            if (value.equalsIgnoreCase("GDT")) {
                source = GDT;
            } else if (value.equalsIgnoreCase("BD")) {
                source = BAIDU;
            } else if (value.equalsIgnoreCase("TT")) {
                source = TOUTIAO;
            } else if (value.equalsIgnoreCase("GDT_NATIVE")) {
                source = GDT_NATIVE;
            } else if (value.equalsIgnoreCase("NEW_USER")) {
                source = NEW_USER;
            } else if (value.equalsIgnoreCase("TORCH_NATIVE")) {
                source = TORCH_NATIVE;
            } else if (value.equalsIgnoreCase("TORCH_ICON")) {
                source = TORCH_ICON;
            } else if (value.equalsIgnoreCase("DOTTING_ICON")) {
                source = DOTTING_ICON;
            } else if (value.equalsIgnoreCase("WDJ_ICON")) {
                source = WDJ_ICON;
            }
        }
        return source;
    }

    /**
     * Maps an ordinal to its constant. Out-of-range input such as -1 or 9 (there are 9 constants,
     * indexed 0 to 8) falls back to GDT, the first constant, instead of throwing.
     */
    public static MSSource valueOf(int index) {
        if (index >= 0 && index < MSSource.values().length) {
            return MSSource.values()[index];
        } else {
            return MSSource.values()[0];
        }
    }
}
