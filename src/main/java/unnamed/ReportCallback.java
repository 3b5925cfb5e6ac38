/*
 * Receives analytics events by key, either alone, with a count, or with a parameter map.
 */
package unnamed;

import java.util.HashMap;

public interface ReportCallback {
    void onEvent(String key);

    void onEventWithCount(String key, int count);

    void onEventWithParams(String key, HashMap params);
}
