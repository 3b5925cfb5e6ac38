/*
 * Fills the placeholders sign={sign} and uid={uid} in a URL with NewsSDK's app key and mid,
 * returning an empty string for null or empty input and logging the URL before and after when
 * debug is on.
 */
package com.qihoo360.newssdk.apull.view.utils;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

public class ApullUrlFilter {
	private static final String TAG = "UrlFilter";
	private static final boolean DEBUG = NewsSDK.isDebug();
    public static String  ReplaceUidAndSign(String url){
    	if(TextUtils.isEmpty(url)){
    		return "";
    	}
    	if (DEBUG){
    		Log.d(TAG, "ReplaceUidAndSign replace before url : " + url);
    	}
    	final String SIGN_FILTER = "sign={sign}";
    	if(url.contains(SIGN_FILTER)){
    		final String SIGN_FILTER_REG = "sign=\\{sign\\}";
    		// replaceFirst takes a regex, so the braces are escaped; only the first occurrence of
    		// each placeholder is replaced.
    		url = url.replaceFirst(SIGN_FILTER_REG, "sign="+ NewsSDK.getAppKey());
    	}

    	
    	final String STRING_UID = "uid={uid}";
    	if(url.contains(STRING_UID)){
    		final String UID_FILTER_REG = "uid=\\{uid\\}";
    		url = url.replaceFirst(UID_FILTER_REG, "uid=" + NewsSDK.getMid());
    	}
    	
    	if (DEBUG){
    		Log.d(TAG, "ReplaceUidAndSign replace after url : " + url);
    	}
    	
    	return url;
    }

}
