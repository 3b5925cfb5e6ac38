package com.qihoo360.newssdk.control.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.utils.LogX;
import com.qihoo360.newssdk.utils.RSA;
import com.qihoo360.newssdk.utils.SystemUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    private static final String TAG = "LocationUtil";
    private static final boolean DEBUG = NewsSDK.isDebug();
    /**
     * Public key handed to RSA.encrypt in getEnc; the combined query string is encrypted with it
     * before leaving the device.
     */
    public static final String KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpAaTgAwYoyCGIsDSG4pnq0qD9+s7+U/alIZXNaf4Msq8lfF0km9Ji5EUseGLENM9VC4Q2RcINZrsPLEKdhwD8U/j5ZJ8CWfBm5lNvUzwGf45bOR9jjU7eTdRNGRozEJLhfNY28m49ctOOZpJysrnzQkq7DfCqjOl6SD6eduMDYwIDAQAB";

    /**
     * Returns the encrypted, URL-encoded location payload, or an empty string when encryption
     * yields nothing or URL encoding throws.
     */
    public static String getEnc() {
        String enc = "";

        // Built here rather than cached so that every payload carries a fresh timestamp and
        // current readings.
        String data = combineEnc(NewsSDK.getContext());
        String sEnc = RSA.encrypt(data, KEY);
        if (!TextUtils.isEmpty(sEnc)) {
            try {
                // RSA output can contain characters such as '+', '/' and '=', so it is URL-encoded
                // before use as a parameter value.
                enc = URLEncoder.encode(sEnc, "utf8");
            } catch (Exception e) {
            }
        }

        return enc;
    }

    /**
     * Builds "wm=...&wf=...&wf_t=...&bt=...&bt_t=...&ie=...&t=...&vid=...". Any part whose value
     * is empty is left out, together with its timestamp.
     */
    private static String combineEnc(Context context) {
        StringBuilder stringBuilder = new StringBuilder();
        // One timestamp is shared by wf_t, bt_t and t, so all readings in a payload line up in
        // time.
        final long t = System.currentTimeMillis();

        combineSingle(stringBuilder, "wm", getConnectWifiInfo(context), "");
        combineSingle(stringBuilder, "wf", getScanWifiInfo(context), "wf_t=" + t);
        combineSingle(stringBuilder, "bt", getCellTowerInfo(context), "bt_t=" + t);
        combineSingle(stringBuilder, "ie", SystemUtil.getImei(context), "");

        stringBuilder.append("&t=" + t);
        stringBuilder.append("&vid=" + NewsSDK.getMid());

        if (DEBUG) {
            LogX.logDebug(TAG, "combineEnc : " + stringBuilder.toString());
        }
        return stringBuilder.toString();
    }

    /**
     * Entries are joined with '+'. CDMA entries read mcc,mnc,sid,nid,bsid,dBm,lat,lon; GSM, LTE
     * and WCDMA entries read mcc,mnc,lac-or-tac,cid,|dBm|. Returns null when the service or the
     * cell list is unavailable, or when any read throws.
     */
    @SuppressLint("NewApi")
    public static String getCellTowerInfo(Context context) {

        StringBuilder cellTowerInfo = new StringBuilder();

        // getAllCellInfo needs API 17; older devices fall back to the single serving cell from
        // getCellLocation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            try {
                TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tManager == null)
                    return null;

                List<CellInfo> allCellInfo = tManager.getAllCellInfo();
                if (allCellInfo == null)
                    return null;

                int allCellNum = allCellInfo.size();

                for (int i = 0; i < allCellNum; ++i) {
                    CellInfo info = allCellInfo.get(i);
                    if (info instanceof CellInfoCdma) {
                        CellIdentityCdma cdmaCellIdentity = ((CellInfoCdma) info).getCellIdentity();

                        if (valid(cdmaCellIdentity)) {
                            // CellIdentityCdma has no MCC or MNC, so they are taken from the
                            // operator string: the first three digits are the MCC and the rest the
                            // MNC, e.g. "46003" gives 460 and 3. A string shorter than three
                            // characters throws, and the whole method then returns null.
                            String operator = tManager.getNetworkOperator();
                            int mcc = Integer.parseInt(operator.substring(0, 3));
                            int mnc = Integer.parseInt(operator.substring(3));

                            cellTowerInfo.append(mcc + ",");
                            cellTowerInfo.append(mnc + ",");
                            cellTowerInfo.append(cdmaCellIdentity.getSystemId() + ",");
                            cellTowerInfo.append(cdmaCellIdentity.getNetworkId() + ",");
                            cellTowerInfo.append(cdmaCellIdentity.getBasestationId() + ",");
                            // CDMA keeps the signed dBm, while the other types report its absolute
                            // value.
                            cellTowerInfo.append(((CellInfoCdma) info).getCellSignalStrength().getDbm() + ",");
                            cellTowerInfo.append(cdmaCellIdentity.getLatitude() + ",");
                            cellTowerInfo.append(cdmaCellIdentity.getLongitude());
                        } else {
                            // Skipping with continue also skips the '+' separator below, so an
                            // invalid cell adds no empty entry.
                            continue;
                        }
                    } else if (info instanceof CellInfoGsm) {
                        CellIdentityGsm gsmCellIdentity = ((CellInfoGsm) info).getCellIdentity();

                        if (valid(gsmCellIdentity)) {
                            cellTowerInfo.append(gsmCellIdentity.getMcc() + ",");
                            cellTowerInfo.append(gsmCellIdentity.getMnc() + ",");
                            cellTowerInfo.append(gsmCellIdentity.getLac() + ",");
                            cellTowerInfo.append(gsmCellIdentity.getCid() + ",");
                            cellTowerInfo.append(Math.abs(((CellInfoGsm) info).getCellSignalStrength().getDbm()));
                        } else {
                            continue;
                        }
                    } else if (info instanceof CellInfoLte) {
                        CellIdentityLte lteCellIdentity = ((CellInfoLte) info).getCellIdentity();

                        if (valid(lteCellIdentity)) {
                            cellTowerInfo.append(lteCellIdentity.getMcc() + ",");
                            cellTowerInfo.append(lteCellIdentity.getMnc() + ",");
                            cellTowerInfo.append(lteCellIdentity.getTac() + ",");
                            cellTowerInfo.append(lteCellIdentity.getCi() + ",");
                            cellTowerInfo.append(Math.abs(((CellInfoLte) info).getCellSignalStrength().getDbm()));
                        } else {
                            continue;
                        }
                    } else if (info instanceof CellInfoWcdma) {
                        CellIdentityWcdma wcdmaCellIdentity = ((CellInfoWcdma) info).getCellIdentity();

                        if (valid(wcdmaCellIdentity)) {
                            cellTowerInfo.append(wcdmaCellIdentity.getMcc() + ",");
                            cellTowerInfo.append(wcdmaCellIdentity.getMnc() + ",");
                            cellTowerInfo.append(wcdmaCellIdentity.getLac() + ",");
                            cellTowerInfo.append(wcdmaCellIdentity.getCid() + ",");
                            cellTowerInfo.append(Math.abs(((CellInfoWcdma) info).getCellSignalStrength().getDbm()));
                        } else {
                            continue;
                        }
                    }

                    // A '+' follows each entry except the one at the last index of the list.
                    if (i != allCellNum - 1) {
                        cellTowerInfo.append("+");
                    }
                }

                if (DEBUG) {
                    LogX.logDebug(TAG, "getCellTowerInfo : " + cellTowerInfo.toString());
                }

                return cellTowerInfo.toString();
            } catch (Throwable e) {
                if (DEBUG)
                    e.printStackTrace();
            }
            return null;
        } else {
            // signal strength is not available here, so it is always reported as 0
            int dBm = 0;

            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                if (tm == null)
                    return null;

                CellLocation cellLocation = tm.getCellLocation();

                int systemId = 0;
                int networkId = 0;
                int baseStationId = 0;
                double baseStationLatitude = 0;
                double baseStationLongitude = 0;


                // Returns null only for a null context or manager, and neither can be null at this
                // point.
                MMData mmData = getMMData(context, tm);


                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation cell = (GsmCellLocation) cellLocation;
                    cellTowerInfo.append(mmData.mcc + ",");
                    cellTowerInfo.append(mmData.mnc + ",");
                    cellTowerInfo.append(cell.getLac() + ",");
                    cellTowerInfo.append(cell.getCid() + ",");
                    // Signal strength is not read on this path, so the last GSM field is always
                    // "0".
                    cellTowerInfo.append("0");
                    return cellTowerInfo.toString();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                    systemId = cdmaCellLocation.getSystemId();
                    networkId = cdmaCellLocation.getNetworkId();
                    baseStationId = cdmaCellLocation.getBaseStationId();
                    int i = cdmaCellLocation.getBaseStationLatitude();
                    int j = cdmaCellLocation.getBaseStationLongitude();
                    // A raw coordinate of 0 is treated as unknown, and both coordinates are
                    // reported as 0.
                    if ((i == 0) || (j == 0)) {
                        baseStationLatitude = 0;
                        baseStationLongitude = 0;
                    } else {
                        // raw values are in units of 0.25 seconds
                        baseStationLatitude = i * 90 / (double) (1296000);
                        baseStationLongitude = j * 90 / (double) (1296000);
                    }
                    cellTowerInfo.append(mmData.mcc + ",");
                    cellTowerInfo.append(mmData.mnc + ",");
                    cellTowerInfo.append(systemId + ",");
                    cellTowerInfo.append(networkId + ",");
                    cellTowerInfo.append(baseStationId + ",");
                    cellTowerInfo.append(dBm + ",");
                    cellTowerInfo.append(baseStationLatitude + ",");
                    cellTowerInfo.append(baseStationLongitude);
                    return cellTowerInfo.toString();
                }

                return null;
            } catch (Exception e) {
            }
            return null;
        }

    }

    /**
     * Joins every scan result as a 12-hex-digit lowercase BSSID followed by a two-digit |RSSI|,
     * separated by '+'. Returns null when there are no results or when a read throws.
     */
    public static String getScanWifiInfo(Context context) {
        StringBuilder wifiInfo = new StringBuilder();
        try {
            WifiManager mWifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            if (mWifiManager == null)
                return null;

            List<ScanResult> scanResults = mWifiManager.getScanResults();

            if (scanResults == null || scanResults.isEmpty()) {
                return null;
            }

            int length = scanResults.size();
            for (int i = 0; i < length; i++) {
                ScanResult scanResult = scanResults.get(i);
                // Separators are stripped so that "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
                String id = scanResult.BSSID.toLowerCase(Locale.US).replace(":", "").replace("-", "").replace(".", "");
                String rssi = getWifiRssi(Math.abs(scanResult.level));
                if (DEBUG) {
                    LogX.logDebug(TAG, "getScanWifiInfo id : " + id);
                    Log.d(TAG, "level : " + Math.abs(scanResult.level));
                    Log.d(TAG, "rssi : " + rssi);
                }

                if (i == 0) {
                    wifiInfo.append(id + rssi);
                } else {
                    wifiInfo.append("+" + id + rssi);
                }

            }

            if (DEBUG) {
                LogX.logDebug(TAG, "getScanWifiInfo : " + wifiInfo.toString());
            }
            return wifiInfo.toString();
        } catch (Throwable e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unlike the scan list, this returns an empty string rather than null when there is no valid
     * connection, and combineSingle then omits "wm".
     */
    public static String getConnectWifiInfo(Context context) {
        StringBuilder wifiInfo = new StringBuilder();

        try {
            WifiManager mWifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            if (mWifiManager == null)
                return null;

            WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();

            if (isValidWifiInfo(mWifiInfo)) {
                String id = mWifiInfo.getBSSID().toLowerCase(Locale.US).replace(":", "").replace("-", "").replace(".", "");

                int maxrssi = Math.abs(mWifiInfo.getRssi());
                String rssi = getWifiRssi(maxrssi);
                if (DEBUG) {
                    LogX.logDebug(TAG, "getConnectWifiInfo mac : " + mWifiInfo.getMacAddress());
                    Log.d(TAG, "rssi un make :" + Math.abs(mWifiInfo.getRssi()));
                    Log.d(TAG, "rssi : " + rssi);
                }

                wifiInfo.append(id + rssi);
            }
        } catch (Exception e) {
        }

        if (DEBUG) {
            LogX.logDebug(TAG, "getConnectWifiInfo : " + wifiInfo.toString());
        }
        return wifiInfo.toString();
    }

    /**
     * Requires a non-empty SSID and BSSID, plus at least one nonzero octet in the BSSID. A BSSID
     * made entirely of zero octets is therefore rejected, and octets that fail to parse add
     * nothing to the check.
     */
    private static boolean isValidWifiInfo(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return false;
        }

        int sum = 0;
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();

        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
            return false;
        }

        String[] array;
        array = bssid.split(":");

        if (array != null && array.length > 0) {
            for (String str : array) {
                try {
                    sum |= Integer.valueOf(str, 16);
                } catch (Throwable e) {
                    if (DEBUG)
                        e.printStackTrace();
                }
            }
            return sum > 0;
        }

        return false;
    }

    // SystemId 	为当前 CDMA网络 系统识别号
    // NetworkId	网络识别号

    // CID Cell Identifier 蜂窝唯一标识(用于移动网络中找到手机实际连接到的移动设备（如基站）的标识)
    // LAC Location Area Code位置区域码(移动网络中一个位置区域内用户被统一管理的区域范围，用于手机寻址)
    // MNC Mobile Network Code移动网络码(在同一个国家，区分哪个运营商的广播)
    // MCC Mobile Country Code 移动国家码(唯一地识别移动用户所属的国家)
    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityCdma val) {
        return val != null && val.getBasestationId() != Integer.MAX_VALUE;
    }

    private static boolean valid(CdmaCellLocation val) {
        return val != null && val.getBaseStationId() != -1;
    }

    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityGsm val) {
        return val != null && val.getCid() != Integer.MAX_VALUE;
    }

    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityLte val) {
        return val != null && val.getCi() != Integer.MAX_VALUE;
    }

    @SuppressLint("NewApi")
    private static boolean valid(CellIdentityWcdma val) {
        return val != null && val.getCid() != Integer.MAX_VALUE;
    }

    private static boolean valid(GsmCellLocation val) {
        return val != null && (val.getLac() != -1 || val.getCid() != -1);
    }

    private static boolean valid(NeighboringCellInfo val) {
        return val != null && (val.getCid() != -1 || val.getPsc() != -1);
    }


    /**
     * Appends "key=value", with a leading '&' if the builder already has content, and then
     * "&additional". An empty value skips both, so no timestamp is left without its data.
     */
    private static StringBuilder combineSingle(StringBuilder builder, String key,
                                               String value, String additional) {

        if (!TextUtils.isEmpty(value)) {
            if (!TextUtils.isEmpty(builder)) {
                builder.append("&" + key + "=" + value);
            } else {
                builder.append(key + "=" + value);
            }
            if (!TextUtils.isEmpty(additional)) {
                builder.append("&" + additional);
            }
        }

        return builder;
    }

    /**
     * Always returns exactly two characters: 0 or below gives "00", 1 to 9 are zero-padded (5
     * gives "05"), 10 to 99 are used as-is, and 100 or more is capped at "99".
     */
    private static String getWifiRssi(int n) {
        String str = "00";
        if (n < 1) {
            return str;
        }
        if (n < 10) {
            return "0" + n;
        }
        if (n < 100) {
            return String.valueOf(n);
        }
        return "99";
    }

    static class MMData {
        int mcc;
        int mnc;

        private MMData() {
        }
    }

    /**
     * Parses the MCC and MNC from the network operator string. If parsing fails or both values are
     * 0, it falls back to the MCC and MNC from the resource configuration.
     */
    private static MMData getMMData(Context context, TelephonyManager telephonyManager) {
        if (telephonyManager == null || context == null) {
            return null;
        }
        MMData mmData = new MMData();
        if (DEBUG) {
            Log.d(TAG, "origenal mcc : " + mmData.mcc);
            Log.d(TAG, "origenal mnc : " + mmData.mnc);
        }

        try {
            String operator = telephonyManager.getNetworkOperator();
            telephonyManager.getCellLocation();

            mmData.mcc = Integer.parseInt(operator.substring(0, 3));
            mmData.mnc = Integer.parseInt(operator.substring(3));

        } catch (Exception e) {
        }

        // The fields default to 0, so both still being 0 means the operator string gave nothing
        // usable.
        if (mmData.mcc == 0 && mmData.mnc == 0) {
            mmData.mcc = context.getResources().getConfiguration().mcc;
            mmData.mnc = context.getResources().getConfiguration().mnc;
        }

        return mmData;
    }
}
