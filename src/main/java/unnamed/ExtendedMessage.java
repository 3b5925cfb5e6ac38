/*
 * Builds a fixed-length message: a wire header, then a type byte, a flags byte and eight extension
 * bytes, written by toBytes in that order.
 */
package unnamed;

import java.nio.ByteBuffer;

class ExtendedMessage {
    WireHeader header = new WireHeader();  //30
    byte[] extension = new byte[8];        // 8
    byte type = 0;                  //1
    byte flags = 0;                 //1

    public ExtendedMessage() {
        for (int i = 0; i < 8; i++) {
            extension[i] = 0;
        }
    }

    public byte[] toBytes() {
        ByteBuffer bb;
        //create buffer
        short len = (short) (WireHeader.getLength() +
                1 +  //type
                1 +  //flags
                8  //extension
        );
        // The length is 30 header bytes plus 10, so 40; the buffer is filled exactly, and its
        // whole backing array is returned.
        bb = ByteBuffer.allocate(len);

        bb.put(header.toBytes());
        bb.put(type);
        bb.put(flags);
        bb.put(extension);

        return bb.array();
    }
}
