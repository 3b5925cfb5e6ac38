/*
 * Plain record of a peer's endpoint, 20-byte id, four state bytes, a lastSeen value, an ip and a
 * port.
 */
package unnamed;

class PeerEntry {
    Endpoint address;
    byte[] peerId = new byte[20];
    byte seeding;
    byte choke;
    byte interested;
    byte snubbed;
    int lastSeen;
    int ip;
    int port;
}
