package unnamed;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class VersionUtils {
    /**
     * Returns -1, 0 or 1. Equal strings give 0, and an empty version sorts below a non-empty one.
     * Otherwise the first differing part is compared as an integer, e.g. 1.10 against 1.9 gives 1;
     * when one is a prefix of the other the longer wins, e.g. 1.2.0 against 1.2 gives 1. A
     * non-numeric differing part throws NumberFormatException.
     */
    public static int compareVersions(String version1, String version2) {
        if (TextUtils.equals(version1, version2)) {
            return 0;
        }

        if (!TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
            return 1;
        } else if (TextUtils.isEmpty(version1) && !TextUtils.isEmpty(version2)) {
            return -1;
        }

        String[] vals1 = version1.split("\\.");
        String[] vals2 = version2.split("\\.");
        int i = 0;

        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        if (i < vals1.length && i < vals2.length) {
            int diff = Integer.valueOf(vals1[i]).compareTo(Integer.valueOf(vals2[i]));
            return Integer.signum(diff);
        } else {
            return Integer.signum(vals1.length - vals2.length);
        }
    }

    /**
     * True when either stored version is missing or empty, or both compare equal; false only for
     * two present, different versions.
     */
    public static boolean isVersionUnchanged() {
        SharedPreferences sp = Pref.getDefaultSharedPreferences();

        String ver = sp.getString("ms_cur_ver", null);
        String lastVer = sp.getString("ms_last_ver", null);

        if (TextUtils.isEmpty(ver) || TextUtils.isEmpty(lastVer)) {
            return true;
        } else if (VersionUtils.compareVersions(ver, lastVer) == 0) {
            return true;
        }

        return false;
    }
}
