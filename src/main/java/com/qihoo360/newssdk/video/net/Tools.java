/*
 * Static helpers with no shared state: they build GET query strings and POST parameter lists from
 * maps, cancel unfinished AsyncTasks, show and hide the soft keyboard, toggle an activity's title
 * bar and fullscreen flag, and register a saved image with the media store.
 */
package com.qihoo360.newssdk.video.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Tools {

	/**
	 * 根据信息得到请求串
	 * 
	 * @param infoMap
	 * @return
	 */
	public static String genDoGetString(Map<String, String> infoMap) {
		// A null or empty map gives ""; entries with a null or blank value are skipped, pairs
		// follow the map's key order, and nothing is URL-encoded, e.g. {a:"1", b:" "} gives "a=1".
		String result = "";
		if (null == infoMap || infoMap.size() == 0) {
			return result;
		}
		StringBuilder sb = new StringBuilder();
		List<String> keyList = new ArrayList<String>(infoMap.keySet());
		for (int i = 0; i < keyList.size(); i++) {
			String value = infoMap.get(keyList.get(i));
			if (value != null && !"".equals(value.trim())) {
				if (sb.length() == 0) {
					sb.append(keyList.get(i) + "=" + value);
				} else {
					sb.append("&" + keyList.get(i) + "=" + value);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 生成 签名验证的参数
	 * 
	 * @param infoMap
	 * @return
	 */
	public static List<NameValuePair> genNameSignValueParams(Map<String, String> infoMap) {
		// Unlike genDoGetString, a null map throws here, and a value of only spaces is kept
		// because TextUtils.isEmpty does not trim.
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		List<String> keyList = new ArrayList<String>(infoMap.keySet());
		for (String key : keyList) {
			String value = infoMap.get(key);
			if (!TextUtils.isEmpty(value)) {
				paramList.add(new BasicNameValuePair(key, value));
			}
		}
		return paramList;
	}

	public static void checkTaskAndCancle(boolean mayInterruptIfRunning, AsyncTask... tasks) {
		try {
			if (tasks != null) {
				for (AsyncTask t : tasks) {
					// Tasks that are null or already finished are skipped; the catch sits outside
					// the loop, so an exception from one cancel leaves the remaining tasks
					// uncancelled.
					if (t != null && t.getStatus() != AsyncTask.Status.FINISHED) {
						t.cancel(mayInterruptIfRunning);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showSoftInput(Activity activity, EditText editText) {
		try {
			// The input method service is taken from the edit text's own context; flag 0 asks for
			// a normal, non-forced show.
			InputMethodManager m = (InputMethodManager) editText.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			m.showSoftInput(editText, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void closeSoftInput(Activity activity) {
		try {

			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(activity.getWindow().getDecorView()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setNoTitleBar(Activity act) {
		// Android requires this before the activity sets its content view, otherwise it throws.
		act.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static void setFullScreen(Activity act) {
		act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static void cancelFullScreen(Activity act) {
		act.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	// 通知MediaStore相关数据库刷新
	public static void notifyMediaStoreUpdate(Context context, String path, String title) {
		try {
			MediaStore.Images.Media.insertImage(
					context.getContentResolver(),
					path,
					title,
					null
				);
		} catch (Throwable e) {
		}
		context.sendBroadcast(
				new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.parse("file://" + path)
				)
		);
	}
}
