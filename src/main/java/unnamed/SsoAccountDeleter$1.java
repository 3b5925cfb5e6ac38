package unnamed;

import android.content.Context;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * RPC callback that, on success or on selected errors, goes on to delete the account through SSO
 * before notifying the listener.
 */
public class SsoAccountDeleter$1 implements RpcCallback {
    final QihooAccount account;
    final Context context;
    final SsoAccountDeleter deleter;
    final SsoAccountDeleter.DeleteCallback listener;

    SsoAccountDeleter$1(SsoAccountDeleter deleter, Context context, QihooAccount qihooAccount, SsoAccountDeleter.DeleteCallback deleteCallback) {
        this.deleter = deleter;
        this.context = context;
        this.account = qihooAccount;
        this.listener = deleteCallback;
    }

    @Override
    public void onRpcSuccess(RpcResponseInfo responseInfo) {
        SsoAccountDeleter.callDeleteAccountWithSso(this.deleter, this.context, this.account, new SsoAccountDeleter$1$1(this));
    }

    @Override
    public void onRpcError(int error, int errno, String message, RpcResponseInfo responseInfo) {
        boolean handleByComment;
        boolean forceExecute = true;
        // These errno values are handled like success and always proceed to SSO deletion, whatever
        // the listener says.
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
            SsoAccountDeleter.callDeleteAccountWithSso(this.deleter, this.context, this.account, new SsoAccountDeleter$1$2(this));
            return;
        }
        // Other errors go to SSO deletion only when a listener exists and its interceptError
        // returns true; otherwise the error is passed on, or dropped when there is no listener.
        if (this.listener == null || !this.listener.interceptError()) {
            forceExecute = false;
        }
        if (forceExecute) {
            SsoAccountDeleter.callDeleteAccountWithSso(this.deleter, this.context, this.account, new SsoAccountDeleter$1$3(this));
        } else if (this.listener != null) {
            this.listener.onError(error, errno, message, responseInfo);
        }
    }
}
