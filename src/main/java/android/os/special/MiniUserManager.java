/*
 * Lazily builds one shared client whose IUserManager proxy is wrapped around a binder obtained
 * from PluginManagerClient for DockerClient.getDefaultVuid(), and clears that shared instance when
 * the binder dies so the next getInstance call fetches a fresh binder. Most methods forward to the
 * proxy, some by direct calls and some by reflection through ReflectUtils. A few never touch the
 * binder: the current user id comes from UserHandle.myUserId(), running state comes from
 * PluginManagerClient, and the user limit is the MAXUSERLIMIT constant. Helpers such as
 * getUserCount, canAddMoreUsers and getUserForSerialNumber build on the other methods and turn
 * their failure defaults into their own answers.
 */
package android.os.special;

import android.content.pm.UserInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IUserManager;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;

import com.dralerio.droidplugin.client.DockerClient;
import com.dralerio.droidplugin.pm.PluginManagerClient;

import java.util.ArrayList;
import java.util.List;

import lanrovex.ReflectUtils;

/**
 * Thin client over a remote IUserManager binder; calls that the platform's IUserManager no longer
 * has go to the service by name. Almost every call catches RemoteException and
 * returns a fixed default (null, false, -1, 0), so callers cannot tell a failed call from a real
 * answer of that value.
 */
public class MiniUserManager {
    private static final String TAG = "MiniUserManager";
    /**
     * Cached shared instance; null before the first getInstance call and again after the death
     * callback clears it.
     */
    private static MiniUserManager instance;
    /**
     * Fixed at construction, so a caller that kept a reference from before a binder death keeps
     * calling the old proxy, and those calls end in the caught-exception defaults.
     */
    private final IUserManager mService;

    public static MiniUserManager getInstance() {
        // The second null check inside the lock stops two threads that both saw null from each
        // building an instance.
        if (instance == null) {
            synchronized (MiniUserManager.class) {
                if (instance == null) {
                    instance = new MiniUserManager();
                }
            }
        }
        return instance;
    }

