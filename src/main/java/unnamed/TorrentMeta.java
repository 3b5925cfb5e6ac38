/*
 * Parses a bencoded single-file torrent and keeps its piece hashes, sizes, name and text encoding.
 * loadTorrent checks the outer d...e framing and runs the recursive parseTorrent to fill the
 * fields. It then checks that total length, piece length and piece count agree before keeping a
 * copy of the bytes. verifyInfoHash later hashes the joined piece hashes with SHA-1 and compares
 * the result with an expected digest.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Vector;

public class TorrentMeta {
    /**
     * Upper bound on a single string value, 800 KiB = 819200 bytes; a longer string fails the
     * parse.
     */
    public static volatile int maxInfoSize = 800 * 1024;
    public static volatile int maxPieceSize = 512 * 1024;
    /**
     * Bytes per SHA-1 piece hash; the pieces string must be a non-zero multiple of it.
     */
    public static volatile int pieceHashLength = 20;
    public static volatile int hashLength = 20;

    private boolean hasChecksum;
    private int checksum;
    private int encoding;
    /**
     * Set to 1 once a 'length' integer key is seen; loadTorrent refuses anything else.
     */
    private int singleFile;
    private long totalLength;
    private int numPieces;
    private int pieceLength;
    private String name;
    private Vector<HashBuffer> pieceHashes = new Vector<HashBuffer>();

    private byte[] rawData;
    private int parseDepth;

    /**
     * Codes stored in encoding for the GBK, the UTF-8 and any other encoding string.
     */
    private int encodingGbk = 0;
    private int encodingUtf8 = 1;
    private int encodingOther = 2;

    public TorrentMeta() {
        reset();
    }

    public boolean loadTorrent(byte[] data, int length) {
        boolean result = false;

        if (data != null && length != 0) {
            // Quick framing check before parsing: a dictionary must open with 'd' and end with
            // 'e'.
            if (data[0] != 'd' || data[length - 1] != 'e') {
                return result;
            }

            if (null == parseTorrent(data)) {
                return false;
            }

            if (singleFile == 1) {
                if (totalLength == 0) {
                    return false;
                }

                if (numPieces == 0) {
                    return false;
                }

                if (pieceLength == 0) {
                    return false;
                }

                // Piece length must equal the size DownloadHelper.calcBlockSize picks for this
                // total.
                if (pieceLength != DownloadHelper.calcBlockSize(totalLength)) {
                    return false;
                }

                // Piece count must be the ceiling of total / pieceLength: 1,000,000 bytes with
                // 262,144-byte pieces needs 4.
                if (numPieces != (totalLength + (long) pieceLength - 1) / pieceLength) {
                    return false;
                }

                rawData = new byte[length];

                System.arraycopy(data, 0, rawData, 0, length);
                result = true;
            } else {
                return false;
            }
        }

        return result;
    }

    /**
     * Joins the piece hashes in order, takes their SHA-1 digest and compares it with data. If SHA
     * is unavailable the digest stays null, and any non-null data fails.
     */
    public boolean verifyInfoHash(byte[] data) {
        byte[] pieceBuffer = new byte[numPieces * hashLength];
        for (int i = 0; i < numPieces; i++) {
            System.arraycopy(pieceHashes.get(i).hashBytes, 0, pieceBuffer, i * hashLength, hashLength);
        }

        byte[] infohash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(pieceBuffer);
            infohash = md.digest();
        } catch (NoSuchAlgorithmException e) {
            if (DownloadHelper.debugMode) {
                StringWriter err = new StringWriter();
                e.printStackTrace(new PrintWriter(err));
                Logger3.error("MessageDigest error:" + err.toString());
            }
        }

        return Arrays.equals(infohash, data);
    }

    public long getTotalLength() {
        return totalLength;
    }

    /**
     * Returns null for an index past the last stored hash.
     */
    public byte[] getPieceHash(int i) {
        if (i >= pieceHashes.size()) {
            return null;
        }
        return pieceHashes.get(i).hashBytes;
    }


    private void reset() {
        encoding = encodingGbk;
        singleFile = 0;
        totalLength = 0;
        numPieces = 0;
        pieceLength = 0;
        name = "";
        hasChecksum = false;
        checksum = 0;
        parseDepth = 0;
        rawData = null;
    }

    /**
     * Reads leading ASCII digits into a decimal int and stops at the first other byte: '12:ab'
     * gives 12, and no leading digit gives 0.
     */
    private int parseNumber(byte[] ptr) {
        byte[] buffer = new byte[ptr.length];
        int len = 0;
        int n = 0;

        while (n < ptr.length && ptr[n] >= '0' && ptr[n] <= '9') {
            buffer[len] = (byte) (ptr[n] - '0');
            n++;
            len++;
        }

        n = 0;
        for (int i = 0; i < len; i++) {
            n = n * 10 + buffer[i];
        }

        return n;
    }

    /**
     * Maps each byte straight to a char with no charset decoding, so non-ASCII text is not
     * rebuilt.
     */
    private String decodeString(byte[] ptr, int start, int length) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < length; i++) {
            ret.append((char) ptr[i + start]);
        }
        return ret.toString();

    }

    /**
     * Walks one dictionary from ptr[0] = 'd', reading each key as a length-prefixed string and
     * dispatching on the first byte of its value. Returns the bytes from the dictionary's closing
     * 'e' onward, or null on any malformed or refused entry.
     */
    private byte[] parseTorrent(byte[] ptr) {
        byte[] buffer = new byte[ptr.length];
        System.arraycopy(ptr, 0, buffer, 0, ptr.length);

        int n = 1;
        String key;
        String value;

        if (buffer[0] != 'd') {
            return null;
        }

        while (buffer[n] != 'e') {
            // Keys must be strings, so a dictionary, list or integer in key position fails.
            if (buffer[n] == 'd' || buffer[n] == 'l' || buffer[n] == 'i') {
                return null;
            }

            key = new String();
            value = new String();
            int len = 0;
            byte[] buffer2 = new byte[10];
            // The key length is parsed from a 10-byte window at the start of the key.
            System.arraycopy(buffer, n, buffer2, 0, 10);

            while (buffer[n] != ':' && buffer[n] != 'e') {
                n++;
            }



            if (buffer[n] == 'e') {
                return null;
            }

            len = parseNumber(buffer2);
            // Keys longer than 2048 bytes are refused.
            if (len > 2048) {
                return null;
            }

            n++;

            key = decodeString(buffer, n, len);

            n += len;

            // A nested dictionary is parsed recursively and buffer is replaced by what follows it,
            // so scanning resumes at index 0.
            if (buffer[n] == 'd') {
                byte[] buffer3 = new byte[buffer.length - n];
                System.arraycopy(buffer, n, buffer3, 0, buffer.length - n);

                buffer = parseTorrent(buffer3);

                if (buffer == null) {
                    return null;
                }

                n = 0;

            } else if (buffer[n] == 'l') {
                // A 'files' or 'path' list marks a multi-file torrent, which is refused.
                if (key.equals("files")) {
                    return null;
                }

                if (key.equals("path")) {
                    return null;
                }

                buffer = parseList(buffer);

                if (buffer == null) {
                    return null;
                }
            } else if (buffer[n] == 'i') {
                // An integer value is the digits after 'i' up to the next 'e'; only piece length,
                // length and checksum are kept.
                byte[] buffer4 = new byte[10];
                n++;
                System.arraycopy(buffer, n, buffer4, 0, 10);
                int value2 = parseNumber(buffer4);
                while (buffer[n] != 'e') {
                    n++;
                }
                n++;
                if (key.equals("piece length")) {
                    pieceLength = value2;
                }
                if (key.equals("length")) {
                    totalLength = value2;
                    singleFile = 1;
                }
                if (key.equals("checksum")) {
                    hasChecksum = true;
                    checksum = value2;
                }
            } else {
                byte[] buffer5 = new byte[10];
                System.arraycopy(buffer, n, buffer5, 0, 10);
                int len3 = parseNumber(buffer5);

                while (buffer[n] != ':' && buffer[n] != 'e') {
                    n++;
                }

                if (buffer[n] == 'e') {
                    return null;
                }

                if (len3 > maxInfoSize) {
                    return null;
                }

                n++;
                value = decodeString(buffer, n, len3);

                n += len3;

                // The pieces string is cut into 20-byte hashes: 60 bytes give 3 hashes, while 0 or
                // 61 bytes fail.
                if (key.equals("pieces")) {
                    numPieces = len3 / pieceHashLength;

                    if ( 0 == numPieces) {
                        return null;
                    }

                    if (len3 % pieceHashLength != 0) {
                        return null;
                    }

                    byte[] pieceBuffer = new byte[len3];
                    System.arraycopy(buffer, n - len3, pieceBuffer, 0, len3);
                    int s = 0;

                    for (int i = 0; i < len3 / pieceHashLength; i++) {
                        HashBuffer hashBuffer = new HashBuffer();
                        System.arraycopy(pieceBuffer, s, hashBuffer.hashBytes, 0, pieceHashLength);
                        s += pieceHashLength;
                        pieceHashes.add(hashBuffer);
                    }
                }

                if (key.equals("name")) {
                    name = value;
                }

                if (key.equals("encoding")) {
                    if (value.equals("GBK")) {
                        encoding = encodingGbk;
                    } else if (value.equals("UTF-8")) {
                        encoding = encodingUtf8;
                    } else {
                        encoding = encodingOther;
                    }
                }
            }
        }

        // Hands the rest of the buffer, starting at the closing 'e', back to the caller.
        byte[] buffer6 = new byte[buffer.length - n];
        System.arraycopy(buffer, n, buffer6, 0, buffer6.length);
        return buffer6;
    }

    /**
     * Skips over a list starting at ptr[0] = 'l', stepping past integers and strings until the
     * closing 'e'.
     */
    private byte[] parseList(byte[] ptr) {
        int n = 1;
        byte[] buffer = ptr;
        if (ptr[0] != 'l') {
            return null;
        }

        while (n >= 0 && n < buffer.length && buffer[n] != 'e') {
            if (buffer[n] == 'l') {
                buffer = parseList(buffer);
                if (buffer != null) {
                    return null;
                }
            } else if (buffer[n] == 'd') {
                buffer = parseTorrent(buffer);
                if (buffer != null) {
                    return null;
                }
            } else if (buffer[n] == 'i') {
                while (n < buffer.length) {
                    if (buffer[n] == 'e') {
                        break;
                    }
                    n++;
                }
                n++;
            } else {
                while (n < buffer.length) {
                    if (buffer[n] == ':' || buffer[n] == 'e') {
                        break;
                    }
                    n += 1;
                }

                if (buffer[n] == 'e') {
                    return null;
                }
                try {
                    String str = new String(buffer, "UTF-8");
                    n = n + Integer.parseInt(str);
                    n += 1;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        // Shifts the unread bytes to the front in place, and the tail keeps its old bytes.
        if (n >= 0 && n < buffer.length) {
            System.arraycopy(buffer, n, buffer, 0, buffer.length - n);
        }

        return buffer;
    }

}
