package unnamed;

/**
 * The serving cell as TelephonyMonitor parses it.
 */
public class CellInfo {
    public String type;
    public int lac;
    public int cid;
    public int callState;
}
