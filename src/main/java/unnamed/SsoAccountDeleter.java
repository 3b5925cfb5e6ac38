package unnamed;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

public class SsoAccountDeleter {
    // Lets the RPC callback reach the private deleteAccountWithSso.
    public static void callDeleteAccountWithSso(SsoAccountDeleter deleter, Context context, QihooAccount account, AccountDeleter.ResultCallback callback) {
        deleter.deleteAccountWithSso(context, account, callback);
    }

    /**
     * If the SSO manager class cannot be loaded or created, deletion is reported as successful so
     * the caller still proceeds.
     */
    private void deleteAccountWithSso(Context context, QihooAccount account, AccountDeleter.ResultCallback<Boolean> callback) {
        try {
            ((AccountDeleter) Class.forName("com.qihoo360.accounts.sso.SsoAccountManager").newInstance()).deleteAccounts(context, account, callback);
        } catch (Exception e) {
            callback.onResult(true);
        }
    }

    public interface DeleteCallback {
        void onError(int i, int i2, String str, RpcResponseInfo rpcResponseInfo);

        boolean interceptError();

        void onSuccess();
    }
}
