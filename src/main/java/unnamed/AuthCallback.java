package unnamed;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Outcome of the account service's check of a calling app (PayAuthManager): accepted outright,
 * refused, or its stored ClientInfo handed over for the caller to judge.
 */
public interface AuthCallback {
    void onResult(Bundle result) throws RemoteException;

    void onError(int from, int errorCode, String error) throws RemoteException;

    void onVerifyCustome(ClientInfo clientInfo) throws RemoteException;
}
