package unnamed;

import com.dralerio.droidplugin.PluginApplication;

public final class ProcessUtils {

    public static final boolean isCoreServiceProcess() {

        String processName = PluginApplication.getProcessName();
        String targetProcessName = PluginApplication.getAppContext().getPackageName() + ":CoreService";
        return (processName.equals(targetProcessName));
    }

    /**
     * The main process name equals the bare package name. Other processes carry a ":suffix", such
     * as ":CoreService" above.
     */
    public static final boolean isMainProcess() {

        String processName = PluginApplication.getProcessName();
        String targetProcessName = PluginApplication.getAppContext().getPackageName();
        return (processName.equals(targetProcessName));
    }

}
