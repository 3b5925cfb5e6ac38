package unnamed;

/**
 * Per auth code state of the permission guide, kept in the "auth_guide_config_sdk" preferences:
 * its status (0 unknown, 1 granted, 2 denied, 3 guidable, 6 not adapted), when it last changed,
 * and how often it was guided.
 */
public class GuidePrefs2 {

    public static int getAuthStatus(int authCode) {
        return AuthGuidePrefs.getInt("auth_status_" + authCode, 0);
    }

    public static void setAuthStatus(int authCode, int status) {
        AuthGuidePrefs.putInt("auth_status_" + authCode, status);
    }

    public static void setAuthLastChange(int authCode, long time) {
        AuthGuidePrefs.putLong("auth_last_change_" + authCode, time);
    }

    public static void setAnyAuthLastChange(long time) {
        AuthGuidePrefs.putLong("any_auth_last_change", time);
    }

    public static void setAuthLastGuide(int authCode, long time) {
        AuthGuidePrefs.putLong("auth_last_guide_" + authCode, time);
    }

    public static void setAnyAuthLastGuide(long time) {
        AuthGuidePrefs.putLong("any_auth_last_guide", time);
    }

    public static int getAuthGuideCount(int authCode) {
        return AuthGuidePrefs.getInt("auth_guide_count_" + authCode, 0);
    }

    public static void setAuthGuideCount(int authCode, int count) {
        AuthGuidePrefs.putInt("auth_guide_count_" + authCode, count);
    }

    public static int getTotalGuideCount() {
        return AuthGuidePrefs.getInt("total_guide_count", 0);
    }

    public static void setTotalGuideCount(int count) {
        AuthGuidePrefs.putInt("total_guide_count", count);
    }
}
