/*
 * Derives a numeric template type and an MD5-based unique id for a news JSON item. typeGenerator
 * reads the kind s, the style code, sgif, and the number of '|'-separated image URLs in i, and
 * maps them to a type code, or to -1 when nothing matches. uniqueidGenerator takes that type as
 * input, and the type decides which JSON key gets hashed.
 */
package com.qihoo360.newssdk.protocol.model.support;

import android.text.TextUtils;

import com.qihoo360.newssdk.utils.Md5Util;

import org.json.JSONObject;

/**
 * 资讯item类型、唯一号生成器
 */
public class NewsAttrGenerator {
    public static int typeGenerator(JSONObject jo, String scene) {
        // The result stays -1 when s is empty or unknown, or when no check for its kind matches.
        int type = -1;
        // supply模版字段s：普通新闻:t、普通图集:p、频道:y、专题:zhuanti、快报:kuaibao、聚合卡片:intexplore_card、聚合新闻:intexplore_news、视频:v、段子:duanzi、动图:g、多图动图:q
        String i = jo.optString("i"); // 图片
        String s = jo.optString("s"); // 类型
        String style = jo.optString("style"); // 模板，用来区分文章的无、大、小图等样式
        String sgif = jo.optString("sgif"); // 多图动图
        // Counts the pieces of i after splitting on '|'. For example, "a|b|c" gives 3, and an
        // absent or empty i gives 0.
        int imageCount = getImageUrlCount(i);

        if (!TextUtils.isEmpty(s)) {
            // The checks within a kind run in sequence with no else, so a later match overrides an
            // earlier one. Because && binds tighter than ||, each test reads as (style equals X)
            // or (style is empty and the image count is in range). For t: empty style with 2
            // images gives 1202, style "1" gives 1204 whatever the image count, and style "5"
            // gives -1.
            if (s.equals("t")) {
                if (!TextUtils.isEmpty(style) && style.equals("4") || (TextUtils.isEmpty(style) && imageCount == 0)) {
                    type = 1201;
                }
                if (!TextUtils.isEmpty(style) && style.equals("3") || (TextUtils.isEmpty(style) && imageCount > 0 && imageCount < 3)) {
                    type = 1202;
                }
                if (!TextUtils.isEmpty(style) && style.equals("6") || (TextUtils.isEmpty(style) && imageCount >= 3)) {
                    type = 1203;
                }
                if (!TextUtils.isEmpty(style) && style.equals("1")) {
                    type = 1204;
                }
            } else if (s.equals("p")) {
                // p has no no-image case, so an empty style with 0 images leaves -1.
                if (!TextUtils.isEmpty(style) && style.equals("3") || (TextUtils.isEmpty(style) && imageCount > 0 && imageCount < 3)) {
                    type = 1205;
                }
                if (!TextUtils.isEmpty(style) && style.equals("6") || (TextUtils.isEmpty(style) && imageCount >= 3)) {
                    type = 1206;
                }
                if (!TextUtils.isEmpty(style) && style.equals("1")) {
                    type = 1207;
                }
                if (!TextUtils.isEmpty(style) && style.equals("9")) {
                    type = 1226;
                }
            } else if (s.equals("y")) {
                if (!TextUtils.isEmpty(style) && style.equals("3") || (TextUtils.isEmpty(style) && imageCount > 0)) {
                    type = 1208;
                }
                if (!TextUtils.isEmpty(style) && style.equals("1")) {
                    type = 1209;
                }
                // A video scene overrides any style result with 1221, even when neither style
                // check matched.
                if (!TextUtils.isEmpty(scene) && scene.equals("video")) {
                    type = 1221;
                }
            } else if (s.equals("zhuanti")) {
                type = 1210;
            } else if (s.equals("y_zhuanti")) {
                type = 1229;
            } else if (s.equals("kuaibao")) {
                type = 1211;
            } else if (s.equals("intexplore_card")) {
                //聚合卡片
                type = 1212;
            } else if (s.equals("intexplore_news")) {
                type = 1213;
            } else if (s.equals("v")) {
                type = 1217;
                // Style 11 replaces the default 1217 with 1228.
                if (!TextUtils.isEmpty(style) && style.equals("11")) {
                    type = 1228;
                }
            } else if (s.equals("duanzi")) {
                type = 1214;
            } else if (s.equals("g")) {
                type = 1215;
            } else if (s.equals("q")) {
                // A non-empty sgif makes q share the 1215 code with g.
                if (!TextUtils.isEmpty(sgif)) {
                    type = 1215;
                } else {
                    type = 1216;
                }
            } else if (s.equals("follow_card")) {
                type = 1222;
            } else if (s.equals("follow_news")) {
                type = 1223;
            } else if (s.equals("btime_live")) {
                // With an empty style and no images, or with a style other than 3 or 7, btime_live
                // stays -1.
                if (!TextUtils.isEmpty(style) && style.equals("3") || (TextUtils.isEmpty(style) && imageCount > 0)) {
                    type = 1224;
                }
                if (!TextUtils.isEmpty(style) && style.equals("7")) {
                    type = 1225;
                }
            } else if (s.equals("ask")) {
                // ask follows the same style and image-count rules as t, but with its own codes
                // 1230 to 1233.
                if (!TextUtils.isEmpty(style) && style.equals("4") || (TextUtils.isEmpty(style) && imageCount == 0)) {
                    type = 1230;
                }
                if (!TextUtils.isEmpty(style) && style.equals("3") || (TextUtils.isEmpty(style) && imageCount > 0 && imageCount < 3)) {
                    type = 1231;
                }
                if (!TextUtils.isEmpty(style) && style.equals("6") || (TextUtils.isEmpty(style) && imageCount >= 3)) {
                    type = 1232;
                }
                if (!TextUtils.isEmpty(style) && style.equals("1")) {
                    type = 1233;
                }
            }
        }
        return type;
    }

    private static int getImageUrlCount(String image_url) {
        int imageCount = 0;
        if (!TextUtils.isEmpty(image_url)) {
            // split takes a regex, so the pipe must be escaped. Trailing empty pieces are dropped,
            // so "a|b|" counts 2.
            String[] url = image_url.split("\\|");
            if (url != null) {
                imageCount = url.length;
            }
        }
        return imageCount;
    }

    /**
     * uniqueid生成器
     */
    public static String uniqueidGenerator(JSONObject jo, int type) {
        String uniqueid;
        // Only type 1221 hashes u directly. Every other type hashes r first and falls back to u
        // when that hash comes back empty, so the caller must pass the type computed for this same
        // object.
        if (type == 1221) {
            uniqueid = Md5Util.md5(jo.optString("u"));
        } else {
            uniqueid = Md5Util.md5(jo.optString("r"));
            if (TextUtils.isEmpty(uniqueid)) {
                uniqueid = Md5Util.md5(jo.optString("u"));
            }
        }
        return uniqueid;
    }
}
