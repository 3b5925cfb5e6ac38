/*
 * Maps weather-code strings to small icon drawable ids. A static map built from values() lets
 * getWeatherTypeByCode find a constant by its code. Unknown codes fall back to NA_SCENE, whose
 * image id is 0. FINE and FINE_NIGHT share "0", and CLOUDY and CLOUDY_NIGHT share "1". Because
 * values() runs in declaration order and put replaces earlier entries, lookups for "0" and "1"
 * return the _NIGHT constants; they use the same icons as their day pairs, so the image id is
 * unchanged.
 */
package com.qihoo360.chargescreensdk.weather;

import java.util.HashMap;
import java.util.Map;

import unnamed.ResourceIds4;

public enum WeatherTypeSmall {

    /**
     * Fallback for unmatched codes; an image id of 0 stands for no icon.
     */
    NA_SCENE("-1", 0), //无
    FINE("0", ResourceIds4.Drawables.chargescreen_small_weather_qing), //晴（白天）
    FINE_NIGHT("0", ResourceIds4.Drawables.chargescreen_small_weather_qing), //晴（夜间）
    CLOUDY("1", ResourceIds4.Drawables.chargescreen_small_weather_yin), //多云（白天）
    CLOUDY_NIGHT("1", ResourceIds4.Drawables.chargescreen_small_weather_yin), //多云（晚上）
    OVERCAST("2", ResourceIds4.Drawables.chargescreen_small_weather_yin), //阴
    SHOWER("3", ResourceIds4.Drawables.chargescreen_small_weather_yu), //阵雨
    SHOWER_THUNDER("4", ResourceIds4.Drawables.chargescreen_small_weather_yu), //雷阵雨
    HAILSTONE("5", ResourceIds4.Drawables.chargescreen_small_weather_yu), //冰雹
    RAINY_AND_SNOW("6", ResourceIds4.Drawables.chargescreen_small_weather_yu), //雨夹雪
    RAINY_LIGHT("7", ResourceIds4.Drawables.chargescreen_small_weather_yu), //小雨
    RAINY_MODERATE("8", ResourceIds4.Drawables.chargescreen_small_weather_yu), //中雨
    RAINY_HEAVY("9", ResourceIds4.Drawables.chargescreen_small_weather_yu), //大雨
    RAINY_STORM("10", ResourceIds4.Drawables.chargescreen_small_weather_yu), //暴雨
    DOWNPOUR("11", ResourceIds4.Drawables.chargescreen_small_weather_yu), //大暴雨
    RAINY_STORM_EXTRA("12", ResourceIds4.Drawables.chargescreen_small_weather_yu), //特大暴雨
    SNOW_SHOWER("13", ResourceIds4.Drawables.chargescreen_small_weather_xue), //阵雪
    SNOW_LIGHT("14", ResourceIds4.Drawables.chargescreen_small_weather_xue), //小雪
    SNOW_MODERATE("15", ResourceIds4.Drawables.chargescreen_small_weather_xue), //中雪
    SNOW_HEAVY("16", ResourceIds4.Drawables.chargescreen_small_weather_xue), //大雪
    SNOW_STORM("17", ResourceIds4.Drawables.chargescreen_small_weather_xue), //暴雪
    FOG("18", ResourceIds4.Drawables.chargescreen_small_weather_wu), //雾
    RAIN_FREEZING("19", ResourceIds4.Drawables.chargescreen_small_weather_yu), //冻雨
    SAND_STORM("20", ResourceIds4.Drawables.chargescreen_small_weather_mai), //沙尘暴
    RAIN_L_M("21", ResourceIds4.Drawables.chargescreen_small_weather_yu), //小到中雨
    RAIN_M_H("22", ResourceIds4.Drawables.chargescreen_small_weather_yu), //中到大雨
    RAIN_H_S("23", ResourceIds4.Drawables.chargescreen_small_weather_yu), //大到暴雨
    RAIN_S_E("24", ResourceIds4.Drawables.chargescreen_small_weather_yu), //暴雨到大暴雨
    RAIN_E2("25", ResourceIds4.Drawables.chargescreen_small_weather_yu), //大暴雨到特大暴雨
    SNOW_L_M("26", ResourceIds4.Drawables.chargescreen_small_weather_xue), //小到中雪
    SNOW_M_H("27", ResourceIds4.Drawables.chargescreen_small_weather_xue), //中到大雪
    SNOW_H_S("28", ResourceIds4.Drawables.chargescreen_small_weather_xue), //大到暴雪
    DUST_FLOATING("29", ResourceIds4.Drawables.chargescreen_small_weather_mai), //浮尘
    SAND_BLOWING("30", ResourceIds4.Drawables.chargescreen_small_weather_mai), //扬沙
    SAND_STORM_HEAVY("31", ResourceIds4.Drawables.chargescreen_small_weather_mai), //强沙尘暴
    DUST("32", ResourceIds4.Drawables.chargescreen_small_weather_mai), //扬
    HAZE("33", ResourceIds4.Drawables.chargescreen_small_weather_mai), //霾
    DUST_DEVIL("34", ResourceIds4.Drawables.chargescreen_small_weather_mai), //尘卷风
    LIGHTING("35", ResourceIds4.Drawables.chargescreen_small_weather_yu), //闪电
    SEE_RAIN("36", ResourceIds4.Drawables.chargescreen_small_weather_yu), //看得见的雨
    THUNDER_NO_RAIN("37", ResourceIds4.Drawables.chargescreen_small_weather_yu), //打雷无雨
    THUNDER_WIND("38", ResourceIds4.Drawables.chargescreen_small_weather_yu), //雷短伴有雨
    TORNADO("39", ResourceIds4.Drawables.chargescreen_small_weather_yu), //龙卷风
    GLAZE("40", ResourceIds4.Drawables.chargescreen_small_weather_yu), //雨凇
    ICE_NEEDLE("41", ResourceIds4.Drawables.chargescreen_small_weather_yu), //针冰
    ICE_PARTICLES("42", ResourceIds4.Drawables.chargescreen_small_weather_yu), //雨加冰粒
    GRAUPEL("43", ResourceIds4.Drawables.chargescreen_small_weather_yu);  //霰

    /**
     * Filled once when the class loads and only read afterwards.
     */
    private static final Map<String, WeatherTypeSmall> ALL;

    static {
        ALL = new HashMap<String, WeatherTypeSmall>();
        for (WeatherTypeSmall w : values()) {
            ALL.put(w.code, w);
        }
    }

    /**
     * Codes must match exactly as strings, so "01" or " 1" does not find CLOUDY; null and unknown
     * codes give NA_SCENE.
     */
    public static WeatherTypeSmall getWeatherTypeByCode(String code) {
        if (ALL.containsKey(code)) {
            return ALL.get(code);
        } else {
            return NA_SCENE;
        }
    }

    private final int imgId;
    private final String code;

    /**
     * code is the lookup key in ALL, and imgId is the drawable returned by getImgId.
     */
    WeatherTypeSmall(String code, int imgId) {
        this.code = code;
        this.imgId = imgId;
    }

    /**
     * Returns the drawable resource id, or 0 for NA_SCENE.
     */
    public int getImgId() {
        return imgId;
    }

}
