/*
 * Holds a country list parsed from JSON: a shared key plus a "datas" array whose entries each give
 * state, zone and pattern.
 */
package unnamed;

import com.qihoo360.accounts.ui.base.model.Country;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryList {

    String key;

    List<Country> countries = new ArrayList<Country>();


    /**
     * Clears the list first. A missing field throws JSONException partway through, which leaves
     * only the entries parsed so far.
     */
    public void parse(JSONObject object) throws JSONException {
        countries.clear();
        key = object.getString("key");
        JSONArray array = object.getJSONArray("datas");
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            Country item = new Country(o.getString("state"), o.getString("zone"), o.getString("pattern"), key);
            countries.add(item);
        }
    }

    public String getKey() {
        return key;
    }

    public List<Country> getCountries() {
        return countries;
    }

}
