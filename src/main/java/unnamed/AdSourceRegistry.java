/*
 * Gives callers the list of ad sources to try for a style, and the placement ids each source
 * should use. Every answer depends on AdStubManager.adEnabled. When ads are enabled, the source
 * list and ids come from AdStubManager's cloud config. Otherwise getSources falls back to the
 * built-in activeSources list, filtered to native sources when useCloudConfig is set, and the id
 * getters return null. Each nested *AdIds class maps one MSSource to either its source-level key
 * or a per-style stub id. The two Torch classes share the torchReady flag, so their getters return
 * null until one of their initTorch methods has succeeded.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ak.torch.shell.TorchAd;
import com.qihoo.msadsdk.comm.source.MSSource;
import com.qihoo.msadsdk.config.ADStyle;

import java.util.ArrayList;

/**
 * 广告源列表及各广告源广告位 id 的获取入口
 */

public class AdSourceRegistry {

    /**
     * Fallback source order that getSources returns while the cloud config has not enabled ads.
     */
    private static final MSSource[] defaultSources = {
            MSSource.GDT,
            MSSource.GDT_NATIVE,
            MSSource.BAIDU,
            MSSource.TOUTIAO,
            MSSource.TORCH_NATIVE,
            MSSource.TORCH_ICON,
            MSSource.DOTTING_ICON,
    };

    /**
     * Source list read by getSources and getNativeSources; in the code shown it is the same array
     * as defaultSources.
     */
    private static MSSource[] activeSources = defaultSources;

    // torch SDK 是否已初始化（TORCH_NATIVE 与 TORCH_ICON 共用）
    private static volatile boolean torchReady = false;

    /**
     * Chooses the source list by precedence: the cloud config when ads are enabled; otherwise the
     * native-only subset of activeSources when useCloudConfig is true; otherwise all of
     * activeSources. needKeyCheck and timeoutMS only matter on the first path. A non-null result
     * is a fresh copy, so a caller that reorders or overwrites entries cannot change activeSources
     * or the manager's array. Null can only come from AdStubManager.getSources.
     */
    @Nullable
    public static MSSource[] getSources(ADStyle style, boolean useCloudConfig, boolean needKeyCheck, int timeoutMS){
        MSSource[] ret = null;
        if (AdStubManager.adEnabled) {
            ret = AdStubManager.getSources(style, useCloudConfig, needKeyCheck, timeoutMS);
        } else if (useCloudConfig) {
            ret = getNativeSources();
        } else {
            ret = activeSources;
        }
        if (ret != null) {
            ret = ret.clone();
        }
        return ret;
    }


    /**
     * False whenever ads are disabled, without consulting the config; otherwise the cloud config
     * decides whether the source has a key within timeoutMS.
     */
    public static boolean isSourceAvailable(@NonNull MSSource sourceType, int timeoutMS){
        return AdStubManager.adEnabled && AdStubManager.isSourceAvailable(sourceType, timeoutMS);
    }


    /**
     * Keeps the entries of activeSources whose isNative() is true, in their original order. If
     * none are native, the result is an empty array rather than null.
     */
    private static MSSource[] getNativeSources(){
        MSSource[] ret = activeSources.clone();
        ArrayList<MSSource> nativeSources = new ArrayList<MSSource>(ret.length);
        for (MSSource typeInfo:ret) {
            if (typeInfo.isNative()) {
                nativeSources.add(typeInfo);
            }
        }
        return nativeSources.toArray(new MSSource[nativeSources.size()]);
    }

    /**
     * Answers whether a style can get a stub id right now. A non-Activity context, for example an
     * application context, makes SourceSelector pick with the cloud config; an Activity does not.
     * The chosen source must then yield a stub id that passes the style and stub limits in
     * AdStubManager.getAdStubId. Always false while ads are disabled.
     */
    public static boolean isStyleAvailable(ADStyle style, Context context) {
        boolean ret = false;
        if (AdStubManager.adEnabled) {
            boolean useCloudConfig = !(context instanceof Activity);
            MSSource source = SourceSelector.selectNextSource(style, useCloudConfig);
            ret = source != null && AdStubManager.getAdStubId(source, style) != null;
        }
        return ret;
    }

    /**
     * Forwards a load result so AdStubManager can advance the stored rotation index and bump show
     * counts. Skipped for a null or empty id, and while ads are disabled.
     */
    public static void markAdStubLoaded(String stubId, boolean success) {
        if (AdStubManager.adEnabled && !TextUtils.isEmpty(stubId)) {
            AdStubManager.markStubDataLoaded(stubId, success);
        }
    }


    /**
     * Dotting icon ids: splash gets a per-style stub id, icons get the source-level key.
     */
    public final static class DottingAdIds extends AdIdsBase {

