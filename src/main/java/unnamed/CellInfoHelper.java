/*
 * Serves cell data from CellCache and, when the cache is empty, falls back to the live cell
 * reported by TelephonyMonitor. update stores a new cache string and then clears the pending flag
 * if CellCache reports it as updated.
 */
package unnamed;

import android.text.TextUtils;

public class CellInfoHelper {
    private static final String TAG = CellInfoHelper.class.getSimpleName();

    /**
     * Only cleared in this code, and only after CellCache.isUpdated returns true.
     */
    private static boolean pending = false;

    public static String getCellInfo() {
        return CellCache.get();
    }

    public static void update(String result) {
        try {
            CellCache.save(result);
            getCellInfo();
            CellInfoHelper.clearPending();
        } catch (Throwable ignore) {

        }
    }

    private static void clearPending() {
        try {
            if (CellCache.isUpdated()) {
                pending = false;
            }
        } catch (Throwable ignore) {

        }
    }

    // 缓存为空时读取当前基站信息
    public static String getLac() {
        String lac = null;
        try {
            lac = CellInfoHelper.getCellInfo();
            // Falls back only when the cached string is null or empty; for example, with an empty
            // cache and a current cell whose lac is 4100, the result is "4100". It is null when
            // neither source yields a value or any step throws.
            if(TextUtils.isEmpty(lac)){
                CellInfo cellInfo = TelephonyMonitor.getCurrentCell();
                if(null != cellInfo){
                    lac = String.valueOf(cellInfo.lac);
                }
            }
        } catch (Throwable ignore) {
            lac = null;
        }
        return lac;
    }

    public static String getCid() {
        String lac = null;
        try {
            lac = CellInfoHelper.getCellInfo();
            // Same fallback rule as getLac, using the current cell's cid.
            if(TextUtils.isEmpty(lac)){
                CellInfo cellInfo = TelephonyMonitor.getCurrentCell();
                if(null != cellInfo){
                    lac = String.valueOf(cellInfo.cid);
                }
            }
        } catch (Throwable ignore) {
            lac = null;
        }
        return lac;
    }

    public static String getCellType() {
        String lac = null;
        try {
            lac = CellInfoHelper.getCellInfo();
            if(TextUtils.isEmpty(lac)){
                CellInfo cellInfo = TelephonyMonitor.getCurrentCell();
                if(null != cellInfo){
                    lac = String.valueOf(cellInfo.type);
                }
            }
        } catch (Throwable ignore) {
            lac = null;
        }
        return lac;
    }


}
