/*
 * Reads a fixed 68-byte handshake from a byte array into a length byte, a 19-byte name, 8 reserved
 * bytes, a 20-byte hash and a 20-byte peer id.
 */
package unnamed;

class Handshake {
    byte pstrLength;             //1
    byte[] protocolName = new byte[19]; //19
    byte[] reserved = new byte[8];      //8
    byte[] infoHash = new byte[20];     //20
    byte[] peerIdBytes = new byte[20];  //20

    public static short getHandshakeLength() {
        return 1 + 19 + 8 + 20 + 20;
    }

    public boolean parse(byte[] buf) {
        if (buf.length < getHandshakeLength()) {
            return false;
        }

        // Fields start at offsets 0, 1, 20, 28 and 48; bytes past 68 are ignored.
        pstrLength = buf[0];
        System.arraycopy(buf, 1, protocolName, 0, 19);
        System.arraycopy(buf, 20, reserved, 0, 8);
        System.arraycopy(buf, 28, infoHash, 0, 20);
        System.arraycopy(buf, 48, peerIdBytes, 0, 20);
        return true;
    }
}
