/*
 * Serializes and parses a fixed 30-byte header of ints, bytes and shorts in one set order. toBytes
 * writes through ByteBuffer, and parse reads the same offsets back through DownloadHelper's
 * readers.
 */
package unnamed;

import java.nio.ByteBuffer;

class WireHeader {
    int id = 0;               //4
    int createdAt = 0;        //4
    byte major = 0;                    //1
    byte minor = 0;                    //1
    short port = 0;           //2
    int addressV4 = 0;         //4
    int mask = 0;             //4
    int checksum = 0;        //4
    short sequence = 0;            //2
    short countA = 0;         //2
    short countB = 0;        //2

    public WireHeader() {
    }

    public byte[] toBytes() {
        // Fields are written in declaration order, in ByteBuffer's default big-endian order.
        ByteBuffer buf = ByteBuffer.allocate(30);
        buf.putInt(id);
        buf.putInt(createdAt);
        buf.put(major);
        buf.put(minor);
        buf.putShort(port);
        buf.putInt(addressV4);
        buf.putInt(mask);
        buf.putInt(checksum);
        buf.putShort(sequence);
        buf.putShort(countA);
        buf.putShort(countB);
        return buf.array();
    }

    public static short getLength() {
        // The sum is 30, matching the buffer size in toBytes; the unary plus before the second 4
        // leaves the value unchanged.
        return (short) (4 +    //id
                +4 +    //createdAt
                1 +  //major
                1 +  //minor
                2 +  //port
                4 +   //addressV4
                4 +   //mask
                4 +   //checksum
                2 +   //sequence
                2 +    //countA
                2);  //countB
    }

    public boolean parse(byte[] buf) {
        // Shorter arrays return false with no field changed; for longer ones only the first 30
        // bytes are read.
        if (buf.length < getLength()) {
            return false;
        }
        // Ints sit at 0, 4, 12, 16 and 20, bytes at 8 and 9, and shorts at 10, 24, 26 and 28.
        id = DownloadHelper.readInt(buf, 0);
        createdAt = DownloadHelper.readInt(buf, 4);
        major = buf[8];
        minor = buf[9];
        port = DownloadHelper.readShort(buf, 10);
        addressV4 = DownloadHelper.readInt(buf, 12);
        mask = DownloadHelper.readInt(buf, 16);
        checksum = DownloadHelper.readInt(buf, 20);
        sequence = DownloadHelper.readShort(buf, 24);
        countA = DownloadHelper.readShort(buf, 26);
        countB = DownloadHelper.readShort(buf, 28);
        return true;
    }
}
