/*
 * Holds one battery snapshot and serializes it to a JSON string keyed by field name.
 */
package unnamed;

import org.json.JSONObject;

public class BatteryInfo {

    public int level;
    public int status;
    public int plugType;
    public int temperature;

    public String toJson() {
        JSONObject obj = new JSONObject();

        JsonUtils.putInt(obj, "level", level);
        JsonUtils.putInt(obj, "status", status);
        JsonUtils.putInt(obj, "plugType", plugType);
        JsonUtils.putInt(obj, "temperature", temperature);

        return obj.toString();
    }

    /**
     * Status is also left out, so two snapshots that differ only in status or temperature count as
     * similar; null is never similar.
     */
    public boolean isSimilar(BatteryInfo data) {
        if (data == null) {
            return false;
        }
        // 只比较电量和充电类型,温度变化不参与比较;
        return level == data.level && plugType == data.plugType;
    }
}
