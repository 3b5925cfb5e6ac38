/*
 * Callback handed an Android Message to process.
 */
package unnamed;

import android.os.Message;

public interface ScreenStateListener {
    void handleMessage(Message msg);
}
