/*
 * Counts how often each app is started and persists the counts as a JSON array in shared
 * preferences under StartAppTimes. A lazily created singleton loads the stored array once.
 * recordStart changes counts only in memory, so saveRecords must be called to keep them.
 * appRecords and recordsByName hold the same record objects: the list is used for ordering and
 * saving, the map for lookup by name.
 */
package unnamed;

import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class StartAppCounter {

    private static volatile StartAppCounter instance;
    private ArrayList<AppStartRecord> appRecords = new ArrayList<AppStartRecord>();
    private HashMap<String, AppStartRecord> recordsByName = new HashMap<String, AppStartRecord>();

    private StartAppCounter() {
    }

    public static synchronized StartAppCounter getInstance() {
        if (instance == null) {
            instance = new StartAppCounter();
            // Runs inside the method's lock after instance is assigned, because loadRecords writes
            // through the static instance field; no caller sees the instance before it ends.
            loadRecords();
        }
        return instance;
    }

    private static void loadRecords() {
        try {
            // Stored form is, for example, [{"appName":"x","times":3}]. Any parse error, such as a
            // missing key or a non-object entry, is caught and stops loading at that point,
            // keeping the records read before it.
            String startTimes = Pref.getDefaultSharedPreferences().getString("StartAppTimes", "");
            if (!TextUtils.isEmpty(startTimes)) {
                JSONArray oArray = new JSONArray(startTimes);
                AppStartRecord record;

                for (int i = 0; i < oArray.length(); i++) {
                    JSONObject json_obj = (JSONObject) oArray.get(i);
                    record = new AppStartRecord();
                    record.times = json_obj.getInt("times");
                    record.appName = json_obj.getString("appName");

                    instance.appRecords.add(record);
                    // A name repeated in the stored array is added to the list twice, but the map
                    // keeps the last one, so later starts increment only that copy.
                    instance.recordsByName.put(record.appName, record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A new name starts at times 0 and is incremented to 1, while an existing record is
     * incremented in place. HashMap also accepts a null appName, which is then counted like any
     * other name.
     */
    public void recordStart(String appName) {
        try {
            AppStartRecord record = recordsByName.get(appName);
            if(record == null){
                record = new AppStartRecord();
                record.appName = appName;
                ++ record.times;
                appRecords.add(record);

                recordsByName.put(appName, record);
            }else{
                ++ record.times;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ArrayList<AppStartRecord> getSortedRecords() {
        // Returns the live appRecords list sorted in place, so callers share the counter's own
        // list; only if sorting throws is a new empty list returned instead.
        ArrayList<AppStartRecord> result = appRecords;
        try {
            Collections.sort(appRecords, new Comparator() {

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareRecords((AppStartRecord) lhs, (AppStartRecord) rhs);
                }

                public int compareRecords(AppStartRecord lhs, AppStartRecord rhs) {
                    // Sorts in descending order of count: with lhs 3 and rhs 5 the result is 2, so
                    // the record with 5 sorts first.
                    return rhs.times - lhs.times;
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            result = new ArrayList<AppStartRecord>();
        }
        return result;
    }

    /**
     * Rewrites the whole array from appRecords in list order, replacing the previous value. commit
     * writes synchronously and blocks until the write finishes.
     */
    public void saveRecords() {
        try{

            JSONObject json_obj;
            JSONArray oArray = new JSONArray();
            for(int i = 0; i< appRecords.size(); i++){
                json_obj = new JSONObject();
                json_obj.put("appName", appRecords.get(i).appName);
                json_obj.put("times", appRecords.get(i).times);
                oArray.put(i, json_obj);
            }

            String startTimes = oArray.toString();
            Pref.getDefaultSharedPreferences().edit().putString("StartAppTimes", startTimes).commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
