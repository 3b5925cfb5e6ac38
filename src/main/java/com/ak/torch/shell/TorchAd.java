/*
 * Acts as the static entry point that connects lazily to a dynamically loaded core through
 * CoreBridge and forwards ad requests to it. Every public method first calls initCore, which
 * builds the bridge only after SdkConfig2.appKey is non-empty, so initSdk must have stored a key
 * before loaders can be obtained. Until then the loader getters return null and the splash request
 * reports a failure to its listener. initSdk does its work on a background thread, storing the key
 * and debug flag before connecting and then passing the flags to the bridge. Native and video
 * loaders receive their ad spaces as a list of JSON objects.
 */
package com.ak.torch.shell;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ak.torch.shell.base.SdkConfig2;
import com.ak.torch.shell.base.TorchAdLoaderListener;
import com.ak.torch.shell.base.TorchAdSpace;
import com.ak.torch.shell.base.TorchUtils;
import com.ak.torch.shell.bridge.CoreBridge;
import com.ak.torch.shell.bridge.CoreLoader;
import com.ak.torch.shell.nati.TorchNativeAd;
import com.ak.torch.shell.nati.TorchNativeAdLoader;
import com.ak.torch.shell.nativdo.TorchNativeVideoAd;
import com.ak.torch.shell.nativdo.TorchNativeVideoAdLoader;
import com.ak.torch.shell.splash.TorchNativeSplashAd;

import java.util.ArrayList;

import org.json.JSONObject;

public class TorchAd {
    /**
     * Shared by all entry points. It stays null until initCore succeeds and, once set, is never
     * replaced.
     */
    private static CoreBridge coreBridge;

    /** 广告类型 */
    /* 广告类型 - 异常*/
    public static final int TYPE_ERROR = -1;
    /* 广告类型 - 内部 */
    public static final int TYPE_INNER = 1;
    /* 广告类型 - 文件下载广告 */
    public static final int TYPE_DOWNLOAD = 2;

    //////////////////////////////////  广告加载方式开始  //////////////////////////////////
    /* 广告加载方式 - 全量 */
    public static final int LOAD_TYPE_ALL = 0;
    /* 广告加载方式 - 离线 */
    public static final int LOAD_TYPE_OFFLINE = 1;
    //////////////////////////////////  广告加载方式结束 ///////////////////////////////////

    /**
     * 初始化 SDK
     *
     * @param context   待启动 Context
     * @param appKey    开发者 APPKEY
     * @param debug     是否打印日志
     */
    public static void initSdk(final Context context, final String appKey, final boolean debug, final boolean yanshou) {
        // Runs off the caller's thread because connecting may copy and load the core file. A
        // request made before this thread finishes can still see coreBridge as null.
        new Thread("torch_init") {
            @Override
            public final void run() {
                // The key must be stored before initCore, which skips connecting while it is
                // empty.
                SdkConfig2.appKey = appKey;
                SdkConfig2.debugEnabled = debug;
                initCore(context);
                // This is reached only when a bridge was built, so an empty appKey means debug and
                // yanshou are never forwarded.
                if (coreBridge != null) coreBridge.setConfig(debug, yanshou);
            }
        }.start();
    }

    /**
     * 获取原生非视频广告
     *
     * @param context 待启动 Context
     * @param adListener  广告回调监听器
     * @param spaces 多个广告位参数 {@link TorchAdSpace}
     */
    @Nullable
    public static TorchNativeAdLoader getNativeAdLoader(Context context, TorchAdLoaderListener<TorchNativeAd> adListener, TorchAdSpace... spaces) {
        initCore(context);
        if (null != coreBridge) {
            //组装多广告位数据
            ArrayList<JSONObject> spaceJsonList = buildSpaceJsonList(spaces);
            // Null comes back when no spaces were passed, so calling with zero spaces yields a
            // null loader instead of a request.
            if (null != spaceJsonList) {
                return coreBridge.getNativeAdLoader(context, adListener, spaceJsonList);
            }
        }
        return null;
    }

    /**
     * 获取原生视频广告
     *
     * @param context 待启动 Context
     * @param adListener  广告回调监听器
     * @param spaces 多个广告位参数 {@link TorchAdSpace}
     */
    @Nullable
    public static TorchNativeVideoAdLoader getNativeVideoAdLoader(Context context, TorchAdLoaderListener<TorchNativeVideoAd> adListener, TorchAdSpace... spaces) {
        initCore(context);
        if (null != coreBridge) {
            //组装多广告位数据
            ArrayList<JSONObject> spaceJsonList = buildSpaceJsonList(spaces);
            // An array holding only null spaces passes this check as an empty list and is still
            // sent to the core.
            if (null != spaceJsonList) {
                return coreBridge.getNativeVideoAdLoader(context, adListener, spaceJsonList);
            }
        }
        return null;
    }

    /**
     * 初始化开屏广告离线任务
     *
     * @param context 待启动 Context
     * @param adSpaceId 广告位ID(ADSPACE)
     */
    public static void initSplashAdOfflineTask(Context context, String adSpaceId) {
        initCore(context);
        if (null != coreBridge) {
            coreBridge.initSplashAdOfflineTask(context, adSpaceId);
        }
    }

    /**
     * 获取应用开屏广告
     *
     * @param context 待启动 Context
     * @param adSpaceId 广告位ID(ADSPACE)
     * @param loadType 广告获取方式
     * @param adListener  广告回调监听器
     */
    public static void getNativeSplashAd(Context context, String adSpaceId, int loadType, TorchAdLoaderListener<TorchNativeSplashAd> adListener) {
        initCore(context);
        if (null != coreBridge) {
            coreBridge.getNativeSplashAd(context, adSpaceId, loadType, adListener);
        } else {
            // Unlike the loader getters, which only return null, this path still notifies the
            // listener, using code 0.
            adListener.onAdLoadFailed(0, "未与内核建立联系");
        }
    }

    /**
     * Null entries are skipped, so {a, null, b} gives a two-element list. A null or empty array
     * gives null rather than an empty list.
     */
    private static ArrayList<JSONObject> buildSpaceJsonList(TorchAdSpace... spaces) {
        if (null != spaces && spaces.length > 0) {
            ArrayList<JSONObject> spaceList = new ArrayList<JSONObject>();
            for (int i=0; i<spaces.length; i++) {
                if (null != spaces[i]) {
                    JSONObject jsonObject = spaces[i].getAdSpaceJSON();
                    spaceList.add(jsonObject);
                }
            }
            return spaceList;
        }
        return null;
    }

    /**
     * CoreLoader is asked only while no bridge is cached, and bridge initSdk runs only on the call
     * that first obtains it.
     */
    private static void initCore(Context context) {
        if (TextUtils.isEmpty(SdkConfig2.appKey)) {
            TorchUtils.logDebug("APPKEY 为空");
        } else {
            if (null == coreBridge) {
                coreBridge = CoreLoader.getCoreBridge(context);
                // If CoreLoader returns null, coreBridge stays null and the next request retries
                // the whole load.
                if (null != coreBridge) coreBridge.initSdk(context, SdkConfig2.appKey);
            }
        }
    }
}
