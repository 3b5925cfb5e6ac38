/*
 * Keeps the peer list and the map from session id to PeerSession for one download, filling them
 * from tracker replies and from connections passed to connectPeer. start stores the hash, size and
 * peer cap; resume or the first tickRequest then asks the tracker agent for peers. onPeersResponse
 * parses the reply, appends new peers to peerList and opens a session for each through
 * createSession. Callbacks keyed by session id update per-peer counters, timers and rate trackers,
 * and several send methods forward to the session's PeerConnection only while the peer is
 * connected. Session ids come from the shared allocator and go back to it through closeSession or
 * release.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.CIDCLOSE_REASON;
import com.qihoo.pdown.taskmgr.CTrackerAgent;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Vector;

/**
 * Peer节点管理器
 * 管理Peer连接的建立和维护
 * 包含Peers请求、管理和数据发送等功能
 */
public class PeerManager {

    /** Peer列表 */
    private Vector<PeerInfo> peerList = new Vector<PeerInfo>();

    /** 连接会话映射 */
    private Map<Integer, PeerSession> sessions = new HashMap<Integer, PeerSession>();
    /** 总数据大小 */
    private long totalSize;

    /** 分片数量 */
    private int blockCount;

    /** 任务ID */
    private int taskId;

    /** Hash的十六进制字符串 */
    String hashString;

    /** Hash的字节数组 */
    byte[] hashBytes;

    /** 最后请求时间 */
    private long lastRequestTime;
    /** 请求间隔(毫秒) */
    private int requestIntervalMs;

    /** 保留字段1 */
    private int connIndex;

    /** 待发送连接数 */
    private int pendingSends;

    /** 请求次数 */
    private int requestCount;

    /** 是否已启动 */
    private boolean started;

    /** 初始状态 */
    public int stateIdle = 0;

    /** 已连接状态 */
    public int stateConnected = 1;

    /** 已关闭状态 */
    public int stateClosed = 2;

    /** 失败状态 */
    public int stateFailed = 3;

    /** 已释放状态 */
    public int stateReleased = 4;

    /** 最大Peer连接数 */
    private int maxPeers;

    /** 已添加的Peer数量 */
    private int addedPeers;

    /** 默认最大Peer连接数 */
    public int defaultMaxPeers = 50;

    /** 速率统计 */
    RateControl rateTracker = new RateControl();

    /** 任务管理器引用 */
    private TaskManager connectionPool = Engine.getTaskManagerInstance();

    /** CID管理器引用 */
    private IdAllocator idAllocator = Engine.getCidManagerInstance();
    /** Tracker代理引用 */
    private CTrackerAgent trackerAgent = Engine.getTrackerInstance();

    /**
     * 构造方法
     */
    public PeerManager() {
        // Field initializers run before this body, so defaultMaxPeers is already 50 when reset
        // copies it into maxPeers.
        reset();
    }

    /**
     * 启动Peer管理器
     *
     * @param hash     文件Hash
     * @param fileSize 文件大小
     * @param taskId   任务ID
     * @param maxConn  最大连接数
     * @return 启动成功返回true
     */
    public boolean start(String hash, long fileSize, int taskId,
                         int maxConn) {
        this.hashString = hash;
        // hashBytes holds DownloadHelper.digestLength bytes decoded from the hex string;
        // requestPeers and sendHandshake send these bytes, and the field stays null until start
        // runs.
        this.hashBytes = new byte[DownloadHelper.digestLength];
        DownloadHelper.fillHexBytes(this.hashString, hashBytes);
        // setTotalSize ignores this size if a nonzero size was already recorded.
        setTotalSize(fileSize);
        this.taskId = taskId;
        this.maxPeers = maxConn;
        this.started = true;
        return true;
    }

    /**
     * 恢复Peer管理器
     */
    public boolean resume() {
        // started must be set first, because requestPeers returns false while it is false.
        started = true;
        requestPeers();
        return true;
    }

    /**
     * 停止Peer管理器
     */
    public boolean stop() {
        release();
        return true;
    }

