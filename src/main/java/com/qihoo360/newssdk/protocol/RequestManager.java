package com.qihoo360.newssdk.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.TemplateFactory;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.protocol.request.impl.RequestSdkToken;
import com.qihoo360.newssdk.protocol.request.impl.RequestSimple;
import com.qihoo360.newssdk.protocol.request.impl.RequestWether;
import com.qihoo360.newssdk.utils.NetUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * The feed's requests: each is built (RequestFactory / the Request* classes), fetched
 * (NetworkHttpGet) and its answer turned into templates (TemplateFactory). The listener runs on
 * the network thread with the templates (null when the answer was no list) and the HTTP status.
 */
public class RequestManager {

    public interface Listener {
        void onResponse(RequestBase request, List<TemplateBase> templates, int code);
    }

    interface Builder {
        List<TemplateBase> build(Context context, long requestTs, long responseTs, RequestBase request, String body);
    }

    private static void fetch(Context context, RequestBase request, final Builder builder, final Listener listener) {
        final long requestTs = System.currentTimeMillis();
        NetworkHttpGet particle = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
            @Override
            public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                List<TemplateBase> list = null;
                if (!TextUtils.isEmpty(result)) {
                    list = builder.build(context, requestTs, System.currentTimeMillis(), request, result);
                }
                if (listener != null) {
                    listener.onResponse(request, list, respondCode);
                }
            }
        });
        particle.fetch();
    }

    public static void requestNews(Context context, SceneCommData sceneCommData, int action, String channel, int count,
                                   long newestShowtime, long oldestShowtime, Listener listener) {
        RequestBase request = RequestFactory.buildNewsReq(NetUtil.getNetTypeString(context), sceneCommData, action, channel,
                count, newestShowtime, oldestShowtime);
        fetch(context, request, new Builder() {
            @Override
            public List<TemplateBase> build(Context c, long rq, long rs, RequestBase r, String body) {
                return TemplateFactory.buildNewsTemplate(c, rq, rs, r, body);
            }
        }, listener);
    }

    public static void requestRelateNews(Context context, SceneCommData sceneCommData, int action, String channel, String url,
                                         int count, Listener listener) {
        fetch(context, new RequestRelateNews(sceneCommData, action, channel, url, count), new Builder() {
            @Override
            public List<TemplateBase> build(Context c, long rq, long rs, RequestBase r, String body) {
                return TemplateFactory.buildRelateNewsTemplate(c, rq, rs, r, body);
            }
        }, listener);
    }

    public static void requestRelateVideo(Context context, SceneCommData sceneCommData, int action, String channel, String url,
                                          int count, Listener listener) {
        fetch(context, new RequestRelateVideo(sceneCommData, action, channel, url, count, false), RELATE_VIDEO, listener);
    }

    public static void requestRelateVideoRaw(Context context, SceneCommData sceneCommData, int action, String channel, String url,
                                             int count, Listener listener) {
        fetch(context, new RequestRelateVideo(sceneCommData, action, channel, url, count, true), RELATE_VIDEO, listener);
    }

    private static final Builder RELATE_VIDEO = new Builder() {
        @Override
        public List<TemplateBase> build(Context c, long rq, long rs, RequestBase r, String body) {
            return TemplateFactory.buildRelateVideoTemplate(c, rq, rs, r, body);
        }
    };

    public static void requestRelateImage(Context context, String url, Listener listener) {
        fetch(context, new RequestSimple(url), new Builder() {
            @Override
            public List<TemplateBase> build(Context c, long rq, long rs, RequestBase r, String body) {
                return TemplateFactory.buildRelateImageTemplate(c, rq, rs, r, body);
            }
        }, listener);
    }

    public static void requestMedia(Context context, SceneCommData sceneCommData, int action, String channel, String token,
                                    String cookie, String htm, Listener listener) {
        RequestBase request = new RequestMediaAll(NetUtil.getNetTypeString(context), sceneCommData, action, channel, token, cookie, htm);
        fetch(context, request, new Builder() {
            @Override
            public List<TemplateBase> build(Context c, long rq, long rs, RequestBase r, String body) {
                return TemplateFactory.buildMediaTemplate(c, rq, rs, r, body);
            }
        }, listener);
    }

    public static void requestWeather(Context context, String city, SceneCommData sceneCommData, Listener listener) {
        fetch(context, new RequestWether(city, sceneCommData), new Builder() {
            @Override
            public List<TemplateBase> build(Context c, long rq, long rs, RequestBase r, String body) {
                return TemplateFactory.buildWeatherTemplate(c, rq, rs, r, body);
            }
        }, listener);
    }

    private static String sToken;
    private static long sTokenExpire;

    /**
     * The open-SDK access token, asked of the token service on first use and again once it
     * expires. Blocks the calling thread while it asks; "" when it can't be had.
     */
    public static synchronized String requestToken() {
        long now = System.currentTimeMillis();
        if (sToken != null && now < sTokenExpire) {
            return sToken;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(new RequestSdkToken().getURI()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            JSONObject jo = new JSONObject(out.toString("UTF-8"));
            JSONObject data = jo.optJSONObject("data");
            if (jo.optInt("errno", -1) == 0 && data != null && !TextUtils.isEmpty(data.optString("access_token"))) {
                sToken = data.optString("access_token");
                sTokenExpire = now + data.optLong("expires_in", 3600) * 1000L;
                return sToken;
            }
        } catch (Exception e) {
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }
}
