/*
 * A lazily created singleton that reports pv, click and skip events. Each call wraps its one event
 * in a single-item list and hands it, with the extras, to a new DotingTask that posts it on the
 * shared pool. Calls therefore return at once, and no result comes back to the caller.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AdEventTracker {
    private static AdEventTracker instance;

    public static AdEventTracker getInstance() {
        if (instance == null) {
            instance = new AdEventTracker();
        }
        return instance;
    }

    private AdEventTracker() {
    }

    public void trackPv(Context context, JSONObject event, JSONObject exts) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        list.add(event);
        new DotingTask(context, list, "pv", exts).start();
    }

    public void trackClick(Context context, JSONObject event, JSONObject exts) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        list.add(event);
        new DotingTask(context, list, "click", exts).start();
    }

    public void trackSkip(Context context, JSONObject event, JSONObject exts) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        list.add(event);
        new DotingTask(context, list, "skip", exts).start();
    }

}
