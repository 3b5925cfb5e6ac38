/* Stand-in for the protobuf-javame runtime (net.jarlehansen.protobuf.javame), which no registry serves:
 * the members the apull protocol and the host call, writing and reading the real protobuf wire format. */
package net.jarlehansen.protobuf.javame.input;

import java.io.IOException;
import java.io.InputStream;

/** Reads the varint length that prefixes a delimited message. */
public final class DelimitedSizeUtil {
    private DelimitedSizeUtil() {
    }

    public static int readDelimitedSize(InputStream in) {
        try {
            int result = 0;
            for (int shift = 0; shift < 32; shift += 7) {
                int b = in.read();
                if (b < 0) {
                    throw new IOException("stream ended inside a varint");
                }
                result |= (b & 0x7F) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
            }
            throw new IOException("malformed varint");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
