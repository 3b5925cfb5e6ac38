/*
 * Loads weather for listeners in two steps: it first replays any parseable weather cached in
 * preferences, then fetches from the server through CloudRequestTask at most once an hour. A
 * successful server result is saved to the same preference that loadCachedWeather reads, and the
 * latest WeatherInfo is kept in a static field so addListener can replay it.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.chargescreensdk.weather.FwWeather;
import com.qihoo360.chargescreensdk.weather.WeatherTypeSmall;

public class WeatherIconHelper {
    private static final String TAG = WeatherIconHelper.class.getSimpleName();

    private static WeatherInfo weatherData;

    public static void requestWeather(final Context context) {
        final String cachedWeatherResult = loadCachedWeather(context);
        FwWeather weather = FwWeather.parse(cachedWeatherResult);
        // 能够读取cache,直接通知监听者.
        if (weather != null) {
            Logger4.logDebug(TAG, "requestWeather[from cache]:" + cachedWeatherResult);
            WeatherInfo newData = new WeatherInfo();
            newData.weather = weather;
            weatherData = newData;
            WeatherDispatcher.notifyWeather(weatherData);
        } else {
            Logger4.logDebug(TAG, "requestWeather[from cache]:no weather in cache");
        }

        long last = PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_WEATHER_LAST_WEATHER_REQUEST_TIME", 0L);
        final long now = System.currentTimeMillis();

        // 60 × 60 × 1000 ms is one hour; Math.abs also treats a clock moved back by over an hour
        // as due.
        long minit = 60 * 60 * 1000;
        if (Math.abs(last - now) > minit) {
            Logger4.logDebug(TAG, "weather --> start request");
            ProtocolRequest2 request = WeatherRequestFactory.buildWeatherRequest(context);
            CloudRequestTask fetcher = new CloudRequestTask(context, request, new CloudRequestTask.ResultCallback() {
                @Override
                public void onResult(Context callbackContext, long seq, long time, ProtocolRequest2 request, String result) {
                    // 保存天气数据
                    FwWeather weather = FwWeather.parse(result);
                    if (weather != null) {
                        String pubTime = weather.getPubTime();
                        // The stored time is the request start captured in now, and it is written
                        // only when the response parses, so a failed or unparseable request is
                        // retried on the next call.
                        PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_WEATHER_LAST_WEATHER_REQUEST_TIME", now);
                        PrefUtil.setPrefString(context, "NEW_SHAREDPREF_KEY_WEATHER_LAST_PUB_TIME", pubTime);
                        PrefUtil.setPrefString(context, "NEW_SHAREDPREF_KEY_WEATHER_LAST_WEATHER", result);
                        Logger4.logDebug(TAG, "requestWeather[from server]:" + result);
                    } else {
                        Logger4.logDebug(TAG, "[ERROR] no weather from server");
                    }

                    // 网络回来直接通知.
                    if (weather != null) {
                        WeatherInfo newData = new WeatherInfo();
                        newData.weather = weather;
                        // Server data replaces the cached WeatherInfo even if the cache step
                        // already notified, so listeners may be called twice for one request.
                        weatherData = newData;
                        WeatherDispatcher.notifyWeather(weatherData);
                    }
                }
            });
            fetcher.start();
        } else {
            Logger4.logDebug(TAG, "weather --> do not need to request");
        }
    }

    /**
     * 根据天气代码获取图片资源;
     */
    public static int getImgId(WeatherInfo info) {
        // info and its weather must be non-null; the image code is mapped through WeatherTypeSmall
        // to an image resource id.
        return WeatherTypeSmall.getWeatherTypeByCode(info.weather.getImg()).getImgId();
    }

    /**
     * 读取SP中的天气信息;
     */
    public static String loadCachedWeather(Context context) {
        return PrefUtil.getPrefString(context, "NEW_SHAREDPREF_KEY_WEATHER_LAST_WEATHER", "");
    }

    public static void addListener(LifecycleListener listener) {
        WeatherDispatcher.addListener(listener);
        // The replay reaches every registered listener, not only the one just added.
        if (weatherData != null) {
            WeatherDispatcher.notifyWeather(weatherData);
        }
    }
}
