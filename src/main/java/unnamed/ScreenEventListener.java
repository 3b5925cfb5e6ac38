/*
 * Receives battery snapshots and power connect and disconnect events.
 */
package unnamed;

public interface ScreenEventListener {
    void onBatteryChanged(BatteryInfo data);

    void onPowerConnected();

    void onPowerDisconnected();
}
