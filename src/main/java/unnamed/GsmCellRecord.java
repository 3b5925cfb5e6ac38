/*
 * Parses GSM-family cell data into mcc, mnc, area code and cell id. It accepts legacy
 * GsmCellLocation, NeighboringCellInfo, and CellInfo for GSM, LTE or WCDMA. The mcc/mnc passed in
 * are used unless the CellInfo identity supplies its own. CDMA inputs are recognized but skipped,
 * leaving the ids at 0, and the record is then invalid. The key is mcc,mnc,areaCode,cellId.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

final class GsmCellRecord extends ScanRecord
{
    private int cellId;
    private int areaCode;
    private int mcc;
    private int mnc;

    /**
     * Inputs of a type not listed leave cellId and areaCode at 0, which fails validity.
     */
    @SuppressLint({"NewApi"})
    public final void parse(Object cellLocation, int mcc, int mnc, long timestamp)
    {
        boolean isValid = false;
        this.mcc = mcc;
        this.mnc = mnc;
        int signalStrength = 0;
        if(cellLocation instanceof GsmCellLocation)
        {
            GsmCellLocation gsmCellLocation = (GsmCellLocation)cellLocation;
            this.cellId = gsmCellLocation.getCid();
            this.areaCode = gsmCellLocation.getLac();
        }
        else if(cellLocation instanceof CdmaCellLocation)
        {
            ;
        }
        else if(cellLocation instanceof NeighboringCellInfo)
        {
            NeighboringCellInfo neighboringCellInfo = (NeighboringCellInfo)cellLocation;
            this.cellId = neighboringCellInfo.getCid();
            this.areaCode = neighboringCellInfo.getLac();
            // For neighbors the reported RSSI is stored as the signal as-is; the legacy serving
            // location supplies no signal, so it stays 0.
            signalStrength = neighboringCellInfo.getRssi();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            if(cellLocation instanceof CellInfoGsm)
            {
                CellIdentityGsm identity = ((CellInfoGsm)cellLocation).getCellIdentity();
                this.mcc = identity.getMcc();
                this.mnc = identity.getMnc();
                this.areaCode = identity.getLac();
                this.cellId = identity.getCid();
                signalStrength = ((CellInfoGsm)cellLocation).getCellSignalStrength().getDbm();
            }
            else if(cellLocation instanceof CellInfoCdma)
            {
                ;
            }
            else if(cellLocation instanceof CellInfoLte)
            {
                CellIdentityLte identityLte = ((CellInfoLte)cellLocation).getCellIdentity();
                this.mcc = identityLte.getMcc();
                this.mnc = identityLte.getMnc();
                // For LTE the tracking area code and cell identity fill the area and cell slots.
                this.areaCode = identityLte.getTac();
                this.cellId = identityLte.getCi();
                signalStrength = ((CellInfoLte)cellLocation).getCellSignalStrength().getDbm();
            }
            else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && cellLocation instanceof CellInfoWcdma)
            {
                CellIdentityWcdma identityWcdma = ((CellInfoWcdma)cellLocation).getCellIdentity();
                this.mcc = identityWcdma.getMcc();
                this.mnc = identityWcdma.getMnc();
                this.areaCode = identityWcdma.getLac();
                this.cellId = identityWcdma.getCid();
                signalStrength = ((CellInfoWcdma)cellLocation).getCellSignalStrength().getDbm();
            }
        }

        this.macAddress = this.mcc + "," + this.mnc + "," + this.areaCode + "," + this.cellId;
        this.setSignal(signalStrength);
        // Valid needs every id to pass isValidId, cellId and areaCode not both zero, mcc and mnc
        // not both zero, and neither code equal to 65535. For example, mcc 460, mnc 0, lac 0, cid
        // 0 is invalid.
        if(ScanRecord.isValidId(this.mcc) && ScanRecord.isValidId(this.mnc) && ScanRecord.isValidId(this.areaCode) && ScanRecord.isValidId(this.cellId) && (this.cellId != 0 || this.areaCode != 0) && (this.mcc != 0 || this.mnc != 0) && this.mcc != '\uffff' && this.mnc != '\uffff')
        {
            isValid = true;
        }

        this.valid = isValid;
        this.setTimestamp(timestamp);
    }

    @Override
    public final String getRecordString()
    {
        // Unlike the CDMA record this carries no coordinates: only the key and the signal.
        return this.macAddress + "," + this.getSignal();
    }
}
