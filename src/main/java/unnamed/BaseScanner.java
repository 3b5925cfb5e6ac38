/*
 * Keeps a cached, sorted list of scan records for a radio source and decides when to rebuild it.
 * Subclasses supply the platform hooks: start and stop listening, request an update, and fill a
 * map of records keyed by record key. getRecords either returns the cache or calls scanCells,
 * keeps only valid records and caps them at 50. The timestamps it compares are written by
 * getRecords, scanIfStale and onScanResultReceived, and all of them come from
 * SystemClock.elapsedRealtime. start and stop share the running flag so each listening hook runs
 * once per transition.
 */
package unnamed;

import android.content.Context;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BaseScanner
{
    protected Context context;
    /**
     * Guards start/stop so listeners are registered and removed at most once per transition.
     */
    private boolean running = false;
    /**
     * Last successfully built list. It stays null until the first scan completes, and a failed
     * scan keeps the previous list.
     */
    private List<ScanRecord> records;
    private long lastUpdate = 0L;
    /**
     * Time of the last platform callback reporting new data, set by onScanResultReceived;
     * getRecords compares it with lastUpdate.
     */
    private long lastScanResult = 0L;
    private long lastScanTime = 0L;
    /**
     * Scratch map reused across scans; cleared before and after each rebuild so records from one
     * scan never leak into the next.
     */
    private Map<String, ScanRecord> cellMap = new HashMap<String, ScanRecord>();
    /**
     * Minimum spacing in ms for both cache reuse and update requests; subclasses may raise it
     * (CellScanner uses 10000).
     */
    protected long minInterval = 4000L;
    /**
     * Written by subclasses to point at the serving record; read through getLastRecord.
     */
    protected ScanRecord lastRecord;

    protected abstract void startListening();

    protected abstract void stopListening();

    protected abstract boolean requestUpdate();

    protected abstract boolean scanCells(long timestamp, Map<String, ScanRecord> recordMap);

    /**
     * Reuses the cache when it is non-empty and younger than minInterval, or when no scan result
     * arrived since the last rebuild and it is younger than 30 s. Example with minInterval 10000:
     * lastUpdate 100000, now 115000, lastScanResult 90000 returns the cache, but a result at
     * 105000 forces a rescan. Synchronized so concurrent callers never rebuild the shared cellMap
     * at once.
     */
    public final synchronized List<ScanRecord> getRecords(boolean forceUpdate)
    {
        long now = SystemClock.elapsedRealtime();
        if(!forceUpdate && now - this.lastUpdate < this.minInterval && this.records != null && this.records.size() > 0)
        {
            return this.records;
        }
        else if(!forceUpdate && this.lastScanResult < this.lastUpdate && now - this.lastUpdate < 30000L && this.records != null && this.records.size() > 0)
        {
            return this.records;
        }
        else
        {
            try
            {
                if(Logger.debugEnabled)
                {
                    Logger.debug(this + ", force updateScanResult");
                }

                // Clearing first discards anything a previously interrupted scan left in the map.
                this.cellMap.clear();
                this.scanCells(now, this.cellMap);
                ArrayList<ScanRecord> list = new ArrayList<ScanRecord>();
                collectRecords(this.cellMap, list);
                // The new list replaces the cache only after collection succeeds. A throw here
                // leaves lastUpdate unchanged, so the next call scans again.
                this.records = list;
                this.cellMap.clear();
                this.lastUpdate = now;
            }
            catch (Throwable ex)
            {
                ex.printStackTrace();
            }

            return this.records;
        }
    }

    /**
     * Filters out invalid records, sorts the rest by ScanRecord's natural ordering, and appends at
     * most the first 50 to list. For example, 70 valid records yield the first 50 after sorting,
     * and 12 yield all 12. An empty source map adds nothing.
     */
    private static void collectRecords(Map<String, ScanRecord> srcMap, List<ScanRecord> list)
    {
        if(srcMap.size() != 0)
        {
            ArrayList validList = new ArrayList();

            for(Map.Entry<String, ScanRecord> entry : srcMap.entrySet())
            {
                ScanRecord record = entry.getValue();
                if(record.isValid())
                {
                    validList.add(record);
                }
            }

            Collections.sort(validList);
            if(Logger.debugEnabled)
            {
                StringBuilder builder = new StringBuilder();
                int allCount = srcMap.size();
                int validCount = validList.size();
                builder.append("allCount:").append(allCount).append(", validCount:").append(validCount);
                Logger.debug(builder.toString());
            }

            int maxCount = 50;
            int count = validList.size();
            if(count <= 50)
            {
                maxCount = count;
            }

            for(int i = 0; i < maxCount; ++i)
            {
                ScanRecord rec = (ScanRecord)validList.get(i);
                list.add(rec);
            }

        }
    }

    public final ScanRecord getLastRecord()
    {
        return this.lastRecord;
    }

    /**
     * Asks the platform for fresh data no more often than minInterval. lastScanTime advances even
     * when requestUpdate reports failure, so a failing request is not retried until the interval
     * passes again.
     */
    public final void scanIfStale()
    {
        try
        {
            long now = SystemClock.elapsedRealtime();
            if(now - this.lastScanTime > this.minInterval)
            {
                if(Logger.debugEnabled)
                {
                    Logger.debug(this + ", startScan");
                }

                this.requestUpdate();
                this.lastScanTime = now;
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Called from subclass callbacks. Moving lastScanResult past lastUpdate makes the next
     * getRecords bypass the 30 s reuse rule.
     */
    protected final void onScanResultReceived(long now, int type)
    {
        this.lastScanResult = now;
        if(Logger.debugEnabled)
        {
            Logger.debug("onScanResultReceived:" + type);
        }

    }

    public final void start()
    {
        if(!this.running)
        {
            if(Logger.debugEnabled)
            {
                Logger.debug(this + ", start");
            }

            this.startListening();
            // Set only after startListening returns, so a throwing registration leaves the scanner
            // stopped and a later start tries again.
            this.running = true;
        }

    }

    public final void stop()
    {
        try
        {
            if(this.running)
            {
                // Cleared before stopListening so a throwing unregistration still leaves the
                // scanner marked stopped.
                this.running = false;
                if(Logger.debugEnabled)
                {
                    Logger.debug(this + ", stop");
                }

                this.stopListening();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }
}
