package unnamed;

import com.qihoo.pdown.taskmgr.BigNatType;

/** Clock and flow-control state shared by the engine's uTP connections (UtpConnection). */
public class Globals {
    /** This host's NAT type (a BigNatType ordinal) as the tracker reported it. */
    public static volatile int localNatType = BigNatType.NatTypeUnknown.ordinal();

    /** a comes before b on a wrapping counter. */
    public static boolean lessWrapped(int a, int b) {
        return DownloadHelper.isGreaterThan(b, a);
    }

    /** Receiving stops while the disk writer's unflushed cache is over its limit. */
    public static boolean isReceiveBlocked() {
        return DownloadHelper.downloadedBytes > DownloadHelper.maxFileSize;
    }

    /** Number of receive limits in force: one while a speed limit (bytes/s) is set. */
    public static int receiveLimitCount() {
        return DownloadHelper.speedBytes > 0 ? 1 : 0;
    }

    public static int receiveLimit() {
        return (int) DownloadHelper.speedBytes;
    }

    /** Length of the framed peer message at the start of data (its 4-byte big-endian prefix). */
    public static int messageLength(byte[] data) {
        return DownloadHelper.readInt(data, 0);
    }
}
