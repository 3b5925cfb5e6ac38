package unnamed;

/** Stand-in for the keep-alive SDK's policy callback interface (process start/stop, screen on/off). */
public interface KeepLiveReceiver {
    void onScreenOn();

    void onScreenOff();

    void onDestroy();

    void onStart();
}
