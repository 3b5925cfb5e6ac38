/*
 * Turns the phone's telephony state into cell scan records for BaseScanner. scanCells first reads
 * the full cell list, where the platform supports it, and then the legacy serving cell and
 * neighbor list into the same map. It keeps lastRecord pointing at the registered cell. A
 * PhoneStateListener caches the latest SignalStrength and reports cell changes through
 * onScanResultReceived, which lets getRecords rebuild its cache. Operator codes come from the
 * network operator string, with the device configuration as a fallback. They are refreshed before
 * the legacy pass so those records carry current codes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CellScanner extends BaseScanner
{
    private TelephonyManager telephonyManager;
    /**
     * True until a full cell-info pass yields a valid record; while true, the legacy serving cell
     * decides lastRecord.
     */
    private boolean useCellLocation = true;
    /**
     * Latest value delivered by the listener; null until the first callback. Used to override the
     * legacy serving cell's signal.
     */
    private SignalStrength signalStrength = null;
    private int mcc;
    private int mnc;
    private long lastOperatorUpdate = 0L;
    /**
     * True while mcc/mnc come from the device configuration rather than the network operator
     * string.
     */
    private boolean mccMncFallback = true;

    @SuppressLint({"NewApi"})
    private PhoneStateListener phoneListener = new PhoneStateListener()
    {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber)
        {
            super.onCallStateChanged(state, incomingNumber);
        }

        @Override
        public final void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            super.onSignalStrengthsChanged(signalStrength);
            CellScanner.this.signalStrength = signalStrength;
        }

        @Override
        @SuppressLint({"NewApi"})
        public final void onCellInfoChanged(List<CellInfo> cellInfoList)
        {
            super.onCellInfoChanged(cellInfoList);
            long now = SystemClock.elapsedRealtime();
            CellScanner.this.onScanResultReceived(now, 2);
        }

        @Override
        public final void onCellLocationChanged(CellLocation location)
        {
            super.onCellLocationChanged(location);
            long now = SystemClock.elapsedRealtime();
            CellScanner.this.onScanResultReceived(now, 1);
        }
    };

    public CellScanner(Context context)
    {
        this.context = context;
        this.telephonyManager = (TelephonyManager)context.getSystemService("phone");
        this.minInterval = 10000L;
    }

    /**
     * Refreshes the operator codes, then returns mcc only when it was parsed from the network
     * operator and is non-zero, otherwise 0.
     */
    final int getMcc()
    {
        this.updateOperator(SystemClock.elapsedRealtime());
        return !this.mccMncFallback && this.mcc != 0?this.mcc:0;
    }

    /**
     * Parses an operator string such as "46001" as mcc 460 and mnc 1. When both codes are still
     * zero, it falls back to the configuration values and marks them as fallback. Codes from an
     * earlier successful parse are kept if a later lookup fails.
     */
    private void updateOperator(long now)
    {
        try
        {
            // Refreshes at most every 30 s. lastOperatorUpdate advances only when some mcc/mnc was found,
            // so a failed lookup retries on the next call.
            if(now - this.lastOperatorUpdate > 30000L)
            {
                String operator = null;
                boolean parsed = false;

                try
                {
                    operator = this.telephonyManager.getNetworkOperator();
                    if(operator != null && operator.length() >= 5)
                    {
                        this.mcc = Integer.parseInt(operator.substring(0, 3));
                        this.mnc = Integer.parseInt(operator.substring(3));
                        parsed = true;
                    }
                }
                catch (Exception ignored)
                {
                    ;
                }

                // If mcc parsed but mnc threw, parsed stays false and the fallback flag keeps its
                // previous value.
                if(this.mcc == 0 && this.mnc == 0)
                {
                    this.mcc = this.context.getResources().getConfiguration().mcc;
                    this.mnc = this.context.getResources().getConfiguration().mnc;
                    this.mccMncFallback = true;
                }
                else if(parsed)
                {
                    this.mccMncFallback = false;
                }

                if(this.mcc == 0 && this.mnc == 0)
                {
                    Logger.warn("getNetworkOperator error:" + operator);
                }
                else
                {
                    if(Logger.debugEnabled)
                    {
                        String mccmnc = this.mcc + "," + this.mnc;
                        Logger.debug("mccmnc:" + mccmnc);
                    }

                    this.lastOperatorUpdate = now;
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    @Override
    protected final void startListening()
    {
        // cell location changes and signal strength changes
        this.telephonyManager.listen(this.phoneListener, 272);
        // Scans once right away, since the listener only reports later changes.
        this.scanIfStale();
    }

    @Override
    protected final void stopListening()
    {
        // Mask 0 (LISTEN_NONE) unregisters every callback on this listener.
        this.telephonyManager.listen(this.phoneListener, 0);
    }

    @Override
    protected final boolean requestUpdate()
    {
        boolean success = false;

        try
        {
            CellLocation.requestLocationUpdate();
            success = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return success;
    }

    /**
     * True once a full cell-info pass gave a valid record, or once the listener has delivered a
     * signal strength.
     */
    public final boolean hasUsableSignal()
    {
        return !this.useCellLocation || this.signalStrength != null;
    }

    /**
     * Builds a CdmaCellRecord for either CDMA input type and a GsmCellRecord for everything else,
     * including LTE, WCDMA and neighbor entries. Any throwable during detection or parsing yields
     * null, so callers must skip null.
     */
    private ScanRecord createRecord(Object cellLocation, long timestamp)
    {
        ScanRecord cellRecord = null;

        try
        {
            boolean isCdma = false;
            if(cellLocation instanceof CdmaCellLocation)
            {
                isCdma = true;
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                try
                {
                    if(cellLocation instanceof CellInfoCdma)
                    {
                        isCdma = true;
                    }
                }
                catch (Throwable ex)
                {
                    // A failure while testing the type only leaves isCdma false, so the input is
                    // parsed as GSM.
                    ex.printStackTrace();
                }
            }

            if(isCdma)
            {
                CdmaCellRecord cdmaRecord = new CdmaCellRecord();
                cellRecord = cdmaRecord;
                cdmaRecord.parse(cellLocation, this.mcc, this.mnc, timestamp);
            }
            else
            {
                GsmCellRecord gsmRecord = new GsmCellRecord();
                cellRecord = gsmRecord;
                gsmRecord.parse(cellLocation, this.mcc, this.mnc, timestamp);
            }
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
            cellRecord = null;
        }

        return cellRecord;
    }

    /**
     * Publishes record as the current serving cell and flags it current. A null or invalid record
     * clears lastRecord instead of leaving a stale one.
     */
    private void setLastRecord(ScanRecord record)
    {
        if(record != null && record.isValid())
        {
            this.lastRecord = record;
            this.lastRecord.setCurrent(true);
        }
        else
        {
            this.lastRecord = null;
        }

    }

    /**
     * Adds the legacy serving cell, then every neighbor, to cellMap. It returns true only when the
     * serving cell was newly added. A serving cell whose key is already present, such as one found
     * by the full cell-info pass, is left untouched and counts as no main record.
     */
    private boolean addCellRecords(CellLocation cellLocation, long timestamp, Map<String, ScanRecord> cellMap)
    {
        boolean hasValidLocation = false;
        ScanRecord mainRecord = null;
        if(cellLocation != null)
        {
            ScanRecord record = this.createRecord(cellLocation, timestamp);
            if(record != null)
            {
                if(!cellMap.containsKey(record.getKey()))
                {
                    cellMap.put(record.getKey(), record);
                    // The listener's strength replaces the serving record's own signal, since the
                    // legacy location carries none.
                    if(this.signalStrength != null)
                    {
                        int dbm = 0;

                        try
                        {
                            if(this.signalStrength.isGsm())
                            {
                                if(this.signalStrength.getGsmSignalStrength() != 99)
                                {
                                    // convert ASU to dBm
                                    dbm = (this.signalStrength.getGsmSignalStrength() << 1) - 113;
                                }
                                else
                                {
                                    dbm = this.signalStrength.getGsmSignalStrength();
                                }
                            }
                            else
                            {
                                dbm = this.signalStrength.getCdmaDbm();
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }

                        record.setSignal(dbm);
                    }

                    mainRecord = record;
                }
                else if(Logger.debugEnabled)
                {
                    Logger.debug("CellLocation is exist");
                }
            }
        }
        else
        {
            Logger.error("CellLocation is null");
        }

        // Only when the full cell-info pass found nothing valid; otherwise that pass has already
        // chosen lastRecord.
        if(this.useCellLocation)
        {
            this.setLastRecord(mainRecord);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
        {
            List<NeighboringCellInfo> neighbors = this.telephonyManager.getNeighboringCellInfo();
            if(neighbors != null)
            {
                Iterator<NeighboringCellInfo> iterator = neighbors.iterator();

                while(iterator.hasNext())
                {
                    NeighboringCellInfo nbi = iterator.next();
                    if(nbi != null)
                    {
                        ScanRecord nRecord = this.createRecord(nbi, timestamp);
                        if(nRecord != null)
                        {
                            // Neighbors overwrite any entry with the same key, unlike the serving
                            // cell above.
                            cellMap.put(nRecord.getKey(), nRecord);
                        }
                    }
                }
            }
        }

        if(mainRecord != null)
        {
            hasValidLocation = true;
        }

        return hasValidLocation;
    }

    /**
     * Returns false only when no SIM is detected. Otherwise it returns true, even if both passes
     * fail, because each pass catches its own errors. The full cell-info pass uses mcc/mnc from
     * the previous operator refresh; GSM, LTE and WCDMA entries replace them with their own.
     */
    @Override
    @SuppressLint({"NewApi"})
    protected final boolean scanCells(long timestamp, Map<String, ScanRecord> cellMap)
    {
        boolean hasSim = true;
        // SIM_STATE_ABSENT
        if(this.telephonyManager.getSimState() == 1)
        {
            hasSim = false;
            // An absent-state report is overridden when a SIM operator string is still available.
            String simOperator = this.telephonyManager.getSimOperator();
            if(simOperator != null && simOperator.length() > 0)
            {
                hasSim = true;
            }
            else
            {
                Logger.debug("no sim card");
            }
        }

        if(!hasSim)
        {
            return false;
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                List<CellInfo> cellInfos = this.telephonyManager.getAllCellInfo();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    boolean hasValidRecord = false;
                    ScanRecord mainRecord = null;
                    if(cellInfos != null)
                    {
                        Iterator<CellInfo> iterator = cellInfos.iterator();

                        while(iterator.hasNext())
                        {
                            CellInfo info = iterator.next();
                            if(info != null)
                            {
                                ScanRecord record = this.createRecord(info, timestamp);
                                if(record != null)
                                {
                                    if(record != null && info.isRegistered())
                                    {
                                        // If several cells report as registered, the last one in
                                        // the list becomes the main record.
                                        mainRecord = record;
                                    }

                                    cellMap.put(record.getKey(), record);
                                    if(record.isValid())
                                    {
                                        hasValidRecord = true;
                                    }
                                }
                            }
                        }
                    }

                    // Switches lastRecord selection between this pass and the legacy pass for the
                    // rest of the scan and for hasUsableSignal.
                    this.useCellLocation = !hasValidRecord;
                    if(hasValidRecord)
                    {
                        this.setLastRecord(mainRecord);
                    }
                }
            }
            catch (Throwable ex)
            {
                Logger.error("getAllCellInfo and update error");
                ex.printStackTrace();
            }
        }

        try
        {
            // Operator refresh comes first so the legacy records below use current mcc/mnc.
            this.updateOperator(timestamp);
            CellLocation cellLocation = this.telephonyManager.getCellLocation();
            this.addCellRecords(cellLocation, timestamp, cellMap);
        }
        catch (Throwable ex)
        {
            Logger.error("getCellLocation and update error");
            ex.printStackTrace();
        }

        return true;
    }

    public final int getNetworkType()
    {
        return this.telephonyManager.getNetworkType();
    }
}