        public static String getSplashKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.DOTTING_ICON, ADStyle.STYLE_SPLASH) : null;
        }

        public static String getIconKey(){
            return AdStubManager.adEnabled ? AdStubManager.getSourceKey(MSSource.DOTTING_ICON) : null;
        }
    }



    /**
     * Ids for the NEW_USER source, which is not in defaultSources. Each style getter picks a
     * rotating stub id, and getDefaultKey returns the source-level key.
     */
    public final static class NewUserAdIds extends AdIdsBase {

        public static String getSplashKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_SPLASH) : null;
        }

        public static String getBannerKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_BANNER) : null;
        }

        public static String getIconKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_ICON) : null;
        }

        public static String getGridKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.NEW_USER, ADStyle.STYLE_GRID) : null;
        }

        public static String getDefaultKey(){
            return AdStubManager.adEnabled ? AdStubManager.getSourceKey(MSSource.NEW_USER) : null;
        }
    }


    /**
     * torch需要在使用之前初始化
     */
    public final static class TorchNativeAdIds extends AdIdsBase {
        /**
         * Initializes the torch SDK at most once, using the TORCH_NATIVE key. While ads are
         * disabled, getSourceKey returns null, so nothing happens. An exception clears torchReady,
         * so a later call can try again. Success here also enables the TorchIconAdIds getters,
         * because both classes read the same flag.
         */
        public synchronized static void initTorch(){
            try {
                String torchKey = AdStubManager.getSourceKey(MSSource.TORCH_NATIVE);
                AdLog.debug("torchKey = " + torchKey);
                if (!TextUtils.isEmpty(torchKey) && !torchReady) {
                    TorchAd.initSdk(AdSdkManager.appContext, torchKey, AdSdkManager.debugMode, false);
                    torchReady = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                torchReady = false;
            }
        }

        /**
         * Like the other torch getters, returns null until initTorch has succeeded, even if the
         * config holds a key.
         */
        public static String getDefaultKey(){
            return AdStubManager.adEnabled && torchReady ? AdStubManager.getSourceKey(MSSource.TORCH_NATIVE) : null;
        }

        public static String getSplashKey(){
            return AdStubManager.adEnabled && torchReady ? AdStubManager.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_SPLASH) : null;
        }

        public static String getBannerKey(){
            return AdStubManager.adEnabled && torchReady ? AdStubManager.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_BANNER) : null;
        }

        public static String getIconKey(){
            return AdStubManager.adEnabled && torchReady ? AdStubManager.getAdStubId(MSSource.TORCH_NATIVE, ADStyle.STYLE_ICON) : null;
        }

    }

    public final static class TorchIconAdIds extends AdIdsBase {

        /**
         * Same as TorchNativeAdIds.initTorch, but reads the TORCH_ICON key. Whichever of the two
         * succeeds first sets torchReady, and later calls of either then skip initialization.
         */
        public synchronized static void initTorch() {
            try {
                String torchKey = AdStubManager.getSourceKey(MSSource.TORCH_ICON);
                AdLog.debug("torchKey = " + torchKey);
                if (!TextUtils.isEmpty(torchKey) && !torchReady) {
                    TorchAd.initSdk(AdSdkManager.appContext, torchKey, AdSdkManager.debugMode, false);
                    torchReady = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                torchReady = false;
            }
        }

        public static String getSplashKey() {
            return AdStubManager.adEnabled && torchReady ? AdStubManager.getAdStubId(MSSource.TORCH_ICON, ADStyle.STYLE_SPLASH) : null;
        }

        public static String getIconKey() {
            return AdStubManager.adEnabled && torchReady ? AdStubManager.getSourceKey(MSSource.TORCH_ICON) : null;
        }
    }


    /**
     * GDT ids: getDefaultKey is the source-level key, getSplashKey a per-style stub id.
     */
    public final static class GdtAdIds extends AdIdsBase {
        public static String getDefaultKey(){
            return AdStubManager.adEnabled ? AdStubManager.getSourceKey(MSSource.GDT) : null;
        }

        public static String getSplashKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.GDT, ADStyle.STYLE_SPLASH) : null;
        }
    }

    public final static class ToutiaoAdIds extends AdIdsBase{
        public static String getSplashKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.TOUTIAO, ADStyle.STYLE_SPLASH) : null;
        }
    }

    public final static class BaiduAdIds extends AdIdsBase {
        public static String getSplashKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.BAIDU, ADStyle.STYLE_SPLASH) : null;
        }
    }

    /**
     * GDT native ids for four styles, each chosen through AdStubManager's stub rotation and show
     * limits, plus the source-level default key.
     */
    public final static class GdtNativeAdIds extends AdIdsBase {
        public static String getDefaultKey(){
            return AdStubManager.adEnabled ? AdStubManager.getSourceKey(MSSource.GDT_NATIVE) : null;
        }

        public static String getBannerKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_BANNER) : null;
        }

        public static String getSplashKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_SPLASH) : null;
        }

        public static String getIconKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_ICON) : null;
        }

        public static String getGridKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.GDT_NATIVE, ADStyle.STYLE_GRID) : null;
        }
    }

    /**
     * Ids for WDJ_ICON, which is not in defaultSources: splash gets a stub id, icons get the
     * source-level key.
     */
    public final static class WdjAdIds extends AdIdsBase {

        public static String getSplashKey(){
            return AdStubManager.adEnabled ? AdStubManager.getAdStubId(MSSource.WDJ_ICON, ADStyle.STYLE_SPLASH) : null;
        }

        public static String getIconKey(){
            return AdStubManager.adEnabled ? AdStubManager.getSourceKey(MSSource.WDJ_ICON) : null;
        }
    }


}
