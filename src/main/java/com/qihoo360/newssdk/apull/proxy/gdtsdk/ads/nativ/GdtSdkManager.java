package com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ;

import android.content.Context;

import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.cfg.BrowserType;

/**
 * Resolves the GDT SDK's classes once at SDK start; without the SDK nothing resolves.
 */
public class GdtSdkManager {

    public static void init(Context context) {
        BrowserType.init();
    }
}
