package unnamed;

/**
 * Reports success after SSO deletion that followed one of the error codes treated as success; the
 * result is ignored.
 */
class SsoAccountDeleter$1$2 implements AccountDeleter.ResultCallback<Boolean> {
    final SsoAccountDeleter$1 rpcCallback;

    SsoAccountDeleter$1$2(SsoAccountDeleter$1 ssoAccountDeleter$1) {
        this.rpcCallback = ssoAccountDeleter$1;
    }

    @Override
    public void onResult(Boolean resultData) {
        if (this.rpcCallback.listener != null) {
            this.rpcCallback.listener.onSuccess();
        }
    }
}
