/*
 * Wrappers around org.json that never throw a JSON error to the caller. parseObject returns an
 * empty object on bad input, the put helpers return the object with the put skipped on error, and
 * the getters return a sentinel on a missing key or wrong type: "" for strings, Integer.MIN_VALUE
 * for ints and a new empty array for arrays.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
    public static JSONObject parseObject(String json) {
        try {
            return new JSONObject(json);
        }
        catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * put returns the same instance, so the result is the object passed in; a null json makes put
     * throw inside the try, and null is returned.
     */
    public static JSONObject putObject(JSONObject json, String key, Object obj) {
        try {
            json = json.put(key, obj);
        }
        catch (Exception e) {
        }
        return json;
    }

    public static JSONObject putInt(JSONObject json, String key, int value) {
        try {
            json = json.put(key, value);
        }
        catch (Exception e) {
        }
        return json;
    }

    public static JSONObject putString(JSONObject json, String key, String value) {
        try {
            json = json.put(key, value);
        }
        catch (Exception e) {
        }
        return json;
    }

    public static JSONObject putLong(JSONObject json, String key, long value) {
        try {
            json = json.put(key, value);
        }
        catch (Exception e) {
        }
        return json;
    }

    public static String getString(JSONObject json, String key) {
        try {
            return json.getString(key);
        }
        catch (Exception e) {
        }
        return "";
    }

    public static int getInt(JSONObject json, String key) {
        try {
            return json.getInt(key);
        }
        catch (Exception e) {
        }
        // Integer.MIN_VALUE lets callers tell a missing or non-numeric value from a stored 0.
        return Integer.MIN_VALUE;
    }

    public static JSONArray getJsonArray(JSONObject json, String key) {
        try {
            return json.getJSONArray(key);
        }
        catch (Exception e) {
        }
        return new JSONArray();
    }

    /**
     * An out-of-range index gives "" rather than an exception.
     */
    public static String getStringAt(JSONArray json, int i) {
        try {
            return json.getString(i);
        }
        catch (Exception e) {
        }
        return "";
    }
}
