/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame.input;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import net.jarlehansen.protobuf.javame.ByteString;
import net.jarlehansen.protobuf.javame.input.taghandler.UnknownTagHandler;

/**
 * Reads fields in the protobuf wire format. getNextFieldNumber gives the next field's number (0 at
 * the end); a field whose content was not read by then is skipped and handed to the tag handler.
 */
public class InputReader {
    private static final int WIRETYPE_VARINT = 0;
    private static final int WIRETYPE_FIXED64 = 1;
    private static final int WIRETYPE_LENGTH_DELIMITED = 2;
    private static final int WIRETYPE_FIXED32 = 5;

    private final byte[] buf;
    private final UnknownTagHandler tagHandler;
    private int pos;
    private int lastFieldNumber;
    private int lastWireType;
    private boolean contentPending;

    public InputReader(byte[] bytes, UnknownTagHandler tagHandler) {
        this.buf = bytes != null ? bytes : new byte[0];
        this.tagHandler = tagHandler;
    }

    public InputReader(InputStream in, UnknownTagHandler tagHandler) {
        this(readAll(in), tagHandler);
    }

    private static byte[] readAll(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] tmp = new byte[4096];
            int n;
            while ((n = in.read(tmp)) > 0) {
                out.write(tmp, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public int getNextFieldNumber() {
        if (contentPending) {
            getPreviousTagDataTypeAndReadContent();
        }
        if (pos >= buf.length) {
            return 0;
        }
        int tag = (int) readRawVarint();
        lastFieldNumber = tag >>> 3;
        lastWireType = tag & 7;
        contentPending = true;
        return lastFieldNumber;
    }

    /** Reads (and drops, telling the tag handler) the content of the last field read. */
    public void getPreviousTagDataTypeAndReadContent() {
        if (!contentPending) {
            return;
        }
        contentPending = false;
        Object content;
        switch (lastWireType) {
            case WIRETYPE_VARINT:
                content = readRawVarint();
                break;
            case WIRETYPE_FIXED64:
                content = raw(8);
                break;
            case WIRETYPE_LENGTH_DELIMITED:
                content = raw((int) readRawVarint());
                break;
            case WIRETYPE_FIXED32:
                content = raw(4);
                break;
            default:
                throw new IllegalStateException("unsupported wire type " + lastWireType);
        }
        if (tagHandler != null) {
            tagHandler.unknownTag(lastFieldNumber, lastWireType, content);
        }
    }

    private void expect(int fieldNumber, int wireType) {
        if (!contentPending || fieldNumber != lastFieldNumber || wireType != lastWireType) {
            throw new IllegalStateException("field " + fieldNumber + " is not the next field to read");
        }
        contentPending = false;
    }

    public int readInt(int fieldNumber) {
        expect(fieldNumber, WIRETYPE_VARINT);
        return (int) readRawVarint();
    }

    public long readLong(int fieldNumber) {
        expect(fieldNumber, WIRETYPE_VARINT);
        return readRawVarint();
    }

    public boolean readBoolean(int fieldNumber) {
        expect(fieldNumber, WIRETYPE_VARINT);
        return readRawVarint() != 0;
    }

    public ByteString readByteString(int fieldNumber) {
        expect(fieldNumber, WIRETYPE_LENGTH_DELIMITED);
        return ByteString.copyFrom(raw((int) readRawVarint()));
    }

    public String readString(int fieldNumber) {
        return readByteString(fieldNumber).toStringUtf8();
    }

    /**
     * Reads the nested message of this field and of each directly following field of the same
     * number, as byte arrays.
     */
    public Vector readMessages(int fieldNumber) {
        Vector list = new Vector();
        list.addElement(readByteString(fieldNumber).toByteArray());
        while (pos < buf.length) {
            int save = pos;
            int tag = (int) readRawVarint();
            if ((tag >>> 3) != fieldNumber || (tag & 7) != WIRETYPE_LENGTH_DELIMITED) {
                pos = save;
                break;
            }
            list.addElement(raw((int) readRawVarint()));
        }
        return list;
    }

    private long readRawVarint() {
        long result = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos >= buf.length) {
                throw new IllegalStateException("input ended inside a varint");
            }
            byte b = buf[pos++];
            result |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return result;
            }
        }
        throw new IllegalStateException("malformed varint");
    }

    private byte[] raw(int len) {
        if (len < 0 || pos + len > buf.length) {
            throw new IllegalStateException("input ended inside a field");
        }
        byte[] out = new byte[len];
        System.arraycopy(buf, pos, out, 0, len);
        pos += len;
        return out;
    }
}
