package com.qihoo360.newssdk.tt.model;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.pref.impl.PrefWrapper;

public class TtSpHelper
{
    private static final String PREF_FILE_NAME = "newssdk_file_ttiao_token";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_REFRESH_TIME = "refresh_time";
    private static final String KEY_LOAD_TIME = "load_time";

    public static void saveToken(String saveTokenStr)
    {
        if (!TextUtils.isEmpty(saveTokenStr))
        {
            PrefWrapper.setString(NewsSDK.getContext(), KEY_TOKEN, saveTokenStr, PREF_FILE_NAME);
        }
    }

    public static TokenModel getToken()
    {

        String savedToken = PrefWrapper.getString(NewsSDK.getContext(), KEY_TOKEN, "", PREF_FILE_NAME);
        return TokenModel.createToken(savedToken);
    }

    public static void saveRefreshTime(long time)
    {
        PrefWrapper.setLong(NewsSDK.getContext(), KEY_REFRESH_TIME, time, PREF_FILE_NAME);
    }

    public static long getRefreshTime()
    {
        return PrefWrapper.getLong(NewsSDK.getContext(), KEY_REFRESH_TIME, System.currentTimeMillis() / 1000, PREF_FILE_NAME);
    }

    public static void saveLoadTime(long time)
    {
        PrefWrapper.setLong(NewsSDK.getContext(), KEY_LOAD_TIME, time, PREF_FILE_NAME);
    }

    public static long getLoadTime()
    {
        return PrefWrapper.getLong(NewsSDK.getContext(), KEY_LOAD_TIME, 0, PREF_FILE_NAME);
    }

}
