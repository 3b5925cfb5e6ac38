/*
 * Callback reporting either success or failure with a reason string.
 */
package unnamed;

public interface StatusCallback {
    void onSuccess();

    void onFailure(String reason);
}
