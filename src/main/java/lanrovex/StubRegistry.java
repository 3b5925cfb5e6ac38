/*
 * Static, process-wide record of which key each stub process name is bound to; StubProcessManager
 * passes its userId as that key. In memory, a map from key to a set of StubEntry holds each name
 * in at most one set, because bindStub first removes it from all sets. Every binding is mirrored
 * in the "mcu" preferences keyed by name and written with synchronous commit. findOrRestoreStub
 * can therefore rebind a name from disk when memory lacks it. All binding and lookup methods
 * synchronize on the class, which also guards the plain HashSet values.
 */
package lanrovex;

import android.content.Context;

import com.dralerio.droidplugin.PluginApplication;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StubRegistry {
    private static final String TAG = StubRegistry.class.getSimpleName();

    private static final ConcurrentHashMap<Integer, Set<StubEntry>> stubsByPid = new ConcurrentHashMap<>();

    /**
     * hashcode == name hashCode
     */
    public static class StubEntry {
        String name;

        @Override
        public boolean equals(Object obj) {
            // Two entries are equal when their names have the same hashCode.
            return obj instanceof StubEntry && obj.hashCode() == this.hashCode();
        }

        @Override
        public int hashCode() {
            // name must be set before an entry is hashed, or this throws NullPointerException.
            return name.hashCode();
        }
    }

    public static void saveStubPid(String procName, int pid) {
        PluginApplication.getAppContext().getSharedPreferences("mcu", Context.MODE_PRIVATE).edit().putInt(procName, pid).commit();
    }

    //return -1 if not present
    public static int loadStubPid(String procName) {
        return PluginApplication.getAppContext().getSharedPreferences("mcu", Context.MODE_PRIVATE).getInt(procName, -1);
    }

    public static void removeStubPid(String procName) {
        PluginApplication.getAppContext().getSharedPreferences("mcu", Context.MODE_PRIVATE).edit().remove(procName).commit();
    }


    /**
     * get free stub count
     */
    public static synchronized int freeStubCount(int limit) {
        // Limit minus the number of bound names across all keys; for example, limit 10 with 3
        // bound gives 7. The result goes negative when more names are bound than the limit, and
        // empty sets count as 0.
        int count = 0;
        for (Map.Entry<Integer, Set<StubEntry>> entry : stubsByPid.entrySet()) {

            count += entry.getValue().size();

        }
        return limit - count;
    }

    /**
     * Moves a name: binding "h:Plugin2" under 5 after it was under 3 leaves it only under 5.
     * Emptied sets stay in the map.
     */
    public static synchronized void bindStub(String processName, int pid) {
        StubEntry bindedStub = new StubEntry();
        bindedStub.name = processName;
        for (Set<StubEntry> boundSet : stubsByPid.values()) {
            boundSet.remove(bindedStub);
        }
        if (stubsByPid.containsKey(pid)) {
            // A stub is kept under one key only; any earlier binding was dropped above.
            stubsByPid.get(pid).add(bindedStub);
        } else {
            HashSet<StubEntry> set = new HashSet<>();
            set.add(bindedStub);
            stubsByPid.put(pid, set);
        }

        //persist binding
        saveStubPid(processName, pid);
    }

    /**
     * Removes the name from the first set that holds it and deletes its saved key; a name not
     * bound in memory keeps any saved value.
     */
    public static synchronized void unbindStub(String stub) {

        StubEntry toBeRemoved = new StubEntry();
        toBeRemoved.name = stub;

        for (Map.Entry<Integer, Set<StubEntry>> entry : stubsByPid.entrySet()) {
            Set<StubEntry> value = entry.getValue();

            if (value.contains(toBeRemoved)) {
                value.remove(toBeRemoved);
                removeStubPid(toBeRemoved.name);
                break;
            }
        }
    }


    /**
     * Checks memory first; otherwise the saved key is restored by rebinding, which rewrites the
     * same value. Returns -1 when neither knows the name.
     */
    public static synchronized int findOrRestoreStub(String processName) {
        for (Map.Entry<Integer, Set<StubEntry>> entry : stubsByPid.entrySet()) {
            int uid = entry.getKey();
            Set<StubEntry> value = entry.getValue();
            StubEntry s = new StubEntry();
            s.name = processName;
            if (value.contains(s)) {
                return uid;
            }
        }

        int processUid = loadStubPid(processName);
        if (processUid != -1) {
            bindStub(processName, processUid);
        }

        return processUid;
    }

    /**
     * @return -1 if none found.
     */
    public static synchronized int findStubPid(String pkg, String procName) {
        // Looks only at in-memory bindings, by procName; unlike findOrRestoreStub it never reads
        // the preferences.
        for (Map.Entry<Integer, Set<StubEntry>> entry : stubsByPid.entrySet()) {
            int uid = entry.getKey();
            Set<StubEntry> value = entry.getValue();
            StubEntry s = new StubEntry();
            s.name = procName;
            if (value.contains(s)) {
                return uid;
            }
        }

        return -1;
    }
}
