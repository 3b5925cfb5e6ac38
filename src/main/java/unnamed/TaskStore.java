/*
 * Keeps download tasks in memory, keyed by download id, and mirrors them into DownloadTaskStore.
 * The constructor loads the stored tasks, adjusts their states, drops invalid or surplus ones from
 * storage and records the count. saveTask and saveAll write tasks back. getOrCreateTask builds a
 * new task without storing it; saveTask does that later.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.newssdk.utils.NetUtil;
import com.qihoo360.newssdk.utils.PackageUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskStore {

    private final Context context;
    private final Map<String, DownloadTaskInfo> tasks = new ConcurrentHashMap<>();

    public TaskStore(Context ctx) {
        context = ctx;
        List<DownloadTaskInfo> list = DownloadTaskStore.loadTasks();
        Iterator<DownloadTaskInfo> iter = list.iterator();
        int temp = 0;
        while (iter.hasNext()) {
            temp++;
            DownloadTaskInfo task = iter.next();
            if (task != null) {
                // A task loaded in state 2 or 3 becomes state 4 with autoPaused set, and one in
                // state 10 falls back to 9. isValid then checks the adjusted state.
                if (task.currentState == 2 || task.currentState == 3) {
                    task.currentState = 4;
                    task.autoPaused = 1;
                } else if (task.currentState == 10) {
                    task.currentState = 9;
                }
                // Only the first 20 entries can survive. From the 21st on, each task is removed
                // from the list and from storage, as is any task that isValid rejects.
                if (!isValid(task) || temp > 20) {
                    iter.remove();
                    if (task.args != null) {
                        DownloadTaskStore.removeTask(task.args.downloadId);
                    }
                }
            }
        }

        if (list != null && list.size() > 0) {
            for (DownloadTaskInfo task : list) {
                if (task != null && task.args != null && !TextUtils.isEmpty(task.args.downloadId)) {
                    tasks.put(task.args.downloadId, task);
                }
            }
        }
        DownloadStatusPrefs.setDownloadCount(tasks.size());
    }

    public void saveAll() {
        for (Map.Entry<String, DownloadTaskInfo> entry : tasks.entrySet()) {
            DownloadTaskInfo task = entry.getValue();
            DownloadTaskStore.saveTask(task.args.downloadId, task.toJsonString());
        }
        DownloadStatusPrefs.setDownloadCount(tasks.size());
    }

    public Map<String, DownloadTaskInfo> getTasks() {
        return tasks;
    }

    public DownloadTaskInfo getOrCreateTask(int serviceType, String downloadID, DownloadInfo info) {
        DownloadTaskInfo task = tasks.get(downloadID);
        if (task == null) {
            task = createTask(info);
            // The network type is recorded only for service type 1, and only when the task is
            // newly created.
            if (task != null && serviceType == 1) {
                task.netType = NetUtil.getNetTypeInt(context);
            }
        }
        return task;
    }

    public void saveTask(DownloadTaskInfo task) {
        if (task != null) {
            tasks.put(task.args.downloadId, task);
            DownloadTaskStore.saveTask(task.args.downloadId, task.toJsonString());
        }
    }

    private DownloadTaskInfo createTask(DownloadInfo info) {
        DownloadTaskInfo task = new DownloadTaskInfo();
        task.args = info;
        // Example: a packageName of a.b gives a.b_<current millis>_.apk.
        if (TextUtils.isEmpty(task.fileSaveName)) {
            task.fileSaveName = info.packageName + "_" +
                    System.currentTimeMillis() + "_" + ".apk";
        }
        return task;
    }

    private boolean isValid(DownloadTaskInfo task) {
        if (task == null || task.args == null) {
            return false;
        }
        if (task.currentState == 8 || task.currentState == 9) {
            File file = new File(task.fileSavePath);
            if (!file.exists()) {
                return false;
            }
        }
        if (task.currentState == 12) {
            if (!PackageUtil.isPkgInstalled(context, task.args.packageName)) {
                return false;
            }
        }
        // More than 10 automatic retries invalidates a task, so 11 fails and 10 passes.
        if (task.autoRetryTimes > 10) {
            return false;
        }
        long timestamp = System.currentTimeMillis();
        // Seven days is 604,800,000 ms, which fits in an int. Because of Math.abs, a state
        // timestamp that far in the future also makes the task invalid.
        if (Math.abs(timestamp - task.currentStateTs) > (7 * 24 * 3600 * 1000)) {
            return false;
        }
        return true;
    }
}
