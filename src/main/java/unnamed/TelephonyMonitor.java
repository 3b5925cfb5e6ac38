/*
 * Watches call state and cell location through a TelephonyManager kept in a static field and
 * forwards both to CellDispatcher. parseCellLocation turns a GSM or CDMA location into a CellInfo
 * with a type string, an area code and a cell id, and serves both the listener and the on-demand
 * getCurrentCell. Location callbacks are deduplicated against the last type, area and id held in
 * static fields.
 */
package unnamed;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

/**
 * 提供基站地址信息的获取,保存了一份单例形式的TelephonyManager
 */
public class TelephonyMonitor {
    private static final String TAG = TelephonyMonitor.class.getSimpleName();

    private static Context appContext;
    private static CellStateListener callStateListener;
    private static CellStateListener cellLocationListener;
    private static TelephonyManager telephonyManager;

    private static String lastNetworkType = "";
    /**
     * The empty-string and -1 starting values never match a parsed cell, so the first valid
     * location always notifies; unInit does not reset them, so after re-init the same cell does
     * not notify again.
     */
    private static int lastLac = -1;
    private static int lastCid = -1;

    public static void init(Context context) {
        if (appContext == null) {
            try {
                // 采用getApplicationContext控制整个模块的生命周期
                Context applicationContext = context.getApplicationContext();

                telephonyManager = (TelephonyManager) applicationContext.getSystemService(Context.TELEPHONY_SERVICE);
                // Two separate listeners are registered, one per event, so each instance only
                // receives the callback it was registered for.
                cellLocationListener = new CellStateListener();
                callStateListener = new CellStateListener();

                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                telephonyManager.listen(cellLocationListener, PhoneStateListener.LISTEN_CELL_LOCATION);
                // appContext is set last, so if any step throws it stays null and a later init
                // tries again.
                appContext = applicationContext;
            } catch (Throwable e) {
                Logger4.logDebug(TAG, "init failed: " + e);
                try {
                    // Rolls back the call-state registration if it took effect before the failure.
                    if (telephonyManager != null && callStateListener != null) {
                        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                    }
                } catch (Throwable ignore) {

                }
            }
        }
    }

    public static void unInit() {
        // Clears appContext and listeners and unregisters the phone-state listeners. telephonyManager
        // is kept, so getCurrentCell still works afterwards.
        try {
            if (telephonyManager != null) {
                if (callStateListener != null) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                }
                if (cellLocationListener != null) {
                    telephonyManager.listen(cellLocationListener, PhoneStateListener.LISTEN_NONE);
                }
            }
        } catch (Throwable ignore) {

        }
        appContext = null;
        CellDispatcher.clearListeners();
    }

    public static void addListener(CellListener listener) {
        CellDispatcher.addListener(listener);
    }

    public static CellInfo getCurrentCell() {
        try {
            if (telephonyManager != null) {
                // Returns null when init never ran, the location cannot be parsed, or a call
                // throws; otherwise the result also carries the current call state.
                CellInfo cellInfo = parseCellLocation(telephonyManager.getCellLocation());
                if (cellInfo != null) {
                    cellInfo.callState = telephonyManager.getCallState();
                    return cellInfo;
                }
            }
        } catch (Throwable e) {

        }
        return null;
    }

    /**
     * Uses the passed context rather than the stored one, so it works without init; it returns
     * false if the lookup throws.
     */
    public static boolean isInCall(Context context) {
        boolean isRinging = false;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Ringing covers an incoming call and off-hook an active one; idle gives false.
            int state = tm.getCallState();
            tm.getNetworkType();
            // 当前通话状态为RINGING、OFFHOOK，表示正在来电或通话中
            isRinging = (state == TelephonyManager.CALL_STATE_RINGING || state == TelephonyManager.CALL_STATE_OFFHOOK);
        } catch (Throwable ignore) {

        }
        return isRinging;
    }

    /**
     * 静态内部类,监听手机状态和基站状态.
     */
    static class CellStateListener extends PhoneStateListener {

        private CellStateListener() {
        }

        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            // Each of the three known states is forwarded unchanged; any other value is ignored.
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING: // 来电
                    CellDispatcher.notifyCallState(TelephonyManager.CALL_STATE_RINGING, phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 接通
                    CellDispatcher.notifyCallState(TelephonyManager.CALL_STATE_OFFHOOK, phoneNumber);
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // 挂断
                    CellDispatcher.notifyCallState(TelephonyManager.CALL_STATE_IDLE, phoneNumber);
                    break;
            }
        }

        @Override
        public void onCellLocationChanged(CellLocation location) {
            CellInfo cellInfo = parseCellLocation(location);
            if (null != cellInfo) {
                // A difference in any one of type, area code or id counts as a move: gsm 4100/17
                // followed by gsm 4100/18 notifies, while a repeat of 4100/18 does not.
                if (!TextUtils.equals(lastNetworkType, cellInfo.type) || lastLac != cellInfo.lac || lastCid != cellInfo.cid) {
                    Logger4.logDebug(TAG, "onCellLocationChanged --> true");
                    lastNetworkType = cellInfo.type;
                    lastLac = cellInfo.lac;
                    lastCid = cellInfo.cid;
                    CellDispatcher.notifyCellChanged(lastNetworkType, lastLac, lastCid);

                } else {
                    Logger4.logDebug(TAG, "onCellLocationChanged --> false");
                }
            }

        }
    }

    public static CellInfo parseCellLocation(CellLocation cellLocation) {
        try {
            // A location of any other class leaves type empty, and Android reports an unknown GSM
            // area or cell as -1, so both cases yield null; for example gsm with lac 4100 and cid
            // -1 returns null.
            String type = "";
            int lac = -1;
            int cid = -1;
            if (cellLocation instanceof GsmCellLocation) {
                type = "gsm";
                GsmCellLocation cell = (GsmCellLocation) cellLocation;
                lac = cell.getLac();
                cid = cell.getCid();
                cell.getPsc();
            } else if (cellLocation instanceof CdmaCellLocation) {
                type = "cdma";
                CdmaCellLocation cell = (CdmaCellLocation) cellLocation;
                // For CDMA the network id fills the lac field and the base station id fills cid.
                lac = cell.getNetworkId();
                cid = cell.getBaseStationId();
                cell.getBaseStationLatitude();
                cell.getBaseStationLongitude();
            }
            // 有效数据
            if (!TextUtils.isEmpty(type) && lac != -1 && cid != -1) {
                CellInfo cellInfo = new CellInfo();
                cellInfo.type = type;
                cellInfo.lac = lac;
                cellInfo.cid = cid;
                return cellInfo;
            }
        } catch (Throwable e) {

        }
        return null;
    }

}
