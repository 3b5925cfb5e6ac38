/*
 * Turns a weather response array into display templates, one per element, and converts each
 * template to and from a flat JSON string. createList passes each element, its position and a
 * shared sid to create. create hands the realtime, weather and alert values in string form to
 * RealTime, Weather and Alert, and copies scene and display settings from the request and
 * GlobalControlManager. toJson writes those nested parts back as JSON values, and
 * createFromJsonString reads them again as text, so both paths feed the same parsers.
 */
package com.qihoo360.newssdk.protocol.model.impl;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.control.GlobalControlManager;
import com.qihoo360.newssdk.protocol.model.TemplateBase;
import com.qihoo360.newssdk.protocol.model.weather.Alert;
import com.qihoo360.newssdk.protocol.model.weather.RealTime;
import com.qihoo360.newssdk.protocol.model.weather.Weather;
import com.qihoo360.newssdk.protocol.network.NetworkRequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestWether;
import com.qihoo360.newssdk.utils.JsonHelper;
import com.qihoo360.newssdk.utils.Md5Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWeather extends TemplateBase {
    /**
     * sid is supplied by the caller of createList rather than read from the element, and create
     * derives uniqueid from it.
     */
    public String sid;
    public String cityname;
    public RealTime realtime;
    public List<Weather> weatherList;
    public List<Alert> alertList;
    public String h5url;

    /**
     * A null array yields an immutable empty list. Every template from one call receives the same
     * sid and therefore the same uniqueid. Each template's index is the element's position in the
     * array.
     */
    public static List<TemplateBase> createList(Context context, long requestTs, long responseTs, RequestWether request, JSONArray json,
            String sid) {
        if (json == null) return Collections.emptyList();

        List<TemplateBase> templateList = new ArrayList<TemplateBase>();

        for (int i = 0; i < json.length(); i++) {
            TemplateWeather template;
            try {
                JSONObject templateJsonObj = (JSONObject) json.get(i);
                template = TemplateWeather.create(context, i, requestTs, responseTs, request, templateJsonObj, sid);
            } catch (JSONException e) {
                continue;
            }
            if (template != null) {
                if (NetworkRequestBase.DEBUG) {
                    Log.d("NEWS_SDK_NETWORK", "template cityname:" + template.cityname);
                    Log.d("NEWS_SDK_NETWORK", "template h5url:" + template.h5url);
                }
                templateList.add(template);
            }
        }

        return templateList;
    }

    /**
     * Returns null only for a null json. request must be non-null, because its sceneCommData is
     * read unconditionally.
     */
    public static TemplateWeather create(Context context, int ix, long requestTs, long responseTs, RequestWether request,
                                         JSONObject json, String sid) {
        TemplateWeather template = null;
        if (json != null) {
            template = new TemplateWeather();
            template.sid = sid;

            template.cityname = json.optString("cityname");
            // optString yields the text form of a nested object or array, or an empty string when
            // the key is absent. That text is what RealTime, Weather and Alert receive.
            template.realtime = RealTime.create(json.optString("realtime"));
            template.weatherList = Weather.createList(json.optString("weather"));
            template.alertList = Alert.createList(json.optString("alert"));
            template.h5url = json.optString("h5url");

            // tt is fixed at 17 for weather templates. action, channel and type are not set here.
            template.tt = 17;
            template.index = ix;

            template.requestTs = requestTs;
            template.responseTs = responseTs;

            template.scene = request.sceneCommData.scene;
            template.subscene = request.sceneCommData.subscene;

            template.referScene = request.sceneCommData.referScene;
            template.referSubscene = request.sceneCommData.referSubscene;

            template.rootScene = request.sceneCommData.rootScene;
            template.rootSubscene = request.sceneCommData.rootSubscene;

            template.customViewWidth = request.sceneCommData.customViewWidth;
            template.forceIgnorePadding = request.sceneCommData.forceIgnorePadding;
            template.showBottomDivider = request.sceneCommData.showBottomDivider;
            template.stype = request.sceneCommData.stype;

            // The force flags are looked up for this scene and subscene once, at build time, and
            // stored as values on the template.
            template.forceHideIgnoreButton = GlobalControlManager.getForceHideIgnoreButtonStatus(request.sceneCommData.scene,
                    request.sceneCommData.subscene);
            template.forceJumpVideoDetail = GlobalControlManager.getForceJumpVideoDetailStatus(request.sceneCommData.scene,
                    request.sceneCommData.subscene);
            template.forceShowOnTop = GlobalControlManager.getForceShowOnTopStatus(
                    request.sceneCommData.scene, request.sceneCommData.subscene);
            template.forceShowFullscreen = GlobalControlManager.getForceShowFullscreenStatus(
                    request.sceneCommData.scene, request.sceneCommData.subscene);

            // uniqueid depends only on sid. Templates built with the same sid, such as every city
            // from one createList call, share it.
            template.uniqueid = Md5Util.md5(sid);
        }
        return template;
    }

    @Override
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public JSONObject toJson() {
        // The nested parts go through RealTime.toJson, Weather.listToJson and Alert.listToJson and
        // are stored as JSON values, not strings. action, channel and type are not written.
        JSONObject jsonObj = new JSONObject();

        JsonHelper.putStringJo(jsonObj, "sid", sid);
        JsonHelper.putStringJo(jsonObj, "cityname", cityname);
        JsonHelper.putJsonObjectJo(jsonObj, "realtime", RealTime.toJson(realtime));
        JsonHelper.putJsonArrayJo(jsonObj, "weather", Weather.listToJson(weatherList));
        JsonHelper.putJsonArrayJo(jsonObj, "alert", Alert.listToJson(alertList));
        JsonHelper.putStringJo(jsonObj, "h5url", h5url);
        JsonHelper.putIntJo(jsonObj, "tt", tt);
        JsonHelper.putIntJo(jsonObj, "index", index);

        JsonHelper.putLongJo(jsonObj, "requestTs", requestTs);
        JsonHelper.putLongJo(jsonObj, "responseTs", responseTs);

        JsonHelper.putIntJo(jsonObj, "scene", scene);
        JsonHelper.putIntJo(jsonObj, "subscene", subscene);

        JsonHelper.putIntJo(jsonObj, "referScene", referScene);
        JsonHelper.putIntJo(jsonObj, "referSubscene", referSubscene);

        JsonHelper.putIntJo(jsonObj, "rootScene", rootScene);
        JsonHelper.putIntJo(jsonObj, "rootSubscene", rootSubscene);
        JsonHelper.putIntJo(jsonObj, "customViewWidth", customViewWidth);
        JsonHelper.putBooleanJo(jsonObj, "forceIgnorePadding", forceIgnorePadding);
        JsonHelper.putBooleanJo(jsonObj, "showBottomDivider", showBottomDivider);
        JsonHelper.putStringJo(jsonObj, "stype", stype);

        JsonHelper.putBooleanJo(jsonObj, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonHelper.putBooleanJo(jsonObj, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonHelper.putBooleanJo(jsonObj, "forceShowOnTop", forceShowOnTop);
        JsonHelper.putBooleanJo(jsonObj, "forceShowFullscreen", forceShowFullscreen);

        JsonHelper.putStringJo(jsonObj, "uniqueid", uniqueid);
        return jsonObj;
    }

    /**
     * Reverses toJson. The nested values are read back as text with optString and parsed by the
     * same factories create uses. uniqueid is taken from its stored key rather than recomputed
     * from sid, and missing keys fall back to 0, false or an empty string. Any Throwable,
     * including one from malformed text, gives null.
     */
    public static TemplateWeather createFromJsonString(String jsonString) {
        TemplateWeather ret = null;
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            ret = new TemplateWeather();

            ret.sid = jsonObj.optString("sid");
            ret.cityname = jsonObj.optString("cityname");
            ret.realtime = RealTime.create(jsonObj.optString("realtime"));
            ret.weatherList = Weather.createList(jsonObj.optString("weather"));
            ret.alertList = Alert.createList(jsonObj.optString("alert"));
            ret.h5url = jsonObj.optString("h5url");

            ret.tt = jsonObj.optInt("tt");
            ret.index = jsonObj.optInt("index");
            ret.requestTs = jsonObj.optLong("requestTs");
            ret.responseTs = jsonObj.optLong("responseTs");
            ret.scene = jsonObj.optInt("scene");
            ret.subscene = jsonObj.optInt("subscene");

            ret.referScene = jsonObj.optInt("referScene");
            ret.referSubscene = jsonObj.optInt("referSubscene");

            ret.rootScene = jsonObj.optInt("rootScene");
            ret.rootSubscene = jsonObj.optInt("rootSubscene");
            ret.customViewWidth = jsonObj.optInt("customViewWidth");
            ret.forceIgnorePadding = jsonObj.optBoolean("forceIgnorePadding");
            ret.showBottomDivider = jsonObj.optBoolean("showBottomDivider");
            ret.stype = jsonObj.optString("stype");

            ret.forceHideIgnoreButton = jsonObj.optBoolean("forceHideIgnoreButton");
            ret.forceJumpVideoDetail = jsonObj.optBoolean("forceJumpVideoDetail");
            ret.forceShowOnTop = jsonObj.optBoolean("forceShowOnTop");
            ret.forceShowFullscreen = jsonObj.optBoolean("forceShowFullscreen");
            ret.uniqueid = jsonObj.optString("uniqueid");
        } catch (Throwable t) {
            ret = null;
        }

        return ret;
    }
}
