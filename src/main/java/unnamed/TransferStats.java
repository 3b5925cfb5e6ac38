/*
 * Plain counters of bytes sent, received and lost, plus retransmits, resets and timeouts.
 */
package unnamed;

class TransferStats {
    public long bytesSent;
    public long bytesReceived;
    public long bytesLost;
    public long retransmits;
    public long resets;
    public long timeouts;

    TransferStats() {}
}
