/*
 * Counts one app's events for the current day and round-trips through a JSON string with the keys
 * app_id, date and count.
 */
package unnamed;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class DailyCounter {

    public String appId;
    public String date;
    public int count;

    public DailyCounter() {
        appId = "";
        date = "";
        count = 0;
    }

    /**
     * Returns null for null or empty input rather than an empty counter.
     */
    public static DailyCounter fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            DailyCounter counter = new DailyCounter();
            JSONObject object = JsonUtil.parseObject(json);
            counter.count = JsonUtil.getInt(object, "count");
            counter.appId = JsonUtil.getString(object, "app_id");
            counter.date = JsonUtil.getString(object, "date");
            return counter;
        }
        return null;
    }

    public String toJson() {
        JSONStringer json = new JSONStringer();
        try {
            json.object();
            json.key("app_id").value(appId);
            json.key("date").value(date);
            json.key("count").value(count);
            json.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Compares the stored date with RecordStore.today(). On a new day the count restarts at 0
     * before the increment, so the first event of a day yields 1 and yesterday's total is dropped.
     */
    public void increment() {
        String currDate = RecordStore.today();
        if (!currDate.equals(date)) {
            resetDaily();
        }
        count++;
    }

    private void resetDaily() {
        date = RecordStore.today();
        count = 0;
    }
}
