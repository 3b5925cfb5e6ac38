/*
 * Parses a CDMA cell, given either as a legacy CdmaCellLocation or as a CellInfoCdma, into system,
 * network and base station ids plus base station coordinates. The key combines the caller's mcc
 * and mnc with these three ids. A record counts as valid when every id passes ScanRecord.isValidId
 * and they are not all zero. Only the CellInfoCdma path reads a signal; the legacy path reports 0.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.cdma.CdmaCellLocation;

final class CdmaCellRecord extends ScanRecord
{
    private int systemId;
    private int networkId;
    private int baseStationId;
    /**
     * Degrees; 0.0 when the platform reports the coordinate as unavailable.
     */
    private double latitude;
    private double longitude;

    @Override
    public final double[] getCoordinates()
    {
        return new double[] { this.latitude, this.longitude };
    }

    /**
     * Any other input type leaves all ids at 0, which always marks the record invalid.
     */
    @SuppressLint({"NewApi"})
    public final void parse(Object cellLocation, int mcc, int mnc, long timestamp)
    {
        boolean isValid = false;
        int signalStrength = 0;
        if(cellLocation instanceof CdmaCellLocation)
        {
            CdmaCellLocation cdmaLocation = (CdmaCellLocation)cellLocation;
            this.systemId = cdmaLocation.getSystemId();
            this.networkId = cdmaLocation.getNetworkId();
            this.baseStationId = cdmaLocation.getBaseStationId();
            int baseStationLatitude = cdmaLocation.getBaseStationLatitude();
            int baseStationLongitude = cdmaLocation.getBaseStationLongitude();
            // Integer.MAX_VALUE is the platform's marker for an unknown coordinate.
            if(baseStationLatitude != 2147483647 && baseStationLongitude != 2147483647)
            {
                // coordinates are given in units of 0.25 seconds
                this.latitude = (double)baseStationLatitude * 90.0D / 1296000.0D;
                // 1296000 quarter-seconds make 90 degrees, so a raw 1296000 becomes 90.0 and
                // -518400 becomes -36.0.
                this.longitude = (double)baseStationLongitude * 90.0D / 1296000.0D;
            }
            else
            {
                this.latitude = this.longitude = 0.0D;
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && cellLocation instanceof CellInfoCdma)
        {
            CellInfoCdma cellInfoCdma = (CellInfoCdma)cellLocation;
            CellIdentityCdma cellIdentify = cellInfoCdma.getCellIdentity();
            this.systemId = cellIdentify.getSystemId();
            this.networkId = cellIdentify.getNetworkId();
            this.baseStationId = cellIdentify.getBasestationId();
            int latitude = cellIdentify.getLatitude();
            int longitude = cellIdentify.getLongitude();
            if(latitude != 2147483647 && longitude != 2147483647)
            {
                this.latitude = (double)latitude * 90.0D / 1296000.0D;
                this.longitude = (double)longitude * 90.0D / 1296000.0D;
            }
            else
            {
                this.latitude = this.longitude = 0.0D;
            }

            CellSignalStrengthCdma signalStrengthCdma = cellInfoCdma.getCellSignalStrength();
            if(signalStrengthCdma != null)
            {
                signalStrength = signalStrengthCdma.getDbm();
            }
        }

        // Key format is mcc,mnc,systemId,networkId,baseStationId, so the same station under a
        // different operator code gets a separate entry.
        this.macAddress = mcc + "," + mnc + "," + this.systemId + "," + this.networkId + "," + this.baseStationId;
        this.setSignal(signalStrength);
        if(ScanRecord.isValidId(this.systemId) && ScanRecord.isValidId(this.networkId) && ScanRecord.isValidId(this.baseStationId) && (this.systemId != 0 || this.networkId != 0 || this.baseStationId != 0))
        {
            isValid = true;
        }

        this.valid = isValid;
        this.setTimestamp(timestamp);
    }

    @Override
    public final String getRecordString()
    {
        // Appends the signal and decoded coordinates to the record key, giving
        // key,signal,latitude,longitude.
        return this.getKey() + "," + this.getSignal() + "," + this.latitude + "," + this.longitude;
    }
}
