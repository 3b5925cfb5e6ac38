package unnamed;

/**
 * This is the interface for a listener on status changes on account subsystem.
 */
public interface AccountsListener {
    /**
     * Callback for account state changes.
     *
     * @param reason         the reasons to trigger such event.
     * @param changedAccount the account that changed.
     */
    void onAccountsChanged(int reason, int changedAccount);

    /**
     * Callback for operation cancels.
     *
     * @param requestSn request sequence of each request.
     */
    void onOperationCanceled(long requestSn);
}
