/*
 * Maintains this peer's session with a tracker over one UDP channel. It resolves the tracker host,
 * builds binary request packets and sends them, then retransmits each one until a reply with the
 * same sequence arrives. Queued requests return through onSendDone, which puts them in
 * m_BufferSent, or in m_BufferSend when they have the common rank and the agent is not yet logged
 * in. onTimerTick drives the keepalive check, backoff retries, 128 s heartbeats, 40 s firewall
 * pings and a reconnect after 256 s without a matched reply. onReadable sends each incoming
 * datagram either to the uTP manager or to processTrackerMsg, which updates login state and
 * forwards peer lists to the task manager.
 */
package com.qihoo.pdown.taskmgr;

import java.util.concurrent.LinkedBlockingDeque;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Iterator;

import unnamed.AsyncNetwork;
import unnamed.DownloadHelper;
import unnamed.DnsResolveTask;
import unnamed.Engine;
import unnamed.Logger3;
import unnamed.SocketHandler;
import unnamed.TaskManager;
import unnamed.UtpManager;

/**
 * Speaks a small UDP protocol with the tracker. Every packet starts with a 2-byte length, a 2-byte
 * type and a 4-byte sequence. Requests wait in m_BufferSend until login succeeds, then sit in
 * m_BufferSent until a reply with the same sequence removes them.
 */
public class CTrackerAgent extends SocketHandler {

    /**
     * A rank's ordinal travels through asyncUdpSendMsg as an int and is turned back by
     * values()[pri] in onSendDone, so reordering the constants changes which branch runs.
     * onSendDone handles only the first two ranks and asserts on the rest.
     */
    public enum _ePacketRank {
        PACKETRANK_FRONT, //发送未收到回复，需要入队同时调用该消息
        PACKETRANK_COMM, //成功回复后，如果需要放入发送队列需要发送该消息
        PACKETRANK_DISCONNECT_PEER, //UDP暂时没有
        PACKETRANK_CLOSE, //暂时没有
        PACKETRANK_ASYNPROXYCLOSE //暂时没有
    }

    /**
     * onLoginResponse uses byte 14 of a 16-byte reply as an index into values(), so the order is
     * part of the protocol: 0 is Ok, 1 Again, 2 InvalidID and 3 Redirect. Any other byte counts as
     * an unknown error.
     */
    public enum eTrackerLogin {
        eTrackerLoginOk,
        eTrackerLoginAgain,
        eTrackerLoginInvalidID,
        eTrackerLoginRedirect,
    }

    /**
     * Collaborators are wired later in initialize, and until that succeeds every public operation
     * returns early.
     */
    public CTrackerAgent() {
        m_Inited = false;
    }

    /**
     * Empties both queues when the object is finalized, but only if initialize succeeded.
     */
    @Override
    public void finalize() {
        clearQueues();
    }

    public boolean initialize() {
        // A fresh client id goes into DownloadHelper.hashBuffer first, because every login,
        // heartbeat, logout and query packet embeds it.
        fillClientId();
        DownloadHelper.ipAddressBytes[0] = 0;
        DownloadHelper.ipAddressBytes[1] = 0;
        DownloadHelper.ipAddressBytes[2] = 0;
        DownloadHelper.ipAddressBytes[3] = 0;
        // The fields already start with the Engine instances, so these checks only fill ones still
        // null; m_trackerLoginHelper starts null and is fetched here.
        if (m_p2PeerCallback == null) {
            m_p2PeerCallback = Engine.getTaskManagerInstance();
        }

        if (m_socketReactor == null) {
            m_socketReactor = Engine.getNetworkManagerInstance();
        }

        if (m_trackerLoginHelper == null) {
            m_trackerLoginHelper = Engine.getTrackerInstance();
        }

        if (m_impl == null) {
            m_impl = Engine.getUtpManagerInstance();
        }
        // initialize returns true regardless. m_Inited, which the other methods check first,
        // becomes true only when all four collaborators exist.
        if (m_p2PeerCallback != null && m_socketReactor != null && m_trackerLoginHelper != null && m_impl != null) {
            m_Inited = true;
        }
        return true;
    }

    /// <summary>
    /// 初始化Tracker，或者更改Tracker地址
    /// </summary>
    public boolean startTracker(String host, int port, int listen_port) {
        // listen_port is recorded twice: m_nServerListenPort goes into the login packet, and
        // DownloadHelper.serverPort becomes the local port bound in onDnsResolved.
        boolean ret = true;

        if (!m_Inited) {
            ret = false;
            return ret;
        }

        m_nServerListenPort = listen_port;
        DownloadHelper.serverPort = listen_port;
        // Login is only attempted while DownloadHelper.paused is set. startTracker still returns true
        // when no login happens.
        if (DownloadHelper.paused) {
            asyncLogin(true);
        }
        return ret;
    }

    /// <summary>
    /// 关闭Tracker
    /// </summary>
    public boolean logoutIfReady() {
        boolean ret = false;
        if (!m_Inited) {
            return ret;
        }

        // Returns true when logout was called, which happens only while DownloadHelper.paused is
        // set.
        if (DownloadHelper.paused) {
            logout();
            ret = true;
        }
        return ret;
    }

    public boolean requestTracker() {
        if (!m_Inited) {
            return false;
        }

        // Records the listen port and may send a login, then starts resolving
        // DownloadHelper.serverHost with this agent as the callback whose onDnsResolved receives
        // the addresses.
        startTracker(DownloadHelper.serverHost, 80, DownloadHelper.listenPort);
        final DnsResolveTask dnsResolveTask = new DnsResolveTask();
        dnsResolveTask.start(2, 0, DownloadHelper.serverHost, this);
        return true;
    }

