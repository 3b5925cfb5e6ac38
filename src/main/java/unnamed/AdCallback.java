/*
 * Callback pair through which ad loaders report a load result and a close.
 */
package unnamed;

public interface AdCallback {
    public void onAdResult(boolean success);

    public void onAdClosed();
}
