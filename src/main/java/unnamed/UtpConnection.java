package unnamed;

import com.qihoo.pdown.taskmgr.BigNatType;
import com.qihoo.pdown.taskmgr.CONN_STATE;
import com.qihoo.pdown.taskmgr.CTrackerAgent;
import com.qihoo.pdown.taskmgr.eutp_st;

import java.net.InetSocketAddress;
import java.util.LinkedList;

public class UtpConnection extends SocketHandler {
    /**
     * Twenty bytes taken from peer.getInfoHash; sent as the info hash in the SYN and compared with
     * the info hash carried by an incoming SYN.
     */
    byte[] localSeed = new byte[20];
    /**
     * Twenty bytes taken from peer.getPeerId; compared with the peer id carried by an incoming
     * SYN, or overwritten by it when there is no peer.
     */
    byte[] remoteSeed = new byte[20];
    /**
     * Stream reassembly buffer for onData, allocated lazily at 32768 bytes and doubled on demand
     * up to 2097152.
     */
    byte[] recvBuffer = null;
    /**
     * Receives one sample per acked packet after the first RTT measurement; its sum is the divisor
     * in updateSendWindow, with 50 used when the sum is not positive.
     */
    RttEstimator rttSamples = new RttEstimator();
    /**
     * Fed with the nonzero header.mask values from received packets; its minimum caps the delay
     * term in applyCongestionControl, and onPacket shifts it by the drop whenever delayHist's sum
     * falls.
     */
    RttEstimator delayBase = new RttEstimator();
    /**
     * Fed with the one-way delay that this side measures from each received packet's timestamp.
     */
    RttEstimator delayHist = new RttEstimator();
    /**
     * Holds the 8 bytes carried by a type-2 extension in a received packet.
     */
    byte[] sackBytes = new byte[8];

    /**
     * The four engine singletons are fetched again in the constructor if they are null here, and
     * ready becomes true only when all four are present.
     */
    private CTrackerAgent trackerAgent = Engine.getTrackerInstance();
    private AsyncNetwork socketManager = Engine.getNetworkManagerInstance();
    private UtpManager packetSender = Engine.getUtpManagerInstance();
    private TaskManager registry = Engine.getTaskManagerInstance();
    /**
     * Out-of-order payloads keyed by sequence number, each stored as a 4-byte length followed by
     * the payload bytes.
     */
    RingBuffer reorderBuffer = new RingBuffer();
    /**
     * OutgoingPacket objects keyed by sequence number, from the oldest unacked packet (seqNr -
     * inFlight) up to seqNr - 1; ackPacket clears a slot once its packet is acked.
     */
    RingBuffer sendBuffer = new RingBuffer();
    /**
     * Requests parsed from type-4 onSendDone events; onTimerTick hands one per tick to
     * registry.setTaskWindow.
     */
    LinkedList<RequestMessage2> pendingPackets = new LinkedList<RequestMessage2>();
    LinkedList<Integer> ackList = new LinkedList<Integer>();
    /**
     * False when any engine singleton was missing at construction; most methods then do nothing
     * and return false, 0 or nothing.
     */
    private boolean ready = false;
    /**
     * Count of packets held in reorderBuffer; while it is nonzero, sendAck adds a selective-ack
     * mask and the in-order drain loop in onPacket keeps running.
     */
    short queuedCount = 0;
    /**
     * Set by processSelectiveAck to the number of outstanding sequence numbers it walked; fast
     * resends happen only while it is below 3.
     */
    byte dupAckCount = 0;
    /**
     * Payload bytes delivered since the last ack went out; more than 4100 forces an ack.
     */
    int pendingBytes = 0;
    /**
     * Smoothed round trip time in ms; 0 means no sample has been taken yet.
     */
    long srtt;
    /**
     * Retransmit timeout restored after every ack, computed by ackPacket as max(srtt + 4 * rttVar,
     * 500).
     */
    long initialTimeout;
    long rttVar;
    short seqNr;
    short ackNr;
    int maxRemoteWindow; // their last advertised window size
    /**
     * Time by which a delayed ack is due; resetAckTimer pushes it 1879048192 ms ahead, and
     * received data pulls it in to 1, 5 or 50 ms from now.
     */
    long sendDeadline;
    /**
     * Refreshed by sendRaw on every send, so onTimerTick sends a keep-alive only after 30000 ms
     * pass with nothing sent.
     */
    long lastRecvTime;
    /**
     * Starts 100 ms in the past so the first shrinkWindow call is allowed at once.
     */
    long lastShrinkTime;
    long lastUpdateTime; // last time the send window was refilled
    /**
     * Sending credit stored in hundredths of a byte: canSend compares sendWindow / 100 with a
     * packet size, and updateSendWindow refills it over time.
     */
    int sendWindow;
    // number of packets sent but not yet acked
    short inFlight;
    // the sequence number of the last packet we received an ack for
    short lastAckedSeq;
    // max packet size
    short mtuSize;
    // max payload per packet (packet size minus header)
    int payloadSize;
    // set while waiting for a direct connection before asking for hole punching
    boolean natPending;
    // protocol flags: 0x20 resending after a timeout, 0x10 FIN received
    byte flags;
    // sequence number of the received FIN packet
    short finSeq;
    // sequence number at which resending after a timeout started
    short recoverSeq;
    // last measured one-way delay, echoed to the peer
    int replyDiff;
    /**
     * Window advertised to the peer; every header writes it into its checksum field, and onPacket
     * reads the peer's value from the same field.
     */
    int receiveWindow;
    /**
     * The connection sends with sendConnId and receives with recvConnId; the two differ by one,
     * and the sides mirror each other (see connect and the SYN branch of onPacket).
     */
    short sendConnId;
    short recvConnId;
    short baseConnId;
    /**
     * Checked only in the idle branch of onTimerTick, where a passed retryTime causes either a
     * disconnect (more than 3 retries) or a hole-punch request.
     */
    long retryTime;
    long retryCount;
    /**
     * A deadline, despite the name: onPacket sets it 15000 ms ahead when the peer advertises a
     * zero window, and once it passes, onTimerTick assumes a 300-byte window.
     */
    long zeroWindowTime;
    /**
     * Grows in onTimeout (doubling below 4000 ms, then adding 2000 ms) and goes back to
     * initialTimeout on each ack.
     */
    long retransmitTimeout;
    long retransmitDeadline;
    /**
     * Congestion window in bytes; it starts at one payload, is kept at 10 or more and at most
     * maxCongestionWindow.
     */
    int congestionWindow;
    CONN_STATE state;
    int defaultReceiveWindow;
    int maxCongestionWindow;
    long bytesSent;
    long bytesReceived;
    long duplicateBytes;
    long retransmittedBytes;
    long fastResentBytes;
    /**
     * Payload bytes sent but not yet acked and not marked for resend; sendPacket adds to it, while
     * ackPacket and onTimeout subtract.
     */
    int bytesInFlight;
    /**
     * Last time canSend found the window full; applyCongestionControl halves growth when this is
     * more than 300 ms old.
     */
    long lastWindowFullTime;
    PeerConnection peer;
    InetSocketAddress remoteAddress;
    /**
     * Set when a connect attempt needs the tracker but it is not logged in; onTimerTick retries
     * tryConnect once it is.
     */
    boolean waitingForTracker;
    /**
     * Set by checkReceivePause; while set, getReceiveWindow advertises 0.
     */
    boolean receivePaused;
    boolean accepted;
    int recvBufferCapacity;
    int recvBufferLength;
    /**
     * Set once a handshake message (first byte 19) has been parsed; until then processMessage
     * accepts only handshakes.
     */
    boolean handshakeDone;
    boolean spareFlag;
    /**
     * Time at which a direct-connect attempt is abandoned in favour of hole punching, 5000 ms
     * after the SYN; 0 means no attempt is pending.
     */
    long directConnectDeadline;
    /**
     * Ordinal of a BigNatType value, taken from the peer or set to NatTypeUnknown when there is
     * none.
     */
    int remoteNatType;
    // smallest round trip time seen by the last selectiveAckedBytes call
    private long sackMinRtt;

