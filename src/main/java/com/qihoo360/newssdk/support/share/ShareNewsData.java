package com.qihoo360.newssdk.support.share;

import android.text.TextUtils;

import com.qihoo360.newssdk.protocol.report.support.ReportData;
import com.qihoo360.newssdk.utils.JsonHelper;

import org.json.JSONObject;

/**
 * shareInfo
 * 
 */
public class ShareNewsData
{
    public String article_id;
    public String share_url;
    public String url;
    public String title;
    public String claim_url;
    public String from;
    public String icon_url;
    public String home_url;
    public String content;
    public String first_image_url;
    public String type;
    public String c;
    public String zmt_head_img_url; //自媒体头像地址

    public ReportData reportData;
    public String sharePosition;  //分享位置

    // 当前总是返回 false
    public boolean checkUrl()
    {
        if (TextUtils.isEmpty(share_url))
        {
            return false;
        }
        return false;
    }

    // 检验分享所需的最小数据：标题、内容和分享链接都不能为空
    public boolean checkDataToShare()
    {
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(share_url))
        {
            return false;
        }
        return true;
    }

    // 判断来源名称、图标和主页链接是否齐全
    public boolean checkDataToTitleBar()
    {
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(icon_url) || TextUtils.isEmpty(home_url))
        {
            return false;
        }
        return true;
    }

    // 检验是否有申诉链接
    public boolean checkClaim()
    {
        if (TextUtils.isEmpty(claim_url))
        {
            return false;
        }
        return true;
    }

    public String toJsonString()
    {
        JSONObject jo = new JSONObject();
        JsonHelper.putStringJo(jo, "title", title);
        JsonHelper.putStringJo(jo, "share_url", share_url);
        JsonHelper.putStringJo(jo, "url", url);
        JsonHelper.putStringJo(jo, "content", content);
        JsonHelper.putStringJo(jo, "home_url", home_url);
        JsonHelper.putStringJo(jo, "claim_url", claim_url);
        JsonHelper.putStringJo(jo, "from", from);
        JsonHelper.putStringJo(jo, "first_image_url", first_image_url);
        JsonHelper.putStringJo(jo, "icon_url", icon_url);
        JsonHelper.putStringJo(jo, "type", type);
        JsonHelper.putStringJo(jo, "article_id", article_id);
        JsonHelper.putStringJo(jo, "c", c);
        JsonHelper.putStringJo(jo, "zmt_head_img_url", zmt_head_img_url);
        return jo.toString();
    }
}
