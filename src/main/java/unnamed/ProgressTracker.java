/*
 * Tracks one download source with a bit vector of finished pieces mapped through a size layout, a
 * vector of in-flight transfer samples, and running byte totals. Callers start a sample with
 * addSample, refresh it with updateSample, and retire it with removeSample or removeStaleSample,
 * while hasRoom caps how many samples may run at once. The mode value changes the rules
 * throughout: mode 2 counts every piece as done, refuses piece writes and drops all samples
 * together, and only mode 1 accepts a protocol and may run several samples.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.eP2pType;

import java.util.Vector;

/**
 * Piece state, transfer samples and byte counters for one download source.
 **/
class ProgressTracker
{
    private BitVector buffer; // which pieces are done
    private int index; // bucket index
    Vector<TransferStats> samples; // progress samples for this region
    private SizeLayout limiter;// block mapper used for the downloading
    private long totalReceived; // number of bytes we received from this bucket
    private long totalSent;// number of bytes we send into this bucket
    private int threadCount; // number of parallel downloading "threads" on this region
    private int mode;
    private int priority; // region priority value
    private boolean active; // true while at least one sample is in progress
    private long createdTime; // time when created
    private long lastUpdateTime; // last update of this region
    private long lastSampleTime; // last sample update
    private String url;
    private eP2pType protocol; // protocol type 

    /**
     * Only the size layout receives the size; counters start at zero and the creation time is
     * taken now for getElapsedTime.
     */
    public ProgressTracker(int bucketOffset, int bucketType, String remotePeer, int bucketThreads, long bucketSize)
    {
        limiter = new SizeLayout();

        buffer = new BitVector();
        samples = new Vector<TransferStats>();
        index = bucketOffset;
        totalReceived = 0;
        totalSent = 0;
        priority = 0;
        threadCount = bucketThreads;
        url = remotePeer;
        mode = bucketType;
        limiter.setTotalSize(bucketSize);
        active = false;
        lastSampleTime = 0;
        lastUpdateTime = 0;
        createdTime = System.currentTimeMillis();
    }

    // checks whether the piece holding the given block is done; always true in mode 2
    public boolean checkBlock(int blockIndex)
    {
        return mode == 2 || buffer.getBit(limiter.blockToPiece(blockIndex));
    }

    /**
     * In mode 2 the piece bits stay untouched and false is returned; otherwise the data goes to
     * the bit vector and true is returned.
     */
    public boolean writeData(byte[] data, int size)
    {
        if (mode == 2)
        {
            return false;
        } else
        {
            buffer.setData(data, size);
            return true;
        }
    }

    /**
     * Sets the bit numbered by the argument, unless mode is 2.
     */
    public boolean reserve(int size)
    {
        if (mode == 2)
        {
            return false;
        } else
        {
            buffer.setBit(size, true);
            return true;
        }
    }

    /**
     * Other modes ignore the call, so getProtocol stays null until a mode 1 tracker is given one.
     */
    public void setProtocol(eP2pType prot)
    {
        if (mode == 1)
        {
            protocol = prot;
        }

    }

    public void setPriority(int priority)
    {
        this.priority = priority;
    }

    /**
     * The offset goes into bytesLost, resets and timeouts, and the size into retransmits;
     * bytesSent keeps the start time and bytesReceived the last update stamp that
     * removeStaleSample checks. Always returns true.
     */
    public boolean addSample(long offset, long size)
    {
        active = true;
        TransferStats sample = new TransferStats();
        sample.bytesLost = offset;
        sample.resets = offset;
        sample.timeouts = offset;
        sample.retransmits = size;
        sample.bytesSent = System.currentTimeMillis(); //start time is now
        sample.bytesReceived = sample.bytesSent; // updated on every progress report
        samples.add(sample);
        lastSampleTime = sample.bytesSent;
        return true;
    }

    /**
     * Matches the first sample whose resets (the last reported value) or bytesLost (the starting
     * offset) equals set, stores reported in resets and stamps the time; returns false when
     * nothing matches.
     */
    public boolean updateSample(long set, long reported)
    {
        for (int i = 0; i < samples.size(); ++i)
        {

            if (samples.get(i).resets == set)
            {
                samples.get(i).resets = reported;
                lastUpdateTime = System.currentTimeMillis();
                samples.get(i).bytesReceived = lastUpdateTime;// last update stamp
                return true;
            } else if (samples.get(i).bytesLost == set)
            {
                samples.get(i).resets = reported;
                lastUpdateTime = System.currentTimeMillis();
                samples.get(i).bytesReceived = lastUpdateTime;
                return true;
            }

        }
        return false;
    }

