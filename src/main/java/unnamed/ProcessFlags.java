/*
 * Sets one of three static flags from the current process name: host when the name equals the
 * package name ignoring case, plugin when it ends with the keep-alive listener's appSecret, and
 * other in every remaining case.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ProcessFlags {
    public static boolean isHostProcess;
    public static boolean isPluginProcess;
    public static boolean isOtherProcess;

    public static void detectProcess(Context context) {
        String processName = Application.getProcessName();
        // A null or empty name leaves all three flags as they were. Application.getProcessName
        // needs API level 28.
        if (!TextUtils.isEmpty(processName)) {
            if (processName.equalsIgnoreCase(context.getPackageName())) {
                isHostProcess = true;
            } else {
                if (processName.endsWith(KeepAliveManager.getInstance().getListener().appSecret)) {
                    isPluginProcess = true;
                } else {
                    isOtherProcess = true;
                }
            }
        }
    }
}
