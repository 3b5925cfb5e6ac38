package unnamed;

/** Byte-rate meter of the P2P engine: samples in one-second buckets over the last minute. */
public class RateControl {
    private static final int SLOTS = 60;
    private final long[] bytes = new long[SLOTS];
    private final long[] second = new long[SLOTS];
    private long untaken;

    public synchronized void addSample(long size, boolean download, long now) {
        long sec = now / 1000L;
        int i = (int) (sec % SLOTS);
        if (second[i] != sec) {
            second[i] = sec;
            bytes[i] = 0;
        }
        bytes[i] += size;
        untaken += size;
    }

    /** Bytes added since the last call. */
    public synchronized long takeBytes() {
        long n = untaken;
        untaken = 0;
        return n;
    }

    public void record(long size, boolean download, long now) {
        addSample(size, download, now);
    }

    public void record(long size, long now) {
        addSample(size, true, now);
    }

    /** Average bytes per second over the last seconds (whole seconds before now). */
    public synchronized int getSpeed(int seconds, long now) {
        long sec = now / 1000L;
        long sum = 0;
        for (int k = 1; k <= seconds && k < SLOTS; k++) {
            int i = (int) ((sec - k) % SLOTS);
            if (second[i] == sec - k) {
                sum += bytes[i];
            }
        }
        return seconds > 0 ? (int) (sum / seconds) : 0;
    }

    public int estimate(int seconds, long now) {
        return getSpeed(seconds, now);
    }

    /** Milliseconds to wait before the next read so the rate stays under DownloadHelper.speedBytes (0: no limit). */
    public synchronized int computeDelay(int taskId, long now) {
        long limit = DownloadHelper.speedBytes;
        if (limit <= 0) {
            return 0;
        }
        long sec = now / 1000L;
        int i = (int) (sec % SLOTS);
        long used = second[i] == sec ? bytes[i] : 0;
        return used < limit ? 0 : (int) (1000L - now % 1000L);
    }
}
