/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame;

/** Encoded sizes of fields (key plus value) in the protobuf wire format. */
public final class ComputeSizeUtil {
    private ComputeSizeUtil() {
    }

    public static int computeTagSize(int fieldNumber) {
        return computeRawVarint32Size(fieldNumber << 3);
    }

    public static int computeRawVarint32Size(int value) {
        if ((value & (0xffffffff << 7)) == 0) return 1;
        if ((value & (0xffffffff << 14)) == 0) return 2;
        if ((value & (0xffffffff << 21)) == 0) return 3;
        if ((value & (0xffffffff << 28)) == 0) return 4;
        return 5;
    }

    public static int computeRawVarint64Size(long value) {
        int size = 1;
        while ((value & ~0x7FL) != 0) {
            size++;
            value >>>= 7;
        }
        return size;
    }

    /** An int32: negative values take ten bytes, as they are sign-extended to 64 bits. */
    public static int computeIntSize(int fieldNumber, int value) {
        return computeTagSize(fieldNumber) + (value >= 0 ? computeRawVarint32Size(value) : 10);
    }

    public static int computeLongSize(int fieldNumber, long value) {
        return computeTagSize(fieldNumber) + computeRawVarint64Size(value);
    }

    public static int computeBooleanSize(int fieldNumber, boolean value) {
        return computeTagSize(fieldNumber) + 1;
    }

    public static int computeByteStringSize(int fieldNumber, ByteString value) {
        int len = value.size();
        return computeTagSize(fieldNumber) + computeRawVarint32Size(len) + len;
    }

    public static int computeStringSize(int fieldNumber, String value) {
        return computeByteStringSize(fieldNumber, ByteString.copyFromUtf8(value));
    }
}
