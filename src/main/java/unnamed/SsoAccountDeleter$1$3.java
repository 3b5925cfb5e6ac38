package unnamed;

/**
 * Reports success after SSO deletion forced by a listener that intercepted the error; the result
 * is ignored.
 */
class SsoAccountDeleter$1$3 implements AccountDeleter.ResultCallback<Boolean> {
    final SsoAccountDeleter$1 rpcCallback;

    SsoAccountDeleter$1$3(SsoAccountDeleter$1 ssoAccountDeleter$1) {
        this.rpcCallback = ssoAccountDeleter$1;
    }

    @Override
    public void onResult(Boolean resultData) {
        if (this.rpcCallback.listener != null) {
            this.rpcCallback.listener.onSuccess();
        }
    }
}
