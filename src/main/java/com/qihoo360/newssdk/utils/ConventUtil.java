package com.qihoo360.newssdk.utils;

import android.content.Context;

import com.qihoo360.newssdk.R;

import java.util.Locale;

public class ConventUtil {

    /**
     * Counts as shown on cards: up to 9999 as is, from 10000 in ten-thousands with one decimal
     * (dropped when 0) followed by news_wan, e.g. 12345 -> "1.2" + wan, 50000 -> "5" + wan.
     */
    public static String getNumber(Context context, long num) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        long tenths = num / 1000;
        String text = tenths % 10 == 0 ? String.valueOf(tenths / 10)
                : String.format(Locale.US, "%d.%d", tenths / 10, tenths % 10);
        return text + context.getString(R.string.news_wan);
    }
}
