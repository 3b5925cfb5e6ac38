package com.qihoo360.newssdk.tt.model;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.tt.TtRequestManager;
import com.qihoo360.newssdk.utils.NetUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;

public class RequestTtNews extends RequestBase
{
    public SceneCommData sceneCommData;
    public String channel;
    public int action;
    public String category;
    public String maxHotTime;
    public String minHotTime;
    public String ac;
    public String recentApps;

    public RequestTtNews(SceneCommData sceneCommData, String channel, int action)
    {
        this.sceneCommData = sceneCommData;
        this.channel = channel;
        this.action = action;
        category = "__all__";
        minHotTime = "" + TtSpHelper.getRefreshTime();
        maxHotTime = "" + TtSpHelper.getLoadTime();
        ac = NetUtil.getNetTypeName(NewsSDK.getContext());
    }

    @Override
    public String getURI()
    {
        String token = getToken();
        StringBuilder builder = new StringBuilder();
        builder.append("http://open.snssdk.com/data/stream/v3/").append("?");
        builder.append(TtRequestManager.getCommonParams());
        builder.append("&category=").append(category);
        builder.append("&access_token=").append(token);
        builder.append("&").append(getBehotTime());
        builder.append("&ac=").append(ac);
        builder.append("&recentApps=").append(URLEncoder.encode(getRecentApps()));
        String result = builder.toString();
        if (NewsSDK.isDebug())
            Log.d("RequestTtNews", result);
        return result;
    }

    private String getBehotTime()
    {
        String result = "";
        if (action == 0 || action == 1)
        {
            result = "min_behot_time=" + minHotTime;
        }
        else
        {
            result = "max_behot_time=" + maxHotTime;
        }
        return result;
    }


    private String getToken()
    {
        String result = "";
        TokenModel tokenModel = TtSpHelper.getToken();
        boolean expire;
        if (tokenModel != null)
        {
            long expires = tokenModel.expiresIn + tokenModel.createTime;
            expire = (expires <= System.currentTimeMillis() / 1000);
        }
        else
        {
            expire = true;
        }
        if (expire)
        {
            HttpClient httpclient = null;
            try
            {
                String url = new RequestToken().getURI();
                httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                BasicHttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
                HttpConnectionParams.setSoTimeout(httpParams, 6000);
                httppost.setParams(httpParams);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"), 8);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                }
                String bodyText = sb.toString();
                if (NewsSDK.isDebug())
                    Log.d("RequestToken", bodyText);
                JSONObject ret = new JSONObject(bodyText);
                if (ret.optInt("ret") == 0)
                {
                    JSONObject data = ret.optJSONObject("data");
                    if (data != null)
                    {
                        data.put("createTime", System.currentTimeMillis() / 1000);
                        TtSpHelper.saveToken(data.toString());
                        return data.optString("access_token");
                    }
                }
            }
            catch (Exception e)
            {
                return result;
            }
            finally
            {
                if (httpclient != null)
                    httpclient.getConnectionManager().shutdown();
            }
        }
        else
        {
            return tokenModel.accessToken;
        }
        return result;
    }

    private String getRecentApps()
    {
        StringBuilder apps = new StringBuilder("[");
        try
        {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager pm = NewsSDK.getContext().getPackageManager();
            List<ResolveInfo> apbInfos = pm.queryIntentActivities(mainIntent, PackageManager.GET_RESOLVED_FILTER);
            if (apbInfos != null)
            {
                for (ResolveInfo reInfo : apbInfos)
                {
                    String pkgName = reInfo.activityInfo.packageName;
                    if (!TextUtils.isEmpty(pkgName) && reInfo.activityInfo.applicationInfo != null
                            && (((reInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (reInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0)))
                    {
                        apps.append("\"").append(pkgName).append("\"").append(",");
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        // 去掉末尾多余的逗号
        int k = apps.lastIndexOf(",");
        if (k > 0)
        {
            apps.setLength(k);
        }
        apps.append("]");
        return apps.toString();
    }

    @Override
    public String getCookie()
    {
        return null;
    }
}
