/*
 * Feeds wifi scan results into the BaseScanner pipeline. startListening registers ScanReceiver,
 * which reports each completed scan to onScanResultReceived; requestUpdate starts a scan when wifi
 * scanning is possible, and scanCells later turns the platform's results into WifiRecord entries
 * and refreshes the connected-network record. scanAvailable carries the outcome of the last
 * requestUpdate into scanCells.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.util.List;
import java.util.Map;

@SuppressLint("InlinedApi")
final class WifiScanner extends BaseScanner {
    private final WifiManager wifiManager;
    private final ScanReceiver receiver;

    private boolean scanAvailable = true;


    public WifiScanner(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.receiver = new ScanReceiver();
    }

    @Override
    protected final void startListening() {
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The Handler made here binds to the calling thread's looper, so that thread must have
        // one, and onReceive runs on it.
        context.registerReceiver(receiver, intentfilter, null, new Handler());
    }

    @Override
    protected final void stopListening() {
        // Must follow a matching startListening; the platform throws for a receiver that is not
        // registered.
        context.unregisterReceiver(receiver);
    }

    /**
     * Scanning counts as possible when always-available scanning is on (API 18 and up) or wifi is
     * enabled; the return value reports that, not whether startScan succeeded.
     */
    @Override
    @TargetApi(18)
    protected final boolean requestUpdate() {
        boolean isSuccess = false;
        boolean started = false;
        try {
            boolean isScanAlwaysAvailable = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                try {
                    isScanAlwaysAvailable = wifiManager.isScanAlwaysAvailable();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (isScanAlwaysAvailable || wifiManager.isWifiEnabled()) {
                scanAvailable = true;
                isSuccess = wifiManager.startScan();
            } else {
                isSuccess = false;
                scanAvailable = false;
            }
            Logger.debug("startedScan wifi:" + scanAvailable + ", scanSuccess:" + isSuccess);
            started = scanAvailable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return started;
    }

    @Override
    protected final boolean scanCells(long scanStartTime,
                                               Map<String, ScanRecord> results) {
        // Runs before the availability check, so the connected network is refreshed even when
        // scanning is off.
        updateConnectionInfo(scanStartTime);
        if (!scanAvailable) {
            return false;
        }
        List<ScanResult> scanList = wifiManager.getScanResults();
        if (scanList == null || scanList.size() == 0) {
            Logger.debug("wifi getScanResults faild");
            return false;
        }

        // Entries are keyed by getKey, so two results with the same key leave only the last; a
        // result that fails to parse is skipped.
        for (ScanResult r : scanList) {
            if (r == null) {
                continue;
            }
            try {
                WifiRecord redWifiInfo = new WifiRecord();
                redWifiInfo.parse(r, scanStartTime);
                results.put(redWifiInfo.getKey(), redWifiInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    final class ScanReceiver extends BroadcastReceiver {
        private WifiScanner owner = WifiScanner.this;

        @Override
        public final void onReceive(Context context, Intent intent) {
            try {
                String s = intent.getAction();
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(s)) {
                    // Stamps the results with elapsed time since boot.
                    long now = SystemClock.elapsedRealtime();
                    owner.onScanResultReceived(now, 0);
                } else if (Logger.debugEnabled) {
                    Logger.info("WifiStateReceiver action:" + s);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the inherited lastRecord object, clearing it when there is no connection or the
     * parsed record is invalid; returns whether one remains.
     */
    private boolean updateConnectionInfo(long curTime) {
        try {
            WifiInfo info = wifiManager.getConnectionInfo();
            if (info != null) {
                if (lastRecord == null) {
                    lastRecord = new WifiRecord();
                }
                ((WifiRecord) lastRecord).parse(info, curTime);
                if (!lastRecord.isValid()) {
                    lastRecord = null;
                }
            } else {
                lastRecord = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lastRecord != null;
    }
}
