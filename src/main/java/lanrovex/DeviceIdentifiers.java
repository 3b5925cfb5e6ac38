/*
 * Gathers device identifiers once, at construction, into five public sets: telephony device id,
 * SIM serial, Android ID, Wi-Fi MAC and Bluetooth address. Each source is read in its own try
 * block, so a missing permission or service leaves only that set empty and the others are still
 * read. Null or empty values are never added, so each set holds zero or one entry after
 * construction.
 */
package lanrovex;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

public class DeviceIdentifiers {
    public final Set<String> deviceIds = new HashSet<String>();
    public final Set<String> androidIds = new HashSet<String>();
    public final Set<String> macAddresses = new HashSet<String>();
    public final Set<String> bluetoothAddresses = new HashSet<String>();
    public final Set<String> simSerialNumbers = new HashSet<String>();

    public DeviceIdentifiers(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {

            // getDeviceId can throw SecurityException without the phone-state permission; the
            // exception is swallowed and deviceIds stays empty.
            try {
                String deviceId = manager.getDeviceId();
                if (!TextUtils.isEmpty(deviceId)) {
                    deviceIds.add(deviceId);
                }
            } catch (SecurityException e) {
            }

            try {
                String simSerial = manager.getSimSerialNumber();
                if (!TextUtils.isEmpty(simSerial)) {
                    simSerialNumbers.add(simSerial);
                }
            } catch (SecurityException e) {
            }
        }

        // This block catches any Exception, wider than the others, so a failing content resolver
        // also just leaves androidIds empty.
        try {
            String androidID = Settings.Secure.
                    getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidID)) {
                androidIds.add(androidID);
            }
        } catch (Exception e) {
        }

        // A null WifiInfo leaves macAddress null, which TextUtils.isEmpty treats as empty; a
        // NullPointerException is only logged with its stack trace.
        try {
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiMan != null) {
                String macAddress = null;
                WifiInfo wifiInfo = wifiMan.getConnectionInfo();
                if (wifiInfo != null) {
                    macAddress = wifiInfo.getMacAddress();
                }
                if (!TextUtils.isEmpty(macAddress)) {
                    macAddresses.add(macAddress);
                }
            }
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // getDefaultAdapter returns null on devices without Bluetooth, which leaves
        // bluetoothAddresses empty.
        try {
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            String btAddr = bta != null ? bta.getAddress() : null;
            if (!TextUtils.isEmpty(btAddr)) {
                bluetoothAddresses.add(btAddr);
            }
        } catch (SecurityException e) {
        }
    }
}