    public void removeSample(long size, long offset)
    {
        // here we remove current sample as done/finished
        if (getMode() != 2)
        {
            for (int i = 0; i < samples.size(); ++i)
            {
                // Only the first sample whose bytesLost equals the size argument and whose
                // retransmits equals the offset argument is removed.
                if (samples.get(i).bytesLost == size && offset == samples.get(i).retransmits)
                {
                    samples.remove(i);
                    if (samples.size() == 0)
                    { // no more samples, this is not active anymore
                        active = false;
                    }
                    break;
                }
            }

        } else
        { // mode 2 drops every sample
            samples.clear();
            active = false;
        }

    }

    public boolean isActive()
    {
        return active;
    }

    public boolean canReceive()
    {
        // Needs a known piece count: with 8 pieces and 8 set bits this is true, while a piece
        // count of 0 is always false outside mode 2.
        return mode == 2 || (buffer.countBits() >= limiter.getPieceCount() && limiter.getPieceCount() > 0);
    }

    public int getMode()
    {
        return mode;
    }

    public eP2pType getProtocol()
    {
        return protocol;
    }

    public String getUrl()
    {
        return url;
    }

    public int getThreadCount()
    {
        return threadCount;
    }

    public int getIndex()
    {
        return index;
    }

    public boolean hasRoom()
    {
        int maxData = 5;
        if (getProtocol() == eP2pType.eP2pTypeTcp)
        {
        }
        // allow several samples only in mode 1 once more than 80 KiB were received
        int maxSamples = (getMode() != 1 || getTotalReceived() <= 5 * 16 * 1024L) ? 1 : maxData;
        return samples.size() < maxSamples;
    }

    public void removeStaleSample()
    {
        long current = System.currentTimeMillis();
        // Removes at most one sample per call, the first whose last update stamp is over 60000 ms
        // old; breaking out right after removal keeps indexes from shifting mid-scan.
        for (int i = 0; i < samples.size(); ++i)
        {
            if ((current - samples.get(i).bytesReceived) > 60000)
            {
                samples.remove(i);
                break;
            }
        }

    }

    public boolean hasSampleAtBlock(int offset)
    {
        // The long cast keeps the block-to-byte product from overflowing int: block 200000 gives
        // 3276800000.
        long current = (long) offset * 16384;
        boolean res = false;

        for (int i = 0; i < samples.size(); ++i)
        {
            if (samples.get(i).bytesLost == current)
            {
                res = true;
                break;
            }
        }
        return res;
    }

    public long getLastSampleTime()
    {
        return lastSampleTime;
    }

    public long getLastUpdateTime()
    {
        return lastUpdateTime;
    }

    public long getElapsedTime()
    {
        return System.currentTimeMillis() - createdTime;
    }

    /**
     * Returns the live vector, so a caller's changes act on this tracker.
     */
    public Vector<TransferStats> getSamples()
    {
        return samples;
    }

    public long getHeadOffset()
    {

        // Reads the first sample's resets value, which updateSample overwrites; 0 when no sample
        // exists.
        return samples.size() > 0 ? samples.get(0).resets : 0;
    }

    public long getHeadSize()
    {
        return samples.size() > 0 ? samples.get(0).timeouts : 0;
    }

    public void setHeadBlock(long offset)
    {
        if (samples.size() > 0)
        {
            // Rounds down to a multiple of 16384: 40000 becomes 32768.
            samples.get(0).timeouts = offset / 16384 * 16384;
        }
    }

    public void setHeadLength(long size)
    {
        if (samples.size() > 0)
        {
            samples.get(0).retransmits = size;
        }
    }

    /**
     * Matches against resets, the value updateSample keeps current.
     */
    public boolean containsOffset(long offset)
    {

        boolean res = false;
        for (int i = 0; i < samples.size(); ++i)
        {
            if (samples.get(i).resets == offset)
            {
                res = true;
                break;
            }
        }
        return res;
    }

    /**
     * Matches against retransmits, the size set by addSample or setHeadLength.
     */
    public boolean containsSize(long size)
    {
        boolean res = false;
        for (int i = 0; i < samples.size(); ++i)
        {
            if (samples.get(i).retransmits == size)
            {
                res = true;
                break;
            }
        }
        return res;
    }

    // updates the total size used by the block mapper
    public void setRate(long rate)
    {
        limiter.setTotalSize(rate);
    }

    /**
     * Raises the total that hasRoom compares with its 81920 byte threshold.
     */
    public void addReceived(int amount)
    {
        totalReceived += amount;
    }

    public long getTotalReceived()
    {
        return totalReceived;
    }

    public void addSent(int amount)
    {
        totalSent += amount;
    }

}
