/*
 * Sends statistics events through the PluginInterface from SecurityAppManager; every method does
 * nothing when that interface is absent. reportDeviceStatus builds a batch of delayed events from
 * settings and stored preferences, throttled by a timestamp kept in preferences.
 */
package unnamed;

import android.content.Context;

public class StatisticsReporter {

    public static void reportEvent(int id, int value) {
        PluginInterface plugin = SecurityAppManager.getPluginInterface();
        if (plugin != null) {
            plugin.reportEvent(SecurityAppManager.getAppContext(), id, value);
        }
    }

    public static void reportEventDelayed(int id, int value) {
        PluginInterface plugin = SecurityAppManager.getPluginInterface();
        if (plugin != null) {
            plugin.reportEventDelayed(SecurityAppManager.getAppContext(), id, value);
        }
    }

	public static void reportDeviceStatus() {
		Context context = SecurityAppManager.getAppContext();

		long lastTriggerTime = PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_LAST_REPORT_TIME", 0L);
		// The window below is 28,800,000 ms, that is 8 × 3600 × 1000; Math.abs means a clock moved
		// back by more than 8 hours also triggers a report.
		long curTime = System.currentTimeMillis();
		// 每8小时最多上报一次
		if (Math.abs(curTime - lastTriggerTime) > 28800000L) {
			// The timestamp is written before any event is sent, so a report cut short partway
			// still counts toward the 8-hour window.
			PrefUtil.setPrefLong(context, "NEW_SHAREDPREF_KEY_LAST_REPORT_TIME", curTime);
			
			// Event 20 carries the open setting itself and is skipped only when that setting is 1.
			if (ChargeScreenSettings.getSettingOpen(context) != 1) {
				// 充电屏开关
				StatisticsReporter.reportEventDelayed(20, ChargeScreenSettings.getSettingOpen(context));
			}
			
			// 充电屏电量提醒开关
			StatisticsReporter.reportEventDelayed(21, ChargeScreenSettings.getSettingAlert(context));
			
			// 充电屏资讯模块开关
			StatisticsReporter.reportEventDelayed(22, ChargeScreenSettings.getSettingNews(context));
			
			// 清理一键加速开关
			StatisticsReporter.reportEventDelayed(36, ChargeScreenSettings.isChargingGuardOn(context) ? 1 : 0);
			
			// 总内存
			StatisticsReporter.reportEventDelayed(44, (int)PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_MEMORY_TOTAL", 0L));
			
			// 内存占用比
			StatisticsReporter.reportEventDelayed(45, (int)PrefUtil.getPrefLong(context, "NEW_SHAREDPREF_KEY_MEMORY_PERCENT", 0L));
			
			// Event 46 is sent once with the SystemPropertyUtils ROM check as 0 or 1, and a second
			// time with 2 when the feature is open and that check is true.
			StatisticsReporter.reportEventDelayed(46, SystemPropertyUtils.is360Rom() ? 1 : 0);
			
			// 充电屏开启状态统计
			if (ChargeScreenSettings.getSettingOpen(context) > 2) {
				if (SystemPropertyUtils.is360Rom()) {
					StatisticsReporter.reportEventDelayed(46, 2);
				}
			}
			
			// 充电屏盗版状态上报
            if (ChargeScreenSettings.getSettingOpen(context) > 2) {
                if (ChargeScreenSettings.isToolboxChargeScreenInstalled(context)) {
                    StatisticsReporter.reportEventDelayed(47, 1);
                } else {
                    StatisticsReporter.reportEventDelayed(47, 0);
                }
            }
            
			// Open means a value above 2, the same test ScreenRegistry uses before handling screen
			// events.
			int option = ChargeScreenSettings.getSettingOpen(context);
			// 新的开启状态
			if (option > 2) {
				reportEventDelayed(402, 1);
				
				reportEventDelayed(403, ChargeScreenSettings.getSettingAlert(context));
				reportEventDelayed(404, ChargeScreenSettings.getSettingNews(context));
				
				reportEventDelayed(401, ChargeCondition.getNetMask(context) > 0? 1 : 0);
			} else {
				reportEventDelayed(402, 0);
			}
			
			if (option  > 2) {
			    int type = ChargeConfigStorage.getOpenScene(context);
			    int order = ChargeConfigStorage.getOpenType(context);
			    // Event 405 is sent only when the open scene is 2 and the open type is not -1;
			    // nothing is sent otherwise.
			    if (type == 2){
			        if (order != -1) {
			            reportEventDelayed(405, 1);
			        }
			    }
			}
			
			
		}
	}

    public static void reportString(String s) {
        PluginInterface plugin = SecurityAppManager.getPluginInterface();
        if (plugin != null) {
            plugin.reportString(s);
        }
    }

    public static void reportStringValue(String key, int value) {
        PluginInterface plugin = SecurityAppManager.getPluginInterface();
        if (plugin != null) {
            plugin.reportStringValue(key, value);
        }
    }
}
