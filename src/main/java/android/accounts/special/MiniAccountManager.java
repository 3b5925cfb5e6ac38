package android.accounts.special;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManager;
import android.accounts.IAccountManagerResponse;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.client.PluginClient;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import lanrovex.ReflectUtils;

/**
 * Thin client over the remote IAccountManager binder that the plug-in manager keeps for this
 * process's virtual user, as MiniUserManager is for users. Calls the platform's IAccountManager
 * no longer has (shared accounts) go to the service by name. A failed remote call returns null,
 * false or nothing, like MiniUserManager.
 */
public class MiniAccountManager {
    private static final String TAG = "MiniAccountManager";
    private static MiniAccountManager instance;
    private final IAccountManager mService;

    public static MiniAccountManager getInstance() {
        if (instance == null) {
            synchronized (MiniAccountManager.class) {
                if (instance == null) {
                    instance = new MiniAccountManager();
                }
            }
        }
        return instance;
    }

    private MiniAccountManager() {
        IBinder iBinder = PluginManagerClient.getInstance().getAccountManager(DockerClient.getDefaultVuid());
        mService = IAccountManager.Stub.asInterface(iBinder);

        try {
            // Drop the cached instance when the remote service dies so it gets rebuilt
            iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    synchronized (MiniAccountManager.class) {
                        MiniAccountManager.instance = null;
                    }
                    Log.w(TAG, "MiniAccountManager death");
                }
            }, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private static String opPackageName() {
        return PluginClient.getPluginPackageName();
    }

    public Account[] getAccountsAsUser(String type, int userId, String opPackageName) {
        try {
            return mService.getAccountsAsUser(type, userId, opPackageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public Account[] getAccounts(String type, String opPackageName) {
        return getAccountsAsUser(type, UserHandle.myUserId(), opPackageName);
    }

    public Account[] getAccountsByTypeForPackage(String type, String packageName, String opPackageName) {
        try {
            return mService.getAccountsByTypeForPackage(type, packageName, opPackageName);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void getAccountsByFeatures(IAccountManagerResponse response, String type, String[] features, String opPackageName) {
        try {
            mService.getAccountsByFeatures(response, type, features, opPackageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void hasFeatures(IAccountManagerResponse response, Account account, String[] features, String opPackageName) {
        try {
            mService.hasFeatures(response, account, features, UserHandle.myUserId(), opPackageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getPassword(Account account) {
        try {
            return mService.getPassword(account);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getUserData(Account account, String key) {
        try {
            return mService.getUserData(account, key);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public AuthenticatorDescription[] getAuthenticatorTypes(int userId) {
        try {
            return mService.getAuthenticatorTypes(userId);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean addAccountExplicitly(Account account, String password, Bundle extras) {
        try {
            return mService.addAccountExplicitly(account, password, extras, opPackageName());
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The three-argument addAccount is the old name of addAccountExplicitly. */
    public boolean addAccount(Account account, String password, Bundle extras) {
        return addAccountExplicitly(account, password, extras);
    }

    public void addAccount(IAccountManagerResponse response, String accountType, String authTokenType,
            String[] requiredFeatures, boolean expectActivityLaunch, Bundle options) {
        try {
            mService.addAccount(response, accountType, authTokenType, requiredFeatures, expectActivityLaunch, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void removeAccount(IAccountManagerResponse response, Account account, boolean expectActivityLaunch) {
        try {
            mService.removeAccountAsUser(response, account, expectActivityLaunch, UserHandle.myUserId());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean removeAccountExplicitly(Account account) {
        try {
            return mService.removeAccountExplicitly(account);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void renameAccount(IAccountManagerResponse response, Account account, String newName) {
        try {
            mService.renameAccount(response, account, newName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String getPreviousName(Account account) {
        try {
            return mService.getPreviousName(account);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean accountAuthenticated(Account account) {
        try {
            return mService.accountAuthenticated(account);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void invalidateAuthToken(String accountType, String authToken) {
        try {
            mService.invalidateAuthToken(accountType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String peekAuthToken(Account account, String authTokenType) {
        try {
            return mService.peekAuthToken(account, authTokenType);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void setAuthToken(Account account, String authTokenType, String authToken) {
        try {
            mService.setAuthToken(account, authTokenType, authToken);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setPassword(Account account, String password) {
        try {
            mService.setPassword(account, password);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void clearPassword(Account account) {
        try {
            mService.clearPassword(account);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setUserData(Account account, String key, String value) {
        try {
            mService.setUserData(account, key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateAppPermission(Account account, String authTokenType, int uid, boolean value) {
        try {
            mService.updateAppPermission(account, authTokenType, uid, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getAuthToken(IAccountManagerResponse response, Account account, String authTokenType,
            boolean notifyOnAuthFailure, boolean expectActivityLaunch, Bundle options) {
        try {
            mService.getAuthToken(response, account, authTokenType, notifyOnAuthFailure, expectActivityLaunch, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void getAuthTokenLabel(IAccountManagerResponse response, String accountType, String authTokenType) {
        try {
            mService.getAuthTokenLabel(response, accountType, authTokenType);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateCredentials(IAccountManagerResponse response, Account account, String authTokenType,
            boolean expectActivityLaunch, Bundle options) {
        try {
            mService.updateCredentials(response, account, authTokenType, expectActivityLaunch, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void editProperties(IAccountManagerResponse response, String accountType, boolean expectActivityLaunch) {
        try {
            mService.editProperties(response, accountType, expectActivityLaunch);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void confirmCredentials(IAccountManagerResponse response, Account account, Bundle options, boolean expectActivityLaunch) {
        confirmCredentials(response, account, options, expectActivityLaunch, UserHandle.myUserId());
    }

    public void confirmCredentials(IAccountManagerResponse response, Account account, Bundle options,
            boolean expectActivityLaunch, int userId) {
        try {
            mService.confirmCredentialsAsUser(response, account, options, expectActivityLaunch, userId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean addSharedAccountAsUser(Account account, int userId) {
        try {
            return (Boolean) ReflectUtils.invoke(mService, "addSharedAccountAsUser", account, userId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public Account[] getSharedAccountsAsUser(int userId) {
        try {
            return (Account[]) ReflectUtils.invoke(mService, "getSharedAccountsAsUser", userId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean removeSharedAccountAsUser(Account account, int userId) {
        try {
            return (Boolean) ReflectUtils.invoke(mService, "removeSharedAccountAsUser", account, userId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean renameSharedAccountAsUser(Account account, String newName, int userId) {
        try {
            return (Boolean) ReflectUtils.invoke(mService, "renameSharedAccountAsUser", account, newName, userId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
