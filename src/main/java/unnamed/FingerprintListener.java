package unnamed;

/**
 * Told by FingerprintDispatcher when a fingerprint was recognised.
 */
public interface FingerprintListener {
    void onSucceeded();
}
