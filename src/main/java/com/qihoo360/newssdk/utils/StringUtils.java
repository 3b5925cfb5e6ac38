package com.qihoo360.newssdk.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Splits value at each divider, taken literally (like String.split with a quoted divider:
     * trailing empty pieces are dropped). Empty list for an empty value.
     */
    public static List<String> dividerString(String value, String divider) {
        List<String> list = new ArrayList<String>();
        if (TextUtils.isEmpty(value)) {
            return list;
        }
        if (TextUtils.isEmpty(divider)) {
            list.add(value);
            return list;
        }
        for (String piece : value.split(Pattern.quote(divider))) {
            list.add(piece);
        }
        return list;
    }

    public static String md5(String str) {
        return Md5Util.md5(str);
    }
}
