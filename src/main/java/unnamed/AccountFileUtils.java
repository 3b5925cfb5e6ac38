package unnamed;

import android.content.Context;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.IOException;

/**
 * Files of the SSO account service: its data folder, the stop file that switches a service off
 * and the in-use file that marks when this app's service was first used. Another app's files are
 * found in that app's data folder.
 */
public class AccountFileUtils {

    private static final String STOP_FILE = "qihoo360_accounts_service.stop";
    private static final String IN_USE_FILE = "qihoo360_accounts_service.inuse";

    public static String getFilesPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static File getLocalStopFile(Context context) {
        return new File(getFilesPath(context), STOP_FILE);
    }

    public static File getStopFile(Context context, ResolveInfo info) {
        File dir = getFilesDir(context, info);
        return dir != null ? new File(dir, STOP_FILE) : null;
    }

    public static File getInUseFile(Context context, ResolveInfo info) {
        File dir = getFilesDir(context, info);
        return dir != null ? new File(dir, IN_USE_FILE) : null;
    }

    /** Creates the in-use file once; its time is the first use. */
    public static void markInUse(Context context) {
        File file = new File(getFilesPath(context), IN_USE_FILE);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException e) {
        }
    }

    private static File getFilesDir(Context context, ResolveInfo info) {
        if (info == null || info.serviceInfo == null) {
            return null;
        }
        if (context.getPackageName().equals(info.serviceInfo.packageName)) {
            return context.getFilesDir();
        }
        if (info.serviceInfo.applicationInfo == null || info.serviceInfo.applicationInfo.dataDir == null) {
            return null;
        }
        return new File(info.serviceInfo.applicationInfo.dataDir, "files");
    }
}
