/*
 * Keeps the news SDK's process-wide settings, host callbacks and captured device facts in static
 * fields, and starts and stops the SDK's managers. A host registers its callback interfaces with
 * the static setters, then calls init with a Context and a Bundle of KEY_ options. init stores the
 * context and lets updateParams resolve each option: a configured SdkConfig value comes first,
 * then the Bundle, and otherwise the earlier value stays. init then records app, device and screen
 * facts and starts the managers in a fixed order. Other SDK code reads everything back through the
 * static getters, and uninit stops most of the managers again.
 */
package com.qihoo360.newssdk;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo360.newssdk.apull.control.DownloadMonitor;
import com.qihoo360.newssdk.apull.control.sync.DownloadNotifySatusManager;
import com.qihoo360.newssdk.apull.control.sync.DownloadSatusManager;
import com.qihoo360.newssdk.apull.control.sync.MvDownloadStatusManager;
import com.qihoo360.newssdk.apull.export.AppDownloadInterface;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.GdtSdkManager;
import com.qihoo360.newssdk.apull.proxy.mvsdk.MvSdkProxyManager;
import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.ScreenStatusMonitor;
import com.qihoo360.newssdk.control.SqidManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.BackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.local.LocationManager;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.control.sync.LoginStatusManager;
import com.qihoo360.newssdk.control.sync.ShareStatusManager;
import com.qihoo360.newssdk.env.constant.SdkConfig;
import com.qihoo360.newssdk.export.BackgroundChangeMonitor;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.HulkProductInterface;
import com.qihoo360.newssdk.export.InViewNewsControl;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.PrefInterface;
import com.qihoo360.newssdk.export.ReturnToHomeInterface;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.protocol.model.local.CityModel;
import com.qihoo360.newssdk.protocol.model.local.Location;
import com.qihoo360.newssdk.support.imageconfig.ImageDownloaderConfig;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.utils.AppVersionUtils;
import com.qihoo360.newssdk.utils.DevUtil;
import com.qihoo360.newssdk.utils.SystemUtil;
import com.qihoo360.newssdk.utils.WID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 资讯Sdk的控制参数
 */
public class NewsSDK {
    public static final String BROADCAST_PERMESSION_POSTFIX = ".permission.NEWS_SDK_BROADCAST";

    /** 账号、广告等相关 ========= START ========= **/
    // sdk模式
    // false，独立包模式(默认)，sdk相关信息从SdkConfig获取，否则从动态插件获取，而appid等其他参数仍从Bundle获取
    // true，开放包模式，所有信息从动态插件信息中获取
    public static final String KEY_OPEN_SDK_MODE = "KEY_OPENSDK_MODE";

    // 360分发相关
    // 接入方应用的appId，由资讯Sdk分发给接入方
    public static final String KEY_APP_ID = "KEY_APP_ID";
    // 接入方应用的appKey，由资讯Sdk分发给接入方
    public static final String KEY_APP_KEY = "KEY_APP_KEY";
    // 接入方应用的appSecret，由资讯Sdk分发给接入方
    public static final String KEY_APP_SECRET = "KEY_APP_SECRET";
    // 分发渠道，简称，使用英文字符，比如360的360，百度的baidu，自定义的
    public static final String KEY_MARKET = "KEY_MARKET";
    // 接入SDK产品的名称，方便数据统计
    public static final String KEY_PRODUCT = "KEY_PRODUCT";
    /**
     * Read by updateParams into sTtPartener only when SdkConfig.getTtPartener() is empty;
     * KEY_TT_SECRET_KEY below follows the same rule for sTtSecretKey.
     */
    public static final String KEY_TT_PARTENER = "KEY_TT_PARTENER";
    public static final String KEY_TT_SECRET_KEY = "KEY_TT_SECRET_KEY";
    public static final String KEY_NO_AD_APP_SCENE = "KEY_NO_AD_APP_SCENE";

    // 新闻信息流场景，用于获取广告等相关的策略和配置
    // 新闻信息里面应用信息的场景，如频道首页
    public static final String KEY_NEWSINFO_SCENE = "KEY_NEWSINFO_SCENE";
    // 新闻信息里面的应用信息的子场景
    public static final String KEY_NEWSINFO_SUBSCENE_NEWS = "KEY_NEWSINFO_SUBSCENE_NEWS";
    // 新闻信息里面广告信息的子场景，如PlusH5首页滑动，用于由子场景控制和收集广告的数据
    public static final String KEY_NEWSINFO_SUBSCENE_AD = "KEY_NEWSINFO_SUBSCENE_AD";

    //应用详情页场景，用于获取广告等相关的策略和配置
    //应用详情页的应用信息的场景，如应用详情页广告
    public static final String KEY_APPINFO_SCENE = "KEY_APPINFO_SCENE";
    //应用详情页的应用信息的子场景，如WIFI切到移动网络
    public static final String KEY_APPINFO_SUBSCENE = "KEY_APPINFO_SUBSCENE";

    // 视屏信息流场景，用于获取广告等相关的策略和配置
    // 视屏信息流里面应用信息的场景，如频道首页
    public static final String KEY_VIDEOINFO_SCENE = "KEY_VIDEOINFO_SCENE";
    // 视频流里面应用信息的子场景
    public static final String KEY_VIDEOINFO_SUBSCENE_NEWS = "KEY_VIDEOINFO_SUBSCENE_NEWS";
    // 视频流里面广告信息的子场景，如PlusH5首页滑动，用于由子场景控制和收集广告的数据
    public static final String KEY_VIDEOINFO_SUBSCENE_AD = "KEY_VIDEOINFO_SUBSCENE_AD";

    // 是否开启测试环境，true，测试环境，false，否则正式环境(默认)，测试环境，广告投放和上报会切测试环境的
    public static final String KEY_IS_TEST_ENV = "KEY_IS_TEST_ENV";
    // 是否开启debug模式，true，debug模式(用于调试)，false，否则profile模式(默认)，profile模式比如日志开关会关闭
    public static final String KEY_IS_DEBUG = "KEY_IS_DEBUG";
    // 是否开启demo模式，true，demo模式，false，否则正常模式(默认)，正常模式，不是demo体验
    public static final String KEY_IS_DEMO_MODE = "KEY_IS_DEMO_MODE";

