/*
 * Parses a fixed 17-byte request: a length int, a one-byte id, then index, begin and block-length
 * ints at offsets 5, 9 and 13, read with DownloadHelper.readInt.
 */
package unnamed;

class RequestMessage2 {
    int length;       //4
    byte messageId;            //1
    int index;        //4
    int begin;        //4
    int blockLength;  //4

    public static short getMessageLength() {
        return 4 + 1 + 4 + 4 + 4;
    }

    public boolean parse(byte[] buf) {
        if (buf.length < getMessageLength()) {
            return false;
        }
        length = DownloadHelper.readInt(buf, 0);
        messageId = buf[4];
        index = DownloadHelper.readInt(buf, 5);
        begin = DownloadHelper.readInt(buf, 9);
        blockLength = DownloadHelper.readInt(buf, 13);
        return true;
    }
}
