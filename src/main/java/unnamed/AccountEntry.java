/*
 * Holds one locally saved account record and converts it to and from a JSON object with the keys
 * id, sig, pkg and ver; toJson and fromJson use the same keys, so a record round-trips.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountEntry {

    public int accountId;

    public String signature;

    public String packageName;

    public String versionName;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", accountId);
            json.put("sig", signature);
            json.put("pkg", packageName);
            json.put("ver", versionName);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static AccountEntry fromJson(JSONObject object) {
        AccountEntry e = new AccountEntry();
        // Absent keys read back as 0 or as an empty string, never as null.
        e.accountId = object.optInt("id");
        e.packageName = object.optString("pkg");
        e.signature = object.optString("sig");
        e.versionName = object.optString("ver");
        return e;
    }
}