    /**
     * Sets every field to its starting value; the peer may be null (the accepting side), in which
     * case the seeds stay zero until an incoming SYN fills them.
     */
    public UtpConnection(PeerConnection peer) {
        delayBase.reset();
        delayHist.reset();
        srtt = 0L;
        initialTimeout = 3000L;
        rttVar = 800L;
        seqNr = 1;
        ackNr = 0;
        maxRemoteWindow = 76500;
        // Pushes the delayed-ack deadline far into the future, so no ack is due until data
        // arrives.
        sendDeadline = DownloadHelper.totalBytes + 1879048192L;
        lastRecvTime = DownloadHelper.totalBytes;
        lastShrinkTime = DownloadHelper.totalBytes - 100L;
        lastUpdateTime = DownloadHelper.totalBytes;
        sendWindow = 30000;
        inFlight = 0;
        lastAckedSeq = seqNr;
        mtuSize = 1438;
        // Payload per packet is the MTU minus the wire header length.
        payloadSize = mtuSize - WireHeader.getLength();
        natPending = false;
        flags = 0;
        finSeq = 0;
        recoverSeq = 0;
        replyDiff = 0;
        for (int index = 0; index < sackBytes.length; index++) {
            sackBytes[index] = 0;
        }
        receiveWindow = 0;
        sendConnId = 0;
        recvConnId = 0;
        baseConnId = 0;
        // Overrides the earlier assignment, so the first updateSendWindow call measures elapsed
        // time from clock 0.
        lastUpdateTime = 0L;
        retryTime = 0L;
        retryCount = 0L;
        zeroWindowTime = 1500L;
        retransmitTimeout = 1500L;
        retransmitDeadline = DownloadHelper.totalBytes + retransmitTimeout;
        // The congestion window starts at a single packet's payload, and applyCongestionControl
        // grows it as acks arrive.
        congestionWindow = payloadSize;
        state = CONN_STATE.CS_IDLE;
        defaultReceiveWindow = 3670016;
        maxCongestionWindow = 3670016;
        this.bytesSent = 0L;
        bytesReceived = 0L;
        duplicateBytes = 0L;
        retransmittedBytes = 0L;
        fastResentBytes = 0L;
        bytesInFlight = 0;
        lastWindowFullTime = 0L;
        this.peer = peer;
        remoteAddress = new InetSocketAddress(DownloadHelper.parseIpAddress("0.0.0.0"), 80);
        for (int index = 0; index < localSeed.length; index++) {
            localSeed[index] = 0;
        }
        for (int index = 0; index < remoteSeed.length; index++) {
            remoteSeed[index] = 0;
        }
        waitingForTracker = false;
        receivePaused = false;
        accepted = false;
        recvBuffer = null;
        recvBufferCapacity = 0;
        recvBufferLength = 0;
        handshakeDone = false;
        spareFlag = false;
        directConnectDeadline = 0L;
        if (peer != null) {
            remoteNatType = peer.getNatType();
            peer.getInfoHash(localSeed);
            peer.getPeerId(remoteSeed);
        } else {
            remoteNatType = BigNatType.NatTypeUnknown.ordinal();
        }
        if (trackerAgent == null) {
            trackerAgent = Engine.getTrackerInstance();
        }
        if (socketManager == null) {
            socketManager = Engine.getNetworkManagerInstance();
        }
        if (packetSender == null) {
            packetSender = Engine.getUtpManagerInstance();
        }
        if (registry == null) {
            registry = Engine.getTaskManagerInstance();
        }
        if (trackerAgent != null && socketManager != null && packetSender != null && registry != null) {
            ready = true;
        }
    }

    @Override
    boolean connect(InetSocketAddress address, boolean flag) {
        boolean result = true;
        if (!ready) {
            result = false;
        } else {
            this.remoteAddress = address;
            DownloadHelper.totalBytes = DownloadHelper.nowMillis();
            retransmitTimeout = 1500L;
            retransmitDeadline = DownloadHelper.totalBytes + retransmitTimeout;
            // Random id masked with 0x2fff. This side receives on the base id and sends on base +
            // 1; the SYN carries the base id, and the acceptor then sends on the base id and
            // receives on base + 1, so each side's send id is the other's receive id.
            baseConnId = (short) ((short) (int) (Math.random() * 1000.0 * 1000.0 * 1000.0) & 0x2fff);
            recvConnId = baseConnId;
            sendConnId = (short) (baseConnId + 1);
            seqNr = 1;
            receiveWindow = getReceiveWindow();
            super.remoteAddress = this.remoteAddress;
            packetSender.addConnection(this);
            socketManager.asyncCreateUdpSocket(this);
        }
        return result;
    }

    /**
     * Accepting side: records the address and registers, leaving connection ids to be taken from
     * the incoming SYN in onPacket.
     */
    boolean accept(InetSocketAddress address) {
        boolean result = true;
        if (!ready) {
            result = false;
        } else {
            if (DownloadHelper.debugMode) {
                Logger.debug("UTP TryAccept:ip:" + address.getAddress().getHostAddress() + " port:" + address.getPort());
            }
            accepted = true;
            this.remoteAddress = address;
            super.remoteAddress = this.remoteAddress;
            packetSender.addConnection(this);
            socketManager.asyncCreateUdpSocket(this);
            packetSender.addConnection(this);
        }
        return result;
    }

    /**
     * Registers the connection and starts connecting; the address argument is not used, since
     * super.remoteAddress must already be set.
     */
    public void start(InetSocketAddress address) {
        if (ready) {
            packetSender.addConnection(this);
            tryConnect();
        }
    }

    // picks direct connect, hole punching or both depending on the NAT types of both sides
    void tryConnect() {
        if (ready) {
            if (DownloadHelper.debugMode) {
                Logger.debug("UTP TryUtpConnect " + super.remoteAddress.getAddress().getHostAddress() + ":"
                        + super.remoteAddress.getPort() + " NAT:" + remoteNatType);
            }
            natPending = false;
            // Open remote NAT: send the SYN at once and allow 5000 ms for a direct answer;
            // onTimerTick requests hole punching if none comes.
            if (BigNatType.NatTypeOpen.ordinal() == remoteNatType) {
                sendSyn();
                natPending = true;
                directConnectDeadline = DownloadHelper.totalBytes + 5000L;
            } else if (!trackerAgent.isLoginned() && BigNatType.NatTypeConeNat.ordinal() == remoteNatType) {
                natPending = true;
                directConnectDeadline = DownloadHelper.totalBytes + 5000L;
                sendSyn();
            } else if (!trackerAgent.isLoginned()) {
                waitingForTracker = true;
            } else if (remoteNatType != BigNatType.NatTypeSymNat.ordinal()
                    && remoteNatType != BigNatType.NatTypeSymFirewall.ordinal()) {
                // The nested tests decide the outcome. Local port-restricted, or local restricted
                // with a non-cone remote, gives hole punch plus SYN. Remote restricted or
                // port-restricted with a local cone gives the same. Otherwise a SYN is sent, with
                // a 5000 ms direct-connect wait unless the local NAT is symmetric.
                if (Globals.localNatType != BigNatType.NatTypePortRestrictedNat.ordinal() && (Globals.localNatType
                        != BigNatType.NatTypeRestrictedNat.ordinal() || remoteNatType == BigNatType.NatTypeConeNat.ordinal())) {
                    if (remoteNatType != BigNatType.NatTypePortRestrictedNat.ordinal()
                            && remoteNatType != BigNatType.NatTypeRestrictedNat.ordinal()
                            || Globals.localNatType != BigNatType.NatTypeConeNat.ordinal()) {
                        if (BigNatType.NatTypeSymNat.ordinal() <= remoteNatType
                                && BigNatType.NatTypeRestrictedNat.ordinal() == Globals.localNatType) {
                            requestHolePunch();
                        } else {
                            if (Globals.localNatType != BigNatType.NatTypeSymNat.ordinal()
                                    && Globals.localNatType != BigNatType.NatTypeSymFirewall.ordinal()) {
                                natPending = true;
                                directConnectDeadline = DownloadHelper.totalBytes + 5000L;
                            }
                            sendSyn();
                        }
                    } else {
                        requestHolePunch();
                        sendSyn();
                    }
                } else {
                    requestHolePunch();
                    sendSyn();
                }
            } else {
                // Remote symmetric NAT or firewall: only hole punching is requested.
                requestHolePunch();
            }
        }
    }

    @Override
    boolean close(boolean flag) {
        boolean result;
        if (!ready) {
            result = false;
        } else {
            socketManager.asyncCloseUtpSocket(this);
            result = true;
        }
        return result;
    }