    // 是否支持安装相关功能
    public static final String KEY_IS_SUPPORT_DOWNLOAD = "KEY_IS_SUPPORT_DOWNLOAD";
    // 是否支持登录相关功能
    public static final String KEY_IS_SUPPORT_LOGIN = "KEY_IS_SUPPORT_LOGIN";
    // 是否支持分享相关功能，分享的实现不是对外提供的，接入方提供一份示例代码即可
    public static final String KEY_IS_SUPPORT_SHARE_V1 = "KEY_IS_SUPPORT_SHARE_V1";
    /**
     * A Bundle-only key; bSupportShareV2 can also be changed by setSupportShareV2, and whichever
     * of the two runs last decides the value.
     */
    public static final String KEY_IS_SUPPORT_SHARE_V2 = "KEY_IS_SUPPORT_SHARE_V2";
    // 是否支持点击跳转到第三方应用(如Plus)，跳转的实现不是对外提供的，接入方提供一份示例代码即可
    public static final String KEY_IS_SUPPORT_STARTACTIVITY = "KEY_IS_SUPPORT_STARTACTIVITY";
    // 是否支持阅读偏好设置
    public static final String KEY_IS_SUPPORT_CUSTOM_PREF = "KEY_IS_SUPPORT_CUSTOM_PREF";
    // 是否支持收藏
    public static final String KEY_IS_SUPPORT_FAVOURITE = "KEY_IS_SUPPORT_FAVOURITE";
    // 是否支持关注，默认为false
    public static final String KEY_IS_SUPPORT_FOCUS = "KEY_IS_SUPPORT_FOCUS";
    // 是否支持动态屏幕切换
    public static final String KEY_IS_SUPPORT_AUTOORIENTATION = "KEY_IS_SUPPORT_AUTOORIENTATION";
    // 是否支持原生web层
    public static final String KEY_IS_SUPPORT_NATIVEWEB = "KEY_IS_SUPPORT_NATIVEWEB";
    // 是否支持视频安装下载自定义
    public static final String KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD = "KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD";
    // 是否支持横版视频的分享面板无点赞和踩
    public static final String KEY_IS_SUPPORT_SHARE_TYPE = "KEY_IS_SUPPORT_SHARE_TYPE";
    // 是否支持横版视频分享面板的字体调节
    public static final String KEY_IS_SUPPORT_SHAREDIALOG_FONTSIZE = "KEY_IS_SUPPORT_SHAREDIALOG_FONTSIZE";
    // 是否支持横版视频分享面板的夜间模式
    public static final String KEY_IS_SUPPORT_SHAREDIALOG_NIGHTMODEL = "KEY_IS_SUPPORT_SHAREDIALOG_NIGHTMODEL";
    // 是否支持新闻视频等容器中增加搜索栏，由接入方控制
    public static final String KEY_IS_SUPPORT_SEARCH_KEY = "KEY_IS_SUPPORT_SEARCH_KEY";
    // 是否支持禁止策略
    public static final String KEY_DISABLE_CLOUD_POLICY = "KEY_DISABLE_CLOUD_POLICY";
    // 是否支持多源组合策略
    public static final String KEY_IS_SUPPORT_MIX_AD_POLICY = "KEY_IS_SUPPORT_MIX_AD_POLICY";
    /**
     * Resolved like the other Boolean keys: SdkConfig.getMixAdPolicyTestEnv() wins when it is
     * non-null, and the Bundle entry is read only otherwise.
     */
    public static final String KEY_MIX_AD_POLICY_TEST_ENV = "KEY_MIX_AD_POLICY_TEST_ENV";
    // 流量方案
    public static final String KEY_NETWORK_TRAFFIC_MODE = "KEY_NETWORK_TRAFFIC_MODE";

    /**
     * Set only by init, never by updateParams, so it stays null until init runs; getContext and
     * the MAC and android_id lookups in init read it.
     */
    private static Context sContext;
    /**
     * The strings below are filled by updateParams and keep their last value when neither
     * SdkConfig nor the Bundle supplies a new one, so any never supplied stays null.
     */
    private static String sAppId;
    private static String sAppKey;
    private static String sAppSecret;
    private static String sMarket;
    private static String sProduct;

    /**
     * These flags start false unless initialised otherwise, and they too keep their prior value
     * across updateParams calls whose sources omit them.
     */
    private static boolean bOpenSdkMode;
    private static boolean bDebug;
    private static boolean bTestEnv;
    private static boolean bDemoMode;
    private static boolean bSupportDownload;
    private static boolean bSupportLogin;
    private static boolean bSupportShareV1;
    private static boolean bSupportShareV2;
    private static boolean bSupportStartActivity;
    private static boolean bSupportCustomPref;
    private static boolean bSupportFavourite;
    private static boolean bSupportFocus = false;
    private static boolean bSupportAutoOrientation = false;
    private static boolean bSupportNativeWeb;
    private static boolean bSupportCustomMvadDownload = false;
    private static boolean bSupportContainerSearchKey = false;
    private static boolean bSupportMixAdPolicy = false;
    private static boolean bMixAdPolicyTestEnv = false;
    private static boolean bDisableCloudPolicy = false;
    private static boolean bSupportShareDialogFontSize;
    private static boolean bSupportShareDialogNightModel;
    /**
     * Starts at 1, and updateParams turns a Bundle value of 0 into 1, so 0 is never stored; any
     * other int, negatives included, is kept as given.
     */
    private static int bNetworkTraffic = 1;

    /**
     * Raw http.agent system property; userAgentB64 below is its Base64 form encoded with NO_WRAP,
     * so it has no line breaks. init fills both.
     */
    private static String userAgentOriginal;
    private static String userAgentB64;
    private static String mac;
    private static String language;
    private static String androidId;
    /**
     * Screen density from SystemUtil, captured once per init call and not refreshed when the
     * display changes afterwards.
     */
    private static float screenDensity;

    /**
     * 接入方的分享实现，非开放包通过该接口可以接管资讯sdk的分享实现
     */
    private static ShareInterface sShareInterface;

