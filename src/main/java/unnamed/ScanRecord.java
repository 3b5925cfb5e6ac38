package unnamed;

/**
 * One scanned cell or Wi-Fi access point. The key is the record's address (macAddress);
 * records sort by signal, strongest first.
 */
abstract class ScanRecord implements Comparable<ScanRecord> {
    protected String macAddress;
    protected String ssid;
    protected boolean valid;
    private int signal;
    private long timestamp;
    private boolean current;

    /** Cell ids that the system leaves unknown read as negative or Integer.MAX_VALUE. */
    static boolean isValidId(int id) {
        return id >= 0 && id != Integer.MAX_VALUE;
    }

    public abstract String getRecordString();

    /** Latitude and longitude, where the record carries them (CDMA base stations); else null. */
    public double[] getCoordinates() {
        return null;
    }

    public final String getKey() {
        return macAddress;
    }

    public final boolean isValid() {
        return valid;
    }

    public final int getSignal() {
        return signal;
    }

    public final void setSignal(int signal) {
        this.signal = signal;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    public final void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public final boolean isCurrent() {
        return current;
    }

    public final void setCurrent(boolean current) {
        this.current = current;
    }

    @Override
    public int compareTo(ScanRecord other) {
        return Integer.compare(other.signal, signal);
    }
}
