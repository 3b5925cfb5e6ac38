/*
 * Writes debug messages to the Android log only when the SDK reports debug mode, using a fixed tag
 * for the one-argument form.
 */
package com.qihoo360.newssdk.video.net;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;

public class Logger {

	private static final String DEFAULTAG = "default_Logger";
	/**
	 * Read once at class load, so later changes to the SDK debug setting have no effect.
	 */
	public static final boolean DEBUG = NewsSDK.isDebug();
	public static void d(String tag, String message) {
		// 如果开启DEBUG模式，则显示，否则不显示
		if (DEBUG) {
			Log.d(tag, message);
		}
	}

	/**
	 * Debug情况下的默认输出
	 * @param message
	 */
	public static void d(String message) {
		d(DEFAULTAG, message);
	}

}
