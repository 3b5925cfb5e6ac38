/*
 * Receives Android messages; WeakCallbackHandler delivers to it only while it is still reachable.
 */
package unnamed;

import android.os.Message;

public interface MessageCallback {
    void onMessage(Message msg);
}
