/*
 * Serializes and parses a 72-byte message: a 30-byte wire header, a type byte, a flags byte, a
 * 20-byte info hash and a 20-byte peer id. toBytes and parse use the same field order, so parsing
 * bytes from toBytes restores the same fields.
 */
package unnamed;

import java.nio.ByteBuffer;

class HandshakeMessage {
    WireHeader header = new WireHeader();  //30
    byte[] infoHash = new byte[20];        //20
    byte[] peerId = new byte[20];          //20
    byte type;                      //1
    byte flags;                     //1

    public static short getSerializedLength() {
        return (short) (WireHeader.getLength() + 1 + 1 + 20 + 20);
    }

    public byte[] toBytes() {
        //create buffer
        short len = (short) (WireHeader.getLength() +
                1 +  //type
                1 +  //flags
                20 +
                20);
        ByteBuffer bb = ByteBuffer.allocate(len);

        bb.put(header.toBytes());
        bb.put(type);
        bb.put(flags);
        bb.put(infoHash);
        bb.put(peerId);

        return bb.array();
    }

    /** Reads the layout toBytes writes; false when buf is too short. */
    public boolean parse(byte[] buf) {
        // The length check runs first, so header.parse only ever sees arrays of at least 72 bytes.
        if (buf.length < getSerializedLength() || !header.parse(buf)) {
            return false;
        }
        // The body starts right after the header: type at 30, flags at 31, the hash at 32 and the
        // peer id at 52.
        int off = WireHeader.getLength();
        type = buf[off];
        flags = buf[off + 1];
        System.arraycopy(buf, off + 2, infoHash, 0, 20);
        System.arraycopy(buf, off + 22, peerId, 0, 20);
        return true;
    }
}
