package unnamed;

import org.json.JSONObject;

/**
 * A clock reading of TimeWeatherRegistry (fields as Calendar gives them).
 */
public class TimeInfo {
    public int minute;
    public int hour;
    public int second;
    public int month;
    public int day;

    public String toJson() {
        JSONObject obj = new JSONObject();
        JsonUtils.putInt(obj, "minute", minute);
        JsonUtils.putInt(obj, "hour", hour);
        JsonUtils.putInt(obj, "second", second);
        JsonUtils.putInt(obj, "month", month);
        JsonUtils.putInt(obj, "day", day);
        return obj.toString();
    }

    /** Seconds are left out: listeners are told once a minute. */
    public boolean isSimilar(TimeInfo data) {
        if (data == null) {
            return false;
        }
        return minute == data.minute && hour == data.hour && month == data.month && day == data.day;
    }
}