    @Override
    boolean send(byte[] data, int length) {
        boolean result = false;
        if (ready) {
            byte[] copy = new byte[length];
            System.arraycopy(data, 0, copy, 0, length);
            socketManager.asyncUdpSendMsg(this, copy, 0);
            result = true;
        }
        return result;
    }

    @Override
    public void onSendDone(Object event, int arg, int type) {
        if (ready) {
            byte[] data = (byte[]) event;
            DownloadHelper.totalBytes = DownloadHelper.nowMillis();
            if (type == 0) {
                updateSendWindow();
                queueData(data, data.length);
                flushPackets();
            } else if (4 == type && data.length >= RequestMessage2.getMessageLength()) {
                RequestMessage2 request = new RequestMessage2();
                request.parse(data);
                pendingPackets.addLast(request);
            }
        }
    }

    /**
     * Reasons 60005 and 60006 close the socket immediately and mark the state RESET. Any other
     * reason sends a FIN and moves to FIN_SENT, but only from a state ordinal between IDLE and
     * FIN_SENT; otherwise nothing happens. The result is the peer's disconnect result, or false.
     */
    boolean disconnect(int reason) {
        boolean result = false;
        if (ready) {
            if (reason != 60006 && reason != 60005) {
                if (state.ordinal() >= CONN_STATE.CS_IDLE.ordinal() && state.ordinal() < CONN_STATE.CS_FIN_SENT.ordinal()) {
                    sendFin();
                    setState(CONN_STATE.CS_FIN_SENT);
                    socketManager.asyncCloseUtpSocket(this);
                    if (peer != null) {
                        result = peer.disconnect(reason, 0);
                    }
                }
            } else {
                socketManager.asyncCloseUtpSocket(this);
                setState(CONN_STATE.CS_RESET);
                if (peer != null) {
                    result = peer.disconnect(reason, 0);
                }
            }
        }
        return result;
    }

    @Override
    public int onTimerTick(long now) {
        int result;
        if (!ready) {
            result = 0;
        } else {
            DownloadHelper.totalBytes = now;
            updateSendWindow();
            flushPackets();
            if (this.waitingForTracker && trackerAgent.isLoginned()) {
                this.waitingForTracker = false;
                tryConnect();
            }
            // No packet arrived within the direct-connect wait (onPacket clears these fields on
            // any packet), so hole punching is requested instead.
            if (natPending && directConnectDeadline != 0L && DownloadHelper.totalBytes > directConnectDeadline) {
                natPending = false;
                directConnectDeadline = 0L;
                requestHolePunch();
            }
            if (state == CONN_STATE.CS_IDLE) {
                if (retryTime > 0L && DownloadHelper.totalBytes > retryTime) {
                    if (retryCount > 3L) {
                        disconnect(60001);
                        result = 0;
                    } else {
                        requestHolePunch();
                        result = 0;
                    }
                } else {
                    result = 0;
                }
            } else if (state != CONN_STATE.CS_GOT_FIN && state != CONN_STATE.CS_DESTROY_DELAY) {
                assert state == CONN_STATE.CS_SYN_SENT || state == CONN_STATE.CS_CONNECTED_FULL
                        || state == CONN_STATE.CS_CONNECTED || state == CONN_STATE.CS_FIN_SENT;
                // Passes at most one queued request per tick to the task manager, and only while
                // downloads are not paused.
                if (!DownloadHelper.isPaused() && pendingPackets.size() > 0 && this.peer != null) {
                    RequestMessage2 request = pendingPackets.poll();
                    registry.setTaskWindow(this.peer.getTaskId(), this.peer.getConnectionId(), request.index,
                            request.begin, request.length);
                }
                // Zero-window probe: once the deadline set when the peer advertised 0 has passed,
                // a 300-byte window is assumed so sending can resume.
                if (DownloadHelper.totalBytes - zeroWindowTime >= 0L && maxRemoteWindow == 0) {
                    maxRemoteWindow = 300;
                }
                // The retransmit deadline has passed with packets outstanding; onTimeout either
                // backs off and resends (true) or tears the connection down (false, reported as
                // -1).
                if (DownloadHelper.totalBytes - retransmitDeadline >= 0L && inFlight > 0 && retransmitDeadline > 0L && !onTimeout()) {
                    result = -1;
                } else {
                    payloadSize = getMaxPayload();
                    if (state == CONN_STATE.CS_CONNECTED || state == CONN_STATE.CS_CONNECTED_FULL) {
                        // Receiving was paused and the global block has lifted, so the ack
                        // deadline is moved into the past; the next check sends an ack that
                        // advertises the reopened window.
                        if (receivePaused && !Globals.isReceiveBlocked()) {
                            receivePaused = false;
                            sendDeadline = DownloadHelper.totalBytes - 1L;
                        }
                        if (pendingBytes > 4100 || DownloadHelper.totalBytes - sendDeadline >= 0L) {
                            sendAck(false);
                        }
                        if (DownloadHelper.totalBytes - lastRecvTime >= 30000L) {
                            sendKeepAlive();
                        }
                    }
                    // Caps the stored send credit at 100 times the larger of 3/4 of the congestion
                    // window and five payloads. Example: congestionWindow 20000 and payloadSize
                    // 1400 give max(15000, 7000) * 100 = 1500000.
                    int limit = Math.max(congestionWindow * 6 / 8, payloadSize * 5) * 100;
                    if (sendWindow > limit) {
                        sendWindow = limit;
                    }
                    result = 0;
                }
            } else {
                // After receiving a FIN, or during a delayed destroy, the connection lingers until
                // the retransmit deadline, then disconnects and becomes DESTROY (from
                // DESTROY_DELAY) or RESET.
                if (DownloadHelper.totalBytes - retransmitDeadline >= 0L) {
                    CONN_STATE oldState = state;
                    disconnect(0);
                    setState(oldState == CONN_STATE.CS_DESTROY_DELAY ? CONN_STATE.CS_DESTROY : CONN_STATE.CS_RESET);
                }
                result = 0;
            }
        }
        return result;
    }

