/*
 * Plain holder for a timestamp, a port, twelve address bytes and two flag bytes.
 */
package unnamed;

class TrackerHeader {
    public int timestamp;
    public short port;
    public byte[] addressBytes = new byte[12];
    public byte flagsA;
    public byte flagsB;
}
