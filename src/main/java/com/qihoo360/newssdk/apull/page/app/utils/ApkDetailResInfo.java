/*
 * Turns one app-detail JSON object into public display fields, including human-readable size and
 * download-count strings. parse reads each key with optString/optLong/optInt, so a missing key
 * becomes "" or 0 rather than an exception. It then passes the raw size and count through the
 * private helpers: retriveDigit, formatSize and formatCountByTenThousand. The type string goes
 * through getApkType. parse writes every field except serverId on each call. serverId is filled
 * only while it is still empty.
 */
package com.qihoo360.newssdk.apull.page.app.utils;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 应用详情信息
 */
public class ApkDetailResInfo {
    public String resPackageName;
    public String resName;
    public String logoUrl;
    public String logoUrl_160;
    /**
     * Display string built from resSize by formatSize, e.g. "4KB" or "1.86G".
     */
    public String formatResSize;
    public long resSize;
    /**
     * Either a number formatted in units of 万/亿, or the raw "download_times" text with a trailing
     * "次下载" removed.
     */
    public String fromatDownloadCount;
    /**
     * Numeric type code from getApkType: 1 soft or unknown, 2 game, 3 book/ebook, 4 onebox.
     */
    public int apkType;
    public String versionName;
    public String versionCode;
    public String brief;
    /**
     * Taken from "id", or from "soft_id" when "id" is empty. A value already set before parse is
     * kept.
     */
    public String serverId;
    public String updateTime;
    public String thrumbSmall;
    public String thumb;
    public String thrumb_3g;
    public String thrumb_2g;
    public String thrumb_wifi;
    public String listTag;
    public String corp;

    /**
     * Must be given a non-null object, because every key is read from it directly. Calling parse
     * again overwrites all fields except a non-empty serverId.
     */
    public void parse(JSONObject apkObject) {
        resPackageName = apkObject.optString("apkid");
        resName = apkObject.optString("name");
        logoUrl = apkObject.optString("logo_url");
        logoUrl_160 = apkObject.optString("logo_url_160");
        // optLong gives 0 when "size" is missing or is text that is not a plain number. The string
        // fallback below then keeps only its digits, so "12,345" becomes 12345.
        resSize = apkObject.optLong("size");
        if (resSize == 0) {
            String strsz = apkObject.optString("size");
            if (!TextUtils.isEmpty(strsz)) {
                try {
                    // If there are too many digits for a long, NumberFormatException is swallowed
                    // and resSize stays 0.
                    resSize = Long.valueOf(retriveDigit(strsz));
                } catch (NumberFormatException e) {
                }
            }
        }
        formatResSize = formatSize(resSize);
        // optInt gives 0 for text such as "10万次下载". The else branch then keeps the text itself,
        // cut before the first "次下载", so that example becomes "10万".
        int download_times = apkObject.optInt("download_times");
        if (download_times > 0) {
            fromatDownloadCount = formatCountByTenThousand(download_times, "%1$d万", "%1$s亿");
        } else {
            fromatDownloadCount = apkObject.optString("download_times");
            if (fromatDownloadCount.endsWith("次下载")) {
                fromatDownloadCount = fromatDownloadCount.substring(0, fromatDownloadCount.indexOf("次下载"));
            }
        }

        apkType = getApkType(apkObject.optString("type"));
        versionCode = apkObject.optString("version_code");
        versionName = apkObject.optString("version_name");
        brief = apkObject.optString("brief");
        // Because this is checked before assigning, a second parse on the same instance keeps the
        // first non-empty id.
        if (TextUtils.isEmpty(serverId)) {
            serverId = apkObject.optString("id");
        }

        if (TextUtils.isEmpty(serverId)) {
            serverId = apkObject.optString("soft_id");
        }

        updateTime = apkObject.optString("update_time");
        thrumbSmall = apkObject.optString("thrumb_small");
        thumb = apkObject.optString("trumb");
        thrumb_3g = apkObject.optString("thrumb_3g");
        thrumb_2g = apkObject.optString("thrumb_2g");
        thrumb_wifi = apkObject.optString("thrumb_wifi");
        listTag = apkObject.optString("list_tag");
        corp = apkObject.optString("corp");
    }


    /**
     * Exact, case-sensitive matches only. An empty or unrecognized type falls back to 1, the same
     * code as "soft".
     */
    private int getApkType(String typeData) {
        int type = 1;
        if (typeData.compareTo("game") == 0) {
            type = 2;
        } else if (typeData.compareTo("soft") == 0) {
            type = 1;
        } else if (typeData.compareTo("book") == 0 || typeData.compareTo("ebook") == 0) {
            type = 3;
        } else if (typeData.compareTo("onebox") == 0) {
            type = 4;
        }

        return type;
    }


    /**
     * Keeps only ASCII digits, so "12,345" gives "12345" and "12.5" gives "125". Text with no
     * digits gives "0", so Long.valueOf never sees an empty string.
     */
    private String retriveDigit(String str) {
        int len = str.length();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < len; i++) {
            char ch = str.charAt(i);
            if (ch >= '0' && ch <= '9') {
                buf.append(ch);
            }
        }
        return buf.toString().length() > 0 ? buf.toString() : "0";
    }


    /**
     * Uses binary units. At most 1024 gives bytes ("1024B"). At most 10240 gives whole kilobytes
     * by integer division (5000 gives "4KB"). Anything larger gives megabytes with two decimals
     * (10241 gives "0.01M"). Above 900 M it switches to G (2,000,000,000 is 1907.35 M, shown as
     * "1.86G").
     */
    private String formatSize(long size) {
        String sizeStr = "";
        if (size <= 1024) {
            sizeStr = size + "B";
        } else if (size <= 10240) {
            size /= 1024;
            sizeStr = size + "KB";
        } else {
            final float DIV_VALUE = 1024 * 1024;
            float ff = size * 1.0f / DIV_VALUE;
            String unit = "M";
            if (ff > 900) {
                ff /= 1024;
                unit = "G";
            }
            // Each branch below uses the same "%.2f" pattern. String.format uses the default
            // locale, so the decimal separator follows it.
            String f_str = "0";
            if (ff < 1) {
                f_str = String.format("%.2f", ff);
            } else if (ff < 10) { //8.04-->8.04
                f_str = String.format("%.2f", ff);
            } else if (ff < 100) { //88.222222-->88.22
                f_str = String.format("%.2f", ff);
            } else { //988.2222 -->988.22
                f_str = String.format("%.2f", ff);
            }
            sizeStr = f_str + unit;
        }
        return sizeStr;
    }


    /**
     * Below 10000 the count is shown as is. Below 100,000,000 it is shown in whole units of 10000,
     * truncated (123456 gives "12万"). From there on it is a two-decimal float in units of
     * 100,000,000 (250,000,000 gives "2.50亿").
     */
    private String formatCountByTenThousand(long count, String below100MFormat, String over100MFormat) {
        String formatStr = "0";
        if (count < 10000) {
            formatStr = String.valueOf(count);
        } else if (count >= 10000 && count < 100000000) {//1亿以下
            long tt = count / 10000;
            formatStr = String.format(below100MFormat, tt);
        } else {
            // Converted to float before dividing, so very large counts lose precision past about
            // seven significant digits.
            float vv = count * 1.0f;
            float rr = vv / (10000 * 10000);
            String rStr = String.format("%.2f", rr);
            formatStr = String.format(over100MFormat, rStr);
        }
        return formatStr;
    }

}
