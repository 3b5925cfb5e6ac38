/*
 * Base for models filled from JSON text: from(String) keeps the raw text, parses it, and passes
 * the object to the subclass's from(JSONObject).
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonModel {

    private final static String LOG_TAG = "ACCOUNT.Jsonable";

    private String mOriginalData;

    public abstract void from(JSONObject json);

    /**
     * Raw text is kept even when parsing fails; malformed JSON returns false and the subclass is
     * never called.
     */
    public final boolean from(String originalData) {
        mOriginalData = originalData;
        JSONObject json = null;
        try {
            json = new JSONObject(originalData);
        } catch (JSONException e) {
        }
        if (null == json) {
            return false;
        }
        from(json);
        return true;
    }

    public String getOriginalData() {
        return mOriginalData;
    }

}
