/*
 * Builds the ad query that AdFetchTask sends. buildJson gathers device fields from AppConstants, a
 * network code, the page ids and action, a one-card query, the launcher apps with their versions
 * and system flag, the plugin list and any extras. buildRequest Base64-encodes that JSON into the
 * commercial-query field of a SimpleQueryRequest. That request also carries the identifiers from
 * AppConstants and an increasing request id.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Base64;

import java.util.List;

import net.jarlehansen.protobuf.javame.ByteString;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdRequestBuilder {
    /**
     * Incremented before each use, so the first request built gets id 1, the next 2, and so on for
     * the life of the process.
     */
    private static int requestCounter = 0;

    public static SimpleQueryRequest build(Context c, int pageId, int subPageId, int action, JSONObject extras) {
        JSONObject json = AdRequestBuilder.buildJson(c, pageId, subPageId, action, extras);
        return AdRequestBuilder.buildRequest(json);
    }

    private static SimpleQueryRequest buildRequest(JSONObject json) {
        SimpleQueryRequest.SimpleQueryRequestBuilder builder = SimpleQueryRequest.newBuilder();

        builder.setReqId(++AdRequestBuilder.requestCounter);
        builder.setMid(AppConstants.mid);
        builder.setImei(AppConstants.imei);
        builder.setImsi(AppConstants.imsi);
        builder.setSimId(0);
        builder.setProduct(AppConstants.product);
        builder.setCombo(AppConstants.combo);
        builder.setUv(1);
        builder.setClientVersion(AppConstants.clientVersion);
        // The JSON text is encoded as Base64 without line breaks, and that ASCII string is stored
        // as UTF-8 bytes. AdFetchTask reverses the Base64 step on the reply's result.
        builder.setCommercialSimpleQuery(ByteString.copyFromUtf8(String.valueOf(Base64.encodeToString(json.toString().getBytes(), Base64.NO_WRAP))));

        return builder.build();
    }



    private static JSONObject buildJson(Context c, int pageId, int subPageId, int action, JSONObject extras) {
        // Add default card
        JSONArray cardInfo = new JSONArray();
        JSONObject card = new JSONObject();
        // The query holds one card entry with card set to 3, whose card_query carries the page id
        // as a string. It holds no sub-page or action.
        JsonUtil.putInt(card, "card", 3);
        JSONObject queryInfo = new JSONObject();
        JsonUtil.putString(queryInfo, "page_id", String.valueOf(pageId));
        JsonUtil.putObject(card, "card_query", queryInfo);
        cardInfo.put(card);

        JSONArray installedApps = AdRequestBuilder.installedApps(c);
        JSONArray plugins = AdRequestBuilder.pluginInfo(c);

        //组合成所需要的jsonobject
        JSONObject requestJson = new JSONObject();

        JsonUtil.putString(requestJson, "channel", AppConstants.channel);
        JsonUtil.putString(requestJson, "maker", AppConstants.maker);
        JsonUtil.putString(requestJson, "model", AppConstants.model);
        JsonUtil.putString(requestJson, "os", AppConstants.os);
        JsonUtil.putString(requestJson, "osv", AppConstants.osv);

        JsonUtil.putString(requestJson, "carrier", "4"); //运营商
        // Network types map to strings as 2→"1", 3→"2", 4→"3" and 1→"4", with any other value
        // giving "5". For example, type 4 yields "3".
        int type = NetworkUtils.getNetworkType(c);
        JsonUtil.putString(requestJson, "net",
                type == 2 ? "1" : (type == 3 ? "2" : (type == 4 ? "3" : (type == 1 ? "4" : "5"))));//网络环境

        // page_id and sub_page_id are sent as strings, but action is sent as a number.
        JsonUtil.putString(requestJson, "page_id", String.valueOf(pageId));
        JsonUtil.putString(requestJson, "sub_page_id", String.valueOf(subPageId));
        JsonUtil.putInt(requestJson, "action", action);

        JsonUtil.putObject(requestJson, "query_info", cardInfo);
        JsonUtil.putObject(requestJson, "installed-app", installedApps);
        JsonUtil.putObject(requestJson, "plugin-info", plugins);
        JsonUtil.putObject(requestJson, "exts", extras);

        return requestJson;
    }

    /**
     * Lists every activity that matches ACTION_MAIN with the launcher category, one entry per
     * activity, so a package with several launcher activities appears more than once. Each item
     * has pkgname, system_app and version. system_app is 1 for system or updated system apps and 0
     * otherwise, and is left out when applicationInfo is null.
     */
    private static JSONArray installedApps(Context c) {
        JSONArray installedApps = new JSONArray();
        PackageManager pm = c.getPackageManager();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory("android.intent.category.LAUNCHER");
            final PackageManager packageManager = c.getPackageManager();
            List<ResolveInfo> apps = packageManager.queryIntentActivities(intent, 32);
            for (ResolveInfo info : apps) {
                if (!TextUtils.isEmpty(info.activityInfo.packageName)) {
                    JSONObject item = new JSONObject();

                    JsonUtil.putString(item, "pkgname", info.activityInfo.packageName);
                    if (info.activityInfo.applicationInfo != null) {
                        if ( ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ) ||
                                ((info.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) ) {
                            JsonUtil.putInt(item, "system_app", 1);
                        }
                        else {
                            JsonUtil.putInt(item, "system_app", 0);
                        }
                    }
                    PackageInfo packageInfo;
                    try {
                        packageInfo = pm.getPackageInfo(info.activityInfo.packageName, 0);
                    }
                    catch (PackageManager.NameNotFoundException e) {
                        // A package that cannot be looked up by name is dropped entirely, even
                        // though its pkgname and system_app were already filled in.
                        continue;
                    }
                    JsonUtil.putString(item, "version", packageInfo.versionName);
                    installedApps.put(item);
                }
            }
        }
        catch (Exception e) {

        }
        // Any other failure ends the scan but keeps the entries gathered so far, so the array can
        // be partial or empty.
        return installedApps;
    }

    private static JSONArray pluginInfo(Context c) {
        JSONArray plugins = new JSONArray();
        // A null or empty AppConstants.plugins gives an empty array, never null.
        if (AppConstants.plugins != null && AppConstants.plugins.size() > 0) {
            for (AppConstants.PluginInfo info : AppConstants.plugins) {
                JSONObject obj = new JSONObject();
                JsonUtil.putString(obj, "plugin_name", info.name);
                JsonUtil.putString(obj, "plugin_version", info.version);
                plugins.put(obj);
            }
        }
        return plugins;
    }


}
