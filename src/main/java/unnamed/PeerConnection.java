/*
 * Holds one peer link for a download task and speaks a length-prefixed peer wire protocol over an
 * attached Transport. A link is set up with setEndpoint and acceptHandshake, then gets a transport
 * through connectTransport or attachTransport. It then exchanges a 68-byte handshake, and each
 * successful send moves peerStatus from init to negotiating to running. handleMessage decodes
 * incoming frames and hands their contents to the shared TaskManager, keyed by taskId and
 * connectionId. The send methods build outgoing frames and record their type in lastSentType,
 * while four stopwatches time the send, receive, request and piece phases.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.BigNatType;
import com.qihoo.pdown.taskmgr.eP2pType;
import com.qihoo.pdown.taskmgr.ePeerStatus;

import java.net.InetSocketAddress;

public class PeerConnection {
    public InetSocketAddress address;

    /**
     * Shared task manager that receives every decoded payload and status change, always addressed
     * by taskId and connectionId.
     */
    private TaskManager dataSink = Engine.getTaskManagerInstance();
    public Transport transport = null;
    public int taskId = 0;
    public int connectionId = 0;
    /**
     * Fixed 20-byte buffer filled in place by setInfoHash and setEndpoint, so callers must supply
     * at least 20 bytes.
     */
    public byte[] infoHash = new byte[20];
    /**
     * Null until acceptHandshake allocates it, so getPeerId and sendInitialHandshake need that
     * call first.
     */
    public byte[] peerId;
    ePeerStatus peerStatus = ePeerStatus.ePeerInit;
    public int natType = BigNatType.NatTypeOpen.ordinal();
    public boolean ready = false;
    public int ipAddress = 0;
    public int port = 0;
    public int peerFlags = 0;
    public boolean handshakeSent = false;
    /**
     * Wire id of the last frame received; 100 marks a handshake, matching the value used in
     * lastSentType.
     */
    public int lastMsgType = -1;
    public int lastSentType = -1;
    public long lastActivity = 0;
    public long bytesDownloaded = 0;
    public int disconnectReason = 0;
    public int lastReason = 0;
    public boolean active = false;
    public eP2pType transportType = eP2pType.eP2pTypeTcp;
    /**
     * Phase timers: send and receive start around the handshake, request at the first bitfield and
     * piece at the first data block.
     */
    public Stopwatch sendQueue = new Stopwatch();
    public Stopwatch recvQueue = new Stopwatch();
    public Stopwatch requestQueue = new Stopwatch();
    public Stopwatch pieceQueue = new Stopwatch();
    public BitVector hashTracker = new BitVector();

    /**
     * Records the remote address and caches its port and its IPv4 address as an int for the
     * getters; the address must be resolved, since getAddress is dereferenced.
     */
    public boolean setEndpoint(InetSocketAddress addr, int peerNatType, int flags, byte[] hash) {
        address = addr;
        natType = peerNatType;
        port = address.getPort();
        ipAddress = DownloadHelper.ipToInt(address.getAddress().getHostAddress());
        if (hash != null) {
            System.arraycopy(hash, 0, infoHash, 0, 20);
            peerFlags = parseDecimal(infoHash, 4, 7);
        }
        peerFlags = flags;

        return true;
    }

    public boolean acceptHandshake(int taskId, int connectionId, byte[] hash, long t) {
        this.taskId = taskId;
        this.connectionId = connectionId;
        peerId = new byte[20];
        System.arraycopy(hash,0,this.peerId,0,20);
        return true;
    }

    /**
     * Closes the transport with linger set and drops it, returning true only when one was
     * attached.
     */
    public boolean detachTransport(){
        boolean result = false;
        if (transport != null) {
            transport.close(true);
            transport = null;
            result = true;
        }
        return result;
    }

    public boolean attachTransport(Transport tran) {
        this.transport = tran;
        return true;
    }

    /**
     * Copies 20 bytes into infoHash and derives peerFlags from bytes 4 to 7 read as ASCII decimal:
     * for example '0','0','5','4' give 54, and any non-digit gives 0.
     */
    public boolean setInfoHash(byte[] hash) {
        System.arraycopy(hash, 0, infoHash, 0, 20);
        peerFlags = parseDecimal(infoHash, 4, 7);
        return true;
    }

    public boolean getInfoHash(byte[] hash) {
        System.arraycopy(infoHash, 0, hash, 0, 20);
        return true;
    }

    /**
     * Copies the whole peer id, so data must hold at least peerId.length bytes.
     */
    public boolean getPeerId(byte[] data) {
        System.arraycopy(peerId, 0, data, 0, peerId.length);
        return true;
    }

    /**
     * Byte 0 is 19 and bytes 1 to 13 hold the protocol string; bytes 14 to 27 stay zero, hash is
     * expected to be 20 bytes from offset 28, and the local id from DownloadHelper.hashBuffer
     * fills 48 to 67.
     */
    public boolean sendHandshake(byte[] hash) {
        boolean result = false;

        if (transport == null || hash == null){
            return result;
        }

        byte[] handshakeBuffer = new byte[Handshake.getHandshakeLength()];

        handshakeBuffer[0] = 19;
        for (int i = 0; i < "360P protocol".length(); i++) {
            handshakeBuffer[1 + i] = (byte) "360P protocol".charAt(i);
        }
        for (int i = 0; i < hash.length; i++) {
            handshakeBuffer[28 + i] = hash[i];
        }

        for (int i = 0; i < 20; i++) {
            handshakeBuffer[48 + i] = DownloadHelper.hashBuffer[i];
        }
        lastSentType = 100;
        // Sends 68 bytes: 1 + 19 + 8 + 20 + 20.
        result = transport.send(handshakeBuffer, 1 + 19 + 8 + 20 + 20);

        // Each successful handshake advances the status one step: the first moves init to
        // negotiating and a second moves negotiating to running; later ones leave it unchanged.
        if (result) {
            if (peerStatus == ePeerStatus.ePeerInit) {
                peerStatus = ePeerStatus.ePeerNegotiating;
            } else if (peerStatus == ePeerStatus.ePeerNegotiating) {
                peerStatus = ePeerStatus.ePeerRunning;
            }
        }

        return result;
    }


    /**
     * Every frame is a 4-byte length counting the id byte plus payload, then the id. Here that is
     * 21, id 9 and the 20 data bytes, 25 bytes in all; data of any other size is refused.
     */
    public boolean sendHashMessage(byte[] data) {
        boolean result = false;

        if (transport == null)
            return result;

        lastSentType = 9;

        if (data == null || data.length != 20)
            return result;

        byte[] message = new byte[4 + 1 + 20];

        DownloadHelper.writeInt(message, 0, 1 + 20);
        message[4] = 9;

        System.arraycopy(data, 0, message, 5, 20);

        return transport.send(message, message.length);
    }

    /**
     * Frame with length 1 + length, id 5 and the first length bytes of data.
     */
    public boolean sendBitfield(byte[] data, int length) {

        boolean result = false;

        if (transport == null) {
            return result;
        }

        lastSentType = 5;

        byte[] message = new byte[4 + 1 + length];

        DownloadHelper.writeInt(message, 0, 1 + length);
        message[4] = 5;
        System.arraycopy(data, 0, message, 5, length);

        return transport.send(message, message.length);
    }

    /**
     * Request frame: length 13, id 6, then index, begin and length as 4-byte ints, 17 bytes in
     * all; sendCancel uses the same layout with id 8.
     */
    public boolean sendRequest(int index, int begin, int length) {
        boolean result = false;

        if (transport == null) {
            return result;
        }

        lastSentType = 6;
        byte[] message = new byte[4 + 1 + 4 + 4 + 4];
        DownloadHelper.writeInt(message, 0, 4 + 4 + 4 + 1);
        message[4] = 6;
        DownloadHelper.writeInt(message, 5, index);
        DownloadHelper.writeInt(message, 9, begin);
        DownloadHelper.writeInt(message, 13, length);

        return transport.send(message, message.length);
    }

    public boolean sendCancel(int index, int begin, int length) {
        boolean result = false;

        if (transport == null) {
            return result;
        }

        lastSentType = 8;
        byte[] message = new byte[4 + 1 + 4 + 4 + 4];

        DownloadHelper.writeInt(message, 0, 4 + 4 + 4 + 1);
        message[4] = 8;
        DownloadHelper.writeInt(message, 5, index);
        DownloadHelper.writeInt(message, 9, begin);
        DownloadHelper.writeInt(message, 13, length);

        return transport.send(message, message.length);
    }

    /**
     * Extension frame with id 10 and size payload bytes; transport is used without a check here,
     * so one must be attached.
     */
    public boolean sendExtension(int size, byte[] data) {
        lastSentType = 10;
        byte[] message = new byte[size + 5];

        DownloadHelper.writeInt(message, 0, size + 1);
        message[4] = 10;
        System.arraycopy(data, 0, message, 5, size);
        return transport.send(message, size + 5);
    }

    /**
     * Five-byte frame: length 1 and id 2, with no payload.
     */
    public boolean sendInterested() {
        boolean result = false;

        if (transport == null) {
            return result;
        }

        lastSentType = 2;
        byte[] message = new byte[5];

        DownloadHelper.writeInt(message, 0, 1);
        message[4] = 2;

        return transport.send(message, message.length);
    }

    /**
     * Same five-byte form with id 1.
     */
    public boolean sendUnchoke() {
        boolean result = false;

        if (transport == null) {
            return result;
        }

        lastSentType = 1;
        byte[] message = new byte[5];

        DownloadHelper.writeInt(message, 0, 1);
        message[4] = 1;

        return transport.send(message, message.length);
    }


    /**
     * Decodes one frame at the start of data and returns how many bytes it used, 4 + len, or -1
     * when the frame is malformed or its id is refused. A 4-byte buffer is a keep-alive and yields
     * 4, and a len of 13 yields 17, so a caller can step through a stream by the return value.
     */
    public int handleMessage(byte[] data, int length) {
        int lenBytes = 4;
        int len = DownloadHelper.readInt(data, 0);
        // id is a signed byte, so values above 127 read as negative and match no case.
        int id = length > 4 ? data[4] : -1;

        if (length == 4) {
            handleKeepAlive();
        } else {
            // len must count at least the id byte and fit inside both the reported length and the
            // array.
            if (len < 1 || len > length - lenBytes || len > data.length - lenBytes)
                return -1;

            lastMsgType = id;
            switch (id) {
                case 0: {
                    if (len != 1)
                        return -1;

                    handleChoke();
                    break;
                }
                case 1: {
                    if (len != 1)
                        return -1;

                    handleUnchoke();
                    break;
                }
                case 2: {
                    if (len != 1)
                        return -1;

                    sendChoke();
                    break;
                }
                // Id 4 carries one int index, so len must be exactly 5.
                case 4: {
                    if (len != 5)
                        return -1;

                    int index = DownloadHelper.readInt(data, 4 + 1);
                    sendAck(index);
                    break;
                }
                // Id 5 carries a bitfield of len - 1 bytes.
                case 5: {
                    int size = len - 1;
                    byte[] bitfield = new byte[size];
                    System.arraycopy(data, 5, bitfield, 0, size);
                    sendPayload(bitfield, size);
                    break;
                }
                case 6: {
                    return -1;
                }
                // Id 7 is index, begin, then block bytes: a len of 16393 leaves 16393 - 9 = 16384
                // bytes.
                case 7: {
                    if (len < 4 + 4 + 1)
                        return -1;

                    int index = DownloadHelper.readInt(data, 4 + 1);
                    int begin = DownloadHelper.readInt(data, 4 + 1 + 4);
                    int pieceLength = len - 4 - 4 - 1;
                    byte piece[] = new byte[pieceLength];
                    System.arraycopy(data, 4 + 1 + 4 + 4, piece, 0, pieceLength);
                    sendPiece(index, begin, pieceLength, piece);
                    break;
                }
                // Id 8 carries index, begin and length, exactly 13 bytes counting the id.
                case 8: {
                    if (len != 13)
                        return -1;

                    int index = DownloadHelper.readInt(data, 4 + 1);
                    int begin = DownloadHelper.readInt(data, 4 + 1 + 4);
                    int length1 = DownloadHelper.readInt(data, 4 + 1 + 4 + 4);

                    sendChunk(index, begin, length1);
                    break;
                }
                case 9: {
                    return -1;
                }

                case 10: {
                    byte[] block = new byte[len - 1];
                    System.arraycopy(data, 5, block, 0, len - 1);
                    sendBlock(block, len - 1);
                    break;
                }
            }

            // Ids with no case, such as 3, are consumed without any action.
            lenBytes += len;
        }

        return lenBytes;
    }

    /**
     * Sends the first handshake at most once per transport setup, since connectTransport clears
     * handshakeSent. It starts the send timer and passes peerId as the hash, so acceptHandshake
     * must have run.
     */
    public boolean sendInitialHandshake() {
        if (handshakeSent) {
            return false;
        }
        handshakeSent = true;
        sendQueue.start();
        return sendHandshake(peerId);
    }

    /**
     * Handles the peer's handshake. If ours was already sent (negotiating), it stores the peer's
     * id bytes through setInfoHash and becomes running. If nothing was sent yet (init), it
     * restarts the timers and answers with a handshake echoing the peer's info hash, which moves
     * the status to negotiating. Both paths report to the task manager, and other states return
     * false.
     */
    public boolean runNegotiation(byte[] data, int length) {
        boolean result = false;

        Handshake h = new Handshake();
        h.parse(data);

        lastMsgType = 100;

        if (peerStatus == ePeerStatus.ePeerNegotiating) {
            recvQueue.start();

            setInfoHash(h.peerIdBytes);

            if (peerFlags >= 54 && peerFlags == 100) {
            }

            peerStatus = ePeerStatus.ePeerRunning;

            result = dataSink.setTaskRetryCount(taskId, connectionId);
        } else if (peerStatus == ePeerStatus.ePeerInit) {
            sendQueue.reset();
            pieceQueue.reset();
            recvQueue.reset();
            requestQueue.reset();

            sendQueue.start();
            recvQueue.start();

            setInfoHash(h.peerIdBytes);

            sendHandshake(h.infoHash);
            result = dataSink.setTaskRetryCount(taskId, connectionId);
        }

        return result;
    }

    /**
     * Stores the peer's bitfield in hashTracker, starts the request timer and forwards the bytes
     * to the task manager.
     */
    public boolean sendPayload(byte[] data, int length) {
        requestQueue.start();
        BitVector bitVector = new BitVector();
        bitVector.setData(data, length);
        this.hashTracker.setData(data, length);

        return dataSink.writeTaskData(this.taskId, this.connectionId, length, data);
    }

    public boolean sendBlock(byte[] data, int dataLen) {
        return dataSink.writeTaskChunkAt(this.taskId, this.connectionId, dataLen, data);
    }

    public boolean sendAck(int index) {
        return dataSink.setTaskOffset(this.taskId, this.connectionId, index);
    }

    /**
     * The piece timer starts with the first block, while bytesDownloaded is still zero; the
     * counter then grows by each block length.
     */
    public boolean sendPiece(int index, int begin, int pieceLength, byte[] piece) {
        if (bytesDownloaded == 0) {
            pieceQueue.start();
        }
        bytesDownloaded += pieceLength;
        return dataSink.writeTaskChunkPair(this.taskId, this.connectionId, index, begin, pieceLength, piece);
    }

    public boolean sendChunk(int index, int begin, int length) {
        return dataSink.setTaskRangeValues(this.taskId, this.connectionId, index, begin, length);
    }

    public boolean sendChoke() {
        return dataSink.setTaskLimitValue(this.taskId, this.connectionId);
    }

    public boolean handleChoke() {
        return false;
    }

    public boolean handleUnchoke() {
        return dataSink.removeTaskRange(this.taskId, this.connectionId);
    }

    public boolean handleKeepAlive() {
        return false;
    }

    /**
     * Records err as both reasons, marks the link stopped and passes err to the task manager;
     * api_err is only logged.
     */
    public boolean disconnect(int err, int api_err) {
        disconnectReason = err;
        lastReason = err;
        if (DownloadHelper.debugMode) {
            Logger3.debug("TaskID:[" + taskId + "]   Disconnect cid:" + connectionId + " status:" + peerStatus + "  reason:" + err + " api_reason:" + api_err + "");
        }
        peerStatus = ePeerStatus.ePeerStopped;
        return dataSink.setTaskLength(this.taskId, this.connectionId, err);
    }

    // Parses the decimal digits in ptr[p..e]; yields 0 as soon as a non-digit is met
    public int parseDecimal(byte[] ptr, int p, int e) {
        int n = 0;
        int tmp;

        // The range includes e, so 4 to 7 reads four digits.
        while (p <= e) {
            tmp = n * 10;
            if (57 < ptr[p] || ptr[p] < 48)
                return 0;
            n = tmp + (ptr[p] - 48);
            p++;
        }
        return n;
    }

    public int getNatType() {
        return natType;
    }

    public int getPeerFlags() {
        return peerFlags;
    }

    public int getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public int getTaskId() {
        return taskId;
    }

    public int getConnectionId() {
        return connectionId;
    }

    /**
     * Gives the link a uTP transport when none is attached, whatever the NAT type, and reuses one
     * that is already attached. It then clears the handshake flag and timers before connecting to
     * address.
     */
    public boolean connectTransport() {
        boolean result = false;

        if (this.natType == BigNatType.NatTypeOpen.ordinal() && this.transport == null) {
            this.transport = new UtpConnection(this);
            this.transportType = eP2pType.eP2pTypeUtp;
        } else if (this.transport == null) {
            this.transport = new UtpConnection(this);
            this.transportType = eP2pType.eP2pTypeUtp;
        }

        if (this.transport != null) {
            this.handshakeSent = false;
            this.sendQueue.reset();
            this.pieceQueue.reset();
            this.recvQueue.reset();
            this.requestQueue.reset();
            result = this.transport.connect(this.address, false);
        }

        return result;
    }
}
