/*
 * Persists tasks as JSON strings in one preference file, keyed by task id. loadTasks parses every
 * string value, drops any that fromJsonString returns null for, and sorts the rest by
 * currentStateTs in ascending order. Unlike DownloadStatusPrefs, nothing here checks the
 * preferences object for null.
 */
package unnamed;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DownloadTaskStore {
    /**
     * Ascending by timestamp: 100 sorts before 200. Long.compare avoids the overflow a subtraction
     * could cause.
     */
    private static final Comparator<DownloadTaskInfo> taskOrderComparator = new Comparator<DownloadTaskInfo>() {
        public int compare(DownloadTaskInfo downloadTaskInfo, DownloadTaskInfo otherTaskInfo) {
            return Long.compare(downloadTaskInfo.currentStateTs, otherTaskInfo.currentStateTs);
        }
    };

    public static void saveTask(String taskId, String taskJson) {
        SharedPreferences prefs = Pref.getSharedPreferences("chargescreen_download_task_v2");
        SharedPreferences.Editor editor = prefs.edit();
        // Saving an existing id overwrites it, so the store holds one entry per id.
        editor.putString(taskId, taskJson);
        editor.commit();
    }

    public static void removeTask(String taskId) {
        SharedPreferences prefs = Pref.getSharedPreferences("chargescreen_download_task_v2");
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(taskId);
        editor.commit();
    }

    public static List<DownloadTaskInfo> loadTasks() {
        List<DownloadTaskInfo> tasks = new ArrayList<>();
        SharedPreferences prefs = Pref.getSharedPreferences("chargescreen_download_task_v2");
        Map<String, ?> values = prefs.getAll();
        if (values != null && values.size() > 0) {
            for (Object obj : values.values()) {
                    // Values that are not strings are skipped.
                    if (obj instanceof String) {
                        DownloadTaskInfo task = DownloadTaskInfo.fromJsonString((String) obj);
                        if (task != null) {
                            tasks.add(task);
                        }
                    }
            }
        }
        // The sort is stable, so tasks with equal timestamps keep the map's iteration order.
        Collections.sort(tasks, taskOrderComparator);
        return tasks;
    }
}
