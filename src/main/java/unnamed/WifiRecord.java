/*
 * Builds a Wi-Fi record from either a scan result or the current connection info. The BSSID is
 * normalized into a lowercase hex key, and the record is marked valid unless the key is empty or
 * one of the two literal addresses checked below. getRecordString encodes the record as that key
 * followed by a two-digit signal.
 */
package unnamed;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import java.util.Locale;

final class WifiRecord extends ScanRecord
{
    public final void parse(Object wifiInfo, long timestamp)
    {
        boolean isValid = false;
        String bssid = null;
        if(wifiInfo instanceof ScanResult)
        {
            ScanResult scanResult = (ScanResult)wifiInfo;
            bssid = scanResult.BSSID;
            this.ssid = scanResult.SSID;
            this.setSignal(scanResult.level);
        }
        else if(wifiInfo instanceof WifiInfo)
        {
            WifiInfo info = (WifiInfo)wifiInfo;
            bssid = info.getBSSID();
            this.ssid = info.getSSID();
            this.setSignal(info.getRssi());
        }

        String mac = bssid != null?bssid:"";
        // Lowercases the BSSID and strips ':', '-' and '.': "AA:BB:CC:DD:EE:FF" becomes
        // "aabbccddeeff". A missing BSSID becomes the empty key, which is invalid.
        this.macAddress = mac.toLowerCase(Locale.US).replace(":", "").replace("-", "").replace(".", "");
        if(this.macAddress != null && this.macAddress.length() != 0 && !"000000000000".equals(this.macAddress) && !"ffffffffffff".equals(this.macAddress))
        {
            isValid = true;
        }

        this.valid = isValid;
        this.setTimestamp(timestamp);
    }

    /**
     * Pads or clamps the signal to two digits: 7 gives "07", 150 gives "99", and any value at or
     * below 0 gives "00".
     */
    @Override
    public final String getRecordString()
    {
        int signal = this.getSignal();
        String data;
        if(signal <= 0)
        {
            data = this.macAddress + "00";
        }
        else if(signal < 10)
        {
            data = this.macAddress + "0" + signal;
        }
        else
        {
            if(signal >= 100)
            {
                signal = 99;
            }

            data = this.macAddress + signal;
        }

        return data;
    }
}
