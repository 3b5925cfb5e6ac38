/*
 * Wraps JSONObject.put for int and long values and discards the checked JSONException, so callers
 * need no try block.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static void putInt(JSONObject jsonObject, String key, int value) {
        try {
            jsonObject.put(key, value);
        }
        catch (JSONException ex) {}
    }

    public static void putLong(JSONObject jsonObject, String key, long value) {
        try {
            jsonObject.put(key, value);
        }
        catch (JSONException ex) {}
    }
}
