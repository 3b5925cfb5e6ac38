/*
 * Passes the binder caller's process id and the given uid to e.d().k and returns its result.
 */
package lanrovex;

import android.os.Binder;

public class CallingUidHelper {
    public static int getCallingUid(int uid){
        int pid = Binder.getCallingPid();
        return com.dralerio.droidplugin.pm.e.d().k(pid, uid);
    }
}
