/*
 * Reads themed colors and drawables out of an array resource chosen by the caller, using the
 * NewsSDKTheme styleable indices as positions in that array. Each public getter pairs one index
 * with a fallback color and delegates to one of two private lookups. Each lookup obtains the
 * TypedArray, reads one entry and recycles it.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.R;

public class ApullThemeColorUtil {

    /**
     * Returns 0 (fully transparent) when the array cannot be obtained, not the given default. The
     * default is used only when the array exists but the entry at the index holds no color.
     */
    private static int getColorFromResource(Context context, int resid, int index, int defaultColor) {
        TypedArray mTypedArray = null;
        try {
            // A failed lookup, such as an unknown resid, is swallowed here and handled by the null
            // check below.
            mTypedArray = context.getResources().obtainTypedArray(resid);
        } catch (Exception e1) {
        }
        if (mTypedArray == null) {
            return 0;
        }
        int color = mTypedArray.getColor(index, 0xFF000000 | defaultColor);
        // The array is recycled after its single read and must not be used afterwards; each call
        // obtains a fresh one.
        mTypedArray.recycle();

        return color;
    }

    /**
     * Returns null when the array cannot be obtained or has no drawable at the index.
     */
    private static Drawable getDrawableFromResource(Context context, int resid, int index) {
        TypedArray typedArray = null;
        try {
            typedArray = context.getResources().obtainTypedArray(resid);
        } catch (Exception e1) {
        }
        Drawable drawable = null;
        if (typedArray != null) {
            drawable = typedArray.getDrawable(index);
            typedArray.recycle();
        }
        return drawable;
    }
    
	/**
	 * The styleable index is applied to the caller's array, so that array must list its entries in
	 * the same order as the NewsSDKTheme attributes for each getter to read the right slot.
	 */
	public static int getThemeTitleColor(Context context, int resid) {
        // The fallback colors are written without an alpha byte; the lookup makes them opaque.
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_common_font_color, 0x2C2C2C);
    }

    public static int getThemeTitleReadedColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, 0x878787);
    }

    /**
     * When the entry is absent, falls back to the same 0x878787 gray as the read-title color.
     */
    public static int getThemeSecordLevelColor(Context context, int resid) {return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, 0x878787);
    }
    
    /**
     * For example, if the entry is absent, the default 0xf3f5f4 comes back as 0xFFF3F5F4.
     */
    public static int getBottomLayoutBgColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_common_bottom_layout_bg, 0xf3f5f4);
    }
    
    public static int getThemeAppTitleColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_apull_app_title, 0x4D4D4D);
    }

    public static int getThemeAppSecordLevelColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_apull_app_secord_level, 0x999999);
    }

    public static int getThemeAppAdColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_apull_app_ad, 0xB2B2B2);
    }
    
    public static int getThemeNewsCardDividerColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_news_card_divider, 0xECECEC);
    }
    
    public static int getThemeNewsCardTitleColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_news_card_title, 0xECECEC);
    }

    public static int getThemeNewsCardCareDividerColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_news_card_care_divider, 0xDEDEDE);
    }

    /**
     * Returns a Drawable, so callers get null rather than a fallback when the entry is missing.
     */
    public static Drawable getThemeNewsCardCareBgColor(Context context, int resid) {
        return getDrawableFromResource(context,resid, R.styleable.NewsSDKTheme_newssdk_news_card_care_bg);
    }

    public static int getThemeNewsZhongmeiStrokeColor(Context context, int resid) {
        return getColorFromResource(context,resid, R.styleable.NewsSDKTheme_newssdk_news_zhongmei_add_stroke, 0xD6D6D6);
    }
    
    /**
     * A missing entry yields opaque white, 0xFFFFFFFF.
     */
    public static int getThemeIgnoreBgColor(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_common_ignore_bg, 0xFFFFFF);
    }
    
    public static Drawable getThemeIgnoreTop(Context context, int resid) {
        return getDrawableFromResource(context,resid,R.styleable.NewsSDKTheme_newssdk_common_ignore_top);
    }
    
    public static Drawable getThemeIgnoreBottom(Context context, int resid) {
        return getDrawableFromResource(context,resid,R.styleable.NewsSDKTheme_newssdk_common_ignore_bottom);
    }
    
    public static Drawable getThemeSearchKeyBg(Context context, int resid) {
        return getDrawableFromResource(context,resid,R.styleable.NewsSDKTheme_newssdk_news_search_key_bg);
    }
    
    /**
     * A missing entry yields 0xFF646464; an array that cannot be obtained yields 0, as for every
     * color getter here.
     */
    public static int getThemeSearchKeyText(Context context, int resid) {
        return getColorFromResource(context, resid, R.styleable.NewsSDKTheme_newssdk_news_search_key_text, 0x646464);
    }
}
