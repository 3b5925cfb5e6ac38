package com.qihoo360.newssdk.apull;

/**
 * Addresses of the ad services: the SSP (V6/V11 over HTTP), the ad policy and the Dj / WifiDj
 * report endpoints. They hang off one base address, which a host or a test may point elsewhere
 * with setAdServer.
 */
public class ApullSdkConst {
    private static final String DEFAULT_AD_SERVER = "http://ssp.example";

    private static volatile String sAdServer = DEFAULT_AD_SERVER;

    public static void setAdServer(String baseUrl) {
        sAdServer = baseUrl != null ? baseUrl : DEFAULT_AD_SERVER;
    }

    public static String getAdServer() {
        return sAdServer;
    }

    public static String getSspUrl() {
        return sAdServer + "/ssp";
    }

    public static String getAdPolicyUrl() {
        return sAdServer + "/policy";
    }

    public static String getAdPolicyTestUrl() {
        return sAdServer + "/policy_test";
    }

    public static String getAdDjPvReportUrl() {
        return sAdServer + "/dj/pv";
    }

    public static String getAdDjClickReportUrl() {
        return sAdServer + "/dj/click";
    }

    public static String getAdWifidjPvReportUrl() {
        return sAdServer + "/wifidj/pv";
    }

    public static String getAdWifidjClickReportUrl() {
        return sAdServer + "/wifidj/click";
    }
}
