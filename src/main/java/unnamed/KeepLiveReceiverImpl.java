/*
 * Forwards screen and start events to KeepAliveManager as state codes 3 for screen on, 2 for
 * screen off and 1 for start, and in the plugin process also calls its screen handlers.
 */
package unnamed;

import android.util.Log;

public class KeepLiveReceiverImpl implements KeepLiveReceiver {

    private final String tag = "KeepLiveReceiverImpl";

    @Override
    public void onScreenOn() {
        sendState(3);
        if (ProcessFlags.isPluginProcess) {
            KeepAliveManager.getInstance().handleScreenOn();
        }
    }

    @Override
    public void onScreenOff() {
        sendState(2);
        if (ProcessFlags.isPluginProcess) {
            KeepAliveManager.getInstance().handleScreenOff();
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStart() {
        sendState(1);
    }

    /**
     * Exceptions from the manager are logged and swallowed, so a failed update does not keep the
     * screen handlers from running.
     */
    private void sendState(int state) {
        try {
            KeepAliveManager.getInstance().updateState(state);
        } catch (Exception e) {
            Log.e(tag, "Error: " + e.getMessage());
        }
    }
}
