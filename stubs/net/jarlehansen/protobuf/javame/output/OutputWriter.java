/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame.output;

import java.io.ByteArrayOutputStream;

import net.jarlehansen.protobuf.javame.ByteString;

/** Writes fields in the protobuf wire format. */
public class OutputWriter {
    public static final int WIRETYPE_VARINT = 0;
    public static final int WIRETYPE_LENGTH_DELIMITED = 2;

    private final ByteArrayOutputStream out;

    public OutputWriter(ByteArrayOutputStream out) {
        this.out = out;
    }

    public void writeRawVarint32(int value) {
        while ((value & ~0x7F) != 0) {
            out.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write(value);
    }

    public void writeRawVarint64(long value) {
        while ((value & ~0x7FL) != 0) {
            out.write(((int) value & 0x7F) | 0x80);
            value >>>= 7;
        }
        out.write((int) value);
    }

    private void writeTag(int fieldNumber, int wireType) {
        writeRawVarint32((fieldNumber << 3) | wireType);
    }

    public void writeInt(int fieldNumber, int value) {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        if (value >= 0) {
            writeRawVarint32(value);
        } else {
            writeRawVarint64(value);
        }
    }

    public void writeLong(int fieldNumber, long value) {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        writeRawVarint64(value);
    }

    public void writeBoolean(int fieldNumber, boolean value) {
        writeTag(fieldNumber, WIRETYPE_VARINT);
        out.write(value ? 1 : 0);
    }

    public void writeByteString(int fieldNumber, ByteString value) {
        writeBytes(fieldNumber, value.toByteArray());
    }

    public void writeString(int fieldNumber, String value) {
        writeByteString(fieldNumber, ByteString.copyFromUtf8(value));
    }

    private void writeBytes(int fieldNumber, byte[] bytes) {
        writeTag(fieldNumber, WIRETYPE_LENGTH_DELIMITED);
        writeRawVarint32(bytes.length);
        out.write(bytes, 0, bytes.length);
    }
}
