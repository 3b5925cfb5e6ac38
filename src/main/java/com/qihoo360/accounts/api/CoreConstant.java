package com.qihoo360.accounts.api;

/**
 * Settings the request layer shares: an optional HTTP proxy and the kinds of reply data.
 */
public class CoreConstant {

    /** Proxy host; requests go direct while it is null. */
    public static String proxyHost = null;
    public static int proxyPort = 0;

    public enum ResponseDataType {
        RESPONSE_STRING, RESPONSE_JSONOBJECT
    }
}
