/*
 * Deletes an account locally through a single-sign-on manager loaded by reflection, driven by the
 * outcome of a remote call. SsoDeletingRpcCallback receives that outcome. On RPC success, on errno
 * 1042, 1051 or 5016, or when the listener chooses to intercept an error, it runs the local
 * deletion and then reports onSuccess. Any other error goes to the listener's onError.
 * AccountCookieParams is a parameter map filled from the account's two cookie fields.
 */
package unnamed;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

import java.util.HashMap;

public class SsoAccountDeleter {
    // Lets the RPC callback reach the private deleteAccountWithSso.
    public static void callDeleteAccountWithSso(SsoAccountDeleter deleter, Context context, QihooAccount account, AccountDeleter.ResultCallback callback) {
        deleter.deleteAccountWithSso(context, account, callback);
    }

    /**
     * Loads the manager class by name, instantiates it and casts it to AccountDeleter. If loading,
     * instantiation, the cast or the call throws an Exception, the callback receives true, so
     * callers see success even when no manager is present.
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

        /**
         * Returning true makes SsoDeletingRpcCallback treat an ordinary RPC error as success: it
         * deletes locally and calls onSuccess instead of onError.
         */
        boolean interceptError();

        void onSuccess();
    }

    /**
     * Holds what the follow-up local deletion needs. The listener may be null, in which case every
     * outcome is silently dropped.
     */
    public static class SsoDeletingRpcCallback implements RpcCallback {
        final QihooAccount account;
        final Context context;
        final SsoAccountDeleter deleter;
        final SsoAccountDeleter.DeleteCallback listener;

        SsoDeletingRpcCallback(SsoAccountDeleter deleter, Context context, QihooAccount qihooAccount, SsoAccountDeleter.DeleteCallback deleteCallback) {
            this.deleter = deleter;
            this.context = context;
            this.account = qihooAccount;
            this.listener = deleteCallback;
        }

        @Override
        public void onRpcSuccess(RpcResponseInfo responseInfo) {
            SsoAccountDeleter.callDeleteAccountWithSso(this.deleter, this.context, this.account, new RpcSuccessSsoResultCallback(this));
        }

        @Override
        public void onRpcError(int error, int errno, String message, RpcResponseInfo responseInfo) {
            boolean handleByComment;
            boolean forceExecute = true;
            // These three errno values take the same path as a success: the account is still
            // deleted locally and the listener hears onSuccess.
            switch (errno) {
                case 1042:
                case 1051:
                case 5016:
                    handleByComment = true;
                    break;
                default:
                    handleByComment = false;
                    break;
            }
            if (handleByComment) {
                SsoAccountDeleter.callDeleteAccountWithSso(this.deleter, this.context, this.account, new SuccessErrnoSsoResultCallback(this));
                return;
            }
            // forceExecute stays true only when a listener exists and asks to intercept. With a
            // null listener the error is neither forced nor reported anywhere.
            if (this.listener == null || !this.listener.interceptError()) {
                forceExecute = false;
            }
            if (forceExecute) {
                SsoAccountDeleter.callDeleteAccountWithSso(this.deleter, this.context, this.account, new InterceptedErrorSsoResultCallback(this));
            } else if (this.listener != null) {
                this.listener.onError(error, errno, message, responseInfo);
            }
        }

        /**
         * The Boolean result is ignored, so onSuccess fires even if the deletion reports false.
         * The two sibling callbacks below behave identically and differ only in which RPC path
         * created them.
         */
        static class RpcSuccessSsoResultCallback implements AccountDeleter.ResultCallback<Boolean> {
            final SsoDeletingRpcCallback rpcCallback;

            RpcSuccessSsoResultCallback(SsoDeletingRpcCallback rpcCallback) {
                this.rpcCallback = rpcCallback;
            }

            @Override
            public void onResult(Boolean resultData) {
                if (this.rpcCallback.listener != null) {
                    this.rpcCallback.listener.onSuccess();
                }
            }
        }

        static class SuccessErrnoSsoResultCallback implements AccountDeleter.ResultCallback<Boolean> {
            final SsoDeletingRpcCallback rpcCallback;

            SuccessErrnoSsoResultCallback(SsoDeletingRpcCallback rpcCallback) {
                this.rpcCallback = rpcCallback;
            }

            @Override
            public void onResult(Boolean resultData) {
                if (this.rpcCallback.listener != null) {
                    this.rpcCallback.listener.onSuccess();
                }
            }
        }

        static class InterceptedErrorSsoResultCallback implements AccountDeleter.ResultCallback<Boolean> {
            final SsoDeletingRpcCallback rpcCallback;

            InterceptedErrorSsoResultCallback(SsoDeletingRpcCallback rpcCallback) {
                this.rpcCallback = rpcCallback;
            }

            @Override
            public void onResult(Boolean resultData) {
                if (this.rpcCallback.listener != null) {
                    this.rpcCallback.listener.onSuccess();
                }
            }
        }
    }

    /**
     * Construction reads the account's qCookie and tCookie fields into keys "Q" and "T", so
     * passing a null account throws NullPointerException.
     */
    public static class AccountCookieParams extends HashMap<String, String> {
        final QihooAccount account;
        final SsoAccountDeleter deleter;

        AccountCookieParams(SsoAccountDeleter deleter, QihooAccount qihooAccount) {
            this.deleter = deleter;
            this.account = qihooAccount;
            put("Q", qihooAccount.qCookie);
            put("T", qihooAccount.tCookie);
        }
    }
}
