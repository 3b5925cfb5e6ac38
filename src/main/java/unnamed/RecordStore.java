/*
 * Persists per-app display counts in SharedPreferences as one JSON string under "records_status".
 * The constructor loads the total count, the date it belongs to and a list of DailyCounter
 * entries. recordShow bumps the total, which resets when the day changes, and the app's own
 * counter, then saves. getShowCount reports a count only if its counter is dated today, and
 * removeMissing drops counters whose app is not in a given list.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class RecordStore {

    /**
     * Shows counted on lastDate across all apps. recordShow resets it to 0 when the day changes.
     */
    public int totalCount;
    public String lastDate;
    public List<DailyCounter> logs;
    private SharedPreferences prefs;


    public RecordStore(Context context, String pref) {
        totalCount = 0;
        lastDate = "";
        logs = new ArrayList<DailyCounter>();
        // prefs may be null, in which case the store starts empty and save does nothing.
        prefs = SplashPrefs.getSplashPrefs(context, pref);

        if (prefs != null) {
            String jsonStr = prefs.getString("records_status", "");
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject root = JsonUtil.parseObject(jsonStr);
                totalCount = JsonUtil.getInt(root, "total_count");
                lastDate = JsonUtil.getString(root, "last_date");
                JSONArray temp = JsonUtil.getJsonArray(root, "logs");
                if (temp != null) {
                    for (int m = 0; m < temp.length(); m++) {
                        String s = JsonUtil.getStringAt(temp, m);
                        // Blank entries and entries that DailyCounter.fromJson cannot read are
                        // skipped, so one bad entry does not lose the rest.
                        if (TextUtils.isEmpty(s)) continue;
                        DailyCounter counter = DailyCounter.fromJson(s);
                        if (counter != null) {
                            logs.add(counter);
                        }
                    }
                }
            }
        }
    }

    public void save() {
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("records_status", toJsonString()).apply();
            }
        }
    }

    public void recordShow(String appId) {
        // When the stored date differs from today's, the total restarts, so the first show of a
        // day leaves totalCount at 1.
        if (!today().equals(lastDate)) {
            lastDate = today();
            totalCount = 0;
        }
        this.totalCount++;

        if (!TextUtils.isEmpty(appId) && logs != null) {
            boolean f = false;
            // Only the first counter with this appId is incremented. If none exists, one is added
            // dated today with count 1. A blank appId counts toward the total only.
            for (DailyCounter counter : logs) {
                if (appId.equals(counter.appId)) {
                    counter.increment();
                    f = true;
                    break;
                }
            }

            if (!f) {
                DailyCounter counter = new DailyCounter();
                counter.appId = appId;
                counter.date = today();
                counter.count = 1;
                logs.add(counter);
            }
        }
        // Every show writes prefs immediately; apply stores the value asynchronously.
        save();
    }

    /**
     * Writes total_count, last_date and a logs array of counter.toJson() values, in the layout
     * that the constructor reads back.
     */
    private String toJsonString() {
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.object();
            jsonStringer.key("total_count").value(totalCount);
            jsonStringer.key("last_date").value(lastDate);
            jsonStringer.key("logs");
            jsonStringer.array();
            for (DailyCounter counter : logs) {
                jsonStringer.value(counter.toJson());
            }
            jsonStringer.endArray();
            jsonStringer.endObject();

        }
        catch (JSONException e) {
        }
        return jsonStringer.toString();
    }

    public int getShowCount(String appId) {
        if (logs != null) {
            for (DailyCounter counter : logs) {
                if (counter == null) continue;
                // Returns on the first counter with this appId: its count if it is dated today,
                // otherwise 0. An app with no counter also gives 0.
                if (counter.appId.equals(appId))
                    return counter.date.equals(today()) ? counter.count : 0;
            }
        }
        return 0;
    }

    public void removeMissing(Collection<String> appIds) {
        // Each counter is compared against every appIds entry, and each entry is parsed as app
        // JSON whose app_id is matched. Counters that match no entry are removed, null counters
        // are kept, and the result is saved. An empty collection removes every counter.
        for (Iterator it = logs.iterator(); it.hasNext();) {
            DailyCounter counter = (DailyCounter) it.next();
            if (counter != null) {
                boolean f = false;
                for (String appInfo : appIds) {
                    JSONObject obj = JsonUtil.parseObject(appInfo);
                    if (counter.appId != null && appInfo != null) {

                        if (counter.appId.equals(obj.optString("app_id"))) {
                            f = true;
                            break;
                        }
                    }
                }
                if (!f) {
                    it.remove();
                }
            }
        }
        save();
    }

    public static String today() {
        // Formats the current time as yyyy-MM-dd in the default time zone; Locale.CHINA affects
        // only the formatting symbols, not the zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis());
    }


}
