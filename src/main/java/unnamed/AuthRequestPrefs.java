/*
 * Keeps request-screen bookkeeping in the file tmp_req_activity_show_file and records permission
 * status changes through GuidePrefs2.
 */
package unnamed;

import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.pref.Pref;

public class AuthRequestPrefs {
    
    /**
     * All three writes use one timestamp, so a code's change time equals the global change time it
     * caused.
     */
    public static void recordAuthEvent(int authCode, int status) {
        long now = System.currentTimeMillis();
        GuidePrefs2.setAuthStatus(authCode, status);
        GuidePrefs2.setAuthLastChange(authCode, now);
        GuidePrefs2.setAnyAuthLastChange(now);
    }

    /**
     * Reads the previous timestamp, overwrites it with now, then returns the stored flag only when
     * the two lie within 30000 ms in either direction; otherwise it clears the flag and returns
     * false. The first call, which reads the default 0, therefore clears it, and a call 10 s after
     * the previous one returns whatever markRequestActivityShown left.
     */
    public static boolean shouldShowRequestActivity() {
        boolean show = false;
        SharedPreferences sp = getAuthRequestPrefs();
        long lastTime = sp.getLong("key_request_activity_show_auth_time", 0L);
        sp.edit().putLong("key_request_activity_show_auth_time",
                System.currentTimeMillis()).commit();
        // 超过30秒则清除标记，否则读取标记
        if (Math.abs(lastTime - System.currentTimeMillis()) > 30000L) {
            sp.edit().putBoolean("show_req_activity", false).commit();
        } else {
            show = sp.getBoolean("show_req_activity", false);
        }
        return show;
    }

    public static void updateAuthTime() {
        getAuthRequestPrefs().edit().putLong("key_request_activity_show_auth_time",
                System.currentTimeMillis()).commit();
    }

    public static void markRequestActivityShown() {
        getAuthRequestPrefs().edit().putBoolean("show_req_activity", true)
                .commit();
    }

    public static int getAuthCode() {
        return getAuthRequestPrefs().getInt("show_req_activity_authcode", 0);
    }

    public static long getPermGroupDialogLastShow(String permGroup) {
        String key = String.format("key_request_perm_group_%s_dialog_last_show", permGroup);
        return getAuthRequestPrefs().getLong(key, 0L);
    }

    /**
     * Uses AuthGuidePrefs when AppEnv.skipAutoCheck is set, else Pref.getSharedPreferences.
     */
    private static SharedPreferences getAuthRequestPrefs() {
        return AppEnv.skipAutoCheck ? AuthGuidePrefs.getPrefs("tmp_req_activity_show_file") :
                Pref.getSharedPreferences(AppEnv.appContext, "tmp_req_activity_show_file");
    }
}