    private MiniUserManager() {
        // The constructor is the only place a binder is fetched, so every rebuild after a death
        // goes through this call again.
        IBinder iBinder = PluginManagerClient.getInstance().getUserManager(DockerClient.getDefaultVuid());
        mService = IUserManager.Stub.asInterface(iBinder);

        try {
            // Drop the cached instance when the remote service dies so it gets rebuilt
            iBinder.linkToDeath(new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    // Takes the same monitor as getInstance, so clearing the field cannot
                    // interleave with the locked check-and-create there.
                    synchronized (MiniUserManager.class) {
                        MiniUserManager.instance = null;
                    }
                    Log.w(TAG, "MiniUserManager death");
                }
            }, 0);
        } catch (RemoteException e) {
            // linkToDeath throws when the binder is already dead; then no recipient is registered
            // and no death callback will clear the cached instance.
            e.printStackTrace();
        }
    }

    public static boolean supportsMultipleUsers() {
        // With MAXUSERLIMIT at 1 the test is 1 > 1, so the answer is false.
        return getMaxSupportedUsers() > 1;
    }

    public int getUserHandle() {
        // Local lookup with no binder call; the int overload of the same name instead asks the
        // service to map a serial number to a user id.
        return UserHandle.myUserId();
    }

    public String getUserName() {
        // Stays "" when the remote call throws.
        String result = "";

        try {
            UserInfo userInfo = mService.getUserInfo(getUserHandle());
            result = userInfo.name;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isUserAGoat() {
        return false;
    }

    /**
     * The boolean passed to isUserRunning is the only difference from isUserRunningOrStopping. Here it
     * is false, there it is true.
     */
    public boolean isUserRunning(UserHandle userHandle) {
        return PluginManagerClient.getInstance().isUserRunning(userHandle.getIdentifier(), false);
    }

    public boolean isUserRunningOrStopping(UserHandle userHandle) {
        return PluginManagerClient.getInstance().isUserRunning(userHandle.getIdentifier(), true);
    }

    /**
     * Null either when the call fails or when the service itself answers null.
     */
    public UserInfo getUserInfo(int userHandle) {
        UserInfo userInfo = null;

        try {
            userInfo = mService.getUserInfo(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    public long getSerialNumberForUser(UserHandle userHandle) {
        // Widens the int serial from getUserSerialNumber to long; a failed lookup gives -1.
        return getUserSerialNumber(userHandle.getIdentifier());
    }

    public UserHandle getUserForSerialNumber(long serialNumber) {
        int identifier = getUserHandle((int) serialNumber);
        // Both the -1 failure default of getUserHandle(int) and any other negative answer become
        // null, for example a failed lookup of serial 5 returns null rather than a handle.
        return identifier >= 0 ? new UserHandle(identifier) : null;
    }

    public UserInfo createUser(String name, int flags) {
        UserInfo userInfo = null;

        try {
            // The user type is derived from the flags by UserInfo.getDefaultUserType; only
            // RemoteException is caught, so any unchecked exception from the call reaches the
            // caller.
            userInfo = mService.createUserWithThrow(name, UserInfo.getDefaultUserType(flags), flags);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    public int getUserCount() {
        List<UserInfo> userInfos = getUsers();
        // A failed lookup counts as 1, the caller's own user; a list of three users gives 3.
        return userInfos != null ? userInfos.size() : 1;
    }

    public List<UserInfo> getUsers() {
        List<UserInfo> result = null;

        try {
            // Passes false where the overload below passes excludeDying, so this form keeps dying
            // users in the list.
            result = mService.getUsers(true, false, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<UserInfo> getUsers(boolean excludeDying) {
        List<UserInfo> result = null;

        try {
            result = mService.getUsers(true, excludeDying, true);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean removeUser(int userHandle) {
        boolean result = false;

        try {
            // False on failure, which callers cannot tell apart from the service refusing the
            // removal.
            result = mService.removeUser(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setUserName(int userHandle, String name) {
        try {
            // Failures are printed and otherwise dropped, so the caller gets no signal that the
            // name was not set.
            mService.setUserName(userHandle, name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setUserIcon(int userHandle, Bitmap icon) {
        try {
            mService.setUserIcon(userHandle, icon);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The returned descriptor belongs to the caller, who must close it; null on failure or when
     * the service has no icon.
     */
    public ParcelFileDescriptor getUserIcon(int userHandle) {
        ParcelFileDescriptor result = null;

        try {
            result = mService.getUserIcon(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setGuestEnabled(boolean enable) {
        try {
            // Catching Exception also swallows lookup and invocation errors from reflection, so a
            // missing method is silent.
            ReflectUtils.invoke(mService, "setGuestEnabled", enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isGuestEnabled() {
        boolean result = false;

        try {
            // If the reflective call returns null, the unboxing throws inside the try and is
            // caught, leaving false.
            result = (Boolean) ReflectUtils.invoke(mService, "isGuestEnabled");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void wipeUser(int userHandle) {
        try {
            ReflectUtils.invoke(mService, "wipeUser", userHandle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int getMaxSupportedUsers() {
        if (Build.ID.startsWith("JVP")) {
        }

        // Callers such as supportsMultipleUsers and canAddMoreUsers get MAXUSERLIMIT, which is 1.
        return MAXUSERLIMIT;
    }

    public int getUserSerialNumber(int userHandle) {
        // Stays -1 when the remote call throws.
        int result = -1;

        try {
            result = mService.getUserSerialNumber(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getUserHandle(int userSerialNumber) {
        // The -1 failure default is the value getUserForSerialNumber turns into null.
        int result = -1;

        try {
            result = mService.getUserHandle(userSerialNumber);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Bundle getUserRestrictions(int userHandle) {
        Bundle result = null;

        try {
            result = mService.getUserRestrictions(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setUserRestriction(String key, boolean value, int userHandle) {
        try {
            mService.setUserRestriction(key, value, userHandle);
        } catch (RemoteException e) {
            // Logs a warning with the exception instead of printing a stack trace; the restriction
            // is simply left unset.
            Log.w(TAG, "Could not set user restrictions", e);
        }
    }

    public void setUserRestrictions(Bundle restrictions, UserHandle userHandle) {
        try {
            // The UserHandle is reduced to its int id before the reflective call; every exception,
            // including a missing method, only logs a warning.
            ReflectUtils.invoke(mService, "setUserRestrictions", restrictions, userHandle.getIdentifier());
        } catch (Exception e) {
            Log.w(TAG, "Could not set user restrictions", e);
        }
    }

    private static void addDefaultUserRestrictions(Bundle bundle) {
        // Writes both keys as true into the caller's bundle, overwriting any value already stored
        // there.
        bundle.putBoolean(DISALLOW_OUTGOING_CALLS, true);
        bundle.putBoolean(DISALLOW_SMS, true);
    }

    public UserInfo createProfileForUser(String name, int flags, int userHandle) {
        UserInfo result = null;

        try {
            // The profile type is always the managed-profile type whatever flags say; the flags
            // are forwarded unchanged.
            result = mService.createProfileForUserWithThrow(name, android.os.UserManager.USER_TYPE_PROFILE_MANAGED, flags, userHandle, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean markGuestForDeletion(int userHandle) {
        boolean result = false;

        try {
            // False on failure as well as when the service declines.
            result = mService.markGuestForDeletion(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setUserEnabled(int userHandle) {
        try {
            mService.setUserEnabled(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean canAddMoreUsers() {
        // Dying users are excluded, and an unavailable list answers false rather than guessing.
        List<UserInfo> userInfos = getUsers(true);
        if (userInfos == null) {
            return false;
        }
        int userCount = 0;

        for(int i = 0, n = userInfos.size(); i < n; ++i) {
            // Guests do not count toward the limit; for example, one regular user plus one guest
            // gives a count of 1, and 1 < 1 is false, while an empty list gives 0 < 1, true.
            if (!userInfos.get(i).isGuest()) {
                ++userCount;
            }
        }

        return userCount < getMaxSupportedUsers();
    }

    public boolean canAddMoreManagedProfiles(int userHandle, boolean allowedToRemoveOne) {
        boolean result = false;

        try {
            // False on failure with a logged warning, which callers cannot tell from a real "no".
            result = mService.canAddMoreManagedProfiles(userHandle, allowedToRemoveOne);
        } catch (RemoteException e) {
            Log.w(TAG, "Could not check if we can add more managed profiles", e);
        }

        return result;
    }

    public List<UserInfo> getProfiles(int userHandle, boolean enable) {
        List<UserInfo> result = null;

        try {
            // Both arguments are forwarded unchanged; null on failure.
            result = mService.getProfiles(userHandle, enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public List<UserHandle> getUserProfiles() {
        ArrayList<UserHandle> result = new ArrayList();
        List<UserInfo> userInfos = null;

        try {
            // Always asks for the calling process's own user and passes true as the second
            // argument.
            userInfos = mService.getProfiles(UserHandle.myUserId(), true);
        } catch (RemoteException e) {
            e.printStackTrace();
            // A failure returns null rather than an empty list, unlike a successful call with no
            // profiles.
            return null;
        }

        for(UserInfo userInfo : userInfos) {
            // Each profile's id becomes a UserHandle in the order the service listed them.
            result.add(new UserHandle(userInfo.id));
        }

        return result;
    }

    public int getCredentialOwnerProfile(int userHandle) {
        int result = -1;

        try {
            // Stays -1 when the call throws.
            result = mService.getCredentialOwnerProfile(userHandle);
        } catch (RemoteException e) {
            Log.w(TAG, "Could not get credential owner", e);
        }

        return result;
    }

    public UserInfo getProfileParent(int userHandle) {
        UserInfo result = null;

        try {
            // Null both on failure and when the service reports no parent.
            result = mService.getProfileParent(userHandle);
        } catch (RemoteException e) {
            Log.w(TAG, "Could not get profile parent", e);
        }

        return result;
    }

    public Bundle getApplicationRestrictions(String packageName) {
        Bundle result = null;

        try {
            // No user is given; the service decides which user's restrictions apply.
            result = mService.getApplicationRestrictions(packageName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public Bundle getApplicationRestrictionsForUser(String packageName, int userHandle) {
        Bundle result = null;

        try {
            result = mService.getApplicationRestrictionsForUser(packageName, userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setApplicationRestrictions(String packageName, Bundle restrictions, UserHandle userHandle) {
        try {
            // The UserHandle is reduced to its int id; failures are only printed.
            mService.setApplicationRestrictions(packageName, restrictions, userHandle.getIdentifier());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean setRestrictionsChallenge(String newPin) {
        boolean result = false;

        try {
            // False when the method is missing, the call fails, or it returns null, since the null
            // unboxing is caught too.
            result = (Boolean) ReflectUtils.invoke(mService, "setRestrictionsChallenge", newPin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void removeRestrictions() {
        try {
            // Any reflective or remote failure is printed and ignored.
            ReflectUtils.invoke(mService, "removeRestrictions");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDefaultGuestRestrictions(Bundle restrictions) {
        try {
            mService.setDefaultGuestRestrictions(restrictions);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public Bundle getDefaultGuestRestrictions() {
        // Starts as an empty Bundle, so a failed call returns empty instead of null, unlike
        // getUserRestrictions; a null answer from the service still replaces it.
        Bundle result = new Bundle();

        try {
            result = mService.getDefaultGuestRestrictions();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public long getUserCreationTime(UserHandle userHandle) {
        // 0 on failure, which callers cannot tell from a genuine zero timestamp.
        long result = 0L;

        try {
            result = mService.getUserCreationTime(userHandle.getIdentifier());
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean isRestricted(int userHandle) {
        boolean result = false;

        try {
            // False on failure.
            result = mService.isRestricted(userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    public void setSystemControlledUserRestriction(String key, boolean value, int targetUserId) {
        try {
            // The primitive arguments are boxed for the reflective call; every exception is
            // printed and dropped.
            ReflectUtils.invoke(mService, "setSystemControlledUserRestriction", key, value, targetUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int checkRestrictionsChallenge(String pin) {
        // Failures, including a null return caught during unboxing, leave 0, which is the same as
        // a real answer of 0.
        int result = 0;

        try {
            result = (Integer) ReflectUtils.invoke(mService, "checkRestrictionsChallenge", pin);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean hasRestrictionsChallenge() {
        boolean result = false;

        try {
            // False when the method is missing, the call fails, or it returns null.
            result = (Boolean) ReflectUtils.invoke(mService, "hasRestrictionsChallenge");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean hasUserRestriction(String key, int userHandle) {
        boolean result = false;

        try {
            // False on failure, so a failed check reads as "restriction not set".
            result = mService.hasUserRestriction(key, userHandle);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The only source of the user limit; at 1, canAddMoreUsers allows a new user only while no
     * non-guest user exists.
     */
    public static final int MAXUSERLIMIT = 1;
    /**
     * Key written as true by addDefaultUserRestrictions, alongside DISALLOW_SMS.
     */
    public static final String DISALLOW_OUTGOING_CALLS = "no_outgoing_calls";
    public static final String DISALLOW_SMS = "no_sms";
}
