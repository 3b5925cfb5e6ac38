/*
 * Holds process-wide download settings and counters as static fields, and supplies helpers for IP
 * address conversion, byte-order packing, hex and URL encoding, block sizing, checksums and
 * reading a stored hash header. Every field and method is static, so all callers share one copy of
 * the configuration, the counters and the pendingUrls list. The first static block sets defaults,
 * and the second fills the checksum tables. crc32 builds the derived crcLookup bytes lazily on its
 * first call. readStoredHeader combines the byte-packing helpers with Checksum.compute to verify a
 * header read from disk.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Vector;

public class DownloadHelper {
    public static volatile String appVersion;
    public static volatile String buildVersion;
    public static String baseDir;
    /**
     * Derived from baseDir when the class initializes, so reassigning baseDir later does not
     * change this path.
     */
    public static String logFile;
    public static boolean debugMode;
    public static volatile int maxThreads;
    public static volatile String lastMessage;
    public static volatile int retryTimes;
    public static volatile int timeoutSeconds;
    public static int pollIntervalSeconds;
    /**
     * Number of bytes fillHexBytes decodes, so the hex string it reads must hold twice this many
     * characters.
     */
    public static int digestLength;
    public static int sizeLimit;
    public static boolean running;
    public static volatile long totalBytes;
    public static volatile int errorCode;
    public static volatile int successCount;
    public static volatile long downloadedBytes;
    public static volatile long remainingBytes;
    public static volatile int activeTasks;
    public static volatile int failedTasks;
    public static volatile long lastOffset;
    public static volatile int state;
    /**
     * Default of 15728640 is 15 * 1024 * 1024 bytes.
     */
    public static volatile long maxFileSize;
    public static volatile long speedBytes;
    public static volatile long startTime;
    public static volatile long endTime;
    public static volatile int serverPort;
    public static volatile int connectCount;
    public static volatile long lastUpdateTime;
    public static String serverHost;
    public static volatile int listenPort;
    /**
     * Sized for one IPv4 address, the same four bytes that bytesToInt packs and intToIp unpacks.
     */
    public static byte[] ipAddressBytes;
    public static long lastCheckTime;
    public static int fileCount;
    public static int minThreads;
    /**
     * Default of 5120 is 5 * 1024 bytes.
     */
    public static int bufferBytes;
    public static String[] mirrorUrls;
    public static RateControl limiter;
    /**
     * A Vector makes each single add, get or remove synchronized; containsUrl, addUrl and
     * removeUrl work on this list.
     */
    public static Vector<String> pendingUrls;
    /**
     * Twenty bytes, matching the default digestLength and the fixed length bytesToHex reads.
     */
    public static byte[] hashBuffer;
    public static boolean paused;
    public static boolean cancelled;
    public static boolean initialized;
    /** Engine modes set by the host: 2 = HTTP only; device class (<= 10: HTTP only); idle timeout (s, 0 = none); one connection per task when 1. */
    public static volatile int workMode;
    public static volatile int deviceLevel;
    public static volatile int idleTimeoutSec;
    public static volatile int singleConnectMode;

    static {
        DownloadHelper.appVersion = "1.1.0.282";
        DownloadHelper.buildVersion = "1.0.0.000";
        DownloadHelper.baseDir = "d:/pdown/";
        // Must follow the baseDir assignment, because static assignments run top to bottom and
        // baseDir would otherwise still be null here.
        DownloadHelper.logFile = DownloadHelper.baseDir + "log.txt";
        DownloadHelper.debugMode = false;
        DownloadHelper.maxThreads = 18;
        DownloadHelper.lastMessage = "";
        DownloadHelper.retryTimes = 4;
        DownloadHelper.timeoutSeconds = 5;
        DownloadHelper.pollIntervalSeconds = 60;
        DownloadHelper.digestLength = 20;
        DownloadHelper.sizeLimit = 20;
        DownloadHelper.running = false;
        DownloadHelper.totalBytes = 0L;
        DownloadHelper.errorCode = 0;
        DownloadHelper.successCount = 0;
        DownloadHelper.downloadedBytes = 0L;
        DownloadHelper.remainingBytes = 0L;
        DownloadHelper.activeTasks = 0;
        DownloadHelper.failedTasks = 0;
        DownloadHelper.lastOffset = 0L;
        DownloadHelper.state = 0;
        DownloadHelper.maxFileSize = 15728640L;
        DownloadHelper.speedBytes = 0L;
        DownloadHelper.startTime = 0L;
        DownloadHelper.endTime = 0L;
        DownloadHelper.serverPort = 8082;
        DownloadHelper.connectCount = 0;
        DownloadHelper.lastUpdateTime = 0L;
        DownloadHelper.serverHost = "tracker.example";
        DownloadHelper.listenPort = 8082;
        DownloadHelper.ipAddressBytes = new byte[4];
        DownloadHelper.lastCheckTime = 0L;
        DownloadHelper.fileCount = 0;
        DownloadHelper.minThreads = 4;
        DownloadHelper.bufferBytes = 5120;
        DownloadHelper.mirrorUrls = new String[] { "http://203.0.113.1/index.html", "http://203.0.113.2/index.html", "http://203.0.113.3/index.html", "http://203.0.113.4/index.html" };
        // Shared by every caller of throttle, so all tasks are paced by one RateControl instance.
        DownloadHelper.limiter = new RateControl();
        DownloadHelper.pendingUrls = new Vector<String>();
        DownloadHelper.hashBuffer = new byte[20];
        DownloadHelper.paused = false;
        DownloadHelper.cancelled = false;
        DownloadHelper.initialized = false;
    }

    public static boolean isPaused() {
        // Answers false on every call.
        return false;
    }

    public static boolean isAutoUpdate() {
        return false;
    }

    public static int getQueueSize() {
        return 0;
    }

    public static int getActiveCount() {
        return 0;
    }

    public static boolean isEqual(final Object a, final Object b) {
        // Null-safe: two nulls compare equal through ==, and a null first argument against a
        // non-null second gives false without calling equals.
        return a == b || (a != null && a.equals(b));
    }

    public static boolean isGreaterThan(final int a, final int b) {
        // Rearranged, b - a < a - b means 2(a - b) > 0; for a = 5, b = 3 it tests -2 < 2, which is
        // true.
        return b - a < a - b;
    }

    /**
     * InetAddress.getByName accepts a literal address or a host name that it may look up; any
     * failure becomes an IllegalArgumentException carrying the input text.
     */
    public static byte[] resolveHost(final String host) {
        try {
            return InetAddress.getByName(host).getAddress();
        }
        catch (final Exception e) {
            throw new IllegalArgumentException(host + " is invalid IP");
        }
    }

    public static int bytesToInt(final byte[] b) {
        // Packs the first four bytes big-endian, masking each so sign extension cannot leak into
        // higher bits; {192, 168, 1, 2} gives 0xC0A80102, which is negative as an int.
        return ((b[3] & 0xFF) | ((b[2] << 8) & 0xFF00) | ((b[1] << 16) & 0xFF0000) | ((b[0] << 24) & 0xFF000000));
    }

    /**
     * For an IPv6 result only the first four of its sixteen bytes reach bytesToInt.
     */
    public static int ipToInt(final String host) {
        try {
            return bytesToInt(resolveHost(host));
        }
        catch (final Exception e) {
            throw new IllegalArgumentException(host + " is invalid IP");
        }
    }

    public static String intToIp(final int ip) {
        return String.valueOf(ip >> 24 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 0 & 0xFF);
    }

    public static String getLocalIp(final boolean ipv4First) {
        try {
            for (final NetworkInterface iface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InetAddress addr : Collections.list(iface.getInetAddresses())) {
                    if (!addr.isLoopbackAddress()) {
                        final String ip = addr.getHostAddress().toUpperCase();
                        // Only a dotted quad counts as IPv4; an IPv6 text never matches because it
                        // contains colons.
                        final boolean isIpv4 = ip.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
                        if (ipv4First) {
                            if (isIpv4) {
                                return ip;
                            }
                        }
                        else if (!isIpv4) {
                            // strip the IPv6 zone id after '%'
                            final int zoneIdx = ip.indexOf(37);
                            return (zoneIdx < 0) ? ip : ip.substring(0, zoneIdx);
                        }
                    }
                }
            }
        }
        catch (final Exception ex) {}
        return "0.0.0.0";
    }

    public static InetAddress parseIpAddress(final String ipStr) {
        InetAddress result = null;
        // Anything that is not a dotted quad, including a host name, returns null; a null ipStr
        // throws from matches.
        if (ipStr.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
            final String[] parts = ipStr.split("\\.");
            final byte[] bytes = new byte[4];
            for (int i = 0; i < 4; ++i) {
                bytes[i] = (byte)(Integer.parseInt(parts[i]) & 0xFF);
            }
            try {
                // A four-byte array is a valid length for getByAddress, so the catch path is not
                // expected for input that passed the pattern.
                result = InetAddress.getByAddress(bytes);
            }
            catch (final UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean containsUrl(final String url) {
        // Linear scan using equals on each stored entry; the size is read once before the loop.
        for (int i = 0, n = DownloadHelper.pendingUrls.size(); i < n; ++i) {
            if (DownloadHelper.pendingUrls.get(i).equals(url)) {
                return true;
            }
        }
        return false;
    }

    public static boolean addUrl(final String url) {
        // Appends without checking containsUrl, so the same URL can be queued more than once; the
        // result is true on every call.
        DownloadHelper.pendingUrls.add(url);
        return true;
    }

    public static boolean removeUrl(final String url) {
        // Removes only the first matching entry, so a URL added twice needs two calls to
        // disappear.
        for (int i = 0, n = DownloadHelper.pendingUrls.size(); i < n; ++i) {
            if (DownloadHelper.pendingUrls.get(i).equals(url)) {
                DownloadHelper.pendingUrls.remove(i);
                return true;
            }
        }
        return false;
    }

    public static long nowMillis() {
        return System.currentTimeMillis();
    }

    public static int throttle(final int taskId) {
        // The delay is whatever the shared limiter computes for this task id at the current
        // wall-clock time.
        return DownloadHelper.limiter.computeDelay(taskId, System.currentTimeMillis());
    }

    /**
     * Writes big-endian: 0x1234 at offset 0 puts 0x12 in buf[0] and 0x34 in buf[1]. When the two
     * bytes do not fit, nothing is written and the result is false, because i is still 0.
     */
    public static boolean writeShort(final byte[] buf, final int offset, final short value) {
        int v = value;
        int i = 0;
        if (offset + 2 <= buf.length) {
            for (i = 0; i < 2; ++i) {
                buf[1 - i + offset] = new Integer(v & 0xFF).byteValue();
                v >>= 8;
            }
            return true;
        }
        return i != 0;
    }

    /**
     * Little-endian: 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}.
     */
    public static byte[] intToBytesLittle(int value) {
        final byte[] arr = new byte[4];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = new Integer(value & 0xFF).byteValue();
            value >>= 8;
        }
        return arr;
    }

    /**
     * Same little-endian order as intToBytesLittle but written in place; when four bytes do not
     * fit at offset, nothing is written and the result is false.
     */
    public static boolean writeIntLittle(final byte[] buf, final int offset, int value) {
        int i = 0;
        if (offset + 4 <= buf.length) {
            for (i = 0; i < 4; ++i) {
                buf[i + offset] = new Integer(value & 0xFF).byteValue();
                value >>= 8;
            }
            return true;
        }
        return i != 0;
    }

    /**
     * Big-endian counterpart of writeIntLittle, the inverse of readInt; 0x01020304 at offset 0
     * puts 0x01 in buf[0].
     */
    public static boolean writeInt(final byte[] buf, final int offset, int value) {
        int i = 0;
        if (offset + 4 <= buf.length) {
            for (i = 0; i < 4; ++i) {
                buf[3 - i + offset] = new Integer(value & 0xFF).byteValue();
                value >>= 8;
            }
            return true;
        }
        return i != 0;
    }

    /**
     * Little-endian, least significant byte first; the arithmetic shift does not matter because
     * each step keeps only the low byte.
     */
    public static byte[] longToBytes(long value) {
        final byte[] arr = new byte[8];
        for (int i = 0; i < arr.length; ++i) {
            arr[i] = new Long(0xFFL & value).byteValue();
            value >>= 8;
        }
        return arr;
    }

    /**
     * Big-endian read of four bytes at offset, masking each byte to 0..255 before shifting; the
     * caller must ensure offset + 4 <= buf.length.
     */
    public static int readInt(final byte[] buf, final int offset) {
        return ((buf[offset + 3] & 0xFF) | ((buf[offset + 2] & 0xFF) << 8) | ((buf[offset + 1] & 0xFF) << 16) | ((buf[offset + 0] & 0xFF) << 24));
    }

    public static short readShort(final byte[] buf, final int offset) {
        // Big-endian read of two bytes: {0x12, 0x34} gives 0x1234.
        return (short)((short)(buf[offset + 1] & 0xFF) | (short)((buf[offset + 0] & 0xFF) << 8));
    }

    public static String urlEncode(final String str) {
        final StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); ++i) {
            final char c = str.charAt(i);
            // Characters 0 through 0xFF, spaces and reserved URL characters included, are copied
            // unchanged; only characters above 0xFF are percent-encoded.
            if (c >= '\0' && c <= '\u00ff') {
                buf.append(c);
            }
            else {
                byte[] b = new byte[0];
                try {
                    // UTF-8 encodes any character above 0xFF as bytes of 0x80 or more, so each hex
                    // form below always has two digits; U+4E2D becomes "%E4%B8%AD".
                    b = Character.toString(c).getBytes("UTF-8");
                }
                catch (final Exception ex) {}
                for (int j = 0; j < b.length; ++j) {
                    int k = b[j];
                    // Java bytes are signed, so adding 256 turns 0xE4, read as -28, back into 228
                    // before it is formatted.
                    if (k < 0) {
                        k += 256;
                    }
                    buf.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return buf.toString();
    }

    public static byte[] hexToBytes(String hex) {
        final String digits = "0123456789ABCDEF";
        byte[] bytes;
        // Null and empty input both give null rather than an empty array.
        if (hex == null || hex.equals("")) {
            bytes = null;
        }
        else {
            hex = hex.toUpperCase();
            // Integer division drops a trailing odd digit, so "ABC" decodes to the single byte
            // 0xAB.
            final int len = hex.length() / 2;
            final char[] hexChars = hex.toCharArray();
            bytes = new byte[len];
            for (int i = 0; i < len; ++i) {
                final int pos = i * 2;
                // The digit's index in the table is its value; "0aff" is upper-cased to "0AFF" and
                // yields {0x0A, (byte) 0xFF}.
                final int highNibble = (byte)(digits.indexOf(hexChars[pos]) << 4);
                bytes[i] = (byte)(highNibble | digits.indexOf(hexChars[pos + 1]));
            }
        }
        return bytes;
    }

    public static int calcBlockSize(final long totalSize) {
        // Files up to 2 MiB (2097152 bytes) use 16384-byte blocks, and files of 4 GiB or more use
        // 524288.
        int size = 16384;
        if (totalSize > 2097152L) {
            if (totalSize >= 4294967296L) {
                size = 524288;
            }
            else {
                // Between those bounds the block is 1 KiB times the highest power of two in
                // sqrt(totalSize / 4096) that the loop tests, the range 4096 down to 1. For 100
                // MiB, 104857600 / 4096 = 25600, sqrt = 160 = 128 + 32, so the loop stops at 128
                // and returns 131072. Just above 2 MiB the root is about 22, which gives 16384.
                final double n = Math.sqrt(totalSize / 4096.0);
                for (int i = 3; n > 0.0 && i < 16; ++i) {
                    if (((32768 >> i) & (int)n) > 0) {
                        return 1024 * (32768 >> i);
                    }
                }
            }
        }
        return size;
    }

    public static int unsignedShort(short value) {
        // Undoes sign extension: (short) -1 becomes 65535.
        return 0xFFFF & value;
    }

    /**
     * Reads exactly 20 bytes, so digest must hold at least that many, and emits 40 upper-case hex
     * characters, high nibble first; {0x0A, 0xFF, ...} starts "0AFF".
     */
    public static String bytesToHex(final byte[] digest) {
        final char[] hexChars = new char[40];
        int j = 0;
        for (int i = 0; i < 20; ++i) {
            byte nibble = (byte)(digest[i] >> 4 & 0xF);
            int k;
            if (nibble > 9) {
                k = j++;
                // Adding 65, the code of 'A', maps 10..15 to 'A'..'F'; adding 48, the code of '0',
                // maps 0..9 to '0'..'9'.
                hexChars[k] = (char)(nibble - 10 + 65);
            }
            else {
                k = j++;
                hexChars[k] = (char)(nibble + 48);
            }
            nibble = (byte)(digest[i] & 0xF);
            if (nibble > 9) {
                k = j++;
                hexChars[k] = (char)(nibble - 10 + 65);
            }
            else {
                k = j++;
                hexChars[k] = (char)(nibble + 48);
            }
        }
        return String.valueOf(hexChars);
    }

    // Parses digestLength bytes of hex; stops silently at the first non-hex character.
    public static void fillHexBytes(final String hex, final byte[] out) {
        // j indexes out and i indexes hex; each loop pass consumes two characters and writes one
        // byte, so out needs room for digestLength bytes.
        int j = 0;
        int i = 0;
        while (i < DownloadHelper.digestLength * 2) {
            char val;
            if ('9' >= hex.charAt(i) && hex.charAt(i) >= '0') {
                // Shift binds looser than addition, so the high digit's value is moved into the
                // upper four bits; for "1f", '1' gives 1 << 4 = 16.
                val = (char)(hex.charAt(i) - '0' << 4);
            }
            else if ('F' >= hex.charAt(i) && hex.charAt(i) >= 'A') {
                val = (char)(hex.charAt(i) - 'A' + '\n' << 4);
            }
            else {
                if ('f' < hex.charAt(i) || hex.charAt(i) < 'a') {
                    return;
                }
                val = (char)(hex.charAt(i) - 'a' + '\n' << 4);
            }
            ++i;
            if ('9' >= hex.charAt(i) && hex.charAt(i) >= '0') {
                val += (char)(hex.charAt(i) - '0');
            }
            else if ('F' >= hex.charAt(i) && hex.charAt(i) >= 'A') {
                val += (char)(hex.charAt(i) - 'A' + '\n');
            }
            else {
                if ('f' < hex.charAt(i) || hex.charAt(i) < 'a') {
                    return;
                }
                // Continuing "1f", 'f' - 'a' + 10 = 15, so val becomes 16 + 15 = 31 = 0x1F.
                val += (char)(hex.charAt(i) - 'a' + '\n');
            }
            ++i;
            // Bytes written before a non-hex character stops the loop stay in out; the rest of out
            // is left as it was.
            out[j++] = (byte)val;
        }
    }

    /**
     * Fills all 1024 bytes of crcLookup, four little-endian bytes per index, each from crcTable[i]
     * shifted right eight bits plus crcIndexTable read in reverse order.
     */
    static void initCrcTable() {
        for (int i = 0; i < 256; ++i) {
            final byte[] buf = intToBytesLittle((int)((DownloadHelper.crcTable[i] >> 8) + DownloadHelper.crcIndexTable[255 - i]));
            System.arraycopy(buf, 0, DownloadHelper.crcLookup, i * 4, 4);
        }
    }

    public static int crc32(final byte[] data, int offset, final int length) {
        // The lookup is built once, on the first crc32 call; the flag is set before building, so
        // the tables are read here only after the second static block has filled them.
        if (!DownloadHelper.crcTablesReady) {
            DownloadHelper.crcTablesReady = true;
            initCrcTable();
        }
        // Table-driven and processed low byte first: each data byte is XORed into the low eight
        // bits of the register to pick a table entry, and the register shifted right by eight is
        // XORed with that entry. There is no final XOR, so a zero length returns this start value,
        // which as an int is -2.
        long crc = 4294967294L;
        for (int i = 0; i < length; ++i) {
            final int index = (int)(crc & 255L ^ (data[offset] & 0xFF));
            crc = DownloadHelper.crcTable[index] ^ crc >> 8;
            ++offset;
        }
        // The register never exceeds 32 bits because the table entries and the shifted register
        // both fit, so the cast keeps every bit.
        return (int)crc;
    }

    // Header layout: size (long), bit count (int), optional extra int, hash bytes, checksum (int).
    public static int readStoredHeader(final String path, final byte[] hash, final int[] hashLen, final long[] sizeOut) {
        // Status 1 means the short layout verified, 2 means the layout with the extra int
        // verified, and 0 covers a null hash, any other file length, a checksum mismatch, a zero
        // size and every exception.
        int status = 0;
        if (hash != null) {
            RandomAccessFile raf = null;
            try {
                raf = new RandomAccessFile(path, "r");
                raf.seek(0L);
                // RandomAccessFile reads the size and bit count big-endian.
                final long size = raf.readLong();
                final int bits = raf.readInt();
                final long fileLen = raf.length();
                // The hash takes bits rounded up to whole bytes, and 16 covers the size, the bit
                // count and the trailing checksum. For 160 bits the short layout is 20 + 16 = 36
                // bytes and the extended one 40.
                final long expectedLen = (bits + 7) / 8 + 16;
                if (fileLen == expectedLen) {
                    hashLen[0] = (bits + 7) / 8;
                    raf.read(hash, 0, hashLen[0]);
                    final int crc = raf.readInt();
                    raf.close();
                    // The checked bytes are rebuilt with little-endian encodings of size and bits,
                    // not copied from the file, so the stored checksum has to match that
                    // little-endian form. For 160 bits the buffer is 8 + 4 + 20 = 32 bytes.
                    final byte[] data = new byte[(int)(fileLen - 4L)];
                    final byte[] sizeBuf = longToBytes(size);
                    final byte[] bitsBuf = intToBytesLittle(bits);
                    System.arraycopy(sizeBuf, 0, data, 0, 8);
                    System.arraycopy(bitsBuf, 0, data, 8, 4);
                    System.arraycopy(hash, 0, data, 12, hashLen[0]);
                    // A zero size fails even when the checksum matches, so such a header never
                    // reports success.
                    if (Checksum.compute(data) == crc && size != 0L) {
                        sizeOut[0] = size;
                        status = 1;
                    }
                }
                else if (fileLen == expectedLen + 4L) {
                    // The extra int sits between the bit count and the hash, and it is also placed
                    // into the checked bytes at offset 12, which moves the hash to offset 16.
                    int buildNum = raf.readInt();
                    hashLen[0] = (bits + 7) / 8;
                    raf.read(hash, 0, hashLen[0]);
                    final int crc = raf.readInt();
                    raf.close();
                    final byte[] data = new byte[(int)(fileLen - 4L)];
                    final byte[] sizeBuf = longToBytes(size);
                    final byte[] bitsBuf = intToBytesLittle(bits);
                    final byte[] buildBuf = intToBytesLittle(buildNum);
                    System.arraycopy(sizeBuf, 0, data, 0, 8);
                    System.arraycopy(bitsBuf, 0, data, 8, 4);
                    System.arraycopy(buildBuf, 0, data, 12, 4);
                    System.arraycopy(hash, 0, data, 16, hashLen[0]);
                    if (Checksum.compute(data) == crc && size != 0L) {
                        sizeOut[0] = size;
                        status = 2;
                    }
                }
                else {
                    raf.close();
                }
            }
            catch (final Exception e) {
                // Any I/O or parse failure, including a truncated file, returns 0 after the file
                // is closed when it was opened.
                status = 0;
                if (raf != null) {
                    try {
                        raf.close();
                    }
                    catch (final Exception ignored) {}
                }
                if (DownloadHelper.debugMode) {
                    final StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                }
            }
        }
        return status;
    }
    /**
     * Static fields and blocks initialize in textual order, so these tables are still null while
     * the first static block runs and must not be used from there.
     */
    static int[] crcIndexTable;
    /**
     * Indexed by one byte in crc32, so it must hold exactly 256 entries.
     */
    static long[] crcTable;
    /**
     * Holds four bytes for each of the 256 indices that initCrcTable writes.
     */
    static byte[] crcLookup;
    static boolean crcTablesReady;

    static {
        // Read in reverse by initCrcTable, at index 255 - i, so its order is tied to that loop.
        DownloadHelper.crcIndexTable = new int[] { 0, 4489, 8978, 12955, 17956, 22445, 25910, 29887, 35912, 40385, 44890, 48851, 51820, 56293, 59774, 63735, 4225, 264, 13203, 8730, 22181, 18220, 30135, 25662, 40137, 36160, 49115, 44626, 56045, 52068, 63999, 59510, 8450, 12427, 528, 5017, 26406, 30383, 17460, 21949, 44362, 48323, 36440, 40913, 60270, 64231, 51324, 55797, 12675, 8202, 4753, 792, 30631, 26158, 21685, 17724, 48587, 44098, 40665, 36688, 64495, 60006, 55549, 51572, 16900, 21389, 24854, 28831, 1056, 5545, 10034, 14011, 52812, 57285, 60766, 64727, 34920, 39393, 43898, 47859, 21125, 17164, 29079, 24606, 5281, 1320, 14259, 9786, 57037, 53060, 64991, 60502, 39145, 35168, 48123, 43634, 25350, 29327, 16404, 20893, 9506, 13483, 1584, 6073, 61262, 65223, 52316, 56789, 43370, 47331, 35448, 39921, 29575, 25102, 20629, 16668, 13731, 9258, 5809, 1848, 65487, 60998, 56541, 52564, 47595, 43106, 39673, 35696, 33800, 38273, 42778, 46739, 49708, 54181, 57662, 61623, 2112, 6601, 11090, 15067, 20068, 24557, 28022, 31999, 38025, 34048, 47003, 42514, 53933, 49956, 61887, 57398, 6337, 2376, 15315, 10842, 24293, 20332, 32247, 27774, 42250, 46211, 34328, 38801, 58158, 62119, 49212, 53685, 10562, 14539, 2640, 7129, 28518, 32495, 19572, 24061, 46475, 41986, 38553, 34576, 62383, 57894, 53437, 49460, 14787, 10314, 6865, 2904, 32743, 28270, 23797, 19836, 50700, 55173, 58654, 62615, 32808, 37281, 41786, 45747, 19012, 23501, 26966, 30943, 3168, 7657, 12146, 16123, 54925, 50948, 62879, 58390, 37033, 33056, 46011, 41522, 23237, 19276, 31191, 26718, 7393, 3432, 16371, 11898, 59150, 63111, 50204, 54677, 41258, 45219, 33336, 37809, 27462, 31439, 18516, 23005, 11618, 15595, 3696, 8185, 63375, 58886, 54429, 50452, 45483, 40994, 37561, 33584, 31687, 27214, 22741, 18780, 15843, 11370, 7921, 3960 };
        DownloadHelper.crcTable = new long[] { 0L, 1996959894L, 3993919788L, 2567524794L, 124634137L, 1886057615L, 3915621685L, 2657392035L, 249268274L, 2044508324L, 3772115230L, 2547177864L, 162941995L, 2125561021L, 3887607047L, 2428444049L, 498536548L, 1789927666L, 4089016648L, 2227061214L, 450548861L, 1843258603L, 4107580753L, 2211677639L, 325883990L, 1684777152L, 4251122042L, 2321926636L, 335633487L, 1661365465L, 4195302755L, 2366115317L, 997073096L, 1281953886L, 3579855332L, 2724688242L, 1006888145L, 1258607687L, 3524101629L, 2768942443L, 901097722L, 1119000684L, 3686517206L, 2898065728L, 853044451L, 1172266101L, 3705015759L, 2882616665L, 651767980L, 1373503546L, 3369554304L, 3218104598L, 565507253L, 1454621731L, 3485111705L, 3099436303L, 671266974L, 1594198024L, 3322730930L, 2970347812L, 795835527L, 1483230225L, 3244367275L, 3060149565L, 1994146192L, 31158534L, 2563907772L, 4023717930L, 1907459465L, 112637215L, 2680153253L, 3904427059L, 2013776290L, 251722036L, 2517215374L, 3775830040L, 2137656763L, 141376813L, 2439277719L, 3865271297L, 1802195444L, 476864866L, 2238001368L, 4066508878L, 1812370925L, 453092731L, 2181625025L, 4111451223L, 1706088902L, 314042704L, 2344532202L, 4240017532L, 1658658271L, 366619977L, 2362670323L, 4224994405L, 1303535960L, 984961486L, 2747007092L, 3569037538L, 1256170817L, 1037604311L, 2765210733L, 3554079995L, 1131014506L, 879679996L, 2909243462L, 3663771856L, 1141124467L, 855842277L, 2852801631L, 3708648649L, 1342533948L, 654459306L, 3188396048L, 3373015174L, 1466479909L, 544179635L, 3110523913L, 3462522015L, 1591671054L, 702138776L, 2966460450L, 3352799412L, 1504918807L, 783551873L, 3082640443L, 3233442989L, 3988292384L, 2596254646L, 62317068L, 1957810842L, 3939845945L, 2647816111L, 81470997L, 1943803523L, 3814918930L, 2489596804L, 225274430L, 2053790376L, 3826175755L, 2466906013L, 167816743L, 2097651377L, 4027552580L, 2265490386L, 503444072L, 1762050814L, 4150417245L, 2154129355L, 426522225L, 1852507879L, 4275313526L, 2312317920L, 282753626L, 1742555852L, 4189708143L, 2394877945L, 397917763L, 1622183637L, 3604390888L, 2714866558L, 953729732L, 1340076626L, 3518719985L, 2797360999L, 1068828381L, 1219638859L, 3624741850L, 2936675148L, 906185462L, 1090812512L, 3747672003L, 2825379669L, 829329135L, 1181335161L, 3412177804L, 3160834842L, 628085408L, 1382605366L, 3423369109L, 3138078467L, 570562233L, 1426400815L, 3317316542L, 2998733608L, 733239954L, 1555261956L, 3268935591L, 3050360625L, 752459403L, 1541320221L, 2607071920L, 3965973030L, 1969922972L, 40735498L, 2617837225L, 3943577151L, 1913087877L, 83908371L, 2512341634L, 3803740692L, 2075208622L, 213261112L, 2463272603L, 3855990285L, 2094854071L, 198958881L, 2262029012L, 4057260610L, 1759359992L, 534414190L, 2176718541L, 4139329115L, 1873836001L, 414664567L, 2282248934L, 4279200368L, 1711684554L, 285281116L, 2405801727L, 4167216745L, 1634467795L, 376229701L, 2685067896L, 3608007406L, 1308918612L, 956543938L, 2808555105L, 3495958263L, 1231636301L, 1047427035L, 2932959818L, 3654703836L, 1088359270L, 936918000L, 2847714899L, 3736837829L, 1202900863L, 817233897L, 3183342108L, 3401237130L, 1404277552L, 615818150L, 3134207493L, 3453421203L, 1423857449L, 601450431L, 3009837614L, 3294710456L, 1567103746L, 711928724L, 3020668471L, 3272380065L, 1510334235L, 755167117L };
        // 1024 is 256 entries times four bytes each.
        DownloadHelper.crcLookup = new byte[1024];
        // Starts false so that the first crc32 call builds crcLookup.
        DownloadHelper.crcTablesReady = false;
    }
}
