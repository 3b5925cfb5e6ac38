package unnamed;

/**
 * Receives TelephonyMonitor's call-state and cell-location changes.
 */
public interface CellListener {
    void onCallStateChanged(int state, String number);

    void onCellChanged(String type, int lac, int cid);
}
