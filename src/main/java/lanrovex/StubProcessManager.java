/*
 * Maps a pool of stub processes declared in the host package, those whose process name ends in
 * ":Plugin" plus digits, to plugin process names. init reads the host's activities, services,
 * receivers and providers and groups the stub ones into StubProcess slots indexed by ProcessIndex.
 * It then restores earlier name assignments from the "static_stub_cache" preferences and from the
 * app's recent tasks. getStubForProcess picks a slot for a name, running gcStubs and retrying once
 * when none fits. The slot's binding to this manager's userId is recorded in StubRegistry, while
 * the name assignment is persisted here keyed by slot number. init must run first, because context
 * and stubCache stay null until it does.
 */
package lanrovex;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dralerio.helper.Log;
import com.dralerio.helper.PluginUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class StubProcessManager {
    private static final String TAG = StubProcessManager.class.getSimpleName();
    /**
     * A slot's number is its list position, since getProcess indexes the list directly; 120 is
     * only the initial capacity and the list starts empty.
     */
    private final ArrayList<StubProcess> processes = new ArrayList<>(120);
    private Context context;
    /**
     * Key under which this manager binds stubs in StubRegistry.
     */
    private int userId;

    /**
     * In-memory copy of "static_stub_cache", keyed by decimal slot number; null until
     * loadRecentTasks first runs.
     */
    private Map<String, String> stubCache = null;


    /**
     * pid here is a slot number, not an OS process id; anything outside 0..size-1 throws
     * RuntimeException.
     */
    @NonNull
    private StubProcess getProcess(int pid) {
        if (pid<0 || pid>= processes.size()) {
            throw  new RuntimeException("process error virtualPid:"+pid);
        }
        return processes.get(pid);
    }

    /**
     * The first name assigned to a slot sticks and is persisted; a different later name is only
     * logged and does not replace it.
     */
    @NonNull
    StubProcess markDirtyProcess(int pid, @NonNull String processName) {
        Log.i(TAG, "add Dirty process:" + processName);
        StubProcess item = getProcess(pid);
        if (item.assignedProcess == null) {
            item.assignedProcess = processName;
            persistStub(pid, processName);
        } else {
            if (!item.assignedProcess.equals(processName)) {
                Log.e(TAG, "dirty no match:" + item.assignedProcess + "/" + processName + ":" + item.processName);
            }
        }

        return item;
    }
    /**
     * A positive lastActiveTime makes the slot active, which is the state gcStubs reclaims.
     */
    void touchProcess(int pid, @NonNull String processName) {
        markDirtyProcess(pid, processName).lastActiveTime = System.currentTimeMillis();
    }



    /**
     * The name actually running wins over any stored assignment and is persisted if it changed;
     * setting lastActiveTime to 0 makes isActive false, so gcStubs leaves this slot alone.
     */
    void onProcessAlive(int pid, @NonNull String processName) {
        Log.i(TAG, "onProcessAlive: " + processName + "/Stub" + pid);
        StubProcess item = getProcess(pid);
        if (!processName.equals(item.assignedProcess)) {
            Log.i(TAG, "update static stub:" + pid + "/" + processName + "->" + item.assignedProcess);
            item.assignedProcess = processName;
            persistStub(pid, processName);
        }

        item.lastActiveTime = 0;
    }

    private void loadRecentTasks() {
        // The preference file is read only once per manager; later calls, such as from gcStubs,
        // only rescan tasks.
        if (stubCache == null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("static_stub_cache", Context.MODE_PRIVATE);
            try {
                //noinspection unchecked
                stubCache = (Map<String, String>) sharedPreferences.getAll();
            } catch (Exception e) {
                // If reading fails, the file is cleared and the check below substitutes an empty
                // map.
                sharedPreferences.edit().clear().apply();
            }
            if (stubCache == null) {
                stubCache = new HashMap<>();
            }
            for (Map.Entry<String, String> entry : stubCache.entrySet()) {
                // Keys are decimal slot numbers as persistStub writes them; numbers outside the
                // current slot list are skipped.
                int index = Integer.parseInt(entry.getKey());
                if (index >= 0 && index < processes.size()) {
                    processes.get(index).assignedProcess = entry.getValue();
                }
            }
        }

        try {
            ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // From API 21 getAppTasks returns only this app's tasks, so no package filter is
            // needed. Older releases list up to 120 recent tasks and keep those whose base
            // component is in the host package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                List<ActivityManager.AppTask> tasks = mgr.getAppTasks();
                for (ActivityManager.AppTask appTask : tasks) {
                    addTaskProcess(appTask.getTaskInfo().baseIntent, appTask.getTaskInfo().id);
                }
            } else {
                @SuppressWarnings("deprecation")
                List<ActivityManager.RecentTaskInfo> recentTasks = mgr.getRecentTasks(120, 0);
                final String pkg = context.getPackageName();
                for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTasks) {
                    ComponentName componentName = recentTaskInfo.baseIntent.getComponent();
                    if (componentName != null && pkg.equalsIgnoreCase(componentName.getPackageName())) {
                        addTaskProcess(recentTaskInfo.baseIntent, recentTaskInfo.id);
                    } else {
                        Log.e(TAG, "no handle TASK: " + recentTaskInfo.id + "," + String.valueOf(componentName));
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while scanning tasks is logged and ignored, so init and gcStubs still
            // complete.
            Log.e(TAG, e.getLocalizedMessage(), e);
        }
    }


    /**
     * Recovers which plugin process a task belonged to. When the intent carries the OldIntent
     * extra, the name comes from the "target_info" ActivityInfo; otherwise it comes from a
     * two-part type, where "a/b" yields "b" and any other split yields nothing. The stub activity
     * named by the component is then found in any slot, and that slot is marked for the recovered
     * name.
     */
    private void addTaskProcess(@NonNull Intent baseIntent, int taskId) {
        ComponentName componentName = baseIntent.getComponent();
        final String processName;
        if (baseIntent.getParcelableExtra("com.dralerio.droidplugin.OldIntent") != null) {
            ActivityInfo activityInfo = baseIntent.getParcelableExtra("target_info");
            if (activityInfo != null) {
                processName = activityInfo.processName;
            } else {
                processName = null;
            }
        } else if (baseIntent.getType() != null) {
            String[] split = baseIntent.getType().split("/");
            if (split.length == 2) {
                processName = split[1];
            } else {
                processName = null;
            }
        } else {
            processName = null;
        }

        if (processName != null) {
            ActivityInfo aInfo = findActivityInfo(null, componentName.getClassName());
            if (aInfo != null && aInfo.processName != null) {
                // The slot is taken from the stub process name's trailing digits, so
                // "host:Plugin7" marks slot 7; this relies on slot numbers matching those digits.
                markDirtyProcess(Integer.valueOf(PluginUtils.extractTrailingDigits(aInfo.processName)), processName);
                Log.e(TAG, "add TASK: " + taskId + "," + aInfo.processName + "->" + processName);
            } else {
                Log.e(TAG, "no handle TASK: " + taskId + "," + componentName.toString());
            }
        }
    }

    /**
     * One stub process from the manifest. It holds at most two activities and one each of service,
     * provider and receiver. lastActiveTime is -1 until touched, 0 once the process reports alive,
     * and a timestamp after touchProcess.
     */
    static class StubProcess {
        protected final String processName;
        final ActivityInfo[] activities = new ActivityInfo[2];
        protected ServiceInfo serviceInfo;
        protected ProviderInfo providerInfo;
        protected String assignedProcess;
        long lastActiveTime = -1;
        ActivityInfo receiverInfo;
        int pid = -1;

        StubProcess(String processName) {
            this.processName = processName;
        }



        public boolean isActive () {
            return lastActiveTime> 0;
        }

        /**
         * Registrations past capacity are logged and dropped, so the earliest ones are kept; the
         * same holds for the three single-entry adders below.
         */
        private void addActivity(ActivityInfo info) {
            if (activities[0] == null) {
                activities[0] = info;
            } else if (activities[1] == null) {
                activities[1] = info;
            } else {
                Log.e(TAG, "addActivityInfo fail!!!");
            }
        }

        private void addService(ServiceInfo info) {
            if (serviceInfo == null) {
                serviceInfo = info;
            } else {
                Log.e(TAG, "addServiceInfo fail!!!");
            }
        }

        private void addProvider(ProviderInfo info) {
            if (providerInfo == null) {
                providerInfo = info;
            } else {
                Log.e(TAG, "addProviderInfo fail!!!");
            }
        }

        private void addReceiver(ActivityInfo info) {
            if (receiverInfo == null) {
                receiverInfo = info;
            } else {
                Log.e(TAG, "addReceiverInfo fail!!!");
            }
        }


        /**
         * Exact class-name match over both activity entries; null if neither matches.
         */
        public ActivityInfo findActivity(String className) {
            for (ActivityInfo info: activities) {
                if (info != null) {
                    if (info.name.equals(className)) {
                        return info;
                    }
                }
            }
            return null;
        }

        /**
         * When isDialog is true, returns the first entry whose theme is
         * Theme_DeviceDefault_Dialog; otherwise returns the first entry with any other theme. If
         * none fits, it logs and falls back to the first entry.
         */
        @NonNull
        ActivityInfo findActivityByDialog(boolean isDialog) {
            for (ActivityInfo activity : activities) {
                if (activity == null) {
                    continue;
                }
                if (isDialog) {
                    if (activity.theme == android.R.style.Theme_DeviceDefault_Dialog) {
                        return activity;
                    }
                } else {
                    if (activity.theme != android.R.style.Theme_DeviceDefault_Dialog) {
                        return activity;
                    }
                }
            }
            Log.e(TAG, "getActivityInfoForProcessName error!");
            return activities[0];
        }

        @NonNull
        ActivityInfo getReceiver() {
            return receiverInfo;
        }

        @NonNull
        public ProviderInfo getProvider() {
            return providerInfo;
        }
    }

    /**
     * Order matters: only addActivityProcess creates slots, and the service, receiver and provider
     * adders go through getProcess, which throws for a slot that does not exist yet.
     * loadRecentTasks runs last because it marks slots that must already be in the list.
     */
    StubProcessManager init(Context context, int userId) {
        this.context = context;
        this.userId = userId;
        PackageManager pkgManager = this.context.getPackageManager();

        PackageInfo pkgInfo = null;
        try {
            pkgInfo = pkgManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        for (ActivityInfo activityInfo : pkgInfo.activities) {
            // matches() tests the whole name, so "host:Plugin3" and "host:Plugin" qualify while
            // "host:remote" does not.
            if (activityInfo.processName.matches("(.*):Plugin[0-9]*")) {
                addActivityProcess(activityInfo);
            }
        }

        try {
            pkgInfo = pkgManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_SERVICES);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        for (ServiceInfo serviceInfo : pkgInfo.services) {
            if (serviceInfo.processName.matches("(.*):Plugin[0-9]*")) {
                addServiceProcess(serviceInfo);
            }
        }


        try {
            pkgInfo = pkgManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_RECEIVERS);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        for (ActivityInfo activityInfo : pkgInfo.receivers) {
            if (activityInfo.processName.matches("(.*):Plugin[0-9]*")) {
                addReceiverProcess(activityInfo);
            }
        }

        try {
            pkgInfo = pkgManager.getPackageInfo(this.context.getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        for (ProviderInfo providerInfo : pkgInfo.providers) {
            if (providerInfo.processName.matches("(.*):Plugin[0-9]*")) {
                addProviderProcess(providerInfo);
            }
        }

        loadRecentTasks();
        return this;
    }




    /**
     * An empty process name is replaced by the package name on the ActivityInfo itself. A new slot
     * is inserted at its ProcessIndex position, which must lie within 0..size. Slots land at their
     * own number only when first seen in ascending order; for example, 0, 1, 2 each append to the
     * end.
     */
    private void addActivityProcess(ActivityInfo activityInfo) {
        if (TextUtils.isEmpty(activityInfo.processName)) {
            activityInfo.processName = activityInfo.packageName;
        }
        StubProcess item = null;
        int index = ProcessIndex.indexOf(activityInfo.processName);
        if (index >= 0 && index < processes.size()) {
            item = processes.get(index);
        }
        if (item == null) {
            item = new StubProcess(activityInfo.processName);
            processes.add(index, item);
        }
        item.addActivity(activityInfo);
    }


    private void addReceiverProcess(ActivityInfo activityInfo) {
        if (TextUtils.isEmpty(activityInfo.processName)) {
            activityInfo.processName = activityInfo.packageName;
        }
        getProcess(ProcessIndex.indexOf(activityInfo.processName)).addReceiver(activityInfo);
    }


    /**
     * With no process name, the slots are scanned from 0 up and the first activity with that class
     * name wins. Otherwise the slot comes from the name's trailing digits, so "host:Plugin12"
     * searches slot 12 only.
     */
    ActivityInfo findActivityInfo(String processName, String className) {
        if (TextUtils.isEmpty(processName)) {
            for (StubProcess item : processes) {
                ActivityInfo info = item.findActivity(className);
                if (info != null) {
                    return info;
                }
            }
        } else {
            StubProcess item = getProcess(Integer.valueOf(PluginUtils.extractTrailingDigits(processName)));
            return item.findActivity(className);
        }
        return null;
    }

    private void addServiceProcess(ServiceInfo serviceInfo) {
        if (TextUtils.isEmpty(serviceInfo.processName)) {
            serviceInfo.processName = serviceInfo.packageName;
        }
        getProcess(ProcessIndex.indexOf(serviceInfo.processName)).addService(serviceInfo);
    }


    private void addProviderProcess(ProviderInfo providerInfo) {
        if (TextUtils.isEmpty(providerInfo.processName)) {
            providerInfo.processName = providerInfo.packageName;
        }
        getProcess(ProcessIndex.indexOf(providerInfo.processName)).addProvider(providerInfo);
    }


    /**
     * Tries once, frees active slots via gcStubs and tries again; it may still return null when no
     * slot qualifies. It is synchronized like selectStub, so concurrent callers of this manager
     * take turns.
     */
    synchronized StubProcess getStubForProcess(String name) {
        StubProcess match = selectStub(name);

        if (match == null) {
            gcStubs();
            match = selectStub(name);
        }
        return match;
    }




    /**
     * Scans from the highest index down. In order of preference it returns the stub already
     * assigned to this name and bound to no one or to this user, then the highest-numbered stub
     * that is unassigned and unbound, then the lowest-numbered unbound stub even if assigned to
     * another name.
     */
    private synchronized StubProcess selectStub(String name) {
        StubProcess unassignedStub = null; //free && virgin stub
        StubProcess unassigned = null; //free stub
        int unassignedIndex = -1;
        for (int index = processes.size() - 1; index >= 0; index--) {
            final StubProcess stub = processes.get(index);

            // The key this stub's process name is bound under, or -1 when no key holds it.
            int stubPid = StubRegistry.findStubPid(name, stub.processName);
            if (stubPid == -1) {
                // Example: slots 0 to 3 where only 1 and 3 are unbound and both are assigned to
                // other names. The downward scan ends with unassigned pointing at slot 1.
                unassigned = stub;
            }
            if (name.equals(stub.assignedProcess)) {
                // A slot assigned to this name but bound under another key is passed over, so the
                // same name can take a second slot for a different user.
                if (stubPid == -1 || stubPid == userId) {
                    // Rebinding moves the stub under this manager's userId and writes that to
                    // preferences.
                    StubRegistry.bindStub(stub.processName, userId);
                    return stub; //return the exist stub
                }
            }

            if (unassignedStub == null && stub.assignedProcess == null && stubPid == -1) {
                Log.i(TAG, "user newStub");
                unassignedStub = stub;
                unassignedIndex = index;
            }
        }
        Log.i(TAG, "newStub != null --->" + unassignedStub);
        //new process
        if (unassignedStub != null) {
            unassignedStub.assignedProcess = name;
            // Persisted under the list index, whereas the fallback below persists under the
            // trailing digits; the two agree when slot numbers match those digits.
            persistStub(unassignedIndex, name);

            StubRegistry.bindStub(unassignedStub.processName, userId);
            return unassignedStub;
        } else {
            if (unassigned != null) {
                // The persisted key is the trailing number of the chosen stub's process name.
                String extractNumber = PluginUtils.extractTrailingDigits(unassigned.processName);

                unassigned.assignedProcess = name;
                persistStub(Integer.valueOf(extractNumber), name);
                StubRegistry.bindStub(unassigned.processName, userId);
                Log.i(TAG, "selectProcessItem by freeStub:" + unassigned.processName + "/" + name + "  save -->" + extractNumber);
                return unassigned;
            }
        }


        // Reached only when no slot qualified, so this is null.
        return unassignedStub;
    }

    /**
     * apply() writes asynchronously, so stubCache is updated at once for readers in this process;
     * it must already exist, which init ensures.
     */
    private void persistStub(int process, String pkg) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("static_stub_cache", Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(String.valueOf(process), pkg).apply();
        stubCache.put(String.valueOf(process), pkg);

    }

    /**
     * Frees every slot with a positive lastActiveTime (touched but not since reported alive) that
     * still has a name: it is unbound in StubRegistry and its assignment is cleared. Slots at -1
     * or 0 keep theirs, lastActiveTime is not reset, and the persisted entry stays. The task
     * rescan afterwards re-marks slots that still back a recent task.
     */
    public void gcStubs() {
        Log.i(TAG, "gcStub");
        for (int i = processes.size() - 1; i >= 0; i--) {
            StubProcess stub = processes.get(i);
            if (stub.isActive()) {
                if (!TextUtils.isEmpty(stub.assignedProcess)) {
                    StubRegistry.unbindStub(stub.processName);
                    stub.assignedProcess = null;
                }
            }

        }
        //reload recent
        loadRecentTasks();
    }
}
