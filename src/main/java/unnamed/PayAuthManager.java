/*
 * Decides whether the app calling in over Binder may proceed, and keeps per-package ClientInfo
 * records in a map persisted as a JSON array file under AccountFileUtils.getFilesPath. The
 * constructor loads the file, and changes made through verifyClient or putClientInfo stay in
 * memory until saveToFile is called. verifyClient and checkAuth both rely on Binder.getCallingUid,
 * so they only tell callers apart while handling an incoming binder call. Outside such a call the
 * uid is this process's own, and they succeed at once. verifyClient runs a ClientAuthChecker,
 * while checkAuth only consults the stored records.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PayAuthManager {
    private final String TAG = "SSO.ValidatorTools";
    private Context context;
    private String fileName;
    /**
     * Keyed by package name. With an empty fileName the map starts empty and is never written.
     */
    private final Map<String, ClientInfo> clientInfos;

    public PayAuthManager(Context paramContext, String paramString) {
        context = paramContext;
        fileName = paramString;
        clientInfos = loadFromFile(context);
    }

    private final HashMap<String, ClientInfo> loadFromFile(Context paramContext) {
        HashMap<String, ClientInfo> localHashMap = new HashMap<String, ClientInfo>();
        if (TextUtils.isEmpty(fileName)) {
            return localHashMap;
        }
        File localFile = new File(AccountFileUtils.getFilesPath(paramContext) + "/" + fileName);
        // A missing file yields an empty map, as an empty fileName does above.
        if (!localFile.exists()) {
            return localHashMap;
        }
        FileInputStream localFileInputStream = null;
        try {
            localFileInputStream = new FileInputStream(localFile);
            // available() is taken as the file size, so the whole file is read into one buffer and
            // parsed as a single JSON array of objects.
            byte[] arrayOfByte = new byte[localFileInputStream.available()];
            localFileInputStream.read(arrayOfByte);
            JSONArray localJSONArray = new JSONArray(new String(arrayOfByte));
            for (int i = 0; i < localJSONArray.length(); i++) {
                readEntry(localHashMap, localJSONArray.getJSONObject(i));
            }
        } catch (IOException localIOException) {
            // On a read or parse error the file is renamed with a .bak suffix so the next load
            // starts empty. Entries parsed before a JSONException stay in the returned map.
            Log.e(TAG, "Cannot read client file", localIOException);
            localFile.renameTo(new File(localFile.getPath() + ".bak"));
        } catch (JSONException localJSONException) {
            Log.e(TAG, "Cannot parse client file", localJSONException);
            localFile.renameTo(new File(localFile.getPath() + ".bak"));
        } finally {
            IoUtils3.closeQuietly(localFileInputStream);

        }
        return localHashMap;
    }

    /**
     * Missing fields become 0 or the empty string through optInt and optString, and a later entry
     * with the same pkg replaces an earlier one.
     */
    private void readEntry(Map<String, ClientInfo> paramMap, JSONObject paramJSONObject) {
        int id = paramJSONObject.optInt("id");
        String pkg = paramJSONObject.optString("pkg");
        int flag = paramJSONObject.optInt("flag");
        int values = paramJSONObject.optInt("values");
        String body = paramJSONObject.optString("body");
        ClientInfo localClientInfo = new ClientInfo(id, flag, values, body);
        paramMap.put(pkg, localClientInfo);
    }

    public final void saveToFile(Context paramContext) {
        if (TextUtils.isEmpty(this.fileName)) {
            return;
        }
        // Each map entry becomes an object with the same five keys that readEntry reads back.
        Iterator localIterator = this.clientInfos.keySet().iterator();
        JSONArray localJSONArray = new JSONArray();
        while (localIterator.hasNext()) {
            String pkg = (String) localIterator.next();
            ClientInfo localClientInfo = this.clientInfos.get(pkg);
            JSONObject localJSONObject = new JSONObject();
            try {
                localJSONObject.put("pkg", pkg);
                localJSONObject.put("id", localClientInfo.getId());
                localJSONObject.put("flag", localClientInfo.getFlag());
                localJSONObject.put("values", localClientInfo.getValues());
                localJSONObject.put("body", localClientInfo.getBody());
            } catch (JSONException localJSONException) {
                localJSONException.printStackTrace();
            }
            localJSONArray.put(localJSONObject);
        }
        File localFile = new File(AccountFileUtils.getFilesPath(paramContext) + "/" + this.fileName);
        // The data is written to a .tmp sibling, synced to disk and then renamed over the real
        // file, so a failure part way leaves the previous file whole. On any IOException the temp
        // file is deleted.
        File tmpFile = new File(localFile.getPath() + ".tmp");
        FileOutputStream localFileOutputStream = null;
        try {
            localFileOutputStream = new FileOutputStream(tmpFile);
            localFileOutputStream.write(localJSONArray.toString().getBytes());
            localFileOutputStream.flush();
            localFileOutputStream.getFD().sync();
            // The stream is closed before the rename; closeQuietly below only matters when an
            // earlier step threw.
            localFileOutputStream.close();
            if (!tmpFile.renameTo(localFile)) {
                throw new IOException("Cannot replace client file");
            }
        } catch (IOException localIOException) {
            Log.e(TAG, "Cannot write client file", localIOException);
            tmpFile.delete();
        } finally {
            IoUtils3.closeQuietly(localFileOutputStream);

        }
    }

    /**
     * Returns true when paramString matches, ignoring case, any package that shares the calling
     * uid. An empty name, an exception during lookup or no packages gives false.
     */
    public final boolean isCallerPackage(String paramString, PackageManager paramPackageManager) {
        boolean b = false;
        if (TextUtils.isEmpty(paramString)) {
            return b;
        }
        int i = Binder.getCallingUid();
        String[] arrayOfString = null;
        try {
            arrayOfString = paramPackageManager.getPackagesForUid(i);
        } catch (Exception localException) {

        }
        if ((arrayOfString == null) || (arrayOfString.length <= 0)) {
            return b;
        }
        for (int j = 0; j < arrayOfString.length; j++) {
            if (paramString.equalsIgnoreCase(arrayOfString[j])) {
                b =true;
            }
        }
        return b;
    }

    /**
     * Reports through the callback instead of throwing. It sends onResult(null) for this process
     * or this app's own package, onError for a package the caller does not own or that fails the
     * checker, and onVerifyCustome with the checker's ClientInfo on success.
     */
    public void verifyClient(Context paramContext, String paramString, PackageManager paramPackageManager, AuthCallback paramOAuthRemoteCallback) throws RemoteException {
        int i = Binder.getCallingUid();
        if (android.os.Process.myUid() == i) {
            if (paramOAuthRemoteCallback != null) {
                paramOAuthRemoteCallback.onResult(null);
            }

            return;
        }
        if (!isCallerPackage(paramString, paramPackageManager)) {
            if (paramOAuthRemoteCallback != null) {
                paramOAuthRemoteCallback.onError(10002, 20008, null);
            }

            return;
        } else if (paramContext.getPackageName().equals(paramString)) {
            if (paramOAuthRemoteCallback != null) {
                paramOAuthRemoteCallback.onResult(null);
            }

            return;
        }
        // A failed check stores ClientInfo.create(paramString) for the package, so later checkAuth
        // calls find an entry and decide by its isInvalid. The error passes 20019 as its third
        // argument.
        ClientAuthChecker localClientAuthChecker = new ClientAuthChecker(paramString);
        if (!localClientAuthChecker.verify(paramContext)) {
            ClientInfo localClientInfo = ClientInfo.create(paramString);
            clientInfos.put(paramString, localClientInfo);
            if (paramOAuthRemoteCallback != null) {
                paramOAuthRemoteCallback.onError(10002, 20008, Integer.toString(20019));
            }

            return;
        }
        if (paramOAuthRemoteCallback != null) {
            // The verified ClientInfo goes to the callback but is not stored; putClientInfo does
            // that.
            paramOAuthRemoteCallback.onVerifyCustome(localClientAuthChecker.getClientInfo());
        }
    }

    public void putClientInfo(String paramString, ClientInfo paramClientInfo) {
        clientInfos.put(paramString, paramClientInfo);
    }

    public ClientInfo getClientInfo(String paramString) {
        return this.clientInfos.get(paramString);
    }

    /**
     * Returns true or throws SecurityException, never false. After the same uid and package checks
     * as verifyClient, it needs a stored ClientInfo that is not isInvalid. A missing or invalid
     * entry sends onError with 20007 before the throw, and a valid one is handed to
     * onVerifyCustome.
     */
    public final boolean checkAuth(Context context, String pkg, PackageManager pm, AuthCallback authCallback) throws RemoteException {
        int uid = Binder.getCallingUid();
        if (android.os.Process.myUid() == uid) {
            return true;
        }
        if (!isCallerPackage(pkg, pm)) {
            if (authCallback != null) {
                authCallback.onError(10002, 20008, null);
            }
            throw new SecurityException("Invalid package.");
        }
        if (context.getPackageName().equals(pkg)) {
            return true;
        }

        ClientInfo localClientInfo = clientInfos.get(pkg);
        if (localClientInfo == null) {
            if (authCallback != null) {
                authCallback.onError(10002, 20007, null);
            }
            throw new SecurityException("Need auth client.");
        }
        if (localClientInfo.isInvalid()) {
            if (authCallback != null) {
                authCallback.onError(10002, 20007, null);
            }
            throw new SecurityException("Permission Deny: Invalid client app");
        }
        if (authCallback != null) {
            authCallback.onVerifyCustome(localClientInfo);
        }
        return true;
    }
}
