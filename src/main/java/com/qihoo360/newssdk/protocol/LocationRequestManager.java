/*
 * Makes two HTTP GET requests built by RequestFactory, one for the location and one for a city
 * list, and both answer through the same Listener with the request and a string. The location
 * reply is JSON whose "data.enc" field is decrypted with an embedded RSA public key before it is
 * passed on. The city list body is passed through raw. A null request from the factory means no
 * fetch and no callback.
 */
package com.qihoo360.newssdk.protocol;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.network.impl.NetworkHttpGet;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.RequestFactory;
import com.qihoo360.newssdk.utils.RSA;

import org.json.JSONObject;

public class LocationRequestManager {

    public static interface Listener {
        void onResponse(RequestBase request, String location);
    }

    public static void requestLocation(final Context context, final Listener listener) {
        RequestBase request = RequestFactory.buildLocationReq();
        if (request != null) {
            NetworkHttpGet particle = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                    JSONObject obj;
                    String location;
                    try {
                        if (listener != null) {
                            obj = new JSONObject(result);
                            // A missing or non-object "data" leads to the null callback below.
                            obj = obj.optJSONObject("data");
                            if (obj != null) {
                                String enc = obj.optString("enc");
                                // When "data" exists but "enc" is empty or missing, no callback is
                                // made at all.
                                if (!TextUtils.isEmpty(enc)) {
                                    // Any exception from the decryption lands in the empty catch
                                    // below, so it also ends without a callback.
                                    location = RSA.decryptLongByPublic(enc, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpAaTgAwYoyCGIsDSG4pnq0qD9+s7+U/alIZXNaf4Msq8lfF0km9Ji5EUseGLENM9VC4Q2RcINZrsPLEKdhwD8U/j5ZJ8CWfBm5lNvUzwGf45bOR9jjU7eTdRNGRozEJLhfNY28m49ctOOZpJysrnzQkq7DfCqjOl6SD6eduMDYwIDAQAB");
                                    if (NetworkRequestBase.DEBUG) Log.d("NEWS_SDK_NETWORK", "location response:" + location);
                                    listener.onResponse(request, location);
                                }
                            } else {
                                listener.onResponse(request, null);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
            particle.fetch();
        }
    }

    public static void requestCityList(final Context context, final Listener listener) {
        RequestBase request = RequestFactory.buildCityListReq();
        if (request != null) {
            NetworkHttpGet particle = new NetworkHttpGet(context, request, new NetworkHttpGet.Listener() {
                @Override
                public void onResponse(Context context, long sumByteCount, long responseTime, RequestBase request, String result, int respondCode) {
                    // The raw body is handed over in the location slot without parsing.
                    // respondCode is not checked, so an error body arrives the same way.
                    if (listener != null) {
                        listener.onResponse(request, result);
                    }
                }
            });
            particle.fetch();
        }
    }
}
