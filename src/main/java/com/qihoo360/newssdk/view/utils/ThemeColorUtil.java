/*
 * Resolves theme colors and drawables for news views. Each public getter passes a fixed
 * NewsSDKTheme styleable index to one of two private helpers. The helpers open the array resource
 * named by the theme id and read the entry at that index. Color getters also pass an RGB fallback,
 * and drawable getters have no fallback. If the theme id does not name an array resource, the
 * lookup exception is swallowed, so color getters return 0 and drawable getters return null.
 */
package com.qihoo360.newssdk.view.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.R;

public class ThemeColorUtil {

    /**
     * The theme id is opened as an array resource and styleable is used as an index into it, so
     * the array must be laid out in NewsSDKTheme attribute order.
     */
    private static int getColorFromResource(Context context,
                                            int theme, int styleable, int defColor) {
        TypedArray arr = null;
        try {
            arr = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        // This stays 0 when the array can't be obtained, so the caller gets 0 and defColor plays
        // no part.
        int ret = 0;
        if (arr != null) {
            // OR-ing in 0xFF000000 gives the fallback a full alpha channel, so 0x2c2c2c becomes
            // 0xFF2C2C2C. It applies when the entry at the index is undefined.
            ret = arr.getColor(styleable, 0xFF000000 | defColor);
            // Recycling hands the array back to the framework, so it must come after the read and
            // the array must not be touched afterwards.
            arr.recycle();
        }
        return ret;
    }

    private static Drawable getDrawableFromResource(Context context,
                                                    int theme, int styleable) {
        TypedArray arr = null;
        try {
            arr = context.getResources().obtainTypedArray(theme);
        } catch (Exception e) {
        }
        Drawable ret = null;
        if (arr != null) {
            // getDrawable yields null for an undefined entry, so every Drawable getter here may
            // return null.
            ret = arr.getDrawable(styleable);
            arr.recycle();
        }
        return ret;
    }

    /**
     * Each getter sets only the index and the fallback. For example, this one gives 0xFF2C2C2C
     * when the theme leaves the entry empty.
     */
    public static int getThemeTitleColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2c2c2c);
    }

    public static int getThemeTitleReadedColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x878787);
    }

    public static int getThemeSecordLevelColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x878787);
    }

    public static int getBottomLayoutBgColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_common_bottom_layout_bg, 0xf3f5f4);
    }

    public static int getThemeAppTitleColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_apull_app_title, 0x4d4d4d);
    }

    public static int getThemeAppSecordLevelColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_apull_app_secord_level, 0x999999);
    }

    public static int getThemeAppAdColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_apull_app_ad, 0xB2B2B2);
    }

    public static int getThemeNewsCardDividerColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_news_card_divider, 0xececec);
    }

    public static int getThemeNewsCardTitleColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_news_card_title, 0xececec);
    }

    public static int getThemeNewsCardCareDividerColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_news_card_care_divider, 0xdedede);
    }

    public static Drawable getThemeNewsCardCareBgColor(Context c, int theme) {
        return getDrawableFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_news_card_care_bg);
    }

    public static int getThemeNewsZhongmeiStrokeColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_news_zhongmei_add_stroke, 0xd6d6d6);
    }

    public static int getThemeIgnoreBgColor(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_common_ignore_bg, 0xffffff);
    }

    public static Drawable getThemeIgnoreTop(Context c, int theme) {
        return getDrawableFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_common_ignore_top);
    }

    public static Drawable getThemeIgnoreBottom(Context c, int theme) {
        return getDrawableFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_common_ignore_bottom);
    }

    public static Drawable getThemeSearchKeyBg(Context c, int theme) {
        return getDrawableFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_news_search_key_bg);
    }

    public static int getThemeSearchKeyText(Context c, int theme) {
        return getColorFromResource(c, theme, R.styleable.NewsSDKTheme_newssdk_news_search_key_text, 0x646464);
    }
}
