package com.qihoo360.newssdk.support.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.protocol.ShareInfoManager;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.NetUtil;

public class ShareNewsUtil
{
    private static final String TAG = "ShareNewsUtil";
    private static final Boolean DEBUG = NewsSDK.isDebug();
    private static final long SHARE_INTERVAL = 3000;
    private static long lastShareTime = 0L;

    public static void share(final Context context, final ShareNewsData data, final String shareTo)
    {
        if (DEBUG)
        {
            LogX.logDebug(TAG, "share data : " + data.toJsonString());
        }
        long now = System.currentTimeMillis();
        if (Math.abs(now - lastShareTime) < SHARE_INTERVAL)
        {
            return;
        }
        lastShareTime = now;

        if (!NetUtil.isConnected(context))
        {
            try
            {
                Toast.makeText(context, context.getResources().getString(R.string.newssdk_webview_share_network_error), Toast.LENGTH_SHORT).show();
            }
            catch (Throwable e)
            {

            }
            return;
        }

        Runnable requestRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    ShareInfoManager.requestShortUrl(context, data.share_url, new ShareInfoManager.ShortUrlListener()
                    {
                        @Override
                        public void onResponse(RequestBase request, ShareInfoManager.ShortUrlResponse response)
                        {
                            if (response != null)
                            {
                                try
                                {
                                    String mUrl = response.url;
                                    Bundle intentBundle = new Bundle();
                                    intentBundle.putString("KEY_SHARE_TITLE", data.title);
                                    intentBundle.putString("KEY_SHARE_URL", mUrl);
                                    intentBundle.putString("KEY_SHARE_DESCRIPTION", data.content);
                                    intentBundle.putString("KEY_SHARE_BIGIMAGEURL", data.first_image_url);
                                    intentBundle.putString("KEY_SHARE_FROM", data.from);
                                    intentBundle.putString("KEY_SHARE_TO", shareTo);

                                    try
                                    {
                                        NewsSDK.getShareInterface().doShare(context, intentBundle);
                                    }
                                    catch (Throwable ee)
                                    {
                                        ee.printStackTrace();
                                    }
                                }
                                catch (Throwable e)
                                {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });

                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        };
        new Thread(requestRunnable).start();
    }

    public static String getFirstImage(String firstImageUrls)
    {
        try
        {
            if (!TextUtils.isEmpty(firstImageUrls) && firstImageUrls.contains("|"))
            {
                firstImageUrls = firstImageUrls.substring(0, firstImageUrls.indexOf("|"));
            }
        }
        catch (Throwable e)
        {
        }

        return firstImageUrls;
    }

}