    /**
     * Share targets as bit flags: each constant sets a different single bit, one per hex digit, so
     * they can be ORed into one mask. For example SHARE_TO_WECHAT | SHARE_TO_QQ gives 0x0110, and
     * one target can be tested with (mask & SHARE_TO_QQ) != 0.
     */
    public static final int SHARE_TO_TIMELINE = 0x0001;
    public static final int SHARE_TO_WECHAT = 0x0010;
    public static final int SHARE_TO_QQ = 0x0100;
    public static final int SHARE_TO_QZONE = 0x1000;
    public static final int SHARE_TO_WEIBO = 0x10000;
    public static final int SHARE_TO_WHATSAPP = 0x100000;

    /**
     * Mask of SHARE_TO_ flags set through setSupportShareType; the start value 0 has no bit set,
     * and getSupportShareType returns the mask unchanged.
     */
    private static int nSupportShareType = 0;

    /**
     * Stored as given, null included; getShareInterface hands back this same reference, so a
     * reader has to allow for null when no host implementation was registered.
     */
    public static void setShareInterface(ShareInterface shareInterface) {
        sShareInterface = shareInterface;
    }

    /**
     * The whole mask is replaced, not merged: calling with SHARE_TO_QQ after SHARE_TO_WECHAT
     * leaves only 0x0100 stored.
     */
    public static void setSupportShareType(int supportShareType) {
        nSupportShareType = supportShareType;
    }

    /**
     * Overrides whatever updateParams read from KEY_IS_SUPPORT_SHARE_V1; a later updateParams
     * whose Bundle has that key overwrites it again.
     */
    public static void setSupportShareV1(boolean supportShareV1) {
        bSupportShareV1 = supportShareV1;
    }

    /**
     * Same rule as V1: a later updateParams whose Bundle carries KEY_IS_SUPPORT_SHARE_V2 replaces
     * the value set here.
     */
    public static void setSupportShareV2(boolean supportShareV2) {
        bSupportShareV2 = supportShareV2;
    }
    /** 账号、广告等相关 ========= END ========= **/

    /** 外部的登录接口 ========= START ========= **/
    /**
     * 接入方的登录实现，非开放包通过该接口可以接管资讯sdk的登录实现
     */
    private static LoginInterface sLoginInterface;

    /**
     * The stored reference is what getLoginInterface returns; passing null clears it.
     */
    public static void setLoginInterface(LoginInterface loginInterface) {
        sLoginInterface = loginInterface;
    }
    /** 外部的登录接口 ========= END ========= **/

    /** 外部的下载实现接口，可以控制下载相关 ========= START ========= **/
    /**
     * 接入方的下载实现
     */
    private static AppDownloadInterface sDownloadInterface;

    public static void setDownloadInterface(AppDownloadInterface downloadInterface) {
        sDownloadInterface = downloadInterface;
    }
    /** 外部的下载实现 ========= END ========= **/

    /** 外部的启动三方应用实现 ========= START ========= **/
    /**
     * 接入方的启动三方应用的实现
     */
    private static StartActivityInterface sStartActivityInterface;

    /**
     * Like the other hook setters in this class, stores the reference as given; the matching
     * getter returns it, or null if nothing was ever set.
     */
    public static void setStartActivityInterface(StartActivityInterface interf) {
        sStartActivityInterface = interf;
    }
    /** 外部的启动三方应用实现 ========= END ========= **/

    /** 自定义偏好的实现 ========= START ========= **/
    /**
     * 接入方的自定义偏好实现
     */
    private static PrefInterface sPrefInterface;

    public static void setPrefInterface(PrefInterface interf) {
        sPrefInterface = interf;
    }
    /** 自定义偏好的实现 ========= END ========= **/

    /** 收藏的实现 ========= START ========= **/
    /**
     * 接入方的收藏实现
     */
    private static FavouriteInterface sFavouriteInterface;

    public static void setFavouriteInterface(FavouriteInterface interf) {
        sFavouriteInterface = interf;
    }
    /** 收藏的实现 ========= END ========= **/

    /** 夜间/日间模式的切换的实现 ========= START ========= **/
    /**
     * 接入方的夜间/日间模式的切换的实现
     */
    private static ThemeChangeMonitor sThemeChangeMonitor;

    public static void setThemeChangeMonitor(ThemeChangeMonitor interf) {
        sThemeChangeMonitor = interf;
    }
    /** 夜间/日间模式的切换的实现 ========= END ========= **/

    /** 背景明暗模式的切换的实现 ========= START ========= **/
    /**
     * 接入方的实现背景模式的切换的实现
     */
    private static BackgroundChangeMonitor sBackgroundChangeMonitor;

    public static void setBackgroundChangeMonitor(BackgroundChangeMonitor interf) {
        sBackgroundChangeMonitor = interf;
    }
    /** 背景明暗模式的切换的实现 ========= END ========= **/

    /** 回到最新页的实现 ========= START ========= **/
    /**
     * 接入方的实现回到最新页的切换的实现
     */
    private static ReturnToHomeInterface sReturnToHomeInterface;

    public static void setReturnToHomeInterface(ReturnToHomeInterface interf) {
        sReturnToHomeInterface = interf;
    }
    /** 回到最新页的实现 ========= END ========= **/

    /** 大产品实现 ========= START ========= **/
    /**
     * 接入方的大产品的实现（魔术）
     */
    private static HulkProductInterface hulkProductInterface;

    /**
     * Passing null makes getHulkProductId and getMagicVersion fall back to empty strings.
     */
    public static void setHulkProductInterface(HulkProductInterface interf) {
        hulkProductInterface = interf;
    }

    public static HulkProductInterface getHulkProductInterface() {
        return hulkProductInterface;
    }

    /**
     * With no interface set it returns an empty string rather than null; otherwise it passes
     * through whatever the interface returns.
     */
    public static String getHulkProductId() {
        return hulkProductInterface != null ? hulkProductInterface.getHulkProduct(): "";
    }

    /**
     * Same fallback as getHulkProductId: an empty string when no interface is registered.
     */
    public static String getMagicVersion() {
        return hulkProductInterface != null ? hulkProductInterface.getMagicVersion(): "";
    }
    /** 大产品的实现 ========= END ========= **/

