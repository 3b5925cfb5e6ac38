/*
 * Turns raw HTTP reply bodies into lists of TemplateBase items, with one builder for each kind of
 * feed. Each builder parses the body, checks that errno is 0, takes the part of the reply that
 * holds the items and passes it to the matching template class's list builder, together with the
 * context, the timestamps and the request cast to its concrete type. A non-zero errno gives null.
 * Any exception in a builder, including a failed cast, a missing part or a bad number, is logged
 * under "TemplateFactory" and also gives null. Callers must therefore treat null as "no usable
 * data" and cannot tell the causes apart.
 */
package com.qihoo360.newssdk.protocol.model;

import android.content.Context;
import android.util.Log;

import com.qihoo360.newssdk.pref.MediaUpdateCount;
import com.qihoo360.newssdk.protocol.model.impl.TemplateMedia;
import com.qihoo360.newssdk.protocol.model.impl.TemplateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateImage;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateNews;
import com.qihoo360.newssdk.protocol.model.impl.TemplateRelateVideo;
import com.qihoo360.newssdk.protocol.model.impl.TemplateWeather;
import com.qihoo360.newssdk.protocol.model.support.MediaListFilter;
import com.qihoo360.newssdk.protocol.request.RequestBase;
import com.qihoo360.newssdk.protocol.request.impl.RequestMediaAll;
import com.qihoo360.newssdk.protocol.request.impl.RequestNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateNews;
import com.qihoo360.newssdk.protocol.request.impl.RequestRelateVideo;
import com.qihoo360.newssdk.protocol.request.impl.RequestSimple;
import com.qihoo360.newssdk.protocol.request.impl.RequestWether;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class TemplateFactory {

    public static List<TemplateBase> buildRelateVideoTemplate(Context context, long requestTs,
            long responseTs, RequestBase request, String body) {
        try {
            JSONObject json = new JSONObject(body);
            int errno = json.optInt("errno");
            if (errno == 0) {
                // The whole reply object is passed on, not only its data array, so
                // TemplateRelateVideo.createList finds the items itself.
                return TemplateRelateVideo.createList(context, requestTs, responseTs,
                        (RequestRelateVideo) request, json);
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildMediaTemplate(Context context, long requestTs,
            long responseTs, RequestBase request, String body) {
        try {
            JSONObject json = new JSONObject(body);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONArray dataArray = json.optJSONArray("data");
                List<TemplateBase> t = TemplateMedia.createList(context, requestTs, responseTs,
                        (RequestMediaAll) request, dataArray);
                //重新排序
                for(int index1 = 0; index1 < t.size() - 1; index1++) {
                    for(int index2 = index1 + 1; index2 < t.size(); index2++) {
                        if(t.get(index1) instanceof TemplateMedia
                                && t.get(index2) instanceof TemplateMedia) {
                            TemplateMedia model1 = (TemplateMedia) t.get(index1);
                            TemplateMedia model2 = (TemplateMedia) t.get(index2);
                            if(Long.parseLong(model1.pdate) < Long.parseLong(model2.pdate)) {
                                // These two lines together swap the items at index1 and index2.
                                // For example, with [A,B,C], index1 0 and index2 2: removing A
                                // gives [B,C], and adding it at 2 gives [B,C,A]. Then removing
                                // position 1 takes out C, giving [B,A], and adding C at 0 gives
                                // [C,B,A]. The index2 - 1 is needed because the first remove
                                // shifted model2 one place left.
                                t.add(index2, t.remove(index1));
                                t.add(index1, t.remove(index2 - 1));
                            }
                        }
                    }
                }
                // The filter runs after sorting, so it sees the list in pdate order. It also gets
                // the reply's moreurl text.
                MediaListFilter.listFilter(t, requestTs, responseTs, (RequestMediaAll) request,
                        json.optString("moreurl"));
                String update_time = json.optString("update_time");
                // The reply's update_time is stored through MediaUpdateCount before the list is
                // returned, so it is saved only when errno is 0 and the sort succeeded.
                MediaUpdateCount.putRequestHtm(context, update_time);
                return t;
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildRelateImageTemplate(Context context, long requestTs,
            long responseTs, RequestBase request, String body) {
        try {
            JSONObject json = new JSONObject(body);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONArray data = json.optJSONArray("data");
                // A missing data array falls through to null, not to an empty list.
                if (data != null) {
                    List<TemplateBase> dataList = new ArrayList<TemplateBase>();
                    // Reads at most the first ten entries, whatever the array length.
                    // optJSONObject gives null for indexes past the end or for entries that are
                    // not objects, and only non-null results from TemplateRelateImage.create are
                    // kept.
                    for (int i = 0; i < 10; i++) {
                        JSONObject item = data.optJSONObject(i);
                        TemplateRelateImage image = TemplateRelateImage.create(context, i,
                                requestTs, responseTs, (RequestSimple) request, item);
                        if (image != null) {
                            dataList.add(image);
                        }
                    }
                    return dataList;
                }
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildNewsTemplate(Context context, long requestTs,
            long responseTs, RequestBase request, String body) {
        try {
            // A new random id is made for each reply and passed once to TemplateNews.createList,
            // so all items built from one reply share the same group id.
            String group_id = UUID.randomUUID().toString();
            JSONObject json = new JSONObject(body);
            int errno = json.optInt("errno");
            if (errno == 0) {
                // The items sit under data.res. If data is absent, optJSONObject gives null, the
                // next call throws inside the try, and the method returns null.
                JSONObject data = json.optJSONObject("data");
                return TemplateNews.createList(context, requestTs, responseTs,
                        (RequestNews) request, data.optJSONArray("res"), json.optString("sid"), group_id);
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildRelateNewsTemplate(Context context, long requestTs,
            long responseTs, RequestBase request, String body) {
        try {
            JSONObject json = new JSONObject(body);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONArray data = json.optJSONArray("data");
                // The data array goes on as it is, and it may be null if the key is missing.
                // TemplateRelateNews.createList decides what a null array means.
                return TemplateRelateNews.createList(context, requestTs, responseTs,
                        (RequestRelateNews) request, data);
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }

    public static List<TemplateBase> buildWeatherTemplate(Context context, long requestTs,
            long responseTs, RequestBase request, String body) {
        try {
            JSONObject json = new JSONObject(body);
            int errno = json.optInt("errno");
            if (errno == 0) {
                JSONObject data = json.optJSONObject("data");
                JSONObject dataJson = new JSONObject();
                // The weather reply's data is a single object. Wrapping its text in brackets makes
                // a one-element array, for example {"t":1} becomes [{"t":1}], so the list builder
                // can take the same array form as the other feeds. A missing data object throws
                // here and ends in null.
                JsonHelper.putJsonArrayJo(dataJson, "data", new JSONArray("[" + data.toString() + "]"));
                JSONArray dataArray = dataJson.optJSONArray("data");
                // The reply's sid is passed along with the one-element array.
                return TemplateWeather.createList(context, requestTs, responseTs,
                (RequestWether) request, dataArray, json.optString("sid"));
            }
        } catch (Exception e) {
            Log.e("TemplateFactory", "" + e);
        }
        return null;
    }
}
