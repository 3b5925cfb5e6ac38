package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * One rule of the permission guide's adapter tables: the ROM type it is for and, per auth code,
 * the guide mode to use there.
 */
public class PermissionItem {
    private final int resultCode;
    private final Map<Integer, Integer> values = new HashMap<Integer, Integer>();

    public PermissionItem(int resultCode, Map<Integer, Integer> values) {
        this.resultCode = resultCode;
        if (values != null) {
            this.values.putAll(values);
        }
    }

    public int getResultCode() {
        return resultCode;
    }

    public Map<Integer, Integer> getIntValues() {
        return values;
    }
}