    // 三方插件对应的版本号
    private static final HashMap<String, Integer> sPluginInfos = new HashMap<String, Integer>();
    /**
     * Keyed by plugin name in a HashMap, so setting the same name again replaces the earlier
     * version number; getPluginInfos returns this same map object.
     */
    public static void setPluginVersion(String pluginName, int pluginVersion) {
        sPluginInfos.put(pluginName, pluginVersion);
    }

    /** 本地策略 ========= START ========= **/
    public static void setLocalPolicySimple(int scene, int subscene, int action, String channel,
            Policy.Source[] source) {
        // Builds a Policy whose mix_ad_policy holds one AdPolicy per source, each with policy_type
        // 1 and holding just that one source. For sources A and B the list becomes [{A}], [{B}] in
        // array order.
        final Policy policy = new Policy();
        policy.scene = scene;
        policy.subscene = subscene;
        policy.channel = channel;
        policy.action = action;
        // A new list is always created, so a null or empty source array still registers a policy,
        // just with an empty mix_ad_policy.
        policy.mix_ad_policy = new ArrayList<Policy.AdPolicy>();
        if(source != null && source.length > 0) {
            for(int i=0; i<source.length; i++) {
                final Policy.AdPolicy ap = new Policy.AdPolicy();
                ap.policy_type = 1;
                ap.sources = new ArrayList<Policy.Source>();
                ap.sources.add(source[i]);
                policy.mix_ad_policy.add(ap);
            }
        }

        // Registered through the same path as a hand-built policy, so both entry points use one
        // key scheme.
        setLocalPolicy(scene, subscene, action, channel, policy);
    }

    public static void setLocalPolicy(int scene, int subscene, int action, String channel, Policy policy) {
        // SceneKeyUtil.getFullId combines the four key parts into the id under which PolicyConfig
        // stores this policy.
        PolicyConfig.addLocalPolicy(SceneKeyUtil.getFullId(scene, subscene, action, channel), policy);
    }
    /** 本地策略 ========= END ========= **/

    private static String sTtSecretKey;
    private static String sTtPartener;
    /**
     * The scene and subscene numbers below use 0 as "not set": they start at 0, and updateParams
     * takes a Bundle value only when the matching SdkConfig getter returns 0.
     */
    private static int appInfoPageScene = 0;
    private static int appInfoPageSubscene = 0;
    private static int videoInfoPageScene = 0;
    private static int videoInfoPageSubsceneNews = 0;
    private static int videoInfoPageSubsceneAd = 0;
    private static int newsInfoPageScene = 0;
    private static int newsInfoPageSubsceneNews = 0;
    private static int newsInfoPageSubsceneAd = 0;
    /**
     * Telecom index that init derives from the IMSI; it stays at its earlier value, 0 at first,
     * when that lookup throws.
     */
    private static int carrier;

