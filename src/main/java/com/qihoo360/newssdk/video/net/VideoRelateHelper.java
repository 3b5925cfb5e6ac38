/*
 * Fetches related-video info and sends like or dislike votes as GET requests, parsing each JSON
 * reply into a model object and returning null when the request or parsing fails.
 */
package com.qihoo360.newssdk.video.net;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.video.model.VideoInfoData;
import com.qihoo360.newssdk.video.model.ZanCaiReturn;

import org.json.JSONObject;

public class VideoRelateHelper {

	private static final String BASE_URL = "http://m.look.360.cn/relate";

    public static VideoInfoData loadVideoInfo(String url) {

        VideoInfoData videoInfoData = null;
        if (!TextUtils.isEmpty(url)) {
        	try {
				// The uid parameter is replaced or added with the SDK's mid first; a failed
				// request or unparsable reply is caught here and yields null.
				String queryUrl = HttpUtil.replaceParams(url, "uid", NewsSDK.getMid());
				String response = HttpUtil.getContentByGet(queryUrl, false);
				JSONObject jsonObject = new JSONObject(response);
				videoInfoData = VideoInfoData.create(jsonObject);			
        	} catch (Exception e) {
			}
        }
        return videoInfoData;
    }
    /**
     * Appends "do=" plus the value; a url ending in "&" gets "do=" plus the value appended after
     * that "&".
     */
    public static ZanCaiReturn doZanCai(String url, int zancai) {
    	if (!TextUtils.isEmpty(url)) {
    		if (!url.endsWith("&")) {
    			url += "&do=" + zancai;
    		} else {
    			url += "do=" + zancai;
    		}
    	}
    	// Unlike loadVideoInfo, the request sits outside the try, but getContentByGet already
    	// returns null on failure, and the parse below then turns that into a null result.
    	String response = HttpUtil.getContentByGet(url, false);
    	ZanCaiReturn zanCaiReturn = null;
    	try {
    		JSONObject jsonObject = new JSONObject(response);
    		zanCaiReturn = ZanCaiReturn.create(jsonObject);			
    	} catch (Exception e) {
    	}
    	return zanCaiReturn;
    }

}
