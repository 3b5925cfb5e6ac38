/*
 * Reports that an activation email was sent, or why sending failed.
 */
package unnamed;

public interface ActiveEmailCallback {

    public abstract void onSendActiveEmail();

    public abstract void onSendActiveEmailError(int errorType, int errno,
            String errmsg);

}
