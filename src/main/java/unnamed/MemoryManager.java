/*
 * Reports memory use for this app's own processes and for plugin apps, through a lazily created
 * singleton. getMemoryUsage picks running processes by name with isProcessOfPackage, asks the
 * activity manager for their memory info and sums total PSS in kilobytes. getPluginAppInfos reads
 * parallel "pkg" and "mem" lists from the plugin manager's bundle for user 0 and pairs each
 * package with its installed application label.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Debug;
import android.text.TextUtils;

import com.qihoo.magic.DockerApplication;
import com.qihoo.lanrovex.LanroVex;

import java.util.ArrayList;
import java.util.List;

/**
 * A memory manager. Can obtain some information about memory status.
 */
public class MemoryManager {

    private static MemoryManager instance;

    private MemoryManager() {
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public synchronized static MemoryManager getInstance() {
        if (instance == null) {
            instance = new MemoryManager();
        }
        return instance;
    }

    /**
     * Get memory usage of this application's own processes (plugin processes excluded).
     *
     * @return memory usage in kb
     */
    public int getMemoryUsage() {
        Context context = DockerApplication.getAppContext();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

        String packageName = context.getPackageName();
        List<Integer> pids = new ArrayList<>();
        int totalMemory = 0;

        // Only collect the pids of this app's own processes, skipping plugin processes.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (isProcessOfPackage(process.processName, packageName)) {
                pids.add(process.pid);
            }
        }
        // getProcessMemoryInfo takes an int array, so the boxed pid list is copied into one.
        int[] ids = new int[pids.size()];
        for (int i = 0; i < pids.size(); i++) {
            ids[i] = pids.get(i);
        }
        // One MemoryInfo is returned per pid; getTotalPss is in kB, so two matching processes of
        // 30000 and 12000 give 42000.
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(ids);
        for (int i = 0; i < memoryInfos.length; i++) {
            totalMemory += memoryInfos[i].getTotalPss();
        }
        return totalMemory;
    }

    /**
     * Examples with package "a.b": "a.b" and "a.b:remote" match; "a.b:Plugin1" does not; "a.b:x:y"
     * splits into three parts and does not; a null or empty name never matches.
     */
    private static boolean isProcessOfPackage(String processName, String packageName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(processName)) {
            if (processName.equals(packageName)) {
                ret = true;
            } else {
                String[] splits = processName.split(":");
                if (splits.length == 2 && splits[0].equals(packageName)) {
                    if (!splits[1].startsWith("Plugin")) {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Get information of all plugins.
     *
     * @return list of information of each plugin, or null if unavailable.
     */
    public List<AppMemoryInfo> getPluginAppInfos() {
        List<AppMemoryInfo> infoList = null;
        Bundle bundle = LanroVex.pluginManager().getAllAppProcessInfo(0);
        if (bundle != null) {
            List<String> pkgList = bundle.getStringArrayList("pkg");
            List<Integer> memList = bundle.getIntegerArrayList("mem");
            // Index i pairs the two lists, so they must both exist and have equal length;
            // otherwise null is returned.
            if (pkgList != null && memList != null && pkgList.size() == memList.size()) {
                Context context = DockerApplication.getAppContext();
                PackageManager pm = context.getPackageManager();
                infoList = new ArrayList<>();
                for (int i = 0; i < pkgList.size(); i++) {
                    String pkg = pkgList.get(i);
                    String label = null;
                    try {
                        ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                        label = pm.getApplicationLabel(info).toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    int mem = memList.get(i);
                    // Entries without a label are skipped, so the result can be shorter than the
                    // bundle lists, or empty but not null.
                    if (!TextUtils.isEmpty(label)) {
                        AppMemoryInfo memInfo = new AppMemoryInfo();
                        memInfo.label = label;
                        memInfo.packageName = pkg;
                        memInfo.memory = mem;
                        infoList.add(memInfo);
                    }
                }
            }
        }
        return infoList;
    }

}
