package com.dralerio.droidplugin.pm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;

import com.dralerio.helper.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The account service of one virtual user, kept by the core (getAccountManager) and reached
 * through MiniAccountManager: the accounts a user's clones add stay in that user, apart from the
 * device's and from other users'. Accounts with their passwords, user data and auth tokens are
 * kept in a file per user. No authenticator of a clone is bound here, so a call that needs one
 * (adding through the authenticator, fetching a new token, features) answers its response with
 * ERROR_CODE_UNSUPPORTED_OPERATION, as do the calls MiniAccountManager never makes; every clone
 * of the user sees all its accounts.
 */
public class PluginAccountManager extends IAccountManager.Stub {
    private static final String TAG = "PluginAccountManager";

    private static final class Record {
        String password;
        String previousName;
        final Map<String, String> userData = new HashMap<>();
        final Map<String, String> authTokens = new HashMap<>();
    }

    private final Context context;
    private final int userId;
    private final File file;
    private final Map<Account, Record> accounts = new LinkedHashMap<>();

    PluginAccountManager(Context context, int userId) {
        this.context = context;
        this.userId = userId;
        this.file = new File(context.getFilesDir(), "plugin_accounts_" + userId + ".json");
        load();
    }

    private void load() {
        if (!file.isFile()) {
            return;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            JSONArray array = new JSONArray(new String(data, 0, n, "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Record record = new Record();
                record.password = o.isNull("password") ? null : o.getString("password");
                record.previousName = o.isNull("previousName") ? null : o.getString("previousName");
                readMap(o.optJSONObject("userData"), record.userData);
                readMap(o.optJSONObject("authTokens"), record.authTokens);
                accounts.put(new Account(o.getString("name"), o.getString("type")), record);
            }
        } catch (Exception e) {
            Log.e(TAG, "can not read the accounts of user " + userId, e);
        }
    }

    private static void readMap(JSONObject o, Map<String, String> map) throws Exception {
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String key = it.next();
                map.put(key, o.getString(key));
            }
        }
    }

    /** Writes the user's accounts; a change of the account list is broadcast to its clones. */
    private void save(boolean listChanged) {
        try {
            JSONArray array = new JSONArray();
            for (Map.Entry<Account, Record> e : accounts.entrySet()) {
                JSONObject o = new JSONObject();
                o.put("name", e.getKey().name);
                o.put("type", e.getKey().type);
                o.put("password", e.getValue().password != null ? e.getValue().password : JSONObject.NULL);
                o.put("previousName", e.getValue().previousName != null ? e.getValue().previousName : JSONObject.NULL);
                o.put("userData", new JSONObject(e.getValue().userData));
                o.put("authTokens", new JSONObject(e.getValue().authTokens));
                array.put(o);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(array.toString().getBytes("UTF-8"));
            }
        } catch (Exception e) {
            Log.e(TAG, "can not write the accounts of user " + userId, e);
        }
        PluginPackageManager core = PluginPackageManager.getInstance();
        if (listChanged && core != null) {
            core.broadcastIntent(userId, new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION), null, null, null, null, 0);
        }
    }

    private static void unsupported(IAccountManagerResponse response) throws RemoteException {
        if (response != null) {
            response.onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION, "no authenticator in a clone's user");
        }
    }

    private static Bundle accountBundle(Account account) {
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        return result;
    }

    private synchronized Account[] ofType(String type) {
        List<Account> result = new ArrayList<>();
        for (Account account : accounts.keySet()) {
            if (type == null || type.equals(account.type)) {
                result.add(account);
            }
        }
        return result.toArray(new Account[0]);
    }

    @Override
    public synchronized String getPassword(Account account) {
        Record record = accounts.get(account);
        return record != null ? record.password : null;
    }

    @Override
    public synchronized String getUserData(Account account, String key) {
        Record record = accounts.get(account);
        return record != null ? record.userData.get(key) : null;
    }

    @Override
    public AuthenticatorDescription[] getAuthenticatorTypes(int userId) {
        // No clone's authenticator is bound in a virtual user.
        return new AuthenticatorDescription[0];
    }

    @Override
    public Account[] getAccountsForPackage(String packageName, int uid, String opPackageName) {
        return new Account[0];
    }

    @Override
    public Account[] getAccountsByTypeForPackage(String type, String packageName, String opPackageName) {
        return ofType(type);
    }

    @Override
    public Account[] getAccountsAsUser(String accountType, int userId, String opPackageName) {
        return ofType(accountType);
    }

    @Override
    public synchronized void hasFeatures(IAccountManagerResponse response, Account account, String[] features, int userId, String opPackageName) throws RemoteException {
        if (features != null && features.length > 0) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, accounts.containsKey(account));
        response.onResult(result);
    }

    @Override
    public void getAccountByTypeAndFeatures(IAccountManagerResponse response, String accountType, String[] features, String opPackageName) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void getAccountsByFeatures(IAccountManagerResponse response, String accountType, String[] features, String opPackageName) throws RemoteException {
        if (features != null && features.length > 0) {
            unsupported(response);
            return;
        }
        Bundle result = new Bundle();
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, ofType(accountType));
        response.onResult(result);
    }

    @Override
    public boolean addAccountExplicitly(Account account, String password, Bundle extras, String opPackageName) {
        return addAccountExplicitlyWithVisibility(account, password, extras, null, opPackageName);
    }

    @Override
    public synchronized boolean addAccountExplicitlyWithVisibility(Account account, String password, Bundle extras, Map visibility, String opPackageName) {
        if (account == null || accounts.containsKey(account)) {
            return false;
        }
        Record record = new Record();
        record.password = password;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value != null) {
                    record.userData.put(key, value.toString());
                }
            }
        }
        accounts.put(account, record);
        save(true);
        return true;
    }

    @Override
    public void removeAccountAsUser(IAccountManagerResponse response, Account account, boolean expectActivityLaunch, int userId) throws RemoteException {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, removeAccountExplicitly(account));
        response.onResult(result);
    }

    @Override
    public synchronized boolean removeAccountExplicitly(Account account) {
        if (accounts.remove(account) == null) {
            return false;
        }
        save(true);
        return true;
    }

    @Override
    public void copyAccountToUser(IAccountManagerResponse response, Account account, int userFrom, int userTo) throws RemoteException {
        unsupported(response);
    }

    @Override
    public synchronized void invalidateAuthToken(String accountType, String authToken) {
        boolean changed = false;
        for (Map.Entry<Account, Record> e : accounts.entrySet()) {
            if (e.getKey().type.equals(accountType)) {
                changed |= e.getValue().authTokens.values().remove(authToken);
            }
        }
        if (changed) {
            save(false);
        }
    }

    @Override
    public synchronized String peekAuthToken(Account account, String authTokenType) {
        Record record = accounts.get(account);
        return record != null ? record.authTokens.get(authTokenType) : null;
    }

    @Override
    public synchronized void setAuthToken(Account account, String authTokenType, String authToken) {
        Record record = accounts.get(account);
        if (record != null) {
            record.authTokens.put(authTokenType, authToken);
            save(false);
        }
    }

    /** As on the device, a new password drops the account's auth tokens. */
    @Override
    public synchronized void setPassword(Account account, String password) {
        Record record = accounts.get(account);
        if (record != null) {
            record.password = password;
            record.authTokens.clear();
            save(false);
        }
    }

    @Override
    public void clearPassword(Account account) {
        setPassword(account, null);
    }

    @Override
    public synchronized void setUserData(Account account, String key, String value) {
        Record record = accounts.get(account);
        if (record != null) {
            if (value != null) {
                record.userData.put(key, value);
            } else {
                record.userData.remove(key);
            }
            save(false);
        }
    }

    @Override
    public void updateAppPermission(Account account, String authTokenType, int uid, boolean value) {
        // Every clone of the user sees all its accounts and tokens: there is no grant to keep.
    }

    /** A token the account holds answers at once; getting a new one needs the authenticator. */
    @Override
    public void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType, boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        String token = peekAuthToken(account, authTokenType);
        if (token == null) {
            unsupported(response);
            return;
        }
        Bundle result = accountBundle(account);
        result.putString(AccountManager.KEY_AUTHTOKEN, token);
        response.onResult(result);
    }

    @Override
    public void addAccount(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void addAccountAsUser(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options, int userId) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void updateCredentials(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void editProperties(IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void confirmCredentialsAsUser(IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch, int userId) throws RemoteException {
        unsupported(response);
    }

    @Override
    public synchronized boolean accountAuthenticated(Account account) {
        return accounts.containsKey(account);
    }

    @Override
    public void getAuthTokenLabel(IAccountManagerResponse response, String accountType, String authTokenType) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void addSharedAccountsFromParentUser(int parentUserId, int userId, String opPackageName) {
        // A virtual user has no parent user to share accounts from.
    }

    @Override
    public void renameAccount(IAccountManagerResponse response, Account account, String newName) throws RemoteException {
        Account renamed = new Account(newName, account.type);
        synchronized (this) {
            Record record = accounts.get(account);
            if (record == null || accounts.containsKey(renamed)) {
                response.onError(AccountManager.ERROR_CODE_BAD_ARGUMENTS, "no such account, or the new name is taken");
                return;
            }
            accounts.remove(account);
            record.previousName = account.name;
            accounts.put(renamed, record);
            save(true);
        }
        response.onResult(accountBundle(renamed));
    }

    @Override
    public synchronized String getPreviousName(Account account) {
        Record record = accounts.get(account);
        return record != null ? record.previousName : null;
    }

    @Override
    public void startAddAccountSession(IAccountManagerResponse response, String accountType, String authTokenType, String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void startUpdateCredentialsSession(IAccountManagerResponse response, Account account, String authTokenType, boolean expectActivityLaunch, Bundle options) throws RemoteException {
        unsupported(response);
    }

    @Override
    public void finishSessionAsUser(IAccountManagerResponse response, Bundle sessionBundle, boolean expectActivityLaunch, Bundle appInfo, int userId) throws RemoteException {
        unsupported(response);
    }

    @Override
    public boolean someUserHasAccount(Account account) {
        return false;
    }

    @Override
    public void isCredentialsUpdateSuggested(IAccountManagerResponse response, Account account, String statusToken) throws RemoteException {
        unsupported(response);
    }

    @Override
    public Map getPackagesAndVisibilityForAccount(Account account) {
        return new HashMap<String, Integer>();
    }

    @Override
    public boolean setAccountVisibility(Account account, String packageName, int newVisibility) {
        return false;
    }

    @Override
    public int getAccountVisibility(Account account, String packageName) {
        return AccountManager.VISIBILITY_UNDEFINED;
    }

    @Override
    public Map getAccountsAndVisibilityForPackage(String packageName, String accountType) {
        return new HashMap<Account, Integer>();
    }

    @Override
    public void registerAccountListener(String[] accountTypes, String opPackageName) {
        // Each change of the list is broadcast to all the user's clones (save): no list of listeners.
    }

    @Override
    public void unregisterAccountListener(String[] accountTypes, String opPackageName) {
        // As registerAccountListener.
    }

    @Override
    public boolean hasAccountAccess(Account account, String packageName, UserHandle userHandle) {
        return false;
    }

    @Override
    public IntentSender createRequestAccountAccessIntentSenderAsUser(Account account, String packageName, UserHandle userHandle) {
        return null;
    }

    @Override
    public void onAccountAccessed(String token) {
        // No access times are kept for a virtual user's accounts.
    }
}
