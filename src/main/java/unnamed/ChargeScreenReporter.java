/*
 * Turns numeric event ids into report names and forwards them to StatReporter. The constructor
 * fills idMap from int ids to ReportUtil.ReportConst values. reportEvent and reportEventDelayed
 * look the id up, fall back to ID_UNKNOWN for ids not in the map, and prefix the constant's string
 * form with ms_chargescreen_. Count events go to reportEventForPackage without their count. Status
 * events pass their value on to reportEventWithCount.
 */
package unnamed;

import android.content.Context;
import android.util.SparseArray;

import com.qihoo360.mobilesafe.charge.plugin.utils.ReportUtil;

public class ChargeScreenReporter implements PluginInterface {

    final String TAG = "ReportImpl";

    /**
     * Prepended to every mapped name. For example, id 33 becomes "ms_chargescreen_" followed by
     * the toString() of ID_PENDANT_SHOW.
     */
    final static private String PREFIX = "ms_chargescreen_";



    /**
     * Maps the int event ids that callers pass to ReportConst values. The shown code fills it once
     * in the constructor and only reads it afterwards.
     */
    final SparseArray<ReportUtil.ReportConst> idMap = new SparseArray<ReportUtil.ReportConst>();

    public ChargeScreenReporter() {

        // Ids 2, 3, 5, 6, 8 to 11, 13 to 15, 17 and 32 all map to ID_UNKNOWN. They therefore
        // report the same name as an id that is missing from the map.
        idMap.append(1, ReportUtil.ReportConst.ID_USER_OPEN);
        idMap.append(2, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(3, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(4, ReportUtil.ReportConst.ID_USER_CLOSE);
        idMap.append(5, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(6, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(7, ReportUtil.ReportConst.ID_FROM_SCREEN);
        idMap.append(8, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(9, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(10, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(11, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(12, ReportUtil.ReportConst.ID_UNLOCK_SCREEN);
        idMap.append(13, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(14, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(15, ReportUtil.ReportConst.ID_UNKNOWN);
        idMap.append(16, ReportUtil.ReportConst.ID_STATUS_PUSH_CONFLICT);
        idMap.append(17, ReportUtil.ReportConst.ID_UNKNOWN);
        // SparseArray.get binary-searches sorted keys. append is quick for keys larger than all
        // existing ones and otherwise falls back to a sorted put. Out-of-order entries such as 32
        // before 18, 29 after 30, 36 after 38, and 105, 207, 208 and 406 near the end are still
        // found correctly.
        idMap.append(32, ReportUtil.ReportConst.ID_UNKNOWN);

        idMap.append(18, ReportUtil.ReportConst.ID_WEATHER_SHOW);
        idMap.append(19, ReportUtil.ReportConst.ID_POWER_CONNECT);
        idMap.append(20, ReportUtil.ReportConst.ID_SWITCHER_KAIGUAN);
        idMap.append(21, ReportUtil.ReportConst.ID_SWITCHER_MANDIAN);
        idMap.append(22, ReportUtil.ReportConst.ID_SWITCHER_KUAIBAO);
        idMap.append(27, ReportUtil.ReportConst.ID_SWITCHER_JINWIFI);
        idMap.append(28, ReportUtil.ReportConst.ID_SWITCHER_TONGZHI);

        idMap.append(23, ReportUtil.ReportConst.ID_ADS_OPEN);
        idMap.append(24, ReportUtil.ReportConst.ID_ADS_CLOSE);

        idMap.append(25, ReportUtil.ReportConst.ID_SWITCHER_JINGPIN);
        idMap.append(26, ReportUtil.ReportConst.ID_POWER_DISCONNECT);

        idMap.append(30, ReportUtil.ReportConst.ID_GUIDE_OPEN);
        idMap.append(29, ReportUtil.ReportConst.ID_GUIDE_SHOW);
        idMap.append(31, ReportUtil.ReportConst.ID_GUIDE_CANCLE);

        idMap.append(33, ReportUtil.ReportConst.ID_PENDANT_SHOW);
        idMap.append(34, ReportUtil.ReportConst.ID_PENDANT_CLICK);

        idMap.append(35, ReportUtil.ReportConst.ID_RIGHT_SCREEN);

        idMap.append(37, ReportUtil.ReportConst.ID_COUNT_CHARGINGGUARD_OPEN);
        idMap.append(38, ReportUtil.ReportConst.ID_COUNT_CHARGINGGUARD_CLOSE);
        idMap.append(36, ReportUtil.ReportConst.ID_STATUS_CHARGING_GUARD);
        idMap.append(39, ReportUtil.ReportConst.ID_STATUS_WALLPAPER_ERROR);
        idMap.append(40, ReportUtil.ReportConst.ID_COUNT_ROCKET_PV);
        idMap.append(41, ReportUtil.ReportConst.ID_COUNT_ROCKET_CLICK);
        idMap.append(42, ReportUtil.ReportConst.ID_COUNT_ROCKET_MEMORY_LOW);
        idMap.append(43, ReportUtil.ReportConst.ID_COUNT_ROCKET_TIME_CONFLICT);
        idMap.append(44, ReportUtil.ReportConst.ID_STATUS_MEMORY_TOTAL);
        idMap.append(45, ReportUtil.ReportConst.ID_STATUS_MEMORY_PERCENT);
        idMap.append(46, ReportUtil.ReportConst.ID_STATUS_IS_QIKU_ROM);
        idMap.append(47, ReportUtil.ReportConst.ID_STATUS_IS_IN_TOOLBOX);

        idMap.append(48, ReportUtil.ReportConst.ID_COUNT_NEWS_REQUEST);
        idMap.append(49, ReportUtil.ReportConst.ID_COUNT_NEWS_REQUEST_SUCCESS);

        idMap.append(50, ReportUtil.ReportConst.ID_COUNT_ADS_REQUEST);
        idMap.append(51, ReportUtil.ReportConst.ID_COUNT_ADS_REQUEST_SUCCESS);

        // 二次上报
        idMap.append(100, ReportUtil.ReportConst.DOT2_ID_COUNT_PV);
        idMap.append(101, ReportUtil.ReportConst.DOT2_ID_COUNT_PV_SETTING);
        idMap.append(102, ReportUtil.ReportConst.DOT2_ID_COUNT_PV_PANDENT);
        idMap.append(103, ReportUtil.ReportConst.DOT2_ID_COUNT_PV_RIGHT);
        idMap.append(104, ReportUtil.ReportConst.DOT2_ID_COUNT_PV_ROCKET);

        idMap.append(201, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_SWITCH_CHARGESCREEN_OPEN);
        idMap.append(202, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_SWITCH_CHARGESCREEN_CLOSE);
        idMap.append(203, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_SWITCH_NEWS_OPEN);
        idMap.append(204, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_SWITCH_NEWS_CLOSE);
        idMap.append(205, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_SWITCH_FULLALERT_OPEN);
        idMap.append(206, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_SWITCH_FULLALERT_CLOSE);

        idMap.append(301, ReportUtil.ReportConst.DOT2_ID_COUNT_NEWS_REQUEST_REQUEST);
        idMap.append(302, ReportUtil.ReportConst.DOT2_ID_COUNT_NEWS_REQUEST_SUCCESS);
        idMap.append(303, ReportUtil.ReportConst.DOT2_ID_COUNT_NEWS_REQUEST_READY);
        idMap.append(304, ReportUtil.ReportConst.DOT2_ID_COUNT_NEWS_REQUEST_TOO_LATE);
        idMap.append(305, ReportUtil.ReportConst.DOT2_ID_COUNT_USER_DID_NOT_UNLOCK);

        idMap.append(306, ReportUtil.ReportConst.ID_COUNT_PUSH_OPEN_SILENTLY);
        idMap.append(307, ReportUtil.ReportConst.ID_COUNT_PUSH_CLOSE_SILENTLY);
        idMap.append(308, ReportUtil.ReportConst.ID_COUNT_PUSH_OPEN_SILENTLY_FAILED);
        idMap.append(105, ReportUtil.ReportConst.DOT2_ID_COUNT_PV_NEWSGUIDE);
        idMap.append(207, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_NEWSGUIDE_OPEN);
        idMap.append(208, ReportUtil.ReportConst.DOT2_ID_COUNT_CLICK_NEWSGUIDE_CLOSE);
        idMap.append(406, ReportUtil.ReportConst.ID_STATUS_PUSH_SUCCESS);

        idMap.append(401, ReportUtil.ReportConst.DOT2_ID_STATUS_NETWORK_GOOD);
        idMap.append(402, ReportUtil.ReportConst.DOT2_ID_STATUS_SWITCH_CHARGESCREEN);
        idMap.append(403, ReportUtil.ReportConst.DOT2_ID_STATUS_SWITCH_FULLALERT);
        idMap.append(404, ReportUtil.ReportConst.DOT2_ID_STATUS_SWITCH_NEWS);
        idMap.append(405, ReportUtil.ReportConst.ID_CONFLICT_AND_OPEN_2);
    }


    /**
     * Looks up the id with ID_UNKNOWN as the default, so an unmapped id such as 99 reports
     * ms_chargescreen_ plus ID_UNKNOWN. Neither context nor count is used.
     */
    @Override
    public void reportEvent(Context context, int id, int count) {
        Logger4.logDebug(TAG, "计数打点 : " + id);
        reportString(PREFIX + String.valueOf(idMap.get(id, ReportUtil.ReportConst.ID_UNKNOWN)));
    }

    /**
     * Uses the same lookup as reportEvent, but value is passed on. For example, id 44 with value 3
     * reports the ID_STATUS_MEMORY_TOTAL name with 3.
     */
    @Override
    public void reportEventDelayed(Context context, int id, int value) {
        Logger4.logDebug(TAG, "状态打点 : " + "id=" + id + ", value=" + value);
        reportStringValue(PREFIX + String.valueOf(idMap.get(id, ReportUtil.ReportConst.ID_UNKNOWN)), value);
    }

    /**
     * Takes a name that is already built. Callers that use it directly bypass both idMap and
     * PREFIX.
     */
    @Override
    public void reportString(String id) {
        StatReporter.reportEventForPackage(id);
    }

    @Override
    public void reportStringValue(String id, int value) {
        StatReporter.reportEventWithCount(id, value);
    }
}
