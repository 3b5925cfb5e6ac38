/*
 * Reads the telephony cell list and writes the first entry's identity fields into a
 * caller-supplied JSON object, then adds a "NeighboringCellInfo" array built from the remaining
 * entries. The list comes from TelephonyManager.getAllCellInfo, reached by reflection, and the
 * boolean result says whether a non-empty list was found. The three validity checks filter only
 * the neighbours, dropping identities that hold Integer.MAX_VALUE, the platform's value for an
 * unknown field. Any exception, from reflection, permissions or JSON, ends in false, possibly
 * after some keys were already written to locObj.
 */
package unnamed;

import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CellInfoCollector {
    /**
     * Used for neighbours only: rejects a null identity or one whose base station id is
     * Integer.MAX_VALUE; the GSM and LTE checks below test Cid and Ci the same way.
     */
    private static boolean isValidCdma(CellIdentityCdma cdma) {
        return cdma != null && (cdma.getBasestationId() != Integer.MAX_VALUE);
    }

    private static boolean isValidGsm(CellIdentityGsm gsm) {
        return gsm != null && (gsm.getCid() != Integer.MAX_VALUE);
    }

    private static boolean isValidLte(CellIdentityLte lte) {
        return lte != null && (lte.getCi() != Integer.MAX_VALUE);
    }

    public static final boolean collectCellInfo(TelephonyManager tm, JSONObject locObj) {
        // getAllCellInfo and the CellInfo classes first appear in API 17, so older releases return
        // false before touching them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        try {
            // A missing method makes getMethod throw, and the catch below then returns false.
            Method getAllCellInfo = TelephonyManager.class.getMethod("getAllCellInfo");
            if (getAllCellInfo == null) {
                return false;
            }
            // Unchecked cast of the reflective result; a null or empty list skips this block and
            // returns false.
            List<CellInfo> cellInfos = (List<CellInfo>) getAllCellInfo.invoke(tm);
            if (cellInfos != null && cellInfos.size() != 0) {
                // Index 0 is the cell whose fields go straight into locObj, without the MAX_VALUE
                // check, so an unknown GSM Cid is written as 2147483647. A cell of any other type
                // writes nothing here.
                CellInfo cellInfo = cellInfos.get(0);
                if (cellInfo instanceof CellInfoCdma) {
                    CellIdentityCdma cdma = ((CellInfoCdma)cellInfo).getCellIdentity();
                    locObj.put("BaseStationId", cdma.getBasestationId());
                    locObj.put("BaseStationLongitude", cdma.getLongitude());
                    locObj.put("BaseStationLatitude", cdma.getLatitude());
                    locObj.put("NetworkId", cdma.getNetworkId());
                    locObj.put("SystemId", cdma.getSystemId());
                }
                else if (cellInfo instanceof CellInfoGsm) {
                    CellIdentityGsm gsm = ((CellInfoGsm)cellInfo).getCellIdentity();
                    locObj.put("Cid", gsm.getCid());
                    locObj.put("Lac", gsm.getLac());
                }
                else if (cellInfo instanceof CellInfoLte){
                    CellIdentityLte lte = ((CellInfoLte)cellInfo).getCellIdentity();
                    locObj.put("Ci", lte.getCi());
                    locObj.put("Tac", lte.getTac());
                }
                // Neighbours start at index 1. Invalid CDMA, GSM or LTE entries are skipped by
                // continue, while an entry of any other type is still appended as an empty object.
                if (cellInfos.size() > 1) {
                    JSONArray ncj = new JSONArray();
                    for (int i = 1; i < cellInfos.size(); i++) {
                        CellInfo nci = cellInfos.get(i);
                        JSONObject cellInfoJson = new JSONObject();
                        if (nci instanceof CellInfoCdma) {
                            CellIdentityCdma ncdma = ((CellInfoCdma) nci).getCellIdentity();
                            if (!isValidCdma(ncdma)) {
                                continue;
                            }
                            cellInfoJson.put("BaseStationId", ncdma.getBasestationId());
                            cellInfoJson.put("NetworkId", ncdma.getNetworkId());
                            // "Rssi" holds the ASU level from the signal strength, not a dBm
                            // value, and the same holds for the GSM and LTE entries.
                            cellInfoJson.put("Rssi", ((CellInfoCdma) nci).getCellSignalStrength().getAsuLevel());
                        }
                        else if (nci instanceof CellInfoGsm) {
                            CellIdentityGsm ngsm = ((CellInfoGsm)nci).getCellIdentity();
                            if (!isValidGsm(ngsm)) {
                                continue;
                            }
                            cellInfoJson.put("Cid", ngsm.getCid());
                            cellInfoJson.put("Lac", ngsm.getLac());
                            cellInfoJson.put("Rssi", ((CellInfoGsm)nci).getCellSignalStrength().getAsuLevel());
                        }
                        else if (nci instanceof CellInfoLte) {
                            CellIdentityLte nlte = ((CellInfoLte)nci).getCellIdentity();
                            if (!isValidLte(nlte)) {
                                continue;
                            }
                            // LTE neighbours store their cell identity under "Cid", while the
                            // first cell uses "Ci".
                            cellInfoJson.put("Cid", nlte.getCi());
                            cellInfoJson.put("Tac", nlte.getTac());
                            cellInfoJson.put("Rssi", ((CellInfoLte)nci).getCellSignalStrength().getAsuLevel());
                        }
                        ncj.put(cellInfoJson);
                    }
                    // The key is added only if an entry survived: with three cells whose two
                    // neighbours are both invalid, locObj gets no "NeighboringCellInfo".
                    if (ncj.length() > 0) {
                        locObj.put("NeighboringCellInfo", ncj);
                    }
                }
                // Reached for any non-empty list, even when the first cell had an unhandled type
                // and nothing was written.
                return true;
            }
            return false;
        }
        catch (Exception e) {
        }
        return false;
    }
}
