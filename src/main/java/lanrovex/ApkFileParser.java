package lanrovex;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an APK file into a PackageInfo and its activities, through the SDK's PluginPackageBase.
 */
public class ApkFileParser {
    private final PluginPackageBase pkg;
    private final int parseFlags;

    public ApkFileParser(Context context, File apkFile, int parseFlags) {
        this.pkg = PluginPackageBase.create(context, apkFile);
        this.parseFlags = parseFlags;
    }

    /**
     * The package's info for flags (PackageManager.GET_* bits); null when the file is no APK.
     */
    public PackageInfo parse(int flags) {
        pkg.parse(parseFlags);
        if (pkg.getPackageName() == null) {
            return null;
        }
        return pkg.generatePackageInfo(flags, new ArrayList<String>());
    }

    public List<ActivityInfo> getActivities() {
        List<ActivityInfo> result = new ArrayList<>();
        List activities = pkg.getActivities();
        if (activities != null) {
            for (Object activity : activities) {
                ActivityInfo info = pkg.generateActivityInfo(activity, 0);
                if (info != null) {
                    result.add(info);
                }
            }
        }
        return result;
    }
}
