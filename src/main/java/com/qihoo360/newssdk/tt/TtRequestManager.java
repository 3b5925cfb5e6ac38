package com.qihoo360.newssdk.tt;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.RequestManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.network.NetworkPerformance;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpPost;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.tt.model.RequestTtNews;
import com.qihoo360.newssdk.tt.model.TtNewsItem;
import com.qihoo360.newssdk.utils.LogX;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONObject;

public class TtRequestManager
{

    private static final String TAG = "TtRequestManager";
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final int RESULT_OK = 0;

    private static TtRequestManager mInstance = new TtRequestManager();

    public static TtRequestManager getInstance()
    {
        return mInstance;
    }

    public void requestNews(SceneCommData sceneCommData, String channel, int action, final RequestManager.Listener listener)
    {
        RequestTtNews request = new RequestTtNews(sceneCommData, channel, action);
        new NetworkHttpPost(NewsSDK.getContext(), request, new NetworkHttpPost.Listener()
        {
            @Override
            public void onResponse(final Context context, final long requestTime, final long responseTime, final RequestBase request, String result, int httpCode)
            {
                if (DEBUG)
                {
                    LogX.printLongLog(TAG, "requestArticle=", result);
                }
                if (listener != null)
                {
                    List<TemplateBase> list = buildTtNewsTemplate(context, requestTime, responseTime, request, result);
                    if (httpCode == NetworkPerformance.NetworkPerf.HTTP_SUCCESS && (list == null || list.size() == 0))
                    {
                        httpCode = NetworkPerformance.NetworkPerf.HTTP_SUCCESS_NODATA;
                    }
                    listener.onResponse(request, list, httpCode);
                }
            }
        }).fetch();
    }

    public static List<TemplateBase> buildTtNewsTemplate(final Context context, final long requestTime, final long responseTime, final RequestBase request, final String result)
    {
        try
        {
            JSONObject itemRet = new JSONObject(result);
            int ret = itemRet.optInt("ret");
            if (ret == RESULT_OK)
            {
                RequestTtNews ttNewsRequest = (RequestTtNews) request;
                JSONArray jsonArray = itemRet.optJSONArray("data");
                String reqId = itemRet.optString("req_id");
                return TtNewsItem.createList(context, requestTime, responseTime, ttNewsRequest, jsonArray, reqId);
            }
        }
        catch (Exception e)
        {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static String getCommonParams()
    {
        String signature;
        String timestamp = "" + System.currentTimeMillis() / 1000;
        String nonce = "" + new SecureRandom().nextInt();
        String secrectKey = NewsSDK.getTtSecretKey();
        List<String> uriParams = new ArrayList<String>();
        uriParams.add(timestamp);
        uriParams.add(nonce);
        uriParams.add(secrectKey);
        Collections.sort(uriParams);
        String temp = "";
        for (String param : uriParams)
        {
            temp += param;
        }
        signature = ShaUtil.SHA1(temp);
        StringBuilder builder = new StringBuilder();
        builder.append("signature=").append(signature);
        builder.append("&");
        builder.append("timestamp=").append(timestamp);
        builder.append("&");
        builder.append("nonce=").append(nonce);
        builder.append("&");
        builder.append("partner=").append(NewsSDK.getTtParter());
        return builder.toString();
    }
}
