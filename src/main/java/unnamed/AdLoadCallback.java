/*
 * Callbacks that tell a caller how an ad load and its display turn out.
 */
package unnamed;

public interface AdLoadCallback {
    void onAdLoaded();
    void onAdDelayed(long delay);

    void onAdClicked();
    void onAdClosed();
    void onAdFailed();
    void onAdExposed();
}
