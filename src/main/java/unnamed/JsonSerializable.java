package unnamed;

import org.json.JSONObject;

/**
 * This is the flag interface for all account data item.
 */
public interface JsonSerializable {

    /**
     * Transfer to a json object.
     */
    JSONObject toJsonObject();
}
