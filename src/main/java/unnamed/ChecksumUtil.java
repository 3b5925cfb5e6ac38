package unnamed;

import java.util.zip.CRC32;

/**
 * Checksum of a V6 protocol payload (CRC-32), sent in the packet head and checked on the answer.
 */
public class ChecksumUtil {

    public static int compute(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
