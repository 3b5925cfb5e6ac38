package unnamed;

/** A uTP packet kept in the send buffer until acked: its bytes and resend bookkeeping (UtpConnection). */
class OutgoingPacket {
    /** Whole packet length (header + payload) and payload length in bytes. */
    int length;
    int payloadLength;
    /** When it was last sent (ms), how often it was sent, and whether it is due for resending. */
    long sentTime;
    int transmissions;
    boolean needResend;
    byte[] data;
}
