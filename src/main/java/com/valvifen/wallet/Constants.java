/*
 * Holds shared wallet settings: a mutable log switch, the request host and two version strings.
 */
package com.valvifen.wallet;

public class Constants {
	/**
	 * 是否打印日志
	 */
	public static boolean ENABLE_LOG = true;
	
	/**
	 * 请求域名地址
	 */
	public static final String ENV =  "https://api.360pay.cn";

	public static final String WALLET_API_VERSION = "111";

	public static final String WALLET_VERSION = "270";

}
