/*
 * Keeps the logged-in account in a static cache backed by one encrypted string stored under
 * "login_account_id" in the "acc" preferences file. loadAccount fills the cache on first read by
 * decrypting and parsing that string. saveAccount encrypts and writes it while updating the cache,
 * and clearAccount empties both. getToken and getQid read only the cache, so they return null
 * until loadAccount or saveAccount has set it. initOnce runs the AppConfig2 setup once, before
 * loads, login checks and logins.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dralerio.droidplugin.PluginApplication;
import com.dralerio.helper.Log;
import com.qihoo.magic.account.MainAccountListener;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooSsoAPI;

import java.util.Map;

import org.json.JSONObject;

public class AccountManager2 {

    private static final String TAG = AccountManager2.class.getSimpleName();

    /**
     * Computed once when the class loads, by joining the fixed prefix with the package name from
     * PluginApplication.getAppContext(). It is the key for both DesCipher.encrypt and
     * DesCipher.decrypt below.
     */
    private static final String cryptKey = "YOUR_PREFS_CRYPT_KEY"+ PluginApplication.getAppContext().getPackageName();
    private static String prefsName = "acc";

    /**
     * Read and written only inside the synchronized initOnce, so concurrent first callers still
     * run AppConfig2.initialize a single time.
     */
    private static boolean initialized = false;
    private static synchronized void initOnce(){
        if (!initialized){
            AppConfig2.initialize("YOUR_APP_SRC", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY");
            initialized = true;
        }
    }
    /**
     * Shared by every accessor. loadAccount sets it only for an account that passes isValid,
     * saveAccount sets it after a non-empty encryption, and clearAccount resets it to null.
     */
    private static QihooAccount cachedAccount = null;
    @Nullable
    public static String getToken(){
        return cachedAccount!=null?cachedAccount.tCookie:null;
    }
    @Nullable
    public static String getQid(){
        return cachedAccount!=null?cachedAccount.qid:null;
    }

    /**
     * This reads through loadAccount, so a cached account answers without touching preferences. It
     * returns false when nothing is stored or the stored account fails account.isValid().
     */
    public static boolean isLoggedIn(Context context){
        initOnce();
        QihooAccount account = AccountManager2.loadAccount(context);
        return account==null? false :account.isValid();
    }
    @Nullable
    public static QihooAccount loadAccount(Context context){
        // A cached account is returned without rechecking validity or rereading preferences, so
        // changes made to the file by other code are not seen until clearAccount resets the cache.
        if (AccountManager2.cachedAccount!=null){
            return AccountManager2.cachedAccount;
        }
        initOnce();
        SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        Map<String,?> keys = prefs.getAll();
        if (keys != null && prefs.contains("login_account_id")) {
            // The value comes through getAll and toString, so whatever type is stored under the
            // key is turned into text before decryption.
            String jstr = keys.get("login_account_id").toString();
            QihooAccount account = null;
            if (!TextUtils.isEmpty(jstr)) {
                // From here jstr holds the decrypted JSON; an empty result skips parsing and is
                // logged below.
                jstr = DesCipher.decrypt(jstr, cryptKey);
                if (!TextUtils.isEmpty(jstr)) {
                    try {
                        JSONObject json = new JSONObject(jstr);
                        // Any failure while parsing or building the account is swallowed, leaving
                        // account null.
                        account = new QihooAccount(json);
                    } catch (Throwable e) {}
                }
            }
            if (TextUtils.isEmpty(jstr)) {
                Log.e(TAG,"decrypt is empty");
            }
            // An invalid account is not cached. Since this point is reached only with an empty
            // cache, the return then gives null.
            if (account!=null && account.isValid()){
                AccountManager2.cachedAccount = account;
            }
            return AccountManager2.cachedAccount;
        }
        return null;
    }

    /**
     * The cache and the file change only when encryption yields a non-empty string, so a failed
     * encryption leaves both as they were. The write uses apply, so the disk update finishes later
     * while the cache is already current. saveAccount does not call initOnce.
     */
    public static void saveAccount(Context context,QihooAccount account){
        if (account!=null){
            JSONObject obj = account.toJson();
            if (obj != null) {
                String jstr = obj.toString();
                if (!TextUtils.isEmpty(jstr)) {
                    jstr = DesCipher.encrypt(jstr, cryptKey);
                    if (!TextUtils.isEmpty(jstr)) {
                        AccountManager2.cachedAccount = account;
                        SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
                        prefs.edit().putString("login_account_id", jstr).apply();
                    }
                    if (TextUtils.isEmpty(jstr)) {
                        Log.e(TAG,"encrypt is empty");
                    }
                }
            }
        }
    }

    public static void clearAccount(Context context) {
        // Cleared first so the next loadAccount rereads preferences, which by then no longer hold
        // the key.
        cachedAccount = null;
        SharedPreferences prefs = context.getSharedPreferences(prefsName,Context.MODE_PRIVATE);
        prefs.edit().remove("login_account_id").apply();
    }

    public static void startLogin(Activity context,int requestCode){
        initOnce();
        QihooAccount[] accounts = QihooSsoAPI.getInstance(context.getApplicationContext()).getAccounts();
        // The login page opens only when the SSO API reports no accounts; with one or more
        // accounts this method does nothing.
        if (accounts == null || accounts.length<=0) {
            LoginPageOptions options = new LoginPageOptions();
            options.setAddEmail(255);
            options.setFullPage(false);
            LoginLauncher.startLogin(context, options.build(), new MainAccountListener(), requestCode);
        }
    }
}
