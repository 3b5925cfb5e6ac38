package com.qihoo360.newssdk.apull.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo360.newssdk.apull.protocol.model.ApullTemplateFactory;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkAdxSdk;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkGdt;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkMvSdk;
import com.qihoo360.newssdk.apull.protocol.network.impl.NetworkV6V11;
import com.qihoo360.newssdk.apull.protocol.network.impl.SplashNetworkAdxSdk;
import com.qihoo360.newssdk.apull.protocol.network.impl.SplashNetworkSsp;
import com.qihoo360.newssdk.apull.protocol.request.ApullRequestBase;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestAdxSdk;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestApull;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestGdt;
import com.qihoo360.newssdk.apull.protocol.request.impl.RequestMvSdk;
import com.qihoo360.newssdk.apull.proxy.adxsdk.shell.nati.TorchNativeAd;
import com.qihoo360.newssdk.apull.proxy.gdtsdk.ads.nativ.NativeADDataRef;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.utils.NetUtil;

import org.json.JSONObject;

import java.util.List;

/**
 * Starts ad requests by source: the SSP (RequestApull over NetworkV6V11), the MV, GDT and Torch
 * SDKs, and their splash forms. Each answer is turned into templates by ApullTemplateFactory and
 * handed to the Listener on the main thread (a null list when the answer could not be read).
 */
public class ApullRequestManager {

    public interface Listener {
        void onResponse(ApullRequestBase request, List<TemplateBase> list, int result);
    }

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private static void deliver(final Listener listener, final ApullRequestBase request, final List<TemplateBase> list, final int result) {
        if (listener == null) {
            return;
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(request, list, result);
            }
        });
    }

    public static void requestApull(Context context, SceneCommData sceneCommData, int action, String channel, int count, int sourceType, JSONObject extra, final Listener listener) {
        RequestApull request = new RequestApull(sceneCommData, action, channel, count, sourceType, extra);
        new NetworkV6V11(context, request, new NetworkV6V11.Listener() {
            @Override
            public void onResponse(Context context, long startTime, long endTime, ApullRequestBase apullRequest, String promotionJson, int networkPerformance) {
                List<TemplateBase> list = null;
                if (promotionJson != null) {
                    list = ApullTemplateFactory.buildApullTemplate(context, startTime, endTime, apullRequest, promotionJson);
                }
                deliver(listener, apullRequest, list, networkPerformance);
            }
        }).fetch();
    }

    public static void requestSspSplash(Context context, SceneCommData sceneCommData, int action, String channel, int count, int sourceType, Policy policy, final Listener listener) {
        RequestApull request = new RequestApull(sceneCommData, action, channel, count, sourceType, null);
        new SplashNetworkSsp(context, request, new SplashNetworkSsp.Listener() {
            @Override
            public void onResponse(Context ctx, long requestTs, long responseTs, ApullRequestBase request, String respData, int result) {
                List<TemplateBase> list = null;
                if (respData != null) {
                    list = ApullTemplateFactory.buildApullSplashTemplate(ctx, requestTs, responseTs, request, respData);
                }
                deliver(listener, request, list, result);
            }
        }).fetch();
    }

    public static void requestMvSdk(Context context, SceneCommData sceneCommData, int action, String channel, int count, int sourceType, Policy policy, final Listener listener) {
        RequestMvSdk request = new RequestMvSdk(NetUtil.getNetTypeString(context), sceneCommData, action, channel, count, sourceType, policy);
        new NetworkMvSdk(context, request, new NetworkMvSdk.Listener() {
            @Override
            public void onResponse(Context context, long startTime, long endTime, ApullRequestBase apullRequest, List<Object> nativeVideoAds) {
                List<TemplateBase> list = null;
                if (nativeVideoAds != null) {
                    list = ApullTemplateFactory.buildMvSdkTemplate(context, startTime, endTime, apullRequest, nativeVideoAds);
                }
                deliver(listener, apullRequest, list, 0);
            }
        }).fetch();
    }

    public static void requestGdt(final Context context, SceneCommData sceneCommData, int action, String channel, int count, int sourceType, Policy policy, final Listener listener) {
        RequestGdt request = new RequestGdt(NetUtil.getNetTypeString(context), sceneCommData, action, channel, count, sourceType, policy);
        new NetworkGdt(context, request, new NetworkGdt.Listener() {
            @Override
            public void onResponse(long requestTs, long responseTs, ApullRequestBase request, List<NativeADDataRef> ads) {
                List<TemplateBase> list = null;
                if (ads != null) {
                    list = ApullTemplateFactory.buildGdtTemplate(context, requestTs, responseTs, request, ads);
                }
                deliver(listener, request, list, 0);
            }
        }).fetch();
    }

    public static void requestGdtSplash(final Context context, SceneCommData sceneCommData, int action, String channel, int count, int sourceType, Policy policy, final Listener listener) {
        RequestGdt request = new RequestGdt(NetUtil.getNetTypeString(context), sceneCommData, action, channel, count, sourceType, policy);
        new NetworkGdt(context, request, new NetworkGdt.Listener() {
            @Override
            public void onResponse(long requestTs, long responseTs, ApullRequestBase request, List<NativeADDataRef> ads) {
                List<TemplateBase> list = null;
                if (ads != null) {
                    list = ApullTemplateFactory.buildGdtSplashTemplate(context, requestTs, responseTs, request, ads);
                }
                deliver(listener, request, list, 0);
            }
        }).fetch();
    }

    public static void requestAdx(Context context, SceneCommData sceneCommData, int action, String channel, int count, int sourceType, Policy policy, final Listener listener) {
        RequestAdxSdk request = new RequestAdxSdk(sceneCommData, action, channel, count, sourceType, policy);
        new NetworkAdxSdk(context, request, new NetworkAdxSdk.Listener() {
            @Override
            public void onResponse(Context context, long requestTs, long responseTs, ApullRequestBase request, List<TorchNativeAd> ads) {
                List<TemplateBase> list = null;
                if (ads != null) {
                    list = ApullTemplateFactory.buildAdxSdkTemplate(context, requestTs, responseTs, request, ads);
                }
                deliver(listener, request, list, 0);
            }
        }).fetch();
    }

    public static void requestAdxSplash(Context context, SceneCommData sceneCommData, int action, String channel, int count, int sourceType, Policy policy, final Listener listener) {
        RequestAdxSdk request = new RequestAdxSdk(sceneCommData, action, channel, count, sourceType, policy);
        new SplashNetworkAdxSdk(context, request, new SplashNetworkAdxSdk.Listener() {
            @Override
            public void onResponse(Context ctx, long requestTs, long responseTs, ApullRequestBase request, List<TorchNativeAd> response) {
                List<TemplateBase> list = null;
                if (response != null) {
                    list = ApullTemplateFactory.buildAdxSplashTemplate(ctx, requestTs, responseTs, request, response);
                }
                deliver(listener, request, list, 0);
            }
        }).fetch();
    }
}
