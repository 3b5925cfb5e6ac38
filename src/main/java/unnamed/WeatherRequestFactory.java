/*
 * Assembles the weather query request. buildWeatherRequest builds a JSON object of cell and
 * location values and Base64-encodes its bytes into the payload field. It fills the fixed header
 * fields through createBuilder and wraps the still-unbuilt builder in a WeatherProtocolRequest,
 * which serialises it only when its body is requested.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.util.concurrent.atomic.AtomicInteger;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONObject;

public class WeatherRequestFactory {

    private static final String TAG = WeatherRequestFactory.class.getSimpleName();

    /**
     * Process-wide source of request ids, starting at 0. getAndIncrement gives each call a
     * distinct value across threads and wraps to Integer.MIN_VALUE after Integer.MAX_VALUE.
     */
    private static AtomicInteger counter = new AtomicInteger(0);

    public static WeatherProtocolRequest buildWeatherRequest(Context context) {
        Logger4.logDebug(TAG, "buildWeatherRequest");
        String json = buildQueryJson();
        Logger4.logDebug(TAG, "buildWeatherRequest getQueryJson --> " + json);
        WeatherRequest.WeatherRequestBuilder builder = createBuilder(context, "mobilesafe", "weather");
        builder.setPayload(ByteString
                .copyFrom(Base64.encode(json.getBytes(), Base64.NO_WRAP)));
        WeatherProtocolRequest protocol = new WeatherProtocolRequest();
        protocol.setRequest(builder);
        return protocol;
    }

    private static WeatherRequest.WeatherRequestBuilder createBuilder(Context context,
            String channel, String product) {
        WeatherRequest.WeatherRequestBuilder builder = WeatherRequest.newBuilder();
        builder.setRequestId(counter.getAndIncrement());
        builder.setMid(DeviceIdUtils.getUniqueId(context));
        // setChannel, setProductName, setSequence and setLocale land in WeatherRequest fields 6,
        // 7, 9 and 14. setSequence(1) is what satisfies build()'s hasUv check.
        builder.setChannel(channel);
        builder.setProductName(product);
        builder.setSequence(1);
        builder.setLocale(VersionUtils2.getVersionName(context));
        return builder;
    }

    private static String buildQueryJson() {
        String result = "";
        try {
            String bsLac = SecurityAppManager.getPkgMobileSafe();
            // Each of the first three values falls back to a CellInfoHelper reading when the
            // SecurityAppManager value is null or empty; province and city have no fallback.
            if (TextUtils.isEmpty(bsLac)) {
                bsLac = CellInfoHelper.getLac();
            }
            String bsCellid = SecurityAppManager.getPkgCleanAndroid();
            if (TextUtils.isEmpty(bsCellid)) {
                bsCellid = CellInfoHelper.getCid();
            }
            String netModel = SecurityAppManager.getPkgAppStore();
            if (TextUtils.isEmpty(netModel)) {
                netModel = CellInfoHelper.getCellType();
            }

            String province = SecurityAppManager.getPkgMagic();
            String city = SecurityAppManager.getPkgPermMgr();
            // 上次天气发布时间
            String update_time = PrefUtil.getPrefString(SecurityAppManager.getAppContext(),
                    "NEW_SHAREDPREF_KEY_WEATHER_LAST_PUB_TIME","0");

            JSONObject json = new JSONObject();
            json.put("bs_lac",
                    bsLac);
            json.put("bs_cellid", bsCellid);
            json.put("net_model", netModel);
            json.put("province", province);
            json.put("city", city);
            json.put("last_pubTime", update_time);
            result = json.toString();
        } catch (Throwable e) {
            // Any throw from a lookup, the preference read or a put ends here, leaving result as
            // the empty string.
            e.printStackTrace();
        }
        return result;
    }

}
