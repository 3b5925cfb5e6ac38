/*
 * Lazily created singleton that force-kills running plugin packages for each user group. It skips
 * packages listed in that group's white list. Freed memory is estimated as the drop in plugin
 * memory measured before and after the kills. hasForceStopApps lets callers check first whether
 * any plugin package is listed at all.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.qihoo.lanrovex.LanroVex;

import java.util.HashMap;
import java.util.List;

public class ForceStopper {
    private final static String TAG =ForceStopper.class.getSimpleName();
    private static volatile ForceStopper instance;

    public static ForceStopper getInstance() {
        if (instance == null) {
            synchronized (ForceStopper.class) {
                if (instance == null) {
                    instance = new ForceStopper();
                }
            }
        }
        return instance;
    }

    private ForceStopper(){
    }
    /**
     * 强制停止后台应用并返回大概清理了多少mb内存
     */
    public int forceStopApps(Context context) {
        int mapAfterSize = 0;
        try {
            int memoryBeforeMb = PluginProcessHelper.getPluginMemoryMb();

            List<UserPluginHelper.PluginRecord> realUsers = UserPluginHelper.queryPluginList(context);
            List<String> ret;
            // Used only as a seen-set of group ids, so each group is processed once even when
            // several plugin records share it.
            HashMap<Integer, Integer> inSize = new HashMap<>();
            // Keyed by group id, then by package name. A group with no entry has every one of its
            // packages killed.
            HashMap<Integer, HashMap<String, NamedCounter>> inWhiteListSet = WhiteListStore.getInstance().queryAll();

            for (int i = 0; i < realUsers.size(); i++) {
                if (inSize.get(realUsers.get(i).groupId) == null) {
                    inSize.put(realUsers.get(i).groupId, realUsers.get(i).groupId);
                    ret = PluginProcessHelper.getPluginPackageNamesForUser(realUsers.get(i).groupId);
                    HashMap<String, NamedCounter> eachUserWhiteList = inWhiteListSet.get(realUsers.get(i).groupId);
                    if (ret != null && ret.size() > 0) {
                        for (final String packageName : ret) {
                            // A present white-list entry protects the package; only the null case
                            // is killed.
                            if (eachUserWhiteList != null) {
                                if (eachUserWhiteList.get(packageName) == null) {
                                    Log.e(TAG, "force stop" + " " + packageName + " userid:" + realUsers
                                            .get(i).groupId);
                                    // 强行停止
                                    LanroVex.pluginManager().handleForceKill(packageName, true, true, realUsers
                                            .get(i).groupId);
                                } else {
                                    Log.e(TAG, "force" + packageName + " userid:" + realUsers
                                            .get(i).groupId);
                                }
                            } else {
                                Log.e(TAG, "force stop" + " " + packageName + " userid:" + realUsers.get
                                        (i).groupId);// 强行停止
                                LanroVex.pluginManager().handleForceKill(packageName, true, true, realUsers
                                        .get(i).groupId);
                            }
                        }
                    }
                }
            }
            int memoryAfterMb = PluginProcessHelper.getPluginMemoryMb();
            com.dralerio.helper.Log.d(TAG, "before " + memoryBeforeMb + "  after " + memoryAfterMb);
            // The result can be zero or negative if memory did not drop. A failure anywhere above
            // returns the fixed estimate 10 instead.
            mapAfterSize = memoryBeforeMb - memoryAfterMb;
        } catch (Exception e) {
            e.printStackTrace();
            mapAfterSize = 10;
        }
        return mapAfterSize;
    }

    public boolean hasForceStopApps() {
        // True when the package-name list is non-empty; a null list counts as none.
        List<String> ret = PluginProcessHelper.getPluginPackageNames();
        return ret != null && ret.size() > 0;
    }
}
