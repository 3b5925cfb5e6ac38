package unnamed;

/**
 * Codes a splash view passes to SplashView2.SplashListener.onNoAd when an ad SDK reports no ad
 * (the SDK's own code or text is only logged).
 */
public final class PlatformErrorCode {
    public static final int SUB_SPLASHVIEW_GDT_ON_NO_AD = -410;
    public static final int SUB_SPLASHVIEW_BAIDU_ON_AD_FAILED = -420;
}