    /**
     * 请求Peer定时器
     * 连接Tracker获取Peer资源列表
     */
    public void tickRequest() {
        // Right after reset, requestCount is 0, so the first tick queries the tracker without
        // checking sessions or elapsed time.
        if (requestCount == 0) {
            requestPeers();
        } else {
            // Later queries happen only while open sessions number fewer than a fifth of the cap:
            // 10 for the default cap of 50, and 1 for the floor of 5, which means only when no
            // session is open.
            if (sessions.size() < getMaxPeers() / 5) {
                long current = System.currentTimeMillis();
                // elapsed counts from the last requestPeers call; with the 30000 ms interval, a
                // query repeats after 30 s, or after 10 s (30000 / 3) when
                // DownloadHelper.cancelled is set.
                long elapsed = current - lastRequestTime;
                // 超过请求间隔未请求，重新请求
                if (elapsed > requestIntervalMs) {
                    requestPeers();
                    return;
                }
                // 标志置位时提前重新请求
                if (DownloadHelper.cancelled && elapsed > (requestIntervalMs / 3)) {
                    // Clearing the flag before querying means one setting of the flag causes just
                    // one early query.
                    DownloadHelper.cancelled = false;
                    requestPeers();
                    return;
                }
            }
        }
    }

    /**
     * 移除超时的连接
     */
    public void removeTimedOutSessions() {
        long now = System.currentTimeMillis();
        Iterator<Entry<Integer, PeerSession>> iter = sessions
                .entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, PeerSession> entry = iter.next();
            int sessionId = entry.getKey();
            PeerSession session = entry.getValue();
            if (null != session) {
                // A session is stale when its startTime, lastSent and lastSeen are all more than
                // 15000 ms old; createSession zeroes the last two, so a session opened at time t
                // with no traffic is flagged after t + 15000.
                int timeout = 15000;
                if (now - timeout > session.peer.lastSent && now - timeout > session.peer.lastSeen && now - timeout > session.startTime) {
                    // The session is not removed here; the task manager is told using the
                    // connection's taskId and the session id, and the iterator stays valid because
                    // the map is not changed inside the loop.
                    connectionPool.setTaskTimeout(session.connection.taskId, sessionId);
                }
            }
        }
    }

    /**
     * 获取会话信息
     */
    public PeerSession getSession(int sessionId) {
        return findSession(sessionId);
    }

    /**
     * 获取Peers信息
     */
    public int getPeerCount() {
        return peerList.size();
    }

    /**
     * 按速率统计估算
     *
     * @param currentTime 当前时间戳
     */
    public int nextPieceIndex(long currentTime) {
        return rateTracker.estimate(5, currentTime);
    }

    public void setTotalSize(long size) {
        // Only the first nonzero size is kept; blockCount is a ceiling division, so with a block
        // size of 4096, a size of 10000 gives (10000 + 4095) / 4096 = 3 blocks.
        if (size != 0 && totalSize == 0) {
            totalSize = size;
            int blockSize = DownloadHelper.calcBlockSize(totalSize);
            blockCount = (int) ((totalSize + blockSize - 1) / blockSize);
        }
    }

    /**
     * 设置待发送数量
     *
     * @param maxPeers 待发送的CID数量
     */
    public void setPendingSends(int maxPeers) {
        // The count is replaced, not added to; each onConnected call made while the count is
        // positive uses one and sends a handshake.
        pendingSends = maxPeers;
    }

    /**
     * 处理Peers数据
     */
    public boolean onPeersResponse(int len, byte[] data, int offset,
                                   int cmd, int trackerIndex) {
        if (null == data) {
            return false;
        }
        // The reply needs at least its 44-byte header, and len must not exceed the array, because
        // every later read indexes data directly.
        if (len < 44 || len > data.length) {
            if (DownloadHelper.debugMode) {
                Logger3.log("TaskID:[" + taskId
                        + "]    Tracker返回非法的PEERS信息");
            }
            return false;
        }
        PeerEntry entry = new PeerEntry();
        entry.address = new Endpoint();
        // Header layout: two shorts at 0 and 2, an int at 4, 20 id bytes at 8, four single bytes
        // at 28 to 31, and ints at 32, 36 and 40.
        entry.address.majorVersion = DownloadHelper.readShort(data, 0);
        entry.address.minorVersion = DownloadHelper.readShort(data, 2);
        entry.address.address = DownloadHelper.readInt(data, 4);
        System.arraycopy(data, 8, entry.peerId, 0, 20);
        entry.choke = data[28];
        entry.interested = data[29];
        entry.snubbed = data[30];
        entry.seeding = data[31];
        entry.ip = DownloadHelper.readInt(data, 32);
        entry.port = DownloadHelper.readInt(data, 36);
        entry.lastSeen = DownloadHelper.readInt(data, 40);
        byte seeding = entry.seeding;
        if (DownloadHelper.debugMode) {
            Logger3.log("TaskID:[" + this.taskId + "]"
                    + "    返回PEER hash:"
                    + DownloadHelper.bytesToHex(entry.peerId)
                    + " count:" + entry.snubbed + " server_peer:"
                    + entry.ip + " server_seed:" + entry.port);
        }
        // A nonzero byte at offset 28 ends the parse and is logged as the tracker's result.
        if (entry.choke != 0) {
            if (DownloadHelper.debugMode) {
                Logger3
                        .log("TaskID:[" + this.taskId + "]"
                                + "    Tracker没有返回PEERS信息 result:"
                                + entry.choke);
            }
            return false;
        }
        int peerCount = 0;
        // Each record after the header takes 20 bytes, and leftover bytes are dropped: len 104
        // gives 3 records, while len 60 gives 0 and the method returns false.
        peerCount = (len - 44) / 20;
        if (0 == peerCount) {
            if (DownloadHelper.debugMode) {
                Logger3.log("TaskID:[" + this.taskId + "]   没有返回PEERS");
            }
            return false;
        }
        int maxPeers;
        // If the cap is not above the record count, getMaxPeers (at least 5) is used and then
        // clipped to the count; otherwise the count is used. Cap 50 with 3 records gives 3, and
        // cap 2 with 10 records gives 5.
        if (this.maxPeers <= peerCount) {
            maxPeers = getMaxPeers();
        } else {
            maxPeers = peerCount;
        }
        if (maxPeers > peerCount) {
            maxPeers = peerCount;
        }
        // idx starts after the header, and every field read advances it before any skip, so a
        // continue still leaves it at the start of the next 20-byte record.
        for (int i = 0, idx = 44; i < maxPeers; ++i) {
            TrackerHeader genericHeader = new TrackerHeader();
            System.arraycopy(data, idx, genericHeader.addressBytes, 0, 12);
            idx += 12;
            genericHeader.timestamp = DownloadHelper.readInt(data, idx);
            idx += 4;
            genericHeader.port = DownloadHelper.readShort(data, idx);
            idx += 2;
            genericHeader.flagsA = data[idx];
            idx += 1;
            genericHeader.flagsB = data[idx];
            idx += 1;
            // The timestamp field holds the address later stored as peer.address; a record
            // matching DownloadHelper.ipAddressBytes with serverPort or listenPort is skipped.
            if (genericHeader.timestamp == DownloadHelper.bytesToInt(DownloadHelper.ipAddressBytes) && genericHeader.port == DownloadHelper.serverPort) {
                continue;
            } else if (genericHeader.timestamp == DownloadHelper.bytesToInt(DownloadHelper.ipAddressBytes) && genericHeader.port == DownloadHelper.listenPort) {
                continue;
            }
            PeerInfo peer = findPeer(
                    genericHeader.timestamp, genericHeader.port);
            // An address and port already in peerList are skipped, so a repeated reply adds no
            // duplicate entries or sessions.
            if (null != peer) {
                continue;
            }
            addPeerEntry(genericHeader, false);
            // The id is allocated before the session exists; the new findPeer returns the entry
            // just appended, and a failed createSession is followed by closeSession so the id and
            // connection are released.
            int sessionId = idAllocator.allocate(1);
            peer = findPeer(genericHeader.timestamp, genericHeader.port);
            if (!createSession(sessionId, peer)) {
                closeSession(sessionId,
                        CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN
                                .ordinal(), 0);
            }
            this.addedPeers++;
        }
        return true;
    }

    /**
     * 连接Peer
     */
    public boolean connectPeer(PeerConnection peerConn, int[] connIds) {
        if (null == peerConn) {
            return false;
        }
        PeerInfo peer = findPeer(peerConn.getIpAddress(), peerConn
                .getPort());
        Iterator<Entry<Integer, PeerSession>> iter = sessions
                .entrySet().iterator();
        // At most one open session is closed here: the one whose peer has this IP and whose peerId
        // equals the connection's 20-byte info hash. The break is needed because closeSession
        // removes entries from sessions while this iterator is live.
        while (iter.hasNext()) {
            Map.Entry<Integer, PeerSession> entry = iter.next();
            PeerSession session = entry.getValue();
            if (null != session
                    && session.peer.address == peerConn.getIpAddress()) {
                byte[] infoHash = new byte[20];
                peerConn.getInfoHash(infoHash);
                if (Arrays.equals(infoHash, session.peer.peerId)) {
                    closeSession(session.peer.sessionId,
                            CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN
                                    .ordinal(), 0);
                    break;
                }
            }
        }
        TrackerHeader genericHeader = new TrackerHeader();
        genericHeader.timestamp = peerConn.getIpAddress();
        genericHeader.port = (short) peerConn.getPort();
        genericHeader.flagsA = (byte) peerConn.getNatType();
        genericHeader.flagsB = (byte) peerConn.getPeerFlags();
        byte[] infoHash = new byte[20];
        peerConn.getInfoHash(infoHash);
        // Bytes 8 to 19 of the info hash become addressBytes, mirroring addPeerEntry, which places
        // addressBytes at peerId[8..19] after a fixed eight-byte prefix.
        System.arraycopy(infoHash, 8, genericHeader.addressBytes, 0, 12);
        peer = findPeer(peerConn.getIpAddress(), genericHeader.port);
        // An entry with the same IP and port is removed and its session closed first; otherwise
        // findPeer, which returns the first match, would return the old entry below. Closing an
        // already closed session does nothing.
        if (null != peer) {
            int sessionId = peer.sessionId;
            removePeer(sessionId);
            closeSession(sessionId, 0, 0);
        }
        addPeerEntry(genericHeader, true);
        int sessionId = idAllocator.allocate(1);
        peer = findPeer(genericHeader.timestamp, genericHeader.port);
        if (!onConnectionReady(sessionId, peer, peerConn)) {
            closeSession(sessionId,
                    CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(), 0);
            return false;
        }
        // The new id is returned through connIds[0], so callers must pass an array of length at
        // least 1.
        connIds[0] = sessionId;
        return true;
    }

    /**
     * 连接建立完成回调
     */
    public boolean onConnected(int sessionId) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        // The state is set before sendHandshake, which refuses peers that are not connected.
        session.peer.state = stateConnected;
        // responseTime is the number of milliseconds from createSession to this callback;
        // createSession sets it to -1 until then.
        session.responseTime = System.currentTimeMillis()- session.startTime;
        if (this.pendingSends > 0) {
            --this.pendingSends;
            sendHandshake(sessionId);
        }
        return true;
    }

    /**
     * 获取数据处理
     */
    public boolean onDataReceived(int sessionId, int len, byte[] data) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        // The received bitfield is stored, dataTime records the milliseconds since start as an
        // int, and the result is whether an interested message could be sent.
        session.peer.bitfield.setData(data, len);
        session.dataTime = (int) (System.currentTimeMillis()- session.startTime);
        return session.connection.sendInterested();
    }

    /**
     * 发送完成回调
     */
    public boolean onBytesSent(int sessionId, int bytes) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        long now = System.currentTimeMillis();
        // The same byte count feeds both the manager-wide and the per-session rate trackers;
        // refreshing lastSeen keeps the session from being flagged by removeTimedOutSessions.
        rateTracker.record(bytes, now);
        session.rateTracker.record(bytes, now);
        session.peer.bytesSent += bytes;
        session.peer.lastSeen = now;
        session.peer.messageCount++;
        return true;
    }

    /**
     * 上报数据块状态
     */
    public boolean onPieceStats(int sessionId, int pieceIdx, int piecePos,
                                int ReportType) {
        PeerSession session = findSession(sessionId);
        if (session != null) {
            session.peer.requestCount++;
            session.peer.lastPieceStat = pieceIdx;
            session.peer.lastSent = System.currentTimeMillis();
        }
        return false;
    }

    /**
     * 发送取消请求
     */
    public boolean sendPieceBlock(int sessionId, int pieceIdx, int offset,
                                  int length) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        // Forwards as a cancel with the arguments unchanged; unlike requestBlock, it does not
        // check the peer state.
        return session.connection.sendCancel(pieceIdx, offset, length);
    }

    /**
     * 检查Peer准备状态
     */
    public boolean isPeerReady(int sessionId) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        return session.connection.sendUnchoke();
    }

    /**
     * 关闭连接
     */
    public boolean closePeer(int sessionId, int reason) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        session.peer.state = stateClosed;
        // closePeer and releasePeer pass different reason codes, but closeSession does not read
        // its type or extra arguments, so both end the session the same way.
        closeSession(sessionId,
                CIDCLOSE_REASON.CIDCLOSE_REASON_P2PCONN.ordinal(),
                reason);
        return true;
    }

    /**
     * 释放连接
     */
    public boolean releasePeer(int sessionId) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        session.peer.state = stateClosed;
        closeSession(sessionId,
                CIDCLOSE_REASON.CIDCLOSE_REASON_RELEASE.ordinal(), 0);
        return true;
    }

    /**
     * 标记数据块完成
     */
    public boolean markPieceDone(int sessionId, int pieceIdx) {
        PeerSession session = findSession(sessionId);
        if (null == session) {
            return false;
        }
        session.peer.bitfield.setBit(pieceIdx, true);
        return true;
    }

    /**
     * 获取数据块
     */
    public boolean requestBlock(int sessionId, int buffer1, int buffer2,
                                int buffer3) {
        PeerSession session = findSession(sessionId);
        if (null == session || session.peer.state != stateConnected) {
            return false;
        }
        // sendRequest receives buffer1, buffer2 and the length buffer3 − buffer2: 2, 16384 and
        // 32768 give a length of 16384.
        return session.connection.sendRequest(buffer1, buffer2, buffer3- buffer2);
    }

    /**
     * 发送数据
     */
    public boolean sendData(int sessionId, byte[] data, int type) {
        PeerSession session = findSession(sessionId);
        if (null == session || session.peer.state != stateConnected) {
            return false;
        }
        return session.connection.sendExtension(type, data);
    }

    /**
     * 发送握手消息
     */
    public boolean sendHandshake(int sessionId) {
        PeerSession session = findSession(sessionId);
        if (null == session || session.peer.state != stateConnected) {
            return false;
        }
        return session.connection.sendHashMessage(this.hashBytes);
    }

    /**
     * Payload处理
     */
    public boolean sendPayload(int sessionId, byte[] payload, int len) {
        PeerSession session = findSession(sessionId);
        if (null == session || session.peer.state != stateConnected) {
            return false;
        }
        return session.connection.sendBitfield(payload, len);
    }

    /**
     * 请求Peers资源列表
     * 连接Tracker获取Peer信息
     */
    public boolean requestPeers() {
        if (!started) {
            return false;
        }
        if (DownloadHelper.debugMode) {
            Logger3.log("TaskID:[" + this.taskId
                    + "] SendRequestPeers");
        }
        // requestCount and lastRequestTime are set before the query, whatever it returns, so a
        // failed query still waits out the interval in tickRequest.
        requestCount++;
        lastRequestTime  = System.currentTimeMillis();
        return trackerAgent.queryResource(taskId,
                hashBytes);
    }

    /**
     * 重置状态
     */
    private void reset() {
        totalSize = 0;
        blockCount = 0;
        taskId = 0;
        lastRequestTime = System.currentTimeMillis();
        maxPeers = defaultMaxPeers;
        addedPeers = 0;
        requestIntervalMs = 30 * 1000;
        connIndex = 0;
        pendingSends = 0;
        requestCount = 0;
        started = false;
    }

    private void release() {
        started = false;
        int num = peerList.size();
        peerList.clear();
        Iterator<Entry<Integer, PeerSession>> iter = sessions
                .entrySet().iterator();
        while (iter.hasNext()) {
            Entry<Integer, PeerSession> entry = iter.next();
            int sessionId = entry.getKey();
            PeerSession session = entry.getValue();
            // Each session gets the same cleanup as in closeSession, but no entry is removed
            // inside the loop; the map is cleared afterwards, so the iterator stays valid.
            if (null != session) {
                idAllocator.release(sessionId);
                session.connection.detachTransport();
                session.connection = null;
            }
        }
        sessions.clear();
    }

    private PeerInfo findPeer(int ip, int port) {
        int num = peerList.size();
        for (int idx = 0; idx < num; idx++) {
            if (peerList.get(idx).address == ip
                    && peerList.get(idx).port == port) {
                return peerList.get(idx);
            }
        }
        return null;
    }

    private boolean addPeerEntry(TrackerHeader info, boolean hasHash) {
        PeerInfo peer = new PeerInfo();
        peer.state = stateIdle;
        peer.address = info.timestamp;
        peer.port = info.port;
        peer.flagsA = info.flagsA;
        peer.flagsB = info.flagsB;
        peer.bytesSent = 0;
        peer.bytesReceived = 0;
        peer.incoming = hasHash;
        // peerId is a fixed eight-byte prefix followed by the 12 addressBytes; connectPeer
        // compares all 20 bytes with a connection's info hash.
        peer.peerId[0] = (byte) (0x33);
        peer.peerId[1] = (byte) (0x36);
        peer.peerId[2] = (byte) (0x30);
        peer.peerId[3] = (byte) (0x50);
        peer.peerId[4] = (byte) (0x30);
        peer.peerId[5] = (byte) (0x30);
        peer.peerId[6] = (byte) (0x30);
        peer.peerId[7] = (byte) (0x30);
        System.arraycopy(info.addressBytes, 0, peer.peerId, 8, 12);
        peerList.add(peer);
        return true;
    }

    /**
     * 创建连接会话
     */
    private boolean createSession(int sessionId, PeerInfo peer) {
        if (null == peer) {
            return false;
        }
        PeerSession session = new PeerSession();
        // The session is stored and peer.sessionId set before any step that can fail, so the
        // caller's closeSession finds it, releases the id and detaches the connection.
        this.sessions.put(sessionId, session);
        peer.sessionId = sessionId;
        session.startTime = System.currentTimeMillis();
        session.responseTime  = -1;
        session.dataTime = -1;
        session.peer = peer;
        session.peer.lastSeen  = 0;
        session.peer.lastSent  = 0;
        session.connection = new PeerConnection();
        session.rateTracker = new RateControl();
        if (null == session.connection) {
            return false;
        }
        session.connection.active = peer.incoming;
        // The int address goes through a dotted string to an InetAddress, and the port, held as a
        // short, goes through unsignedShort.
        String strAddress = DownloadHelper.intToIp(peer.address);
        InetSocketAddress socketAddress = new InetSocketAddress(
                DownloadHelper.parseIpAddress(strAddress),
                DownloadHelper.unsignedShort(peer.port));
        // Setup runs in order: the endpoint with flags and peerId, then handshake data with task
        // id, session id, hash and total size, then the transport; the first false stops it.
        if (!session.connection.setEndpoint(socketAddress,
                peer.flagsA, peer.flagsB, peer.peerId)) {
            return false;
        }
        if (!session.connection.acceptHandshake(taskId, sessionId,
                hashBytes, totalSize)) {
            return false;
        }
        return session.connection.connectTransport();
    }

    /**
     * 移除Peer
     */
    private boolean removePeer(int sessionId) {
        // Removes only the first entry with this session id, and returns true even when none
        // matches.
        for (int idx = 0; idx < peerList.size(); idx++) {
            if (peerList.get(idx).sessionId == sessionId) {
                peerList.remove(idx);
                return true;
            }
        }
        return true;
    }

    /**
     * 为已有连接创建会话，总是返回false
     */
    private boolean onConnectionReady(int sessionId, PeerInfo peer,
                                      PeerConnection conn) {
        return false;
    }

    /**
     * 关闭连接会话
     */
    private void closeSession(int sessionId, int type, int extra) {
        // Each session in the map holds the connection created in createSession until this point;
        // the connection is detached and dropped before the entry is removed.
        PeerSession session = sessions.get(sessionId);
        if (null != session) {
            idAllocator.release(sessionId);
            session.connection.detachTransport();
            session.connection = null;
            sessions.remove(sessionId);
        }
    }

    /**
     * 查找会话
     */
    private PeerSession findSession(int sessionId) {
        // Returns null for unknown or already closed ids; the callbacks and send methods above
        // check for it.
        return this.sessions.get(sessionId);
    }

    private int getMaxPeers() {
        int result = this.maxPeers;
        if (result < 5) {
            result = 5;
        }
        return result;
    }
}
