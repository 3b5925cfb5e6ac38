package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The third-party sign-in sessions of the sign-in screens: which platform accounts (by platform
 * name) the user has signed in with, kept in memory while the screens run and written out when
 * they close. Activity results belong to the platform sign-in in progress; while none is, they
 * are ignored.
 */
public class AccountSessionManager {

    private static final String SP_NAME = "qihoo_account_platform_sessions";
    private static AccountSessionManager sInstance;

    private final Context mContext;
    private final Map<String, String> mAccounts = new HashMap<String, String>();

    private AccountSessionManager(Context context) {
        mContext = context.getApplicationContext();
        for (Map.Entry<String, ?> e : mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getAll().entrySet()) {
            mAccounts.put(e.getKey(), String.valueOf(e.getValue()));
        }
    }

    public static synchronized AccountSessionManager get(Context context) {
        if (sInstance == null) {
            sInstance = new AccountSessionManager(context);
        }
        return sInstance;
    }

    /** The account signed in through this platform, or null. */
    public synchronized String getPlatformAccount(String platform) {
        return mAccounts.get(platform);
    }

    public synchronized void saveAll() {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().clear();
        for (Map.Entry<String, String> e : mAccounts.entrySet()) {
            editor.putString(e.getKey(), e.getValue());
        }
        editor.apply();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The sign-in screens close: what the sessions hold is kept for the next time. */
    public void onFinish() {
        saveAll();
    }
}