    /**
     * Sets up the SDK; it runs twice in a process (the host's feed and the charge screen both start
     * it), and each manager drops its receiver before registering it, so it stays registered once.
     * sContext is assigned first because getContext() is read further down (MAC address,
     * android_id) and by the managers started at the end. updateParams runs before any manager
     * init, so every manager sees the final flags.
     */
    public static void init(Context context, Bundle initParams) {

        sContext = context;

        // updateParams can also be called alone later; it re-resolves the options but leaves
        // sContext and the device facts gathered below as they are.
        updateParams(context, initParams);

        pkgName = context.getPackageName();
        mid = WID.getWid(context);
        mid2 = WID.getUid2(context);
        // Any Throwable is swallowed, so a failed read leaves imei at its earlier value, which is
        // null on the first init.
        try {
            imei = SystemUtil.getImei(context);
        } catch (Throwable e) {
        }

        // Read the same way as the IMEI; it has to come before the carrier lookup below, which
        // takes imsi as input.
        try {
            imsi = SystemUtil.getDefaultImsi(context);
        } catch (Throwable e) {
        }

        // A fixed literal, not read from the Bundle or from SdkConfig.
        combo = "commercial";
        version = AppVersionUtils.getAppVersionName(context);
        os = "android";
        osv = android.os.Build.VERSION.RELEASE;
        // Holds the wall-clock time of this init call in milliseconds since the epoch; each new
        // init overwrites it.
        installedTime = System.currentTimeMillis();

        // Screen metrics are captured once here; getScreenWidth and getScreenHeight return these
        // stored values until the next init.
        screenWidth = SystemUtil.getScreenWidth(context);
        screenHeight = SystemUtil.getScreenHeight(context);

        screenDensity = SystemUtil.getScreenDensity(context);

        // Uses the imsi read above, which may still be null if that read failed; an Exception here
        // leaves carrier unchanged.
        try {
            carrier = DevUtil.getTelecomIndexFromIMSI(context, imsi);
        } catch (Exception e) {
        }

        try {
            // Encodes the bytes of Build.MANUFACTURER (default charset) as Base64 with NO_WRAP,
            // giving one line with no trailing newline, so getMaker returns the encoded form, not
            // the raw name. Model and brand below follow the same pattern.
            maker = String.valueOf(Base64.encodeToString(android.os.Build.MANUFACTURER.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
        }

        try {
            model = String.valueOf(Base64.encodeToString(android.os.Build.MODEL.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
        }

        try {
            brand = String.valueOf(Base64.encodeToString(android.os.Build.BRAND.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
        }

        try {
            // If the http.agent property is absent, getProperty returns null and getBytes throws a
            // NullPointerException, which is caught. userAgentOriginal is then null, while
            // userAgentB64 keeps its previous value.
            userAgentOriginal = System.getProperty("http.agent");
            userAgentB64 = String.valueOf(Base64.encodeToString(userAgentOriginal.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
        }

        try {
            // A failed read is swallowed and leaves mac at its previous value.
            mac = SystemUtil.getMacAddress(NewsSDK.getContext());
        } catch (Exception e) {
        }

        try {
            // Locale.toString gives language and country joined by an underscore, such as "en_US";
            // the value is a snapshot taken at init.
            language = Locale.getDefault().toString();
        } catch (Exception e) {
        }

        try {
            // "android_id" is the key that Settings.Secure.ANDROID_ID names; the result is null if
            // the setting is absent.
            androidId = Settings.Secure.getString(NewsSDK.getContext().getContentResolver(), "android_id");
        } catch (Exception e) {
        }

        // The managers start only after every option and device fact above is stored. uninit calls
        // the same sequence in the same order, minus ImageDownloaderConfig, DownloadMonitor and
        // GdtSdkManager.
        MvSdkProxyManager.init(context);
        ImageDownloaderConfig.init(context);
        DownloadSatusManager.init(context);
        DownloadNotifySatusManager.init(context);
        LoginStatusManager.init(context);
        ShareStatusManager.init(context);
        ScreenStatusMonitor.init(context);
        DownloadMonitor.init();
        PolicyConfig.init(context);
        NewsChannelManager.init(context);
        LocationManager.init(context);
        ThemeManager.init();
        BackgroundManager.init();
        GlobalControlManager.init();
        InViewNewsManager.init(context);
        InViewNewsControl.init(context);

        // Started only when the host has not taken over mvad downloads; updateParams ends with the
        // same guarded call, so on this path that call has already run once during this init.
        if (!bSupportCustomMvadDownload) {
            MvDownloadStatusManager.init(context);
        }
        SqidManager.init(context);
        GdtSdkManager.init(context);
    }

    /**
     * Resolves every option from two sources into the static fields. For most keys a configured
     * SdkConfig value wins, and the Bundle is consulted only when SdkConfig has none. If the
     * Bundle lacks the key too, the field keeps its earlier value. So a second call whose Bundle
     * carries only KEY_IS_DEBUG, with SdkConfig.getDebug() null, changes bDebug alone. initParams
     * must be non-null, because the KEY_MARKET check calls containsKey on it unconditionally.
     */
    public static void updateParams(Context context, Bundle initParams) {

        // For Boolean settings, a null from SdkConfig means "not configured"; any non-null value,
        // false included, overrides the Bundle.
        Boolean openSdkMode = SdkConfig.getOpenSdkMode();
        if (openSdkMode == null) {
            if (initParams.containsKey(KEY_OPEN_SDK_MODE)) {
                bOpenSdkMode = initParams.getBoolean(KEY_OPEN_SDK_MODE);
            }
        } else {
            bOpenSdkMode = openSdkMode;
        }

        // For strings, TextUtils.isEmpty decides "not configured". With getAppId() returning null
        // and KEY_APP_ID in the Bundle, the Bundle's value is stored; a non-empty getAppId() makes
        // the Bundle entry ignored.
        String appId = SdkConfig.getAppId();
        if (TextUtils.isEmpty(appId)) {
            if (initParams.containsKey(KEY_APP_ID)) {
                sAppId = initParams.getString(KEY_APP_ID);
            }
        } else {
            sAppId = appId;
        }

        String appKey = SdkConfig.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            if (initParams.containsKey(KEY_APP_KEY)) {
                sAppKey = initParams.getString(KEY_APP_KEY);
            }
        } else {
            sAppKey = appKey;
        }

        String appSecret = SdkConfig.getAppSecret();
        if (TextUtils.isEmpty(appSecret)) {
            if (initParams.containsKey(KEY_APP_SECRET)) {
                sAppSecret = initParams.getString(KEY_APP_SECRET);
            }
        } else {
            sAppSecret = appSecret;
        }

        // The market comes only from the Bundle; no SdkConfig getter is consulted for it.
        if (initParams.containsKey(KEY_MARKET)) {
            sMarket = initParams.getString(KEY_MARKET);
        }

        String product = SdkConfig.getProduct();
        if (TextUtils.isEmpty(product)) {
            if (initParams.containsKey(KEY_PRODUCT)) {
                sProduct = initParams.getString(KEY_PRODUCT);
            }
        } else {
            sProduct = product;
        }

        String ttPartener = SdkConfig.getTtPartener();
        if (TextUtils.isEmpty(ttPartener)) {
            if (initParams.containsKey(KEY_TT_PARTENER)) {
                sTtPartener = initParams.getString(KEY_TT_PARTENER);
            }
        } else {
            sTtPartener = ttPartener;
        }

        String ttSecretKey = SdkConfig.getTtSecretKey();
        if (TextUtils.isEmpty(ttSecretKey)) {
            if (initParams.containsKey(KEY_TT_SECRET_KEY)) {
                sTtSecretKey = initParams.getString(KEY_TT_SECRET_KEY);
            }
        } else {
            sTtSecretKey = ttSecretKey;
        }

        // For scene numbers, 0 from SdkConfig means "not configured", so SdkConfig can only
        // override with a non-zero number, while a Bundle value of 0 is stored as given.
        int appInfoPageScene = SdkConfig.getAppInfoPageScene();
        if(appInfoPageScene == 0) {
            if(initParams.containsKey(KEY_APPINFO_SCENE)) {
                NewsSDK.appInfoPageScene = initParams.getInt(KEY_APPINFO_SCENE);
            }
        } else {
            NewsSDK.appInfoPageScene = appInfoPageScene;
        }

        int appInfoPageSubscene = SdkConfig.getAppInfoPageSubscene();
        if(appInfoPageSubscene == 0) {
            if(initParams.containsKey(KEY_APPINFO_SUBSCENE)) {
                NewsSDK.appInfoPageSubscene = initParams.getInt(KEY_APPINFO_SUBSCENE);
            }
        } else {
            NewsSDK.appInfoPageSubscene = appInfoPageSubscene;
        }

        int videoInfoPageScene = SdkConfig.getVideoInfoPageScene();
        if(videoInfoPageScene == 0) {
            if(initParams.containsKey(KEY_VIDEOINFO_SCENE)) {
                NewsSDK.videoInfoPageScene = initParams.getInt(KEY_VIDEOINFO_SCENE);
            }
        } else {
            NewsSDK.videoInfoPageScene = videoInfoPageScene;
        }

        int videoInfoPageSubsceneNews = SdkConfig.getVideoInfoPageSubsceneNews();
        if(videoInfoPageSubsceneNews == 0) {
            if(initParams.containsKey(KEY_VIDEOINFO_SUBSCENE_NEWS)) {
                NewsSDK.videoInfoPageSubsceneNews = initParams.getInt(KEY_VIDEOINFO_SUBSCENE_NEWS);
            }
        } else {
            NewsSDK.videoInfoPageSubsceneNews = videoInfoPageSubsceneNews;
        }

        int videoInfoPageSubsceneAd = SdkConfig.getVideoInfoPageSubsceneAd();
        if(videoInfoPageSubsceneAd == 0) {
            if(initParams.containsKey(KEY_VIDEOINFO_SUBSCENE_AD)) {
                NewsSDK.videoInfoPageSubsceneAd = initParams.getInt(KEY_VIDEOINFO_SUBSCENE_AD);
            }
        } else {
            NewsSDK.videoInfoPageSubsceneAd = videoInfoPageSubsceneAd;
        }

        int newsInfoPageScene = SdkConfig.getNewsInfoPageScene();
        if(newsInfoPageScene == 0) {
            if(initParams.containsKey(KEY_NEWSINFO_SCENE)) {
                NewsSDK.newsInfoPageScene = initParams.getInt(KEY_NEWSINFO_SCENE);
            }
        } else {
            NewsSDK.newsInfoPageScene = newsInfoPageScene;
        }

        int newsInfoPageSubsceneNews = SdkConfig.getNewsInfoPageSubsceneNews();
        if(newsInfoPageSubsceneNews == 0) {
            if(initParams.containsKey(KEY_NEWSINFO_SUBSCENE_NEWS)) {
                NewsSDK.newsInfoPageSubsceneNews = initParams.getInt(KEY_NEWSINFO_SUBSCENE_NEWS);
            }
        } else {
            NewsSDK.newsInfoPageSubsceneNews = newsInfoPageSubsceneNews;
        }

        int newsInfoPageSubsceneAd = SdkConfig.getNewsInfoPageSubsceneAd();
        if(newsInfoPageSubsceneAd == 0) {
            if(initParams.containsKey(KEY_NEWSINFO_SUBSCENE_AD)) {
                NewsSDK.newsInfoPageSubsceneAd = initParams.getInt(KEY_NEWSINFO_SUBSCENE_AD);
            }
        } else {
            NewsSDK.newsInfoPageSubsceneAd = newsInfoPageSubsceneAd;
        }

        Boolean debug = SdkConfig.getDebug();
        if (debug == null) {
            if (initParams.containsKey(KEY_IS_DEBUG)) {
                bDebug = initParams.getBoolean(KEY_IS_DEBUG);
            }
        } else {
            bDebug = debug;
        }

        Boolean testEnv = SdkConfig.getTestEnv();
        if (testEnv == null) {
            if (initParams.containsKey(KEY_IS_TEST_ENV)) {
                bTestEnv = initParams.getBoolean(KEY_IS_TEST_ENV);
            }
        } else {
            bTestEnv = testEnv;
        }

        Boolean demoMode = SdkConfig.getDemoMode();
        if (demoMode == null) {
            if (initParams.containsKey(KEY_IS_DEMO_MODE)) {
                bDemoMode = initParams.getBoolean(KEY_IS_DEMO_MODE);
            }
        } else {
            bDemoMode = demoMode;
        }

        // These feature flags come only from the Bundle, with no SdkConfig lookup, and keep their
        // value when the key is absent.
        if (initParams.containsKey(KEY_IS_SUPPORT_DOWNLOAD)) {
            bSupportDownload = initParams.getBoolean(KEY_IS_SUPPORT_DOWNLOAD);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_LOGIN)) {
            bSupportLogin = initParams.getBoolean(KEY_IS_SUPPORT_LOGIN);
        }
        // bSupportShareV1 and bSupportShareV2 can also be set by setSupportShareV1 and
        // setSupportShareV2; whichever runs later wins.
        if (initParams.containsKey(KEY_IS_SUPPORT_SHARE_V1)) {
            bSupportShareV1 = initParams.getBoolean(KEY_IS_SUPPORT_SHARE_V1);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_SHARE_V2)) {
            bSupportShareV2 = initParams.getBoolean(KEY_IS_SUPPORT_SHARE_V2);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_STARTACTIVITY)) {
            bSupportStartActivity = initParams.getBoolean(KEY_IS_SUPPORT_STARTACTIVITY);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_CUSTOM_PREF)) {
            bSupportCustomPref = initParams.getBoolean(KEY_IS_SUPPORT_CUSTOM_PREF);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_FAVOURITE)) {
            bSupportFavourite = initParams.getBoolean(KEY_IS_SUPPORT_FAVOURITE);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_FOCUS)) {
            bSupportFocus = initParams.getBoolean(KEY_IS_SUPPORT_FOCUS);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_AUTOORIENTATION)) {
            bSupportAutoOrientation = initParams.getBoolean(KEY_IS_SUPPORT_AUTOORIENTATION);
        }
        // Example: a Bundle value of 0 is stored as 1, a 2 stays 2, and an absent key leaves the
        // earlier value, which is 1 at start.
        if (initParams.containsKey(KEY_NETWORK_TRAFFIC_MODE)) {
            bNetworkTraffic = initParams.getInt(KEY_NETWORK_TRAFFIC_MODE);
            if (bNetworkTraffic == 0) {
                bNetworkTraffic = 1;
            }
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_SHAREDIALOG_FONTSIZE)) {
            bSupportShareDialogFontSize = initParams.getBoolean(KEY_IS_SUPPORT_SHAREDIALOG_FONTSIZE);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_SHAREDIALOG_NIGHTMODEL)) {
            bSupportShareDialogNightModel = initParams.getBoolean(KEY_IS_SUPPORT_SHAREDIALOG_NIGHTMODEL);
        }
        if (initParams.containsKey(KEY_IS_SUPPORT_SEARCH_KEY)) {
            bSupportContainerSearchKey = initParams.getBoolean(KEY_IS_SUPPORT_SEARCH_KEY);
        }
        // From here the SdkConfig-first rule for Booleans applies again, for the remaining four
        // flags.
        Boolean supportNativeweb = SdkConfig.getSupportNativeweb();
        if (supportNativeweb == null) {
            if (initParams.containsKey(KEY_IS_SUPPORT_NATIVEWEB)) {
                bSupportNativeWeb = initParams.getBoolean(KEY_IS_SUPPORT_NATIVEWEB);
            }
        } else {
            bSupportNativeWeb = supportNativeweb;
        }

        // This resolved flag decides whether MvDownloadStatusManager is started at the end of this
        // method and in init, and stopped in uninit.
        Boolean supportCustomMvadDownload = SdkConfig.getSupportCustomMvadDownload();
        if (supportCustomMvadDownload == null) {
            if (initParams.containsKey(KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD)) {
                bSupportCustomMvadDownload = initParams.getBoolean(KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD);
            }
        } else {
            bSupportCustomMvadDownload = supportCustomMvadDownload;
        }

        Boolean disableCloudPolicy = SdkConfig.getDisableCloudPolicy();
        if (disableCloudPolicy == null) {
            if (initParams.containsKey(KEY_DISABLE_CLOUD_POLICY)) {
                bDisableCloudPolicy = initParams.getBoolean(KEY_DISABLE_CLOUD_POLICY);
            }
        } else {
            bDisableCloudPolicy = disableCloudPolicy;
        }

        Boolean supportMixAdPolicy = SdkConfig.getSupportMixAdPolicy();
        if (supportMixAdPolicy == null) {
            if (initParams.containsKey(KEY_IS_SUPPORT_MIX_AD_POLICY)) {
                bSupportMixAdPolicy = initParams.getBoolean(KEY_IS_SUPPORT_MIX_AD_POLICY);
            }
        } else {
            bSupportMixAdPolicy = supportMixAdPolicy;
        }

        Boolean mixAdPolicyTestEnv = SdkConfig.getMixAdPolicyTestEnv();
        if (mixAdPolicyTestEnv == null) {
            if (initParams.containsKey(KEY_MIX_AD_POLICY_TEST_ENV)) {
                bMixAdPolicyTestEnv = initParams.getBoolean(KEY_MIX_AD_POLICY_TEST_ENV);
            }
        } else {
            bMixAdPolicyTestEnv = mixAdPolicyTestEnv;
        }

        // Runs every time updateParams runs, so a standalone call made after init, with the flag
        // false, calls MvDownloadStatusManager.init again; the value resolved just above decides
        // it.
        if (!bSupportCustomMvadDownload) {
            MvDownloadStatusManager.init(context);
        }
    }

    /**
     * Calls uninit on the managers in the order init started them, skipping the three that init
     * starts but this method never calls. The static fields are not reset, so the getters keep
     * returning the last stored values afterwards.
     */
    public static void uninit(Context context) {
        MvSdkProxyManager.uninit(context);
        DownloadSatusManager.uninit(context);
        DownloadNotifySatusManager.uninit(context);
        LoginStatusManager.uninit(context);
        ShareStatusManager.uninit(context);
        ScreenStatusMonitor.uninit(context);
        PolicyConfig.uninit(context);
        NewsChannelManager.uninit(context);
        LocationManager.uninit(context);
        ThemeManager.uninit();
        BackgroundManager.uninit();
        GlobalControlManager.uninit();
        InViewNewsManager.uninit(context);
        InViewNewsControl.uninit(context);

        // Reads the flag as it stands now, so it pairs with init's call only if no updateParams in
        // between changed bSupportCustomMvadDownload.
        if (!bSupportCustomMvadDownload) {
            MvDownloadStatusManager.uninit(context);
        }
        SqidManager.uninit(context);
    }

    /**
     * Null until init runs; updateParams alone does not set it.
     */
    public static Context getContext() {
        return sContext;
    }

    public static boolean isOpenSdkMode() {
        return bOpenSdkMode;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getAppSecret() {
        return sAppSecret;
    }

    public static String getMarket() {
        return sMarket;
    }

    public static String getProduct() {
        return sProduct;
    }

    public static boolean isDebug() {
        return bDebug;
    }

    public static boolean isTestEnv() {
        return bTestEnv;
    }

    public static boolean isDemoMode() {
        return bDemoMode;
    }

    public static boolean isSupportDownload() {
        return bSupportDownload;
    }

    public static boolean isSupportLogin() {
        return bSupportLogin;
    }

    public static boolean isSupportShareV1() {
        return bSupportShareV1;
    }

    public static boolean isSupportShareV2() {
        return bSupportShareV2;
    }

    /**
     * True when either share version is on; the V1 and V2 flags are set independently.
     */
    public static boolean isSupportShareAny() {
        return (isSupportShareV1() || isSupportShareV2());
    }

    public static boolean isSupportStartActivity() {
        return bSupportStartActivity;
    }

    public static boolean isSupportCustomPref() {
        return bSupportCustomPref;
    }

    /**
     * The raw ORed SHARE_TO_ mask, 0 when setSupportShareType was never called.
     */
    public static int getSupportShareType() {
        return nSupportShareType;
    }

    public static boolean isSupportCustomMvadDownload() {
        return bSupportCustomMvadDownload;
    }
    /**
     * Resolved with SdkConfig.getDisableCloudPolicy() first, then KEY_DISABLE_CLOUD_POLICY from
     * the Bundle.
     */
    public static boolean disableCloudPolicy() {
        return bDisableCloudPolicy;
    }
    public static boolean isSupportMixAdPolicy() {
        return bSupportMixAdPolicy;
    }

    public static boolean getMixAdPolicyTestEnv() {
        return bMixAdPolicyTestEnv;
    }

    public static String getTtSecretKey() {
        return sTtSecretKey;
    }

    public static String getTtParter() {
        return sTtPartener;
    }

    /**
     * Filled from WID during init; null before init.
     */
    public static String getMid() {
        return mid;
    }
    public static String getMid2() {
        return mid2;
    }
    /**
     * Null when the read in init failed on the first run, since that failure is swallowed.
     */
    public static String getImei() {
        return imei;
    }
    public static String getImsi() {
        return imsi;
    }
    public static String getCombo() {
        return combo;
    }
    public static String getVersion() {
        return version;
    }
    public static String getMaker() {
        return maker;
    }
    public static String getModel() {
        return model;
    }
    public static String getBrand() {
        return brand;
    }
    /**
     * Base64 (NO_WRAP) of the http.agent property; getUserAgentOriginal returns the raw text.
     */
    public static String getUserAgent() {
        return userAgentB64;
    }

    public static String getUserAgentOriginal() {
        return userAgentOriginal;
    }

    public static String getOs() {
        return os;
    }
    public static String getOsv() {
        return osv;
    }
    /**
     * Returns the millisecond time stored by the latest init call.
     */
    public static long getInstalledTime() {
        return installedTime;
    }
    public static int getScreenWidth() {
        return screenWidth;
    }
    public static int getScreenHeight() {
        return screenHeight;
    }
    /**
     * May be null when the read in init failed.
     */
    public static String getMacAddress() {
        return mac;
    }
    public static String getLanguage() {
        return language;
    }
    public static String getAndroidId() {
        return androidId;
    }

    public static float getScreenDensity() {
        return screenDensity;
    }

    /**
     * Both return fixed literals, not values read from any config source.
     */
    public static String getNewsSdkVersion() {return "1.2.2";}
    public static String getApullSdkVersion() {return "1.2.2";}

    public static ShareInterface getShareInterface() {
        return sShareInterface;
    }

    public static LoginInterface getLoginInterface() {
        return sLoginInterface;
    }

    public static AppDownloadInterface getDownloadInterface() {
        return sDownloadInterface;
    }

    public static StartActivityInterface getStartActivityInterface() {
        return sStartActivityInterface;
    }

    public static PrefInterface getPrefInterface() {
        return sPrefInterface;
    }

    public static FavouriteInterface getFavouriteInterface() {
        return sFavouriteInterface;
    }

    public static ThemeChangeMonitor getThemeChangeMonitor() {
        return sThemeChangeMonitor;
    }

    public static BackgroundChangeMonitor getBackgroundChangeMonitor() {
        return sBackgroundChangeMonitor;
    }

    public static ReturnToHomeInterface getReturnHomeInterface() {
        return sReturnToHomeInterface;
    }

    /**
     * The package name of the Context passed to init.
     */
    public static String getPkgName() {
        return pkgName;
    }

    /**
     * Returns the same map that setPluginVersion writes into, so changes made through it alter the
     * stored plugin versions.
     */
    public static Map<String, Integer> getPluginInfos() {
        return sPluginInfos;
    }

    /**
     * The scene getters return the values resolved by updateParams, or 0 when neither source
     * supplied one.
     */
    public static int getAppInfoPageScene() {
        return appInfoPageScene;
    }

    public static int getAppInfoPageSubscene() {
        return appInfoPageSubscene;
    }

    public static int getVideoInfoPageScene() {
        return videoInfoPageScene;
    }

    public static int getVideoInfoPageSubsceneNews() {
        return videoInfoPageSubsceneNews;
    }

    public static int getVideoInfoPageSubsceneAd() {
        return videoInfoPageSubsceneAd;
    }

    public static int getNewsInfoPageScene() {
        return newsInfoPageScene;
    }

    public static int getNewsInfoPageSubsceneNews() {
        return newsInfoPageSubsceneNews;
    }

    public static int getNewsInfoPageSubsceneAd() {
        return newsInfoPageSubsceneAd;
    }

    public static boolean isSupportFavourite() {
        return bSupportFavourite;
    }

    public static boolean isSupportFocus() {
        return bSupportFocus;
    }

    public static boolean isSupportAutoOrientation() {
        return bSupportAutoOrientation;
    }

    public static boolean isSupportNativeWeb() {
        return bSupportNativeWeb;
    }

    /**
     * Reports the share-dialog font-size flag read from KEY_IS_SUPPORT_SHAREDIALOG_FONTSIZE.
     */
    public static boolean isSupportFontSize(){
        return bSupportShareDialogFontSize;
    }
    /**
     * Reports the share-dialog night-mode flag read from KEY_IS_SUPPORT_SHAREDIALOG_NIGHTMODEL.
     */
    public static boolean isSupportNightModel(){
        return bSupportShareDialogNightModel;
    }
    /**
     * Reports the container search flag read from KEY_IS_SUPPORT_SEARCH_KEY.
     */
    public static boolean isSupportSearchKey(){
        return bSupportContainerSearchKey;
    }

    /**
     * Telecom index computed in init from the IMSI; 0 until then or when the lookup failed.
     */
    public static int getCarrier() {
        return carrier;
    }

    /**
     * 1 by default, and never 0 after updateParams, since a Bundle value of 0 is mapped to 1.
     */
    public static int getNetworkTraffic() {
        return bNetworkTraffic;
    }

    /**
     * Filled only by init; they hold null or 0 before the first init call.
     */
    private static String pkgName;
    private static String mid;
    private static String mid2;
    private static String imei;
    private static String imsi;
    private static String combo;
    private static String version;
    private static String os;
    private static String osv;
    /**
     * Base64 forms of Build.MANUFACTURER, MODEL and BRAND, not the raw strings.
     */
    private static String maker;
    private static String model;
    private static String brand;
    private static long installedTime;
    private static int screenWidth;
    private static int screenHeight;
    /**
     * Neither init nor updateParams touches location, cityModel or sqid; each holds whatever its
     * setter last stored, null until then.
     */
    private static Location location;
    private static CityModel cityModel;
    private static String sqid;

    public static Location getLocation() {
        return location;
    }

    /**
     * Stores the reference as given; passing null clears it.
     */
    public static void setLocation(Location location) {
        NewsSDK.location = location;
    }

    public static CityModel getCityModel() {
        return cityModel;
    }

    public static void setCityModel(CityModel cityModel) {
        NewsSDK.cityModel = cityModel;
    }

    public static String getSqid() {
        return sqid;
    }

    /**
     * Replaces the stored value; getSqid returns it as is.
     */
    public static void setSqid(String sqid) {
        NewsSDK.sqid = sqid;
    }
}
