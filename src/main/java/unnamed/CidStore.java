/*
 * Persists the channel id under key "qh_cid" in the shared Pref store, with -1 meaning "not
 * stored". saveCid ignores its context and commits synchronously.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.mobilesafe.ipcpref.Pref;

public class CidStore {
    public static int getCid() {
        return Pref.getSharedPreferences(null).getInt("qh_cid", -1);
    }

    public static void saveCid(Context context, int cid) {
        Pref.getSharedPreferences(null).edit().putInt("qh_cid", cid).commit();
    }
}
