package unnamed;

/**
 * Reports success to the listener once SSO deletion finishes after a successful RPC; the Boolean
 * result is ignored.
 */
class SsoAccountDeleter$1$1 implements AccountDeleter.ResultCallback<Boolean> {
    final SsoAccountDeleter$1 rpcCallback;

    SsoAccountDeleter$1$1(SsoAccountDeleter$1 ssoAccountDeleter$1) {
        this.rpcCallback = ssoAccountDeleter$1;
    }

    @Override
    public void onResult(Boolean resultData) {
        if (this.rpcCallback.listener != null) {
            this.rpcCallback.listener.onSuccess();
        }
    }
}
