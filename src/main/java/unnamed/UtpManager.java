/*
 * Keeps the live uTP connections and routes each incoming datagram to the one whose remote address
 * and connection id match. An unmatched non-SYN packet gets a reset and is remembered in
 * recentResets, so repeats with the same id, address and ack number are not answered again.
 * expireResets drops those records after 10 seconds. A SYN with no match creates and acknowledges
 * a new connection, and outgoing bytes go through a tracker agent fetched lazily from Engine.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.CONN_STATE;
import com.qihoo.pdown.taskmgr.CTrackerAgent;
import com.qihoo.pdown.taskmgr.eutp_st;

import java.net.InetSocketAddress;
import java.util.Iterator;
import java.util.LinkedList;

public class UtpManager {
    LinkedList<UtpConnection> connections;
    LinkedList<Pending> recentResets;

    CTrackerAgent tracker;

    public UtpManager() {
        connections = new LinkedList<UtpConnection>();
        recentResets = new LinkedList<Pending>();
        tracker = null;
    }

    /**
     * Rejects duplicates, so each connection is listed once.
     */
    boolean addConnection(UtpConnection c) {
        if (connections.contains(c))
            return false;
        connections.addLast(c);
        return true;
    }

    boolean removeConnection(UtpConnection c) {
        if (!connections.contains(c))
            return false;
        connections.remove(c);
        return true;
    }

    /**
     * Caches the tracker agent on first use; returns false when no address is given or no agent
     * exists yet.
     */
    boolean sendPacket(final byte[] ptr, int length, InetSocketAddress addr) {
        boolean result = false;

        assert (addr != null);

        if (addr != null) {

            if (tracker != null) {
                tracker.sendRaw(ptr, length, addr);
                result = true;
            } else {
                tracker = Engine.getTrackerInstance();
                if (null != tracker) {
                    tracker.sendRaw(ptr, length, addr);
                    result = true;
                }
            }
        }

        return result;
    }

    public boolean handlePacket(byte[] buffer, int pkt_length, InetSocketAddress dest) {
        boolean result = false;

        WireHeader wireHeader = new WireHeader();

        if (!wireHeader.parse(buffer)) {
            return result;
        }

        // The low nibble of major is the version, which must be 1, and the high nibble is the
        // packet type: 0x41 gives version 1, type 4.
        if ((wireHeader.major & 0x0f) != 1) {
            return result;
        }

        byte rawType = (byte) (wireHeader.major >> 4);
        short id = wireHeader.port;
        short ack_nr = wireHeader.sequence;

        for(UtpConnection utpConnection: connections){
            if (!DownloadHelper.isEqual(utpConnection.getRemoteAddress(),dest)) {
                continue;
            }

            // A reset from the peer that matches either of our ids closes that connection: with
            // 60005 while it still waits for its SYN reply, and with 60006 otherwise.
            if (rawType == eutp_st.ST_RESET.ordinal()
                    && (utpConnection.getSendConnId() == id
                    || utpConnection.getRecvConnId() == id)) {

                    if (utpConnection.getState() == CONN_STATE.CS_SYN_SENT) {
                        utpConnection.disconnect(60005);
                    } else {
                        utpConnection.disconnect(60006);
                    }

                    return true;
            }

            if (rawType != eutp_st.ST_SYN.ordinal()
                    && utpConnection.getRecvConnId() == id) {
                return utpConnection.onPacket(buffer, pkt_length, dest);
            }
        }


        if (rawType != eutp_st.ST_SYN.ordinal()) {
            boolean foundPending = false;

            for (Pending recent_reset:recentResets) {
                    if (recent_reset.connectionId == id
                        && DownloadHelper.isEqual(recent_reset.address, dest)) {
                    if (ack_nr == recent_reset.seqNr) {
                        recent_reset.timestamp = DownloadHelper.nowMillis();
                        foundPending = true;
                        break;
                    }
                }
            }

            if (foundPending) {
                return true;
            }

            // Once more than 1000 resets are remembered, new strays are dropped unanswered.
            if (recentResets.size() > 1000) {
                return true;
            }

            Pending pending = new Pending();
            pending.address = dest;
            pending.seqNr = ack_nr;
            pending.connectionId = id;
            pending.timestamp = DownloadHelper.nowMillis();
            recentResets.addLast(pending);
            // The reset's sequence number is random: a value below one billion, cut down to its
            // low 16 bits.
            sendReset(id, ack_nr, (short) (int) (Math.random() * 1000.0 * 1000.0 * 1000.0), dest);
            return result;
        }

        /* incoming connection: create a new connection from the packet */
        UtpConnection c = new UtpConnection(null);

        c.accept(dest);
        c.onPacket(buffer, pkt_length, dest);
        c.setState(CONN_STATE.CS_CONNECTED);
        c.sendAck(true);

        return result;
    }

    boolean sendReset(short connid, short ack_nr, short seq_nr, InetSocketAddress dest) {
        WireHeader wireHeader = new WireHeader();

        wireHeader.id = 0;
        // Type goes in the high nibble and version 1 in the low, matching the check in
        // handlePacket.
        wireHeader.major = (byte) (1 + eutp_st.ST_RESET.ordinal() * 16);
        wireHeader.minor = 0;
        wireHeader.port = connid;
        wireHeader.countA = ack_nr;
        wireHeader.sequence = seq_nr;
        wireHeader.checksum = 0;
        wireHeader.countB = 0;
        wireHeader.mask = 0;
        wireHeader.addressV4 = 0;

        byte[] head = wireHeader.toBytes();

        return sendPacket(head, head.length, dest);
    }

    /**
     * Removes records whose last reset is at least 10,000 ms older than now; it always returns 0.
     */
    int expireResets(long now) {
        final long RESET_EXPIRY = 1000 * 10;

        DownloadHelper.totalBytes = now;

        Iterator<Pending> it = recentResets.iterator();

        while(it.hasNext()){
            Pending pending = it.next();
            if (DownloadHelper.totalBytes - pending.timestamp >= RESET_EXPIRY) {
                it.remove();
            }
        }

        return 0;
    }

    /**
     * One reset sent to an unknown connection, with the time it was last refreshed.
     */
    class Pending {
        InetSocketAddress address;
        short seqNr;
        short connectionId;
        long timestamp;
    }

}
