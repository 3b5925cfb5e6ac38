package unnamed;

/**
 * What the SSO client manager reports about its connection to an account service.
 */
public interface ServiceCallback {
    void onServiceConnected();

    void onServiceDisconnected();

    void onServiceError(int reason);
}
