/*
 * Filters plugin information against a fixed set of three package names and adds memory up in
 * megabytes. getFilteredPluginInfos and getPluginMemoryMb build on MemoryManager, while the two
 * package-name methods read the "pkg" list straight from the plugin manager's bundle for user 0 or
 * for a given user. Each method returns null when nothing is available.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.qihoo.lanrovex.LanroVex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PluginProcessHelper {

    /**
     * An anonymous HashSet subclass filled in its initializer; matching uses exact package names.
     */
    private static final Set<String> whitelist = new HashSet<String>() {
        {
            add("com.google.android.gsf");
            add("com.google.android.gms");
            add("com.google.android.gsf.login");
        }
    };

    /**
     * Get memory information all plugins. Whitelist is considered.
     *
     * @return memory information all plugins
     */
    @Nullable
    public static List<AppMemoryInfo> getFilteredPluginInfos() {
        List<AppMemoryInfo> infos;
        infos = MemoryManager.getInstance().getPluginAppInfos();
        // A null or empty list both give null, so callers see no difference between them.
        if (infos != null && infos.size() != 0) {
            for (Iterator<AppMemoryInfo> iterator = infos.iterator(); iterator.hasNext(); ) {
                AppMemoryInfo info = iterator.next();
                if (whitelist.contains(info.packageName)) {
                    // Removing through the iterator avoids a ConcurrentModificationException
                    // during the loop.
                    iterator.remove();
                }
            }
            return infos;
        } else {
            return null;
        }
    }

    /**
     * Get package names of all plugins. Whitelist filtered.
     *
     * @return list of package names of all plugins
     */
    @Nullable
    public static List<String> getPluginPackageNames() {
        List<String> names = null;
        Bundle bundle = LanroVex.pluginManager().getAllAppProcessInfo(0);
        if (bundle != null) {
            names = bundle.getStringArrayList("pkg");
        }
        // A missing bundle or missing "pkg" list leaves names null, which is returned as is.
        if (names != null) {
            for (Iterator<String> iterator = names.iterator(); iterator.hasNext(); ) {
                String name = iterator.next();
                if (whitelist.contains(name)) {
                    iterator.remove();
                }
            }
        }
        return names;
    }

    @Nullable
    public static List<String> getPluginPackageNamesForUser(Integer userId) {
        List<String> names = null;
        Bundle bundle = LanroVex.pluginManager().getAllAppProcessInfo(userId);
        if (bundle != null) {
            names = bundle.getStringArrayList("pkg");
        }
        if (names != null) {
            for (Iterator<String> iterator = names.iterator(); iterator.hasNext(); ) {
                String name = iterator.next();
                if (whitelist.contains(name)) {
                    iterator.remove();
                }
            }
        }
        return names;
    }

    /**
     * Get total memory usage in MB of this app's own processes plus the filtered plugins.
     *
     * @return total memory usage in MB
     */
    public static int getPluginMemoryMb() {
        List<AppMemoryInfo> pluginAppInfos = getFilteredPluginInfos();
        int selfMemory = MemoryManager.getInstance().getMemoryUsage();
        // Each value is divided by 1024 on its own with integer division, so remainders are lost
        // per term: 150000 for this app gives 146, and plugins of 2047 and 2047 add 1 each, for
        // 148 in total.
        selfMemory /= 1024;
        if (pluginAppInfos != null && pluginAppInfos.size() > 0) {
            for (AppMemoryInfo pluginInfo : pluginAppInfos) {
                selfMemory += pluginInfo.memory / 1024;
            }
        }
        return selfMemory;
    }

}
