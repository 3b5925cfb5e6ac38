package unnamed;

/**
 * The outcome of a server check that returns nothing but success (the weak-password check).
 */
public interface ResultCallback {

    void onSuccess();

    void onError(int errorType, int errno, String errmsg);
}
