/*
 * Parses a server card reply into an ad card. The card is tagged with the request's page, sub-page
 * and action, and gets a fresh random UUID. Only the first entry of the "card_info" array is read,
 * and each string in its "app_list" becomes one list item, kept as raw JSON text for callers to
 * parse later.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdCard {
    public int pageId;
    public int subPageId;
    public int action;

    public List<String> appList;    //app_list array
    public String uuid;


    /**
     * Returns null when jsonStr is not a valid JSON object or when the first card_info entry is
     * not an object. A missing or empty card_info gives a card whose appList is empty but not
     * null.
     */
    public static AdCard parse(Context context, int pageId, int subPageId, int action, String jsonStr) {
        try {
            JSONObject root = new JSONObject(jsonStr);
            AdCard result = new AdCard();
            result.pageId = pageId;
            result.subPageId = subPageId;
            result.action = action;
            result.uuid = UUID.randomUUID().toString();

            result.appList = new ArrayList<String>();

            JSONArray cardInfo = root.optJSONArray("card_info");
            if (cardInfo != null && cardInfo.length() > 0) {
                JSONArray appList = cardInfo.getJSONObject(0).optJSONArray("app_list");
                if( appList != null ) {
                    for(int i = 0; i < appList.length(); i++) {
                        String info = appList.getString(i);
                        if( info != null ) {
                            result.appList.add(info);
                        }
                    }
                }
            }

            return result;

        }
        catch (JSONException e) {
            return null;
        }
    }


}