    @Override
    public int onDnsResolved(InetAddress[] addresses) {
        // Always returns 0. Nothing happens once the socket is closed or when the resolver returns
        // no address.
        if (!m_Inited) {
            return 0;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnDns num:" + addresses.length);
        }

        if (!closed && addresses.length > 0) {
            // The last address decides whether anything changed. Only its first four bytes are
            // compared with DownloadHelper.ipAddressBytes and copied into it, and buildLoginPacket
            // later sends them as p2pip.
            InetAddress lastAddress = addresses[addresses.length - 1];
            byte[] ip = lastAddress.getAddress();
            // 地址有变化时才重新建立连接
            if (ip[0] != DownloadHelper.ipAddressBytes[0] || ip[1] != DownloadHelper.ipAddressBytes[1]
                    || ip[2] != DownloadHelper.ipAddressBytes[2] || ip[3] != DownloadHelper.ipAddressBytes[3]) {
                System.arraycopy(ip, 0, DownloadHelper.ipAddressBytes, 0, 4);
                // Stamping lastCheckTime here restarts the 600 s window after which queryResource
                // resolves the host again.
                DownloadHelper.lastCheckTime = System.currentTimeMillis();
                m_tServerHost = addresses[0].getHostAddress();
                // Requests go to the first resolved address on port 80, while the local address
                // pairs the last resolved address with the listen port stored by startTracker.
                remoteAddress = new InetSocketAddress(addresses[0], 80);
                if (DownloadHelper.debugMode) {
                    Logger3.info("Tracker OnDns :" + m_tServerHost);
                }
                localAddress = new InetSocketAddress(lastAddress, DownloadHelper.serverPort);
                state = 1;
                m_socketReactor.asyncCreateUdpTrackerSocket(this);
                // Immediately resends whatever is pending in m_BufferSent once the new socket
                // exists.
                flushQueues(false);
            }
        }
        return 0;
    }

