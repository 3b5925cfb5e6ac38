/*
 * Reports whether an action succeeded, or its error type, code and message.
 */
package unnamed;

public interface ActionCallback {

    public void onSuccess();

    public void onError(int errorType, int errno, String errmsg);

}
