/*
 * Holds feature switches read from feature_config.json, each combined by OR with the value stored
 * in the "pref_feature" preferences and then written back. The singleton loads once on creation,
 * and reload reads again. Because of the OR, a switch once stored as true stays true even if the
 * file later sets it false; e.g. file false and stored true gives true, which is saved again.
 */
package unnamed;

import android.content.SharedPreferences;

import com.qihoo.magic.DockerApplication;
import com.qihoo360.mobilesafe.ipcpref.Pref;

import org.json.JSONObject;

/**
 * 功能配置管理器
 */
public class FeatureConfigManager {

    private static volatile FeatureConfigManager instance;
    /**
     * Set to the config file's modification time after each successful read.
     */
    private long lastLoadTime;

    //头条入口
    private boolean mainTodayNewsEnabled;
    //福利入口
    private boolean mainBenefitsEnabled;
    //锁屏插件
    private boolean chargeScreenEnabled;
    //桌面图标伪装
    private boolean mainIconDisguiseEnabled;
    //bannerConfUpdateEnabled 广告卡片
    private boolean bannerConfUpdateEnabled;
    //工具箱
    private boolean toolBoxEnabled;
    /**
     * Read and merged like the other switches.
     */
    private boolean noNeedToShowBlockPermissionDialog;

    public static FeatureConfigManager getInstance() {
        if (instance == null) {
            synchronized (FeatureConfigManager.class) {
                if (instance == null) {
                    instance = new FeatureConfigManager();
                }
            }
        }
        return instance;
    }

    private FeatureConfigManager() {
        reload();
    }

    /**
     * Re-reads the file and merges again. A failed read keeps the current values.
     */
    public void reload() {
        loadFeatures();
    }

    private void loadFeatures() {
        JSONObject feature = JsonAssetReader.readJsonObject("feature_config.json");
        // If the JSON cannot be read, all fields keep their previous values (false at first) and
        // nothing is written.
        if (feature != null) {
            // optBoolean gives false for a missing or non-boolean key, so absent switches start
            // off.
            this.mainTodayNewsEnabled = feature.optBoolean("mainTodayNewsEnabled");
            this.mainBenefitsEnabled = feature.optBoolean("mainBenefitsEnabled");
            this.chargeScreenEnabled = feature.optBoolean("chargeScreenEnabled");
            this.mainIconDisguiseEnabled = feature.optBoolean("mainIconDisguiseEnabled");
            this.bannerConfUpdateEnabled = feature.optBoolean("bannerConfUpdateEnabled");
            this.toolBoxEnabled = feature.optBoolean("toolBoxEnabled");
            this.noNeedToShowBlockPermissionDialog = feature.optBoolean("noNeedToShowBlockPermissionDialog");

            SharedPreferences featureSp = getPreferences();

            if (featureSp != null) {
                //已保存的开关与配置文件取或
                if (featureSp.contains("mainTodayNewsEnabled")) {
                    // Stored values only add to the file's values: OR can turn a switch on but
                    // never off.
                    this.mainTodayNewsEnabled |= featureSp.getBoolean("mainTodayNewsEnabled", false);
                }
                if (featureSp.contains("mainBenefitsEnabled")) {
                    this.mainBenefitsEnabled |= featureSp.getBoolean("mainBenefitsEnabled", false);
                }
                if (featureSp.contains("chargeScreenEnabled")) {
                    this.chargeScreenEnabled |= featureSp.getBoolean("chargeScreenEnabled", false);
                }
                if (featureSp.contains("mainIconDisguiseEnabled")) {
                    this.mainIconDisguiseEnabled |= featureSp.getBoolean("mainIconDisguiseEnabled", false);
                }
                if (featureSp.contains("bannerConfUpdateEnabled")) {
                    this.bannerConfUpdateEnabled |= featureSp.getBoolean("bannerConfUpdateEnabled", false);
                }
                if (featureSp.contains("toolBoxEnabled")) {
                    this.toolBoxEnabled |= featureSp.getBoolean("toolBoxEnabled", false);
                }
                if (featureSp.contains("noNeedToShowBlockPermissionDialog")) {
                    this.noNeedToShowBlockPermissionDialog |= featureSp.getBoolean("noNeedToShowBlockPermissionDialog", false);
                }

                // Each switch is written with its own editor, and apply() persists it
                // asynchronously.
                featureSp.edit().putBoolean("mainTodayNewsEnabled", mainTodayNewsEnabled).apply();
                featureSp.edit().putBoolean("mainBenefitsEnabled", mainBenefitsEnabled).apply();
                featureSp.edit().putBoolean("chargeScreenEnabled", chargeScreenEnabled).apply();
                featureSp.edit().putBoolean("mainIconDisguiseEnabled", mainIconDisguiseEnabled).apply();
                featureSp.edit().putBoolean("bannerConfUpdateEnabled", bannerConfUpdateEnabled).apply();
                featureSp.edit().putBoolean("toolBoxEnabled", toolBoxEnabled).apply();
                featureSp.edit().putBoolean("noNeedToShowBlockPermissionDialog", noNeedToShowBlockPermissionDialog).apply();
            }
            lastLoadTime = ConfigStreams.getModifiedTime(DockerApplication.getAppContext(), "feature_config.json");
        }
    }

    public boolean isChargeScreenEnabled() {
        return chargeScreenEnabled;
    }

    /**
     * The named preferences come from Pref. A null result is handled above by skipping the merge
     * and write-back.
     */
    private static SharedPreferences getPreferences() {
        return Pref.getSharedPreferences("pref_feature");
    }
}