    // backs off the retransmit timeout and marks in-flight packets for resending; gives up past 30 seconds
    boolean onTimeout() {
        boolean result = false;
        if (ready) {
            long timeout;
            // Backoff trace from 1500 ms: 3000, 6000, then +2000 each time up to 28000. The next
            // step reaches 30000, which is not below 30000, so the connection is dropped.
            if (retransmitTimeout < 4000L) {
                timeout = retransmitTimeout * 2L;
            } else {
                timeout = retransmitTimeout + 2000L;
            }
            if (timeout < 30000L) {
                retransmitTimeout = timeout;
                retransmitDeadline = timeout + DownloadHelper.totalBytes;
                dupAckCount = 0;
                congestionWindow = payloadSize;
                sendWindow = Math.max(payloadSize * 100, sendWindow);
                // Walks back from seqNr - 1 over every outstanding packet. Sent ones are marked
                // for resend and removed from bytesInFlight, so canSend sees room to send them
                // again.
                for (int index = 0; index < inFlight; index++) {
                    OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seqNr - index - 1);
                    if (packet != null && packet.transmissions != 0 && !packet.needResend) {
                        packet.needResend = true;
                        assert bytesInFlight >= packet.payloadLength;
                        bytesInFlight -= packet.payloadLength;
                    }
                }
                // Flag 0x20 and recoverSeq mark timeout recovery; onPacket resends the oldest
                // unacked packet on each ack until lastAckedSeq reaches recoverSeq.
                flags |= 0x20;
                recoverSeq = seqNr;
                // Resends the oldest outstanding packet immediately, first making sure the send
                // credit covers it.
                if (inFlight > 0) {
                    OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seqNr - inFlight);
                    if (packet != null) {
                        assert packet != null;
                        sendWindow = Math.max(packet.length * 100, sendWindow);
                        this.retransmittedBytes += (long) packet.payloadLength;
                        sendPacket(packet);
                    }
                }
                return true;
            }
            // Giving up: cuts the send credit, disconnects with 60002 if no SYN was ever answered
            // or 60007 otherwise, and sets the final state.
            CONN_STATE oldState = state;
            int limit = Math.max(congestionWindow / 2, payloadSize * 5) * 100;
            if (sendWindow > limit) {
                sendWindow = limit;
            }
            if (oldState == CONN_STATE.CS_SYN_SENT) {
                disconnect(60002);
            } else {
                disconnect(60007);
            }
            if (state == CONN_STATE.CS_FIN_SENT) {
                setState(CONN_STATE.CS_DESTROY);
            } else {
                setState(CONN_STATE.CS_RESET);
            }
        }
        return result;
    }

    /**
     * Adds credit in proportion to elapsed time: elapsed * congestionWindow * 100 / rtt sum.
     * Example: 10 ms elapsed, congestionWindow 15000 and divisor 50 give 300000, i.e. 3000 bytes.
     * When the gain exceeds both window * 100 and 300000, only congestionWindow itself is added.
     */
    void updateSendWindow() {
        if (ready) {
            long elapsed = DownloadHelper.totalBytes - lastUpdateTime;
            if (elapsed != 0L) {
                lastUpdateTime = DownloadHelper.totalBytes;
                long window = congestionWindow;
                long gain = elapsed * window * 100L / (rttSamples.sum > 0 ? rttSamples.sum : 50);
                sendWindow = (int) ((gain > window * 100L && gain > 300000L ? window : gain) + sendWindow);
            }
        }
    }

    // splits the data into packets and puts them into the send buffer
    boolean queueData(byte[] data, int length) {
        boolean result = false;
        // Refuses new data once a FIN has been received (states from GOT_FIN onward).
        if (ready && state.ordinal() < CONN_STATE.CS_GOT_FIN.ordinal()) {
            // With nothing in flight the retransmit timer is restarted, so a previous backoff does
            // not delay the first packet of new data.
            if (inFlight == 0) {
                retransmitTimeout = initialTimeout;
                retransmitDeadline = DownloadHelper.totalBytes + retransmitTimeout;
                assert bytesInFlight == 0;
            }
            int offset = 0;
            int headerOffset = 0;
            do {
                assert inFlight < 511;
                if (sendBuffer.capacity() > 0) {
                    OutgoingPacket last = (OutgoingPacket) sendBuffer.getSlot(seqNr - 1);
                }
                short headerSize = WireHeader.getLength();
                assert headerOffset + headerSize <= mtuSize;
                // Each packet takes at most payloadSize - headerSize bytes, so data of length L
                // yields ceil(L / chunk) packets with consecutive sequence numbers.
                int chunk = Math.min(length - offset, payloadSize - headerSize);
                OutgoingPacket packet = new OutgoingPacket();
                packet.payloadLength = 0;
                packet.transmissions = 0;
                packet.needResend = false;
                packet.data = new byte[headerSize + chunk];
                byte[] buffer = packet.data;
                packet.payloadLength += chunk;
                packet.length = packet.payloadLength + headerSize;
                receiveWindow = getReceiveWindow();
                WireHeader header = new WireHeader();
                header.id = 0;
                // Packet type sits in the high nibble and 1 in the low nibble; onPacket recovers
                // the type with major >> 4.
                header.major = (byte) (eutp_st.ST_DATA.ordinal() * 16 + 1);
                header.minor = 0;
                header.port = sendConnId;
                header.checksum = receiveWindow;
                header.countA = ackNr;
                // Payload length in the header; onPacket rejects a packet whose countB exceeds the
                // bytes after the header.
                header.countB = (short) packet.payloadLength;
                header.sequence = seqNr;
                System.arraycopy(header.toBytes(), 0, buffer, 0, headerSize);
                System.arraycopy(data, offset, buffer, headerSize, chunk);
                offset += chunk;
                // Makes room in the ring for seqNr given the number already outstanding, before
                // the packet is stored.
                sendBuffer.ensureCapacity(seqNr, inFlight);
                sendBuffer.putSlot(seqNr, packet);
                seqNr++;
                inFlight++;
                assert inFlight <= 511;
                headerOffset = chunk - chunk;
            } while (offset < length);
            result = true;
        }
        return result;
    }

    // sends every queued packet that has not been sent yet or needs resending, as far as the window allows
    boolean flushPackets() {
        boolean result;
        if (!ready) {
            result = false;
        } else {
            if (state.ordinal() < CONN_STATE.CS_RESET.ordinal()) {
                // Scans from the oldest unacked sequence number up to the next one to be assigned,
                // in order.
                for (short seq = (short) (seqNr - inFlight); seq != seqNr; seq++) {
                    OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seq);
                    if (packet != null && (packet.transmissions <= 0 || packet.needResend)) {
                        // Stops at the first packet that does not fit the windows, so later
                        // packets never overtake it.
                        if (!canSend(packet.payloadLength)) {
                            return false;
                        }
                        if (seq != (seqNr & 0xffff) || inFlight == 1 || packet.payloadLength >= payloadSize) {
                            if (packet.transmissions > 0) {
                                retransmittedBytes += (long) packet.payloadLength;
                            }
                            sendPacket(packet);
                            // With no out-of-order data held, the data packet's header already
                            // carries the current ackNr, so it serves as the ack and the
                            // delayed-ack timer is reset.
                            if (this.queuedCount == 0) {
                                resetAckTimer();
                            }
                        }
                    }
                }
                return true;
            }
            result = false;
        }
        return result;
    }

    boolean sendPacket(OutgoingPacket packet) {
        boolean result = false;
        if (ready) {
            int window = Math.min(Math.min(congestionWindow, maxCongestionWindow), maxRemoteWindow);
            // bytesInFlight counts a packet when it is first sent or resent after being marked,
            // matching the subtraction in onTimeout and ackPacket.
            if (packet.transmissions == 0 || packet.needResend) {
                bytesInFlight += packet.payloadLength;
            }
            // Only a first transmission debits the send credit, and only when the effective window
            // is smaller than a full payload.
            if (packet.transmissions == 0 && window < payloadSize) {
                assert state == CONN_STATE.CS_FIN_SENT || packet.payloadLength <= sendWindow / 100;
                sendWindow -= packet.payloadLength * 100;
            }
            packet.needResend = false;
            byte[] buffer = packet.data;
            // Rewrites the two bytes at offset 26 with the current ackNr, so a resent packet
            // carries the latest ack.
            DownloadHelper.writeShort(buffer, 26, ackNr);
            packet.sentTime = DownloadHelper.nowMillis();
            packet.transmissions++;
            result = sendRaw(buffer, packet.length);
        }
        return result;
    }

    // stamps timestamp, delay and checksum into the packet and hands it to the socket
    boolean sendRaw(byte[] data, int length) {
        boolean result;
        if (!ready) {
            result = false;
        } else {
            DownloadHelper.writeInt(data, 12, (int) (DownloadHelper.nowMillis() & ~0L));
            DownloadHelper.writeInt(data, 16, replyDiff);
            // CRC32 over bytes from offset 8 to the end, stored at offset 4; onPacket checks the
            // same range against header.createdAt and skips the check when that value is 0.
            DownloadHelper.writeInt(data, 4, DownloadHelper.crc32(data, 8, length - 8));
            lastRecvTime = DownloadHelper.totalBytes;
            this.bytesSent += (long) length;
            result = packetSender.sendPacket(data, length, remoteAddress);
        }
        return result;
    }

    /**
     * Sends a header-only ack carrying ackNr, seqNr and the receive window. While out-of-order
     * packets are held it adds a 4-byte selective-ack mask; when extended is set it adds a 10-byte
     * extension instead.
     */
    boolean sendAck(boolean extended) {
        boolean result;
        if (!ready) {
            result = false;
        } else {
            ExtendedMessage packet = new ExtendedMessage();
            receiveWindow = getReceiveWindow();
            packet.header.major = (byte) (eutp_st.ST_STATE.ordinal() * 16 + 1);
            packet.header.minor = 0;
            packet.header.port = sendConnId;
            packet.header.countA = ackNr;
            packet.header.sequence = seqNr;
            packet.header.checksum = receiveWindow;
            short headerSize = WireHeader.getLength();
            int length;
            if (this.queuedCount != 0 && state.ordinal() < CONN_STATE.CS_GOT_FIN.ordinal()) {
                assert !extended;
                // selective ack: one bit per out-of-order packet held in the reorder buffer
                packet.header.minor = 1;
                packet.type = 0;
                packet.flags = 4;
                // Bit i is set when sequence number ackNr + 2 + i is held in reorderBuffer, for at
                // most 30 bits. Example: ackNr 100 with 102 and 105 buffered gives bits 0 and 3,
                // mask 0x9.
                int count = Math.min(30, reorderBuffer.capacity());
                int mask = 0;
                for (int bit = 0; bit < count; bit++) {
                    if (reorderBuffer.getSlot(ackNr + 2 + bit) != null) {
                        mask |= 1 << bit;
                    }
                }
                packet.extension[0] = (byte) mask;
                packet.extension[1] = (byte) (mask >> 8);
                packet.extension[2] = (byte) (mask >> 16);
                packet.extension[3] = (byte) (mask >> 24);
                // Header plus a 2-byte extension head (next type 0, length 4) plus the 4 mask
                // bytes, matching the type and length bytes that onPacket parses.
                length = headerSize + 6;
            } else if (extended) {
                packet.header.minor = 2;
                packet.type = 0;
                packet.flags = 8;
                length = headerSize + 10;
            } else {
                length = headerSize;
            }
            // Any ack sent covers all data delivered so far, so the delayed-ack deadline and byte
            // count are cleared.
            resetAckTimer();
            result = sendRaw(packet.toBytes(), length);
        }
        return result;
    }

    // re-acks the previous sequence number so the peer sees traffic
    boolean sendKeepAlive() {
        boolean result = false;
        if (ready) {
            ackNr--;
            result = sendAck(false);
            ackNr++;
        }
        return result;
    }

    /**
     * True when the send credit covers size, fewer than 510 packets are outstanding, and the bytes
     * in flight plus size fit the smallest of the congestion, configured and remote windows. A
     * size of 0 means one full payload.
     */
    boolean canSend(int size) {
        boolean result = false;
        if (ready) {
            int window = Math.min(Math.min(congestionWindow, maxCongestionWindow), maxRemoteWindow);
            // Records when the window filled up; applyCongestionControl uses this time to slow
            // growth when the window has not been full recently.
            if (bytesInFlight + payloadSize >= congestionWindow) {
                lastWindowFullTime = DownloadHelper.totalBytes;
            }
            if (size == 0) {
                size = payloadSize;
            }
            if (sendWindow / 100 >= size && inFlight < 510) {
                if (bytesInFlight + size <= window) {
                    result = true;
                } else if (congestionWindow < size && bytesInFlight < congestionWindow && inFlight == 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Advertises 0 while receiving is paused, the global limit when Globals has any, and the
     * 3670016 default otherwise.
     */
    int getReceiveWindow() {
        return ready && !receivePaused ? Globals.receiveLimitCount() > 0 ? Globals.receiveLimit() : defaultReceiveWindow : 0;
    }

    int getMaxPayload() {
        return !ready ? 0 : mtuSize - WireHeader.getLength();
    }

    /**
     * Moves the ack deadline 1879048192 ms ahead and clears the count of unacked received bytes.
     */
    void resetAckTimer() {
        if (ready) {
            sendDeadline = DownloadHelper.totalBytes + 1879048192L;
            pendingBytes = 0;
        }
    }

    boolean requestHolePunch() {
        return false;
    }

    // turns the last unsent packet into a FIN, or queues a new FIN packet
    boolean sendFin() {
        boolean result;
        if (!ready) {
            result = false;
        } else {
            // Restarts the retransmit timer when nothing is outstanding, as queueData does.
            if (inFlight == 0) {
                retransmitTimeout = initialTimeout;
                retransmitDeadline = DownloadHelper.totalBytes + retransmitTimeout;
                assert bytesInFlight == 0;
            }
            OutgoingPacket last = (OutgoingPacket) sendBuffer.getSlot(seqNr - 1);
            // An unsent last data packet is reused by overwriting its byte 8 with the FIN type
            // byte, so the FIN costs no extra packet or sequence number.
            if (last != null && last.transmissions == 0) {
                byte[] buffer = last.data;
                if (buffer.length > 9) {
                    buffer[8] = (byte) (eutp_st.ST_FIN.ordinal() * 16 + 1);
                }
            } else {
                // Otherwise a header-only FIN is stored with its own sequence number, so it is
                // retransmitted and acked like data.
                OutgoingPacket packet = new OutgoingPacket();
                packet.payloadLength = 0;
                packet.transmissions = 0;
                packet.needResend = false;
                packet.length = WireHeader.getLength();
                WireHeader header = new WireHeader();
                header.id = 0;
                header.major = (byte) (eutp_st.ST_FIN.ordinal() * 16 + 1);
                header.minor = 0;
                header.port = sendConnId;
                header.checksum = receiveWindow;
                header.countA = ackNr;
                header.sequence = seqNr;
                header.countB = 0;
                packet.data = header.toBytes();
                sendBuffer.ensureCapacity(seqNr, inFlight);
                sendBuffer.putSlot(seqNr, packet);
                seqNr++;
                inFlight++;
            }
            result = flushPackets();
        }
        return result;
    }

    /**
     * Moves to SYN_SENT and stores the SYN in sendBuffer as sequence seqNr, so timeouts retransmit
     * it and the first ack removes it; returns the send result.
     */
    boolean sendSyn() {
        boolean result = false;
        if (ready) {
            OutgoingPacket packet = new OutgoingPacket();
            HandshakeMessage syn = new HandshakeMessage();
            syn.header.id = 0;
            setState(CONN_STATE.CS_SYN_SENT);
            syn.header.major = (byte) (eutp_st.ST_SYN.ordinal() * 16 + 1);
            // Extension 3 with length 40 carries the 20-byte info hash and the 20-byte peer id,
            // the layout that onPacket's case 3 expects.
            syn.header.minor = 3;
            // Carries the receive id, which the acceptor adopts as its send id.
            syn.header.port = recvConnId;
            syn.header.checksum = receiveWindow;
            syn.header.countB = 0;
            syn.header.sequence = seqNr;
            syn.type = 0;
            syn.flags = 40;
            System.arraycopy(localSeed, 0, syn.infoHash, 0, 20);
            System.arraycopy(DownloadHelper.hashBuffer, 0, syn.peerId, 0, 20);
            packet.data = syn.toBytes();
            packet.transmissions = 0;
            packet.length = HandshakeMessage.getSerializedLength();
            packet.payloadLength = 0;
            sendBuffer.ensureCapacity(seqNr, inFlight);
            sendBuffer.putSlot(seqNr, packet);
            seqNr++;
            inFlight++;
            result = sendPacket(packet);
        }
        return result;
    }

    /**
     * Handles one datagram. It validates the length, the CRC and the extension chain; sets ids on
     * an incoming SYN; and applies the cumulative ack, the selective ack and congestion updates.
     * It then moves the state forward and delivers or buffers payload. It returns false for pure
     * acks, drops and errors.
     */
    boolean onPacket(byte[] data, int length, InetSocketAddress address) {
        boolean result;
        if (!ready) {
            result = false;
        } else {
            this.bytesReceived += (long) length;
            DownloadHelper.totalBytes = DownloadHelper.nowMillis();
            updateSendWindow();
            if (length >= WireHeader.getLength()) {
                byte sackLength = 0;
                byte[] remoteInfoHash = new byte[20];
                byte[] remotePeerId = new byte[20];
                for (int index = 0; index < 20; index++) {
                    remoteInfoHash[index] = 0;
                    remotePeerId[index] = 0;
                }
                WireHeader header = new WireHeader();
                if (!header.parse(data)) {
                    return false;
                }
                int offset = WireHeader.getLength();
                int sackOffset = 0;
                // Any valid-looking packet from the peer cancels the pending switch to hole
                // punching.
                natPending = false;
                directConnectDeadline = 0L;
                byte extension = header.minor;
                short packetSeq = header.sequence;
                short packetAck = header.countA;
                byte type = (byte) (header.major >> 4);
                int checksum = header.createdAt;
                // Rejects a packet whose declared payload length exceeds the bytes actually
                // present after the header.
                if (header.countB > length - WireHeader.getLength()) {
                    return false;
                }
                if (checksum != 0 && DownloadHelper.crc32(data, 8, length - 8) != checksum) {
                    return false;
                }
                // header.minor names the first extension; each extension starts with a next-type
                // byte and a length byte. Example: a SYN has minor 3, then bytes 0 and 40, then 40
                // data bytes, and the chain ends at next type 0.
                if (extension != 0) {
                    while (true) {
                        int dataStart = offset + 2;
                        if (length - dataStart < 0) {
                            disconnect(60003);
                            return false;
                        }
                        byte nextExtension = data[offset];
                        byte extLength = data[offset + 1];
                        // A negative length or one running past the packet end disconnects with
                        // 60003.
                        if (extLength < 0 || length - dataStart < extLength) {
                            disconnect(60003);
                            return false;
                        }
                        switch (extension) {
                            case 1:
                                sackOffset = dataStart;
                                sackLength = extLength;
                                break;
                            case 2:
                                if (extLength != 8) {
                                    disconnect(60003);
                                    return false;
                                }
                                System.arraycopy(data, dataStart, sackBytes, 0, extLength);
                                break;
                            case 3:
                                if (extLength != 40) {
                                    disconnect(60003);
                                    return false;
                                }
                                System.arraycopy(data, dataStart, remoteInfoHash, 0, localSeed.length);
                                System.arraycopy(data, dataStart + 20, remotePeerId, 0, remoteSeed.length);
                                break;
                            default:
                                break;
                        }
                        offset = dataStart + extLength;
                        if (nextExtension <= 0) {
                            break;
                        }
                        extension = nextExtension;
                    }
                } else {
                    sackOffset = 0;
                    sackLength = 0;
                }
                // Accepting side: the SYN's id becomes the send id and id + 1 the receive id;
                // numbering starts at 1 and ackNr takes the SYN's sequence.
                if (state == CONN_STATE.CS_IDLE && type == eutp_st.ST_SYN.ordinal()) {
                    baseConnId = header.port;
                    sendConnId = baseConnId;
                    recvConnId = (short) (baseConnId + 1);
                    ackNr = packetSeq;
                    seqNr = 1;
                    lastAckedSeq = seqNr;
                    setState(CONN_STATE.CS_CONNECTED);
                    if (peer != null) {
                        // A connection created for a known peer accepts the SYN only if both
                        // 20-byte values match; otherwise it disconnects with 60004. Without a
                        // peer, the SYN's values are adopted.
                        int matches = 1;
                        for (int index = 0; index < 20; index++) {
                            if (localSeed[index] != remoteInfoHash[index] || remoteSeed[index] != remotePeerId[index]) {
                                matches = 0;
                                break;
                            }
                        }
                        if (matches == 0) {
                            disconnect(60004);
                            return false;
                        }
                        return true;
                    }
                    System.arraycopy(remoteInfoHash, 0, localSeed, 0, localSeed.length);
                    System.arraycopy(remotePeerId, 0, remoteSeed, 0, remoteSeed.length);
                    return true;
                }
                if (state == CONN_STATE.CS_SYN_SENT) {
                    // The first reply to our SYN defines ackNr as its sequence minus 1, so that
                    // reply counts as in order.
                    ackNr = (short) seqMask(packetSeq - 1);
                }
                // Distance of this packet past the next expected one, mod 65536; 0 means in order.
                // Example: ackNr 100 and packetSeq 101 give 0. packetSeq 100 gives 65535, which is
                // at or above 65025, so it is an old duplicate: it is dropped, and an ack is
                // scheduled within 50 ms unless it is itself an ack.
                int seqDistance = seqMask(packetSeq - ackNr - 1);
                if (seqDistance >= 511) {
                    if (seqDistance >= 65025 && type != eutp_st.ST_STATE.ordinal()) {
                        sendDeadline = DownloadHelper.totalBytes + Math.min(sendDeadline - DownloadHelper.totalBytes, 50L);
                    }
                    return false;
                }
                // Example: seqNr 110 with inFlight 5 means 105 to 109 are outstanding and
                // oldestSeq is 104; packetAck 107 gives ackedCount 3, covering 105, 106 and 107. A
                // count above inFlight is stale and becomes 0.
                int oldestSeq = seqNr - 1 - inFlight;
                int ackedCount = seqMask(packetAck - oldestSeq);
                if (ackedCount > inFlight) {
                    ackedCount = 0;
                }
                if (inFlight > 0 && (packetAck != seqMask(oldestSeq) || inFlight <= 0)) {
                    dupAckCount = 0;
                }
                int ackedBytes = 0;
                long minRtt = Long.MAX_VALUE;
                for (int index = 0; index < ackedCount; index++) {
                    int seq = seqNr - inFlight + index;
                    OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seq);
                    if (packet != null && packet.transmissions != 0) {
                        assert packet.payloadLength >= 0;
                        ackedBytes = packet.payloadLength + ackedBytes;
                        // Smallest RTT among the packets this ack covers, fed to congestion
                        // control.
                        minRtt = Math.min(minRtt, DownloadHelper.nowMillis() - packet.sentTime);
                    }
                }
                if (sackOffset > 0) {
                    ackedBytes += selectiveAckedBytes(seqMask(packetAck + 2), data, sackOffset, sackLength, minRtt);
                    minRtt = Math.min(minRtt, sackMinRtt);
                }
                // The peer's send timestamp; our clock minus it gives the one-way delay, which
                // sendRaw echoes back as replyDiff.
                long sentTime = header.addressV4 & 0xffffffffL;
                int delay = (int) ((DownloadHelper.nowMillis() & 0xffffffffL) - sentTime);
                int previousDelay = delayHist.sum;
                replyDiff = delay;
                delayHist.addSample(delay);
                // When the new sample lowers delayHist's sum by at most 10000, delayBase is
                // shifted by the same drop.
                if (previousDelay != 0 && Globals.lessWrapped(delayHist.sum, previousDelay)
                        && previousDelay - delayHist.sum <= 10000) {
                    delayBase.addOffset(previousDelay - delayHist.sum);
                }
                int timestampDiff = header.mask;
                int previousBase = delayBase.sum;
                // Congestion control runs only when the packet carries a nonzero mask value and at
                // least one byte was acked.
                if (timestampDiff != 0) {
                    delayBase.addSample(timestampDiff);
                }
                if (timestampDiff != 0 && ackedBytes >= 1) {
                    applyCongestionControl(ackedBytes, timestampDiff, minRtt);
                }
                assert ackedCount <= inFlight;
                maxRemoteWindow = header.checksum;
                if (maxRemoteWindow == 0) {
                    zeroWindowTime = DownloadHelper.totalBytes + 15000L;
                }
                // lastAckedSeq only moves forward, compared with wrap-around; it marks the first
                // sequence not yet acked.
                if (Globals.lessWrapped(lastAckedSeq, seqMask(packetAck + 1))) {
                    lastAckedSeq = (short) (packetAck + 1);
                }
                // Removes acked packets from the oldest end, stopping early at a packet that was
                // never sent (status 2).
                for (int index = 0; index < ackedCount && ackPacket(seqNr - inFlight) != 2; index++) {
                    inFlight--;
                    assert inFlight >= 0;
                }
                // With a single packet outstanding that has never been sent, it goes out now if
                // the credit covers its length.
                if (inFlight == 1) {
                    OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seqNr - 1);
                    if (packet != null && packet.transmissions == 0 && sendWindow / 100 >= packet.length) {
                        sendPacket(packet);
                        if (this.queuedCount == 0) {
                            resetAckTimer();
                        }
                    }
                }
                if ((flags & 0x20) > 0) {
                    // Timeout recovery: while lastAckedSeq is before recoverSeq and the oldest
                    // outstanding packet is the next unacked one, that packet is resent; otherwise
                    // recovery ends and the flag is cleared.
                    if ((short) (lastAckedSeq - recoverSeq) < 0 && seqMask(seqNr - inFlight) == lastAckedSeq) {
                        OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seqNr - inFlight);
                        if (packet != null && packet.transmissions > 0) {
                            lastAckedSeq++;
                            fastResentBytes += (long) packet.payloadLength;
                            sendPacket(packet);
                        }
                    } else {
                        flags &= ~0x20;
                    }
                }
                if (sackOffset > 0) {
                    processSelectiveAck(packetAck + 2, data, sackOffset, sackLength);
                }
                // Slots already cleared, for example by selective acks, are dropped from the
                // oldest end so inFlight counts only live packets.
                while (inFlight > 0 && sendBuffer.getSlot(seqNr - inFlight) == null) {
                    inFlight--;
                    assert inFlight >= 0;
                }
                // The first ack of our SYN completes the connection and starts the peer-level
                // handshake.
                if (state == CONN_STATE.CS_SYN_SENT) {
                    setState(CONN_STATE.CS_CONNECTED);
                    if (peer != null) {
                        peer.sendInitialHandshake();
                    }
                } else if (state == CONN_STATE.CS_FIN_SENT && inFlight == 0) {
                    disconnect(0);
                    setState(CONN_STATE.CS_DESTROY);
                }
                if (inFlight > 0 && canSend(0)) {
                    flushPackets();
                }
                // Acks carry no stream data, and only connected states deliver payload.
                if (type == eutp_st.ST_STATE.ordinal()) {
                    return false;
                }
                if (state != CONN_STATE.CS_CONNECTED && state != CONN_STATE.CS_CONNECTED_FULL) {
                    return false;
                }
                if (type == eutp_st.ST_FIN.ordinal()) {
                    flags |= 0x10;
                    finSeq = packetSeq;
                }
                // Payload starts after the header and every extension.
                int payloadLength = length - offset;
                if (seqDistance == 0) {
                    // in-order packet: deliver it, then any buffered packets that now follow
                    onData(data, offset, length - offset);
                    ackNr++;
                    pendingBytes += length - offset;
                    // Drains buffered packets that now follow in order; once a FIN is seen it
                    // stops at the FIN's sequence number.
                    while (this.queuedCount > 0 && ((flags & 0x10) <= 0 || finSeq < ackNr)) {
                        byte[] queued = (byte[]) reorderBuffer.getSlot(ackNr + 1);
                        if (queued == null) {
                            break;
                        }
                        reorderBuffer.putSlot(ackNr + 1, null);
                        int queuedLength = DownloadHelper.readInt(queued, 0);
                        assert queuedLength < 2000;
                        onData(queued, 4, queuedLength);
                        ackNr++;
                        pendingBytes += queuedLength;
                        this.queuedCount--;
                    }
                    // In-order data is acked within 5 ms unless the deadline is already sooner.
                    sendDeadline = DownloadHelper.totalBytes + Math.min(sendDeadline - DownloadHelper.totalBytes, 5L);
                } else if (payloadLength != 0) {
                    // out-of-order packet: keep it, prefixed with its length
                    assert seqDistance < 16383;
                    int storedLength = length - offset;
                    // A sequence number already buffered is a duplicate: its bytes are counted and
                    // it is dropped.
                    if (reorderBuffer.getSlot(packetSeq) != null) {
                        this.duplicateBytes = storedLength + this.duplicateBytes;
                        return false;
                    }
                    // Ensures the ring covers seqDistance + 1 slots ahead before storing.
                    reorderBuffer.ensureCapacity(packetSeq + 1, seqDistance + 1);
                    byte[] stored = new byte[storedLength + 4];
                    DownloadHelper.writeInt(stored, 0, storedLength);
                    System.arraycopy(data, offset, stored, 4, storedLength);
                    reorderBuffer.putSlot(packetSeq, stored);
                    this.queuedCount++;
                    // The gap is reported almost at once (1 ms), so the peer learns of the loss
                    // from the selective-ack mask.
                    sendDeadline = DownloadHelper.totalBytes + Math.min(sendDeadline - DownloadHelper.totalBytes, 1L);
                }
                // After a FIN: send a final ack, drop the count of buffered packets, move to
                // GOT_FIN and disconnect.
                if ((flags & 0x10) > 0) {
                    sendAck(false);
                    this.queuedCount = 0;
                    setState(CONN_STATE.CS_GOT_FIN);
                    disconnect(0);
                    return true;
                }
                // Pauses receiving when the global block is on, and then sends an ack if enough
                // bytes are unacked or the deadline has passed.
                checkReceivePause();
                if ((state == CONN_STATE.CS_CONNECTED || state == CONN_STATE.CS_CONNECTED_FULL)
                        && (pendingBytes > 4100 || DownloadHelper.totalBytes - sendDeadline >= 0L)) {
                    sendAck(false);
                }
                return true;
            }
            result = false;
        }
        return result;
    }

    // appends received payload to the stream buffer and hands complete messages on
    boolean onData(byte[] data, int offset, int length) {
        boolean result = false;
        if (ready) {
            if (length != 0) {
                int needed = recvBufferLength + length;
                // First use allocates 32768 bytes; the existing length is reset so the buffer
                // starts empty.
                if (recvBuffer == null) {
                    recvBuffer = new byte[32768];
                    recvBufferCapacity = 32768;
                    for (int index = 0; index < 32768; index++) {
                        recvBuffer[index] = 0;
                    }
                    recvBufferLength = 0;
                }
                // Doubles the buffer while it is below 2097152 bytes. Example: 30000 bytes held
                // plus 3000 new gives 33000, which exceeds 32768, so the buffer grows to 65536.
                // Reaching 2097152 drops the data and returns false.
                if (needed > recvBufferCapacity && recvBuffer != null && recvBufferCapacity < 2097152) {
                    int newCapacity = recvBufferCapacity * 2;
                    byte[] grown = new byte[newCapacity];
                    for (int index = 0; index < newCapacity; index++) {
                        grown[index] = 0;
                    }
                    System.arraycopy(recvBuffer, 0, grown, 0, recvBufferCapacity);
                    recvBuffer = null;
                    recvBuffer = grown;
                    recvBufferCapacity = newCapacity;
                } else if (needed >= 2097152) {
                    return result;
                }
                System.arraycopy(data, offset, recvBuffer, recvBufferLength, length);
                int total = length + recvBufferLength;
                int consumed;
                int processed;
                // Each pass hands the unconsumed bytes to processMessage. A positive result
                // advances, 0 waits for more data, and -1 disconnects.
                for (consumed = 0; consumed < total; consumed += processed) {
                    byte[] pending = new byte[total - consumed];
                    System.arraycopy(recvBuffer, consumed, pending, 0, total - consumed);
                    processed = processMessage(pending, total - consumed);
                    if (processed == -1) {
                        disconnect(0);
                        return result;
                    }
                    if (processed == 0) {
                        break;
                    }
                }
                // Any incomplete message is moved to the front of the buffer for the next call.
                if (consumed < total) {
                    byte[] rest = new byte[total - consumed];
                    System.arraycopy(recvBuffer, consumed, rest, 0, total - consumed);
                    System.arraycopy(rest, 0, recvBuffer, 0, total - consumed);
                    recvBufferLength = total - consumed;
                } else {
                    recvBufferLength = 0;
                }
                return true;
            }
            result = true;
        }
        return result;
    }

    void checkReceivePause() {
        // Pausing advertises a zero window, and moving the ack deadline into the past makes that
        // zero window go out at once.
        if (ready && handshakeDone && Globals.isReceiveBlocked()) {
            receivePaused = true;
            sendDeadline = DownloadHelper.totalBytes - 1L;
        }
    }

    // returns the number of bytes used, 0 when more data is needed, -1 on error
    int processMessage(byte[] data, int length) {
        int consumed = 0;
        if (ready) {
            if (!handshakeDone) {
                // Before the handshake, fewer bytes than a full handshake returns -1, which makes
                // onData disconnect.
                if (length < HandshakeMessage.getSerializedLength()) {
                    consumed = -1;
                } else {
                    // A first byte of 19 marks a handshake. A known peer negotiates with it;
                    // otherwise a new peer is built from the handshake's peer id and info hash,
                    // attached to this transport and handed to the task manager.
                    if (data[0] == 19 && length >= HandshakeMessage.getSerializedLength()) {
                        handshakeDone = true;
                        if (peer != null) {
                            peer.runNegotiation(data, length);
                        } else {
                            HandshakeMessage handshake = new HandshakeMessage();
                            handshake.parse(data);
                            peer = new PeerConnection();
                            peer.setEndpoint(remoteAddress, BigNatType.NatTypeUnknown.ordinal(), DownloadHelper.readInt(handshake.peerId, 4),
                                    handshake.peerId);
                            peer.acceptHandshake(0, 0, handshake.infoHash, 0L);
                            peer.attachTransport(this);
                            registry.sendTaskPayload(handshake.infoHash, peer);
                        }
                    }
                    // Consumes a handshake's length, or all the given bytes when the first byte is
                    // not 19.
                    consumed = data[0] == 19 ? Handshake.getHandshakeLength() : length;
                }
            } else if (Globals.messageLength(data) + 4 <= length && peer != null) {
                consumed = peer.handleMessage(data, length);
            }
        }
        return consumed;
    }

    // returns 1 if no packet is stored, 2 if it was never sent, 0 once it is acked
    int ackPacket(int seq) {
        int status;
        if (!ready) {
            status = 0;
        } else {
            OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seq);
            if (packet == null) {
                status = 1;
            } else if (packet.transmissions == 0) {
                status = 2;
            } else {
                sendBuffer.putSlot(seq, null);
                // RTT is sampled only from packets sent once, because the ack of a resent packet
                // cannot be matched to one transmission.
                if (packet.transmissions == 1) {
                    long rtt = DownloadHelper.nowMillis() - packet.sentTime;
                    if (srtt == 0L) {
                        srtt = rtt;
                        rttVar = rtt / 2L;
                    } else {
                        long delta = srtt - rtt;
                        long oldVar = rttVar;
                        rttVar = (Math.abs(delta) - rttVar) / 4L + oldVar;
                        srtt = srtt - srtt / 8L + rtt / 8L;
                        rttSamples.addSample((int) rtt);
                    }
                    initialTimeout = Math.max(srtt + rttVar * 4L, 500L);
                }
                // Every ack restarts the retransmit timer at the base timeout, undoing any
                // backoff.
                retransmitTimeout = initialTimeout;
                retransmitDeadline = DownloadHelper.totalBytes + initialTimeout;
                // Packets marked for resend were already removed from bytesInFlight in onTimeout,
                // so they are not subtracted twice.
                if (!packet.needResend) {
                    assert bytesInFlight >= packet.payloadLength;
                    bytesInFlight -= packet.payloadLength;
                }
                status = 0;
            }
        }
        return status;
    }

    /**
     * Grows the window when the measured delay is below 100000 and shrinks it above. Example:
     * minimum delay 20000, ackedBytes 1400 and congestionWindow 14000 give 0.8 * 3000 * 0.1 = 240,
     * halved to 120 if the window was not full in the last 300 ms.
     */
    void applyCongestionControl(int ackedBytes, int delay, long minRtt) {
        if (ready) {
            double offTarget = 100000 - Math.min(delayBase.getMinimum(), minRtt);
            assert ackedBytes > 0;
            double gain = offTarget / 100000
                    * (3000.0 * ((double) Math.min(ackedBytes, congestionWindow) / Math.max(congestionWindow, ackedBytes)));
            if (gain > 0.0 && DownloadHelper.totalBytes - lastWindowFullTime > 300L) {
                gain /= 2.0;
            }
            if (gain > 0.0) {
                gain = gain * 100.0 / 100.0;
            }
            // The result is clamped to between 10 and maxCongestionWindow.
            if (congestionWindow + gain < 10.0) {
                congestionWindow = 10;
            } else {
                congestionWindow = (int) (gain + congestionWindow);
            }
            if (congestionWindow > maxCongestionWindow) {
                congestionWindow = maxCongestionWindow;
            }
            if (congestionWindow < 10) {
                congestionWindow = 10;
            }
        }
    }

    int seqMask(int value) {
        // Reduces a value to 16 bits, so sequence arithmetic wraps at 65536.
        return 0xffff & value;
    }

    // acks packets marked in the selective ack bitmask and fast-resends up to four presumed lost ones
    void processSelectiveAck(int base, byte[] data, int offset, int length) {
        if (ready && inFlight != 0) {
            // Walks bits from the highest down to -1, each standing for sequence base + bit. Bit
            // -1 is base - 1, the packet right after the cumulative ack, which the mask never
            // covers.
            int bit = length * 8 - 1;
            int[] resend = new int[32];
            for (int index = 0; index < 32; index++) {
                resend[index] = 0;
            }
            int resendCount = 0;
            int seen = 0;
            while (true) {
                int seq = base + bit;
                int nextCount;
                // Sequence numbers outside the outstanding range are skipped; seen counts the ones
                // inside it.
                if (seqMask(seqNr - seq - 1) >= inFlight - 1) {
                    nextCount = resendCount;
                } else {
                    seen++;
                    OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seq);
                    if (packet != null) {
                        if (packet.transmissions == 0) {
                            nextCount = resendCount;
                        } else if (bit >= 0 && (data[(bit >> 3) + offset] & 1 << (bit & 7)) != 0) {
                            ackPacket(seq);
                            nextCount = resendCount;
                        } else if ((seq - lastAckedSeq & 0xffff) <= 511 && seen >= 3 && dupAckCount < 3
                                && resendCount < resend.length - 1) {
                            nextCount = resendCount + 1;
                            resend[resendCount] = seq;
                        } else {
                            nextCount = resendCount;
                        }
                    } else {
                        nextCount = resendCount;
                    }
                }
                if (--bit < -1) {
                    // The packet right after the cumulative ack is also resent if it is within 256
                    // of lastAckedSeq under the same count rule.
                    if (seqMask(base - 1 - lastAckedSeq) < 256 && seen >= 3 && dupAckCount < 3) {
                        resend[nextCount] = base - 1;
                        nextCount++;
                    }
                    int resent = 0;
                    int sentCount = 0;
                    // Candidates are resent from the last added, the lowest sequence, upward, at
                    // most 4 per call; each resend moves lastAckedSeq past it.
                    while (nextCount > 0) {
                        nextCount--;
                        int resendSeq = resend[nextCount];
                        OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(resendSeq);
                        if (packet == null) {
                            continue;
                        }
                        fastResentBytes += (long) packet.payloadLength;
                        resent = 1;
                        sendPacket(packet);
                        lastAckedSeq = (short) (resendSeq + 1);
                        sentCount++;
                        if (sentCount >= 4) {
                            resent = 1;
                            break;
                        }
                    }
                    // Any fast resend counts as a loss and cuts the congestion window.
                    if (resent != 0) {
                        shrinkWindow();
                    }
                    dupAckCount = (byte) seen;
                    return;
                }
                resendCount = nextCount;
            }
        }
    }

    // cuts the congestion window after a loss, at most once every 100 ms
    boolean shrinkWindow() {
        boolean result = false;
        if (ready && DownloadHelper.totalBytes - lastShrinkTime >= 100L) {
            // Example: 10000 becomes 7800; a window under 10 is raised back to 10.
            congestionWindow = (int) (congestionWindow * 0.78);
            lastShrinkTime = DownloadHelper.totalBytes;
            if (congestionWindow < 10) {
                congestionWindow = 10;
            }
            result = true;
        }
        return result;
    }

    /**
     * Sums the payload of sent packets whose mask bit is set, without acking them. It runs before
     * processSelectiveAck so congestion control counts them, and it leaves their smallest RTT in
     * sackMinRtt.
     */
    int selectiveAckedBytes(int base, byte[] data, int offset, int length, long minRtt) {
        int ackedBytes = 0;
        if (ready && inFlight != 0) {
            ackedBytes = 0;
            int bit = length * 8 - 1;
            do {
                int seq = base + bit;
                // Uses the same outstanding-range test as processSelectiveAck, so both treat the
                // same sequence numbers.
                if ((seqNr - seq - 1 & 0xffff) < inFlight - 1) {
                    OutgoingPacket packet = (OutgoingPacket) sendBuffer.getSlot(seq);
                    if (packet != null && packet.transmissions != 0 && bit >= 0
                            && (data[(bit >> 3) + offset] & 1 << (bit & 7)) != 0) {
                        ackedBytes += packet.payloadLength;
                        minRtt = Math.min(minRtt, DownloadHelper.nowMillis() - packet.sentTime);
                    }
                }
                bit--;
            } while (bit >= -1);
        }
        sackMinRtt = minRtt;
        return ackedBytes;
    }

    short getRecvConnId() {
        return recvConnId;
    }

    short getSendConnId() {
        return sendConnId;
    }

    InetSocketAddress getRemoteAddress() {
        return remoteAddress;
    }

    void setState(CONN_STATE newState) {
        if (ready) {
            // Only states with ordinals from 0 up to DESTROY are accepted.
            assert newState.ordinal() >= 0 && newState.ordinal() <= CONN_STATE.CS_DESTROY.ordinal();
            state = newState;
        }
    }

    CONN_STATE getState() {
        return state;
    }

    /**
     * From a state ordinal between IDLE and FIN_SENT, sends a FIN and then a reset carrying the
     * current seqNr, which is then advanced. In every ready case the connection is removed from
     * the packet sender.
     */
    public void shutdown(int reason) {
        if (ready) {
            if (state.ordinal() >= CONN_STATE.CS_IDLE.ordinal() && state.ordinal() < CONN_STATE.CS_FIN_SENT.ordinal()) {
                sendFin();
                packetSender.sendReset(sendConnId, ackNr, seqNr++, super.remoteAddress);
            }
            packetSender.removeConnection(this);
        }
    }

    public void release(int reason) {}
}
