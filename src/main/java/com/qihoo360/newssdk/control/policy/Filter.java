/*
 * Holds a filter record of three strings and converts it to and from org.json data. createList and
 * JsonStringToList turn a JSON array, or its text, into a list by calling create on each element,
 * and ListToJsonString turns a list back into text through toJson. Parsing catches every exception
 * and returns whatever was built before the failure, so the list methods never return null.
 */
package com.qihoo360.newssdk.control.policy;

import com.qihoo360.newssdk.utils.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filter {
    public String   id;
    public String   file_url;
    public String   file_md5;

    /**
     * Returns an empty list for a null or empty array. If an element is not a JSON object,
     * getJSONObject throws, the loop stops, and only the entries parsed before it are kept.
     */
    static List<Filter> createList(JSONArray data) {
        List<Filter> lst = new ArrayList<Filter>();

        try {
            if (data != null && data.length() > 0) {
                for (int i = 0; i < data.length(); i++) {
                    Filter obj = create(data.getJSONObject(i));
                    if(null != obj) {
                        lst.add(obj);
                    }
                }
            }
        } catch (Exception e) {
        }

        return lst;
    }

    /**
     * Works like createList but parses the text first, so malformed text yields an empty list.
     */
    static List<Filter> JsonStringToList(String jsonString) {
        List<Filter> lst = new ArrayList<Filter>();

        try {
            JSONArray jarray = new JSONArray(jsonString);
            if (jarray != null && jarray.length() > 0) {
                for (int i = 0; i < jarray.length(); i++) {
                    Filter obj = create(jarray.getJSONObject(i));
                    if(null != obj) {
                        lst.add(obj);
                    }
                }
            }
        } catch (Exception e) {
        }

        return lst;
    }

    /**
     * Returns null rather than "[]" for a null or empty list. Null elements are dropped, because
     * toJson returns null for them.
     */
    static String ListToJsonString(List<Filter> lst) {
        String json = null;

        if (lst != null && lst.size() > 0) {
            JSONArray array = new JSONArray();
            for (Filter filter : lst) {
                JSONObject obj = toJson(filter);
                if (obj != null) {
                    array.put(obj);
                }
            }
            json = array.toString();
        }

        return json;
    }

    /**
     * optString gives an empty string for a missing key, so absent fields become empty strings,
     * not nulls. The result is never null, so the null checks in the list methods never drop an
     * entry.
     */
    static Filter create(JSONObject data) {
        Filter obj = new Filter();

        obj.id      = data.optString("id");
        obj.file_url       = data.optString("file_url");
        obj.file_md5      = data.optString("file_md5");

        return obj;
    }

    /**
     * Each field goes through JsonHelper.putStringJo, and that helper decides what is written for
     * a null field.
     */
    static JSONObject toJson(Filter obj) {
        if (obj == null) {
            return null;
        }

        JSONObject jsonData = new JSONObject();
        JsonHelper.putStringJo(jsonData, "id",      obj.id);
        JsonHelper.putStringJo(jsonData, "file_url",       obj.file_url);
        JsonHelper.putStringJo(jsonData, "file_md5",      obj.file_md5);

        return jsonData;
    }
}
