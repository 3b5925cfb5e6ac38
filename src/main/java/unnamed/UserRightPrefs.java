/*
 * Keeps two integers in the "magic_multiple_user_right" preferences obtained through Pref: a
 * user-right value that reads -1 when unset, and a flag for the stop-service dialog. The dialog is
 * shown unless the flag equals 1, which disableStopServiceDialog writes.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class UserRightPrefs {

    public static int getUserRight(Context context){
        int stored = getPrefInt("user_right",-1);
        return stored;
    }

    public static void setUserRight(Context context,int right){
        putPrefInt("user_right",right);
    }

    public static boolean shouldShowStopServiceDialog(Context context){
        int stored = getPrefInt("show_stop_service_dlg",-1);
        // Any stored value other than 1, including the unset default -1, means the dialog should
        // be shown.
        return stored != 1;
    }

    public static void disableStopServiceDialog(Context context){
        putPrefInt("show_stop_service_dlg",1);
    }

    private static int getPrefInt(String key, int def){
        return Pref.getSharedPreferences("magic_multiple_user_right").getInt(key, def);
    }

    private static void putPrefInt(String key, int val){
        SharedPreferences sp = Pref.getSharedPreferences("magic_multiple_user_right");
        SharedPreferences.Editor editor = sp.edit().putInt(key, val);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }
}
