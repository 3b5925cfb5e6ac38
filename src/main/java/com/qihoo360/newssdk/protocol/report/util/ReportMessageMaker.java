/*
 * Static helpers that build the pieces of report query strings: joined and URL-encoded lists,
 * channel add/remove tags, channel ID lists, and ext or where fragments. Methods without the Raw
 * suffix return a fragment starting with &ext= or &where=, ready to append to a URL. The Raw
 * variants return only the value. Encoding failures are swallowed, so callers receive null, an
 * empty string or a prefix-only string rather than an exception.
 */
package com.qihoo360.newssdk.protocol.report.util;

import com.qihoo360.newssdk.control.channel.NewsChannelInfo;
import com.qihoo360.newssdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

/**
 * 对要向服务器上报的拼接的常用的各种子段
 *
 */
public class ReportMessageMaker {
    /**
     * 拼接上报数据包
     */
    public static String reportCombine(List<String> datas) {
        // Each item is followed by |, including the last, and then the whole string is
        // URL-encoded; [a, b] gives a%7Cb%7C. A null list or a failed encoding returns null, and
        // an empty list returns an empty string.
        if (datas == null) {
            return null;
        }

        Iterator<String> iter = datas.iterator();

        String splitSign = "|";
        String combineData = "";
        while (iter.hasNext()) {
            combineData += iter.next() + splitSign;
        }

        try {
            return URLEncoder.encode(combineData, "utf8");
        } catch (Exception e) {
        }

        return null;
    }

    public static String addChannel(String name) {
        return "add_" + name;
    }

    public static String removeChannel(String name) {
        return "del_" + name;
    }

    /**
     * Joins each channel's mTemplateChannel.channelId with a trailing |, encodes the result and
     * prefixes &ext=; ids 1 and 2 give &ext=1%7C2%7C. An empty list gives just &ext=, and so does
     * a failed encoding.
     */
    public static String getChannels(List<NewsChannelInfo> channelInfoList) {
        String channels = "";

        Iterator<NewsChannelInfo> iter = channelInfoList.iterator();
        while (iter.hasNext()) {
            NewsChannelInfo channelInfo = iter.next();
            channels += channelInfo.mTemplateChannel.channelId + "|";
        }

        try {
            channels = "&ext=" + URLEncoder.encode(channels, "utf8");
            return channels;
        } catch (Exception e) {
            // ignore
        }

        return ("&ext=");
    }

    /**
     * Performs the same join and encoding as getChannels but without the &ext= prefix, and returns
     * an empty string on failure.
     */
    public static String getChannelsRaw(List<NewsChannelInfo> channelInfoList) {
        String channels = "";

        Iterator<NewsChannelInfo> iter = channelInfoList.iterator();
        while (iter.hasNext()) {
            NewsChannelInfo channelInfo = iter.next();
            channels += channelInfo.mTemplateChannel.channelId + "|";
        }

        try {
            channels = "" + URLEncoder.encode(channels, "utf8");
            return channels;
        } catch (Exception e) {
            // ignore
        }

        return ("");
    }

    /**
     * Position 2 and index 5 give &ext=native_2_5.
     */
    public static String picReportExtra(int position, int index) {
        return "&ext=" + "native_" + position + "_" + index;
    }

    public static String picReportExtraRaw(int position, int index) {
        return "native_" + position + "_" + index;
    }

    public static String templateCommentExtra() {
        return "&where=" + "comment";
    }

    /**
     * Returns &where=p_detail&s=p&ext=native&channel=relate; recommendPicsExtraPv returns the same
     * string without the channel part.
     */
    public static String recommendPicsExtra() {
        // recommend
        String where = "&where=" + "p_detail";
        String s = "&s=p";

        String ret = where + s;

        String subScene = "&ext=native";
        ret += subScene;


        String channel = "&channel=relate";
        ret += channel;

        return ret;
    }

    public static String recommendPicsExtraPv() {
        // recommend
        String where = "&where=" + "p_detail";
        String s = "&s=p";

        String ret = where + s;

        String subScene = "&ext=native";
        ret += subScene;

        return ret;
    }

    /**
     * Returns the URL-encoded second piece only when StringUtils.dividerString returns more than
     * two pieces for the | separator; in every other case, or if encoding throws, it returns null.
     */
    public static String getExploreNewsTagRaw(String str) {
        String classifyId = null;
        List<String> strList = StringUtils.dividerString(str, "|");
        if (strList.size() > 2) {
            try {
                classifyId = URLEncoder.encode(strList.get(1), "utf8");
            } catch (Exception e) {
                // ignore
            }
        }
        return classifyId;
    }

    /**
     * 得到位置的BI字段
     */
    public static String getPositionExtra(int position) {
        return "&ext=" + "position_" + position;
    }

    public static String getListExtra() {
        return "&where=list";
    }

    /**
     * Key x gives &ext=x_choose; getCancel builds x_cancel the same way, and the Raw variants
     * leave out the &ext= prefix. An UnsupportedEncodingException results in an empty string.
     */
    public static String getChoose(String key) {
        String ret = "";
        try {
            ret = "&ext=" + URLEncoder.encode(key, "utf8") + "_choose";
        } catch (UnsupportedEncodingException e) {
        }

        return ret;
    }

    public static String getChooseRaw(String key) {
        String ret = "";
        try {
            ret = URLEncoder.encode(key, "utf8") + "_choose";
        } catch (UnsupportedEncodingException e) {
        }

        return ret;
    }

    public static String getCancel(String key) {
        String ret = "";
        try {
            ret = "&ext=" + URLEncoder.encode(key, "utf8") + "_cancel";
        } catch (UnsupportedEncodingException e) {
        }

        return ret;
    }

    public static String getCancelRaw(String key) {
        String ret = "";
        try {
            ret = URLEncoder.encode(key, "utf8") + "_cancel";
        } catch (UnsupportedEncodingException e) {
        }

        return ret;
    }

}
