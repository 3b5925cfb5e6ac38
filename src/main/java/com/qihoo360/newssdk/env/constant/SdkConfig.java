package com.qihoo360.newssdk.env.constant;

/**
 * Build-time settings of the SDK. NewsSDK.updateParams takes each of these first and uses the
 * host's Bundle only for values that are not set here: null (Boolean), "" (String) or 0 (int).
 * This build sets none of them.
 */
public class SdkConfig {

    public static Boolean getOpenSdkMode() {
        return null;
    }

    public static String getAppId() {
        return "";
    }

    public static String getAppKey() {
        return "";
    }

    public static String getAppSecret() {
        return "";
    }

    public static String getProduct() {
        return "";
    }

    public static String getTtPartener() {
        return "";
    }

    public static String getTtSecretKey() {
        return "";
    }

    public static int getAppInfoPageScene() {
        return 0;
    }

    public static int getAppInfoPageSubscene() {
        return 0;
    }

    public static int getVideoInfoPageScene() {
        return 0;
    }

    public static int getVideoInfoPageSubsceneNews() {
        return 0;
    }

    public static int getVideoInfoPageSubsceneAd() {
        return 0;
    }

    public static int getNewsInfoPageScene() {
        return 0;
    }

    public static int getNewsInfoPageSubsceneNews() {
        return 0;
    }

    public static int getNewsInfoPageSubsceneAd() {
        return 0;
    }

    public static Boolean getDebug() {
        return null;
    }

    public static Boolean getTestEnv() {
        return null;
    }

    public static Boolean getDemoMode() {
        return null;
    }

    public static Boolean getSupportNativeweb() {
        return null;
    }

    public static Boolean getSupportCustomMvadDownload() {
        return null;
    }

    public static Boolean getDisableCloudPolicy() {
        return null;
    }

    public static Boolean getSupportMixAdPolicy() {
        return null;
    }

    public static Boolean getMixAdPolicyTestEnv() {
        return null;
    }
}
