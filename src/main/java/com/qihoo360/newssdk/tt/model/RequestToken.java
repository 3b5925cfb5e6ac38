package com.qihoo360.newssdk.tt.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.tt.TtRequestManager;
import com.qihoo360.newssdk.utils.DensityUtil;

import java.net.URLEncoder;

public class RequestToken extends RequestBase
{

    public String udid = "";
    public String openudid = "";
    public String os = "Android";
    public String osVersion = "";
    public int osApi;
    public String deviceModel = "";
    public String language = "";
    public String resolution = "";
    public String displayDensity = "";
    public String mc = "";
    public String carrier = "";
    public String signature;
    public String parter = "";

    public RequestToken()
    {

        try
        {
            osVersion = Build.VERSION.RELEASE;
            osApi = Build.VERSION.SDK_INT;
            deviceModel = Build.MODEL;
            language = NewsSDK.getContext().getResources().getConfiguration().locale.getCountry();
            resolution = DensityUtil.getScreenHeight(NewsSDK.getContext()) + "x" + DensityUtil.getScreenWidth(NewsSDK.getContext());

            openudid = Settings.Secure.getString(NewsSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            TelephonyManager tm = (TelephonyManager) NewsSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            udid = tm.getDeviceId();
        }
        catch (Exception e)
        {

        }

    }

    @Override
    public String getURI()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("http://open.snssdk.com/auth/access/device/").append("?");
        builder.append(TtRequestManager.getCommonParams());
        builder.append("&").append("openudid=").append(openudid);
        builder.append("&").append("device_model=").append(URLEncoder.encode(deviceModel));
        builder.append("&").append("os_version=").append(osVersion);
        builder.append("&").append("udid=").append(udid);
        builder.append("&").append("os=").append(os);
        String result = builder.toString();
        if (NewsSDK.isDebug())
            Log.d("RequestToken", result);
        return result;
    }

    @Override
    public String getCookie()
    {
        return null;
    }
}
