package unnamed;

/** A peer the tracker named for a task, and its session counters (PeerManager). */
class PeerInfo {
    int state;
    /** IPv4 address as an int, and port, as the tracker sent them. */
    int address;
    short port;
    byte flagsA;
    byte flagsB;
    /** True when the peer was announced with its info-hash (an incoming handshake). */
    boolean incoming;
    byte[] peerId = new byte[20];
    int sessionId;
    /** Pieces the peer has. */
    BitVector bitfield = new BitVector();
    long lastSeen;
    long lastSent;
    long bytesSent;
    long bytesReceived;
    int messageCount;
    int requestCount;
    int lastPieceStat;
}