    /*
	 * on socket event
	 * @param int eSocketEvent
	 */
    @Override
    public void onSocketEvent(int code) {
        if (!m_Inited) {
            return;
        }

        // Events are only logged here; no connection or queue state changes.
        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnClose:");
        }
    }

    @Override
    public int onTimerTick(long
                                   cur_time) {
        // Each tick first refreshes m_bKeepAlive, which the heartbeat and firewall ping read. It
        // then lets flushQueues(true) retry the head of m_BufferSent on its backoff schedule, and
        // finally checks the reconnect, heartbeat and ping timers.
        if (!m_Inited) {
            return 0;
        }
        //更新keepalive的时机
        updateKeepAlive();

        //检查队列并按时重发
        flushQueues(true);

        //发现超过256s没有收到服务器回复， 则认为服务器已断开，重新连接服务器。
        if (DownloadHelper.nowMillis() > m_nLastSendTime + 256000L && m_nLastSendTime != 0) {
            // m_nLastSendTime moves only on a matched reply or a new login packet. Example: a last
            // reply at 1,000,000 ms triggers a reconnect at 1,256,001 ms. DNS is resolved again
            // only while m_nRetryCount is zero.
            if (m_nRetryCount == 0) {
                // 重新解析域名
                final DnsResolveTask dnsResolveTask = new DnsResolveTask();
                dnsResolveTask.start(2, 0, DownloadHelper.serverHost, this);
            }
            // Resetting m_nLastSendTime to now makes the next forced relogin wait another 256 s
            // instead of firing on every tick.
            m_nReconnectCount++;
            m_Logined = false;
            m_nLastSendTime = DownloadHelper.nowMillis();
            relogin();
        }
        // Both timers stay off while their stamp is zero, and buildLoginPacket sets them, so no
        // heartbeat or ping goes out before the first login packet. After that, heartbeats follow
        // every 128 s and pings every 40 s; a matched reply also restarts the ping timer.
        if (cur_time >= m_nLastHeart + 128000L && m_nLastHeart != 0) {
            sendHeartbeat();
            m_nLastHeart = cur_time;
        }

        if (cur_time >= m_nLastKeepAlive + 40000L && m_nLastKeepAlive != 0) {
            keepFireWallLive();
            m_nLastKeepAlive = cur_time;
        }

        return 0;
    }

    /**
     * m_BufferSent holds packets already sent and awaiting a reply. m_BufferSend holds packets
     * deferred until login. Both are capped at 128, and put blocks when a queue is full.
     */
    private LinkedBlockingDeque<TrackerPacket> m_BufferSent = new LinkedBlockingDeque<>(128);
    private LinkedBlockingDeque<TrackerPacket> m_BufferSend = new LinkedBlockingDeque<>(128);

    /**
     * Reused for every receive. DatagramChannel.receive drops any part of a datagram beyond these
     * 2048 bytes, so longer replies arrive truncated.
     */
    ByteBuffer rcvBuf = ByteBuffer.allocate(2 * 1024);

    /**
     * Fetched from Engine in initialize. loginTracker calls requestTracker on this instance rather
     * than on this object.
     */
    private CTrackerAgent m_trackerLoginHelper = null;
    /**
     * m_p2PeerCallback receives peer lists, m_socketReactor queues sends and creates the socket,
     * and m_impl handles datagrams whose first four bytes are zero.
     */
    private TaskManager m_p2PeerCallback = Engine.getTaskManagerInstance();
    private AsyncNetwork m_socketReactor = Engine.getNetworkManagerInstance();
    private UtpManager m_impl = Engine.getUtpManagerInstance();

    /**
     * A request kept for retransmission. data holds the encoded packet with its sequence at offset
     * 4, which processTrackerMsg compares with replies, and queryId is handed to the peer-list
     * callback. sendTimeMs and sendCount drive the backoff in flushQueues, and createdTimeMs
     * drives the 900 s expiry and m_nLastDelay.
     */
    public class TrackerPacket {
        int queryId = 0;
        long sendTimeMs = 0;
        byte[] data = null;
        int length = 0;
        int sendCount = 0;
        long createdTimeMs = DownloadHelper.nowMillis();

        TrackerPacket() {
        }
    }

    private String m_tServerHost = new String();
    private boolean m_Inited = false;
    /**
     * Next sequence value, advanced by each queued packet's own length. Starting from zero, a
     * login (44), a heartbeat (36) and a query (56) use sequences 0, 44 and 80, and the next is
     * 136. Logout and firewall pings send the current value without advancing it, and it is cast
     * to int when written.
     */
    private long m_nSequence = 0;
    private boolean m_Logined = false;
    private long m_nLastHeart = 0;
    private long m_nLastSendTime = 0;
    private int m_nServerListenPort = 0;
    private int m_nPeerId = 0;
    private int m_nLivePort = 0;
    private int m_nRetryCount = 0;
    private int m_nReconnectCount = 0;
    private long m_nLastKeepAlive = 0;
    /**
     * These three describe the request matched by the latest reply and are zeroed at the start of
     * each processTrackerMsg.
     */
    private long m_nLastRoundTrip = 0;
    private int m_nLastRetry = 0;
    private long m_nLastDelay = 0;
    private long m_nLastUtpRequestTime = DownloadHelper.nowMillis();
    /**
     * Gates relogin, heartbeats and firewall pings; updateKeepAlive turns it off after 600 s
     * without a queryResource call.
     */
    private boolean m_bKeepAlive = true;
    private int m_nLoginFailedCount = 0;

    public void relogin() {
        // Does nothing unless initialized and DownloadHelper.paused is set, like the other login
        // and keepalive senders.
        if (!m_Inited) {
            return;
        }
        if (!DownloadHelper.paused) {
            return;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker ReLogin:");
        }

        // Gives up after more than 10 attempts. A successful login resets m_nLoginFailedCount.
        if (Math.abs(m_nLoginFailedCount) > 10) {
            return;
        }
        m_nLoginFailedCount++;

        if (m_bKeepAlive) {
            if (m_BufferSent.size() > 0) {
                DownloadHelper.readShort(m_BufferSent.getFirst().data, 2);
            }
            TrackerPacket loginPacket = buildLoginPacket();
            if (loginPacket == null) {
                assert (false);
            }

            loginPacket.sendTimeMs = DownloadHelper.nowMillis();
            // The login goes to the front of m_BufferSent so that flushQueues, which looks only at
            // the head, retries it before any waiting request. addFirst throws
            // IllegalStateException if the deque already holds 128 packets.
            m_BufferSent.addFirst(loginPacket);

            // A copy is written and sent so the queued bytes stay as built; sendBuffer flips it,
            // since put leaves the position at its end.
            ByteBuffer buf = ByteBuffer.allocate(loginPacket.length);
            buf.put(loginPacket.data, 0, loginPacket.length);

            sendBuffer(buf);
        }
    }

    public boolean loginTracker() {
        if (!m_Inited) {
            return false;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker Login:");
        }
        // Returns true without waiting for the outcome; the actual resolve and login run on
        // m_trackerLoginHelper.
        m_trackerLoginHelper.requestTracker();
        return true;
    }

    public boolean asyncLogin(boolean backGroudnData) {
        if (!m_Inited) {
            return false;
        }


        if (!DownloadHelper.paused) {
            return false;
        }
        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker AsyncLogin");
        }

        TrackerPacket loginPacket = buildLoginPacket();
        if (loginPacket == null) {
            assert (false);
        }

        // The packet is handed to the reactor instead of being sent here. onSendDone sends FRONT
        // packets at once and queues them in m_BufferSent, while it holds COMM packets in
        // m_BufferSend until login; backGroudnData chooses between the two.
        if (backGroudnData) {
            m_socketReactor.asyncUdpSendMsg(this, loginPacket, _ePacketRank.PACKETRANK_FRONT.ordinal());
        } else {
            m_socketReactor.asyncUdpSendMsg(this, loginPacket, _ePacketRank.PACKETRANK_COMM.ordinal());
        }
        return true;
    }

    public boolean logout() {
        if (!m_Inited) {
            return false;
        }

        if (!DownloadHelper.paused) {
            return false;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker logout");
        }

        // Not queued or retried, and the sequence is not advanced. With the 20 bytes fillClientId
        // writes (offsets 0 to 19), the 8 header bytes and the id fill the 28 bytes exactly.
        int ticks = (int) m_nSequence;
        ByteBuffer rawBuffer = ByteBuffer.allocate(28);

        // len(28), type(0x302), seq, peerid(16)
        rawBuffer.putShort((short) 28);
        rawBuffer.putShort((short) 0x302);
        rawBuffer.putInt(ticks);
        rawBuffer.put(DownloadHelper.hashBuffer);

        sendBuffer(rawBuffer);

        return false;
    }

    public boolean queryResource(int queryId, byte[] btMsg) {
        if (!m_Inited) {
            return false;
        }


        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker QueryResource :" + DownloadHelper.bytesToHex(btMsg));
        }

        // Unlike the login path, this runs whether or not DownloadHelper.paused is set. Once an
        // address is known, the host is resolved again when the last resolution is over 600 s old
        // or lastCheckTime lies ahead of the clock.
        if (null != remoteAddress) {
            long cur_time = System.currentTimeMillis();
            if (DownloadHelper.lastCheckTime > cur_time || cur_time - DownloadHelper.lastCheckTime > 600000L) {
                final DnsResolveTask dnsResolveTask = new DnsResolveTask();
                dnsResolveTask.start(2, 0, DownloadHelper.serverHost, this);
            }
        }

        // Each query restarts the 600 s keepalive window checked by updateKeepAlive.
        m_nLastUtpRequestTime = DownloadHelper.nowMillis();
        int ticks = (int) m_nSequence;

        // The 8 header bytes, the 20-byte id, btMsg, 4 option bytes and 4 zero bytes fill 56 when
        // btMsg is 20 bytes; a longer btMsg makes put throw BufferOverflowException. Fields are
        // big-endian, the ByteBuffer default.
        ByteBuffer rawBuffer = ByteBuffer.allocate(56);

        // len(56), type(0x350), seq, peerid(16), infohash(20), down_limit, priority, port, ext_data
        rawBuffer.putShort((short) 56);
        rawBuffer.putShort((short) 0x350);
        rawBuffer.putInt(ticks);
        rawBuffer.put(DownloadHelper.hashBuffer);
        rawBuffer.put(btMsg);
        rawBuffer.put((byte) 0x00);//downlimit heigh
        rawBuffer.put((byte) 0x00);//downlimit low
        rawBuffer.put((byte) 0x01);//priority
        rawBuffer.put((byte) 0x00);//port off
        rawBuffer.putInt(0);

        m_nSequence += 56;

        TrackerPacket packet = new TrackerPacket();
        packet.data = rawBuffer.array();
        packet.length = 56;
        packet.queryId = queryId;
        // Queued with FRONT rank, so onSendDone adds it to m_BufferSent and sends it even before
        // login.
        m_socketReactor.asyncUdpSendMsg(this, packet, _ePacketRank.PACKETRANK_FRONT.ordinal());
        return true;
    }

    public int sendRaw(byte[] sendBuf, int sendLen, InetSocketAddress addr) {
        if (!m_Inited) {
            return 0;
        }

        // Sends a copy of the first sendLen bytes to addr instead of the tracker. A failed send
        // sets DownloadHelper.cancelled, and the result is 0 either way.
        ByteBuffer wbuf = ByteBuffer.allocate(sendLen);
        wbuf.put(sendBuf, 0, sendLen);


        DatagramChannel dataChannel = (DatagramChannel) channel;
        try {
            ((Buffer) wbuf).flip();
            dataChannel.send(wbuf, addr);
        } catch (Exception e) {
            if (DownloadHelper.debugMode) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger3.error("p2pClient SendTrackerData exception!" + sw.toString());
            }

            DownloadHelper.cancelled = true;
        }
        return 0;
    }

    boolean dispatchPacket(byte[] pData, int nLen, InetSocketAddress addr) {
        if (!m_Inited) {
            return false;
        }
        // Returns whatever the uTP manager reports for the datagram.
        return m_impl.handlePacket(pData, nLen, addr);
    }

    @Override
    public int onReadable(int error) {
        if (!m_Inited) {
            return 0;
        }

        if (closed) {
            return 0;
        }
        // Returns the byte count received, 0 when nothing was waiting or before initialize, and -2
        // after a receive error.
        int remain = 0;
        // A fresh array per call means handlers see zeros, not an earlier datagram, beyond the
        // received bytes.
        byte[] rcv = new byte[2 * 1024];
        InetSocketAddress recvAddr = null;
        try {
            DatagramChannel dataChannel = (DatagramChannel) channel;
            ((Buffer) rcvBuf).clear();
            recvAddr = (InetSocketAddress) dataChannel.receive(rcvBuf);
            remain = rcvBuf.position();

            if (remain <= 0) {
                return remain;
            }
            ((Buffer) rcvBuf).flip();
            if (remain > rcv.length) {
                remain = rcv.length;
            }
            rcvBuf.get(rcv, 0, remain);
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));

            if (DownloadHelper.debugMode) {
                Logger3.warn("CHttpSocket Receive error:" + sw.toString());
            }
            remain = -2;
        }
        if (remain > 0) {
            // Datagrams whose first four bytes are zero go to the uTP manager. A datagram whose
            // 2-byte length field equals the received size is handled as a tracker message. A
            // zero-prefixed datagram has length field 0 and so never takes both paths.
            short headLen = DownloadHelper.readShort(rcv, 0);
            int recvCount = DownloadHelper.readInt(rcv, 0);

            if (recvCount == 0) {
                dispatchPacket(rcv, remain, recvAddr);
            }

            if (headLen == remain) {
                do {
                    processTrackerMsg(rcv, remain, recvAddr);
                } while (false);
            }
        }
        return remain;
    }

    public void keepFireWallLive() {
        if (!m_Inited) {
            return;
        }
        if (!DownloadHelper.paused) {
            return;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker KeepFireWallLive");
        }

        // Sent only while logged in with keepalive on. The 8-byte, header-only packet is neither
        // queued nor retried and reuses the current sequence.
        if (m_bKeepAlive && m_Logined) {
            int ticks = (int) m_nSequence;

            ByteBuffer rawBuffer = ByteBuffer.allocate(8);

            // len(8), type(0x330), seq
            rawBuffer.putShort((short) 8);
            rawBuffer.putShort((short) 0x330);
            rawBuffer.putInt(ticks);

            sendBuffer(rawBuffer);
        }
    }

    public boolean processTrackerMsg(byte[] rcv_buf, int rcv_len, InetSocketAddress remote_addr) {
        if (!m_Inited) {
            return false;
        }

        // Anything shorter than the 8-byte header is dropped; onReadable has already required the
        // length field to match the datagram size.
        if (rcv_len < 8) {
            return false;
        }

        int nSequence = DownloadHelper.readInt(rcv_buf, 4);
        int queryId = -1;
        // Zeroing first means a reply that matches no pending request reports round trip 0 to
        // OnTrackerPeerList, with queryId left at -1.
        m_nLastRoundTrip = 0;
        m_nLastRetry = 0;
        m_nLastDelay = 0;

        // 收到回复后，从已发送队列中删除对应的请求
        for (Iterator<TrackerPacket> it = m_BufferSent.iterator(); it.hasNext(); ) {
            TrackerPacket packet = it.next();

            int finalSeq = DownloadHelper.readInt(packet.data, 4);

            // Only the first pending packet with this sequence is removed. Example: a packet
            // created at 4,000 ms, last sent at 10,000 ms and answered at 10,300 ms gives round
            // trip 300 and delay 6,300.
            if (nSequence == finalSeq) {
                queryId = packet.queryId;
                m_nLastRetry = packet.sendCount;
                m_nLastRoundTrip = DownloadHelper.nowMillis() - packet.sendTimeMs;
                m_nLastDelay = DownloadHelper.nowMillis() - packet.createdTimeMs;

                // A matched reply postpones both the 256 s reconnect and the 40 s firewall ping in
                // onTimerTick.
                m_nLastSendTime = DownloadHelper.nowMillis();
                m_nLastKeepAlive = m_nLastSendTime;

                if (DownloadHelper.debugMode) {
                    Logger3.info("Tracker ProcessTrackerMsg remove sequence:" + finalSeq);
                }
                it.remove();
                break;
            }
        }

        // The type is read only after matching, so replies of unhandled types still clear their
        // request from m_BufferSent, and true is returned for any message of at least 8 bytes.
        short finalType = DownloadHelper.readShort(rcv_buf, 2);

        if (finalType == 0x301) {
            onLoginResponse(rcv_buf, rcv_len);
        } else if (finalType == 0x303) {
            onHeartResponse(rcv_buf, rcv_len);
        } else if (finalType == 0x312) {
            OnTrackerStuntNotify(rcv_buf, rcv_len, remote_addr);
        } else if (finalType == 0x304) {
            OnTrackerPeerSearch(queryId, rcv_buf, rcv_len);
        } else if (finalType == 0x305) {
            OnTrackerPeerNotify(queryId, rcv_buf, rcv_len);
        } else if (finalType == 0x350) {
            OnTrackerPeerList(queryId, rcv_buf, rcv_len, remote_addr);
        } else if (finalType == 0x360) {
            OnTrackerStunt(rcv_buf, rcv_len);
        }
        return true;
    }

    /*
	 * on send data done
	 */
    @Override
    public void onSendDone(Object extra, int code, int pri) {
        if (!m_Inited) {
            return;
        }

        // extra must be a TrackerPacket and pri a rank ordinal, as asyncLogin and queryResource
        // pass them to asyncUdpSendMsg.
        TrackerPacket packet = (TrackerPacket) extra;
        _ePacketRank pr = _ePacketRank.values()[pri];

        // The copy is built before the switch because sendBuffer flips it, leaving packet.data
        // unchanged.
        ByteBuffer wbuf = ByteBuffer.allocate(packet.length);
        wbuf.put(packet.data, 0, packet.length);
        switch (pr) {
            case PACKETRANK_FRONT:
                try {
                    // FRONT packets join the tail of m_BufferSent even before a channel exists, so
                    // they stay pending for flushQueues. put blocks while the deque holds 128
                    // packets.
                    m_BufferSent.put(packet);
                } catch (InterruptedException e) {
                    if (DownloadHelper.debugMode) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Logger3.error("CTrackerAgent m_BufferSended.put InterruptedException:" + sw.toString());
                    }
                }
                packet.sendTimeMs = DownloadHelper.nowMillis();
                if (null == channel) {
                    return;
                }
                sendBuffer(wbuf);
                if (DownloadHelper.debugMode) {
                    Logger3.info("[Tracker] 重复次数: " + 0 + "时间间隔: " + 0);
                }
                packet.sendCount++;
                break;
            case PACKETRANK_COMM:
                packet.sendTimeMs = DownloadHelper.nowMillis();
                // COMM packets are sent only while logged in. Otherwise they wait in m_BufferSend,
                // which flushQueues drains one packet per call after login.
                if (m_Logined) {
                    if (DownloadHelper.debugMode) {
                        Logger3.info("[Tracker] 重复次数: " + 0 + "时间间隔: " + 0);
                    }
                    packet.sendCount++;
                    try {
                        m_BufferSent.put(packet);
                    } catch (InterruptedException e) {
                        if (DownloadHelper.debugMode) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            Logger3.error("CTrackerAgent m_BufferSended.put InterruptedException:" + sw.toString());
                        }
                    }

                    sendBuffer(wbuf);
                } else {
                    try {
                        m_BufferSend.put(packet);
                    } catch (InterruptedException e) {
                        if (DownloadHelper.debugMode) {
                            StringWriter sw = new StringWriter();
                            e.printStackTrace(new PrintWriter(sw));
                            Logger3.error("CTrackerAgent m_BufferSend.put InterruptedException:" + sw.toString());
                        }
                    }
                }
                break;
            default:
                assert (false);
                break;
        }
    }

    @Override
    public int onWritable(int code) {
        if (!m_Inited) {
            return 0;
        }
        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnSend:");
        }
        // Only code 0 triggers the backoff retry pass over m_BufferSent.
        if (code == 0) {
            flushQueues(true);
        }
        return 0;
    }

    public void sendHeartbeat() {
        if (!m_Inited) {
            return;
        }
        if (!DownloadHelper.paused) {
            return;
        }
        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker Heart:");
        }

        if (m_bKeepAlive) {
            // No heartbeat is added while an unanswered heartbeat (0x340) or login (0x301) sits at
            // the head of m_BufferSent.
            if (m_BufferSent.size() > 0) {
                TrackerPacket packet = m_BufferSent.getFirst();
                short command = DownloadHelper.readShort(packet.data, 2);
                if (0x340 == command || 0x301 == command) {
                    return;
                }
            }

            int ticks = (int) m_nSequence;

            // The 8 header bytes, the 20-byte id and four 2-byte zero counters fill 36 bytes.
            ByteBuffer rawBuffer = ByteBuffer.allocate(36);

            // len(36), type(0x340), seq, peerid(16), uploaded, downloaded, seedtime, uploading
            rawBuffer.putShort((short) 36);
            rawBuffer.putShort((short) 0x340);
            rawBuffer.putInt(ticks);
            rawBuffer.put(DownloadHelper.hashBuffer);

            rawBuffer.putShort((short) 0);
            rawBuffer.putShort((short) 0);
            rawBuffer.putShort((short) 0);
            rawBuffer.putShort((short) 0);

            m_nSequence += 36;

            TrackerPacket packet = new TrackerPacket();
            packet.data = rawBuffer.array();
            packet.length = 36;
            packet.queryId = 0;
            packet.sendTimeMs = DownloadHelper.nowMillis();
            // sendCount starts at 1 because the packet is sent right below, so flushQueues waits 2
            // s before the first resend.
            packet.sendCount = 1;

            m_BufferSent.addFirst(packet);
            sendBuffer(rawBuffer);
        }
    }

    boolean sendBuffer(ByteBuffer wbuf) {
        if (!m_Inited) {
            return false;
        }
        DatagramChannel dataChannel = (DatagramChannel) channel;
        if (null == dataChannel) {
            return false;
        }

        // Expects wbuf to be written with its position at the end, so flip exposes exactly those
        // bytes. Returns true even when no remote address is set or the send throws; it returns
        // false only before initialize or without a channel.
        try {
            ((Buffer) wbuf).flip();
            if (remoteAddress != null) {
                dataChannel.send(wbuf, remoteAddress);
            }
        } catch (Exception e) {
            if (DownloadHelper.debugMode) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger3.error("Tracker SendTrackerData exception!" + sw.toString());
            }
        }
        return true;
    }

    public void flushQueues(boolean isTimer) {
        //发数据
        if (!m_Inited) {
            return;
        }
        if (null == channel) {
            return;
        }
        // Only the head of m_BufferSent is examined per call, because of the break at the end of
        // the loop body.
        if (m_BufferSent.size() > 0) {
            for (Iterator<TrackerPacket> it = m_BufferSent.iterator(); it.hasNext(); ) {
                TrackerPacket packet = it.next();
                ByteBuffer wbuf = ByteBuffer.allocate(packet.length);
                wbuf.put(packet.data, 0, packet.length);

                if (isTimer) {
                    // The backoff is 2^sendCount seconds, capped at 64 s, and 0 for a packet never
                    // sent. A heartbeat starting at sendCount 1 is resent after 2, 4, 8 and 16 s
                    // and is dropped right after the resend that raises sendCount to 5.
                    long sendDelay = 0;
                    if (packet.sendCount > 0) {
                        int expCount = packet.sendCount <= 6 ? packet.sendCount : 6; // 限制最大为64s.
                        sendDelay = (long) Math.pow(2, expCount) * 1000;
                        if (sendDelay >= 64000) sendDelay = 64000;
                    }

                    if (DownloadHelper.nowMillis() - packet.sendTimeMs >= sendDelay) {
                        if (DownloadHelper.debugMode) {
                            Logger3.info("[Tracker] 重复次数: " + packet.sendCount + " 时间间隔: " + sendDelay);
                        }
                        // The full millisecond clock is stored so later differences stay
                        // accurate.
                        packet.sendTimeMs = DownloadHelper.nowMillis();
                        packet.sendCount++;
                        sendBuffer(wbuf);
                    }
                    // Removal follows the resend check, so a head whose sendCount already reached
                    // 5 is dropped without another send, and the next packet becomes the head.
                    if (packet.sendCount >= 5) {
                        it.remove();
                    }
                } else {
                    // Without the timer, as after a new socket in onDnsResolved, the head is
                    // resent at once and its sendCount stays unchanged.
                    if (DownloadHelper.debugMode) {
                        Logger3.info("[Tracker] 重复次数: " + packet.sendCount + " 时间间隔: " + 0);
                    }
                    sendBuffer(wbuf);
                    packet.sendTimeMs = DownloadHelper.nowMillis();
                }
                break;
            }
        }

        // After login, one deferred packet per call is sent and moved to the tail of m_BufferSent,
        // where it then waits for a reply like any other.
        if (m_Logined && m_BufferSend.size() > 0) {
            for (Iterator<TrackerPacket> it = m_BufferSend.iterator(); it.hasNext(); ) {
                TrackerPacket packet = it.next();
                ByteBuffer wbuf = ByteBuffer.allocate(packet.length);
                wbuf.put(packet.data, 0, packet.length);

                if (DownloadHelper.debugMode) {
                    Logger3.info("[Tracker] 重复次数: " + packet.sendCount + " 时间间隔: " + 0);
                }

                sendBuffer(wbuf);
                packet.sendTimeMs = DownloadHelper.nowMillis();
                packet.sendCount++;
                try {
                    m_BufferSent.put(packet);
                } catch (InterruptedException e) {
                    if (DownloadHelper.debugMode) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Logger3.error("CTrackerAgent m_BufferSended.put InterruptedException:" + sw.toString());
                    }
                }
                it.remove();
                break;
            }
        }

        // While logged out, stale packets older than 900 s (15 minutes) are dropped: the head of
        // m_BufferSend, and the second entry of m_BufferSent, leaving the head, usually the
        // login, alone.
        if (!m_Logined) {
            if (m_BufferSend.size() > 0) {
                for (Iterator<TrackerPacket> it = m_BufferSend.iterator(); it.hasNext(); ) {
                    TrackerPacket packet = it.next();
                    long nTime = DownloadHelper.nowMillis();
                    if (nTime - packet.createdTimeMs >= 900000L) {
                        it.remove();
                    }
                    break;
                }
            }
            // 跳过第一个消息，检查第二个消息是否超时
            if (m_BufferSent.size() >= 2) {
                Iterator<TrackerPacket> it = m_BufferSent.iterator();
                it.next();
                if (it.hasNext()) {
                    TrackerPacket mustLogin = it.next();
                    long nTime = DownloadHelper.nowMillis();
                    if (nTime - mustLogin.createdTimeMs >= 900000L) {
                        if (DownloadHelper.debugMode) {
                            Logger3.info("Tracker HandleSendMsg remove");
                        }
                        it.remove();
                    }
                }
            }
        }
    }

    public void updateKeepAlive() {
        if (!m_Inited) {
            return;
        }
        if (!DownloadHelper.paused) {
            return;
        }

        // Keepalive traffic stops after 600 s without a uTP request. m_nLastUtpRequestTime is set
        // at construction and on every queryResource.
        if (DownloadHelper.nowMillis() - m_nLastUtpRequestTime > 600000L) {
            if (m_bKeepAlive) {
                m_bKeepAlive = false;
            }
        } else {
            m_bKeepAlive = true;
        }
    }

    TrackerPacket buildLoginPacket() {
        if (!m_Inited) {
            return null;
        }
        if (!DownloadHelper.paused) {
            return null;
        }
        TrackerPacket ret = null;
        // Stamping all three timers arms the reconnect, heartbeat and firewall-ping checks in
        // onTimerTick, which stay off while zero, and restarts their intervals from this login.
        m_nLastHeart = DownloadHelper.nowMillis();
        m_nLastSendTime = m_nLastHeart;
        m_nLastKeepAlive = m_nLastHeart;

        int ticks = (int) m_nSequence;
        // p2pip comes from the bytes onDnsResolved stored in DownloadHelper.ipAddressBytes, which
        // initialize cleared.
        int p2pip = DownloadHelper.bytesToInt(DownloadHelper.ipAddressBytes);

        // Only the low 8 bits of minThreads fit in the priority byte.
        byte priority = (byte) DownloadHelper.minThreads;
        byte pad = 0x00;
        short uploading = 0x0000;
        int uploaded = 0x00000000;
        short downloaded = 0x0000;

        ByteBuffer rawBuffer = ByteBuffer.allocate(44);

        // len(44), type(0x301), seq, peerid(16), p2pip, p2pport, priority, pad,
        // uploading, pad1, uploaded, downloaded, pad2
        rawBuffer.putShort((short) 44);
        // With the 20-byte id, the fields add up to 8+20+4+2+1+1+2+4+2 = 44 bytes, matching the
        // length field.
        rawBuffer.putShort((short) 0x301);
        rawBuffer.putInt(ticks);
        rawBuffer.put(DownloadHelper.hashBuffer);
        rawBuffer.putInt(p2pip);
        rawBuffer.putShort((short) m_nServerListenPort);
        rawBuffer.put(priority);
        rawBuffer.put(pad);
        rawBuffer.putShort(uploading);
        rawBuffer.putInt(uploaded);
        rawBuffer.putShort(downloaded);

        m_nSequence += 44;

        ret = new TrackerPacket();
        ret.data = rawBuffer.array();
        ret.length = 44;
        return ret;
    }

    void fillClientId() {
        // The id is 20 bytes written little-endian at offsets 0, 4, 8, 12 and 16. It holds a fixed
        // value, the clock cast to int with a negative value replaced by its absolute value, and
        // three random values in [0, 1,000,000,000). onLoginResponse calls this again when the
        // tracker rejects the id.
        DownloadHelper.writeIntLittle(DownloadHelper.hashBuffer, 0, 1362114099);

        int tick = (int) DownloadHelper.nowMillis();
        if (tick < 0) {
            tick = Math.abs(tick);
        }
        DownloadHelper.writeIntLittle(DownloadHelper.hashBuffer, 4, tick);

        int nRand = (int) (Math.random() * 1000 * 1000 * 1000);
        DownloadHelper.writeIntLittle(DownloadHelper.hashBuffer, 8, nRand);
        nRand = (int) (Math.random() * 1000 * 1000 * 1000);
        DownloadHelper.writeIntLittle(DownloadHelper.hashBuffer, 12, nRand);
        nRand = (int) (Math.random() * 1000 * 1000 * 1000);
        DownloadHelper.writeIntLittle(DownloadHelper.hashBuffer, 16, nRand);
    }

    boolean onLoginResponse(byte[] rcv_buf, int rcv_len) {
        if (!m_Inited) {
            return false;
        }
        if (!DownloadHelper.paused) {
            return false;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnTrackerLogin:");
        }
        // udp
        boolean mayLogin = false;
        // A login reply must be exactly 16 bytes: byte 14 holds the result, bytes 8 to 11 the peer
        // id and bytes 12 to 13 the live port.
        if (rcv_len != 16) {
            if (DownloadHelper.debugMode) {
                Logger3.info("Tracker OnTrackerLogin error:");
            }
            return mayLogin;
        }
        byte leftOnce = rcv_buf[14];
        eTrackerLogin[] loginResults = eTrackerLogin.values();
        if (leftOnce < 0 || leftOnce >= loginResults.length) {
            m_Logined = false;
            if (DownloadHelper.debugMode) {
                Logger3.info("login server Err , unknown");
            }
            return mayLogin;
        }
        // Example: byte 14 equal to 2 selects eTrackerLoginInvalidID, while 3, Redirect, falls to
        // the default branch and leaves the agent logged out.
        eTrackerLogin trackerLogin = loginResults[leftOnce];
        switch (trackerLogin) {
            case eTrackerLoginInvalidID: {
                if (DownloadHelper.debugMode) {
                    Logger3.info("PeerId Exist, ReLogin");
                }
                // A new id is generated before relogin so the retried login carries it; relogin
                // puts that login at the front of m_BufferSent.
                fillClientId();
                relogin();
                m_Logined = false;
                mayLogin = true;
            }
            break;
            case eTrackerLoginAgain:
            case eTrackerLoginOk: {
                // Repeated Ok or Again replies while logged in change nothing and return false.
                // The first one stores the peer id and live port and clears the failure count, and
                // being logged in lets flushQueues start draining m_BufferSend.
                if (!m_Logined) {
                    m_nPeerId = DownloadHelper.readInt(rcv_buf, 8);

                    m_nLivePort = DownloadHelper.readShort(rcv_buf, 12);
                    m_Logined = true;
                    m_nLoginFailedCount = 0;
                    mayLogin = true;
                }
                break;
            }
            default: {
                m_Logined = false;
                if (DownloadHelper.debugMode) {
                    Logger3.info("login server Err , unknown");
                }
            }
            break;
        }

        return mayLogin;
    }

    boolean onHeartResponse(byte[] rcv_buf, int rcv_len) {
        if (!m_Inited) {
            return false;
        }
        if (!DownloadHelper.paused) {
            return false;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnTrackerHeart:");
        }
        // Byte 8 holds the result: 2 starts a relogin and marks the agent logged out, 0 confirms
        // the login, and other values leave the state unchanged. The method returns false in every
        // case.
        byte err_code = rcv_buf[8];

        if (err_code == 2) {
            relogin();
            m_Logined = false;
        } else if (err_code == 0) {
            m_Logined = true;
        }
        return false;
    }

    boolean OnTrackerStuntNotify(byte[] rcv_buf, int rcv_len, InetSocketAddress addr) {
        if (!m_Inited) {
            return false;
        }

        if (!DownloadHelper.paused) {
            return false;
        }

        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnTrackerStuntNotify:");
        }


        return true;
    }

    boolean OnTrackerStunt(byte[] rcv_buf, int rcv_len) {
        if (!m_Inited) {
            return false;
        }
        if (!DownloadHelper.paused) {
            return false;
        }
        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnTrackerStunt:");
        }


        return true;
    }

    public boolean isLoginned() {
        return m_Logined;
    }

    boolean OnTrackerPeerSearch(int queryId, byte[] rcv_buf, int rcv_len) {
        return false;
    }

    boolean OnTrackerPeerNotify(int queryId, byte[] rcv_buf, int rcv_len) {
        return false;
    }

    boolean OnTrackerPeerList(int queryId, byte[] rcv_buf, int rcv_len,
                              InetSocketAddress sender_addr) {
        if (!m_Inited) {
            return false;
        }
        if (DownloadHelper.debugMode) {
            Logger3.info("Tracker OnTrackerGetPeer");
        }

        // Replies shorter than 44 bytes are ignored. The callback gets the tracker IP from
        // remoteAddress, the sender's port, the queryId of the matched request (-1 if none) and
        // the round trip from processTrackerMsg cast to int.
        if (rcv_len < 44) {
            return false;
        }

        int p2peerIp = DownloadHelper.ipToInt((this.remoteAddress).getAddress().getHostAddress());
        int p2peerPort = sender_addr.getPort();
        m_p2PeerCallback.writeTaskPacket(queryId, p2peerIp, p2peerPort, (int) m_nLastRoundTrip, rcv_len, rcv_buf);

        return false;
    }

    void clearQueues() {
        if (!m_Inited) {
            return;
        }

        // Drops both awaiting and deferred packets without sending them.
        m_BufferSend.clear();
        m_BufferSent.clear();
    }
}
