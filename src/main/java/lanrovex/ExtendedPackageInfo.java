package lanrovex;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;

/**
 * 扩展信息
 */
@SuppressLint("ParcelCreator")
public class ExtendedPackageInfo extends PackageInfo {
    /**
     * Extra fields are not written by PackageInfo's parcel methods, so they are lost across a
     * Parcel.
     */
    public int pluginVersion;
    public int pluginFlags;
}
