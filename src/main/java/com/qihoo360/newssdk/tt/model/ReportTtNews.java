package com.qihoo360.newssdk.tt.model;

import com.qihoo360.newssdk.protocol.report.ReportBase;
import com.qihoo360.newssdk.tt.TtRequestManager;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportTtNews extends ReportBase
{
    private long groupId;
    private String token = "";

    public ReportTtNews(long groupId)
    {
        this.groupId = groupId;
    }

    @Override
    public String getURI()
    {
        JSONObject jo = new JSONObject();
        try
        {
            jo.put("category", "go_detail");
            jo.put("tag", "open");
            jo.put("label", "click_headline");
            jo.put("value", groupId);
            TokenModel tokenModel = TtSpHelper.getToken();
            if (tokenModel != null)
            {
                token = tokenModel.accessToken;
            }
            jo.put("datetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        }
        catch (JSONException ignored)
        {
        }

        return "http://open.snssdk.com/log/app_log_for_partner/v1/?" + TtRequestManager.getCommonParams() + "&access_token=" + token + "&events=[" + URLEncoder.encode(jo.toString()) + "]";
    }

}
