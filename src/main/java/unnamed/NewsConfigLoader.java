/*
 * Loads the news SDK's local configuration from JSON files and pushes it into NewsSDK. init stores
 * the application and files contexts and registers a broadcast receiver; loadConfigAsync or a
 * received update broadcast then runs loadConfig, which reads newssdk_config.json and
 * news_near_field.json, preferring the files-directory copy when its timestamp is newer than the
 * bundled asset. Scene limits and near-field intervals are kept in two in-instance maps, while
 * local parameters and policies are handed to NewsSDK. init must run first, since the readers use
 * both stored contexts.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.Policy;
import com.qihoo360.newssdk.support.key.SceneKeyUtil;
import com.qihoo360.newssdk.utils.JsonHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加载本地配置
 */
public class NewsConfigLoader {
    
    /** 单例 */
    private static NewsConfigLoader           instance                   = null;
    /**
     * Scene limits keyed by SceneKeyUtil.getSceneId(scene, sub_scene); a later entry with the same
     * pair replaces the earlier one, and entries are never removed on reload.
     */
    private final Map<String, SceneControl>   policyControls             = new HashMap<String, NewsConfigLoader.SceneControl>();
    /**
     * Holds the two near-field intervals under their JSON key names, replaced on each successful
     * reload.
     */
    private final Map<String, IntervalConfig> nearFieldIntervals         = new HashMap<String, NewsConfigLoader.IntervalConfig>();
    
    private Context                           appContext                 = null;
    private Context                           filesContext               = null;
    
    /**
     * Time of the last broadcast that scheduled a reload; starts at 0 so the first broadcast
     * always schedules one.
     */
    private long                              lastReceiveTime            = 0L;
    private final BroadcastReceiver           updateReceiver             = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            
            long currentTime = System.currentTimeMillis();
            
            // Debounces updates: only a broadcast more than two minutes after the last accepted
            // one schedules a reload, and that reload runs two minutes later. Math.abs also lets a
            // clock set backwards by more than two minutes count as elapsed. Example: broadcasts
            // at 0 s, 60 s and 150 s schedule reloads at 120 s and 270 s.
            if (Math.abs(currentTime - lastReceiveTime) > 2 * 60 * 1000) {
                // new Handler() binds to the looper of the thread running onReceive, so the
                // delayed reload and its file reads run on that thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // 重新读取配置文件
                        NewsConfigLoader.getInstance().loadConfig();
                    }
                }, 2 * 60 * 1000);
                
                lastReceiveTime = currentTime;
            }
        }
    };
    
    private NewsConfigLoader(){
        
    }
    
    /**
     * Creates the instance on the first call; there is no locking.
     */
    public static NewsConfigLoader getInstance() {
        if (instance == null) {
            instance = new NewsConfigLoader();
        }
        return instance;
    }
    
    /**
     * Stores both contexts used later: appContext for assets and NewsSDK.updateParams,
     * filesContext for the downloaded copies. Registration failures are swallowed, leaving only
     * explicit loads.
     */
    public void init(Context context, Context fileContext) {
        this.appContext = context;
        this.filesContext = fileContext;
        try {
            // Broadcasts with this action re-trigger loadConfig through updateReceiver.
            IntentFilter intentFilter = new IntentFilter("ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED");
            ReceiverHelper.registerReceiver(ReceiverHelper.getLock(context), updateReceiver, intentFilter);
        } catch (Throwable e) {
            
        }
        
    }
    
    /**
     * Runs loadConfig on a new thread for each call, so it returns before any config is applied.
     */
    public void loadConfigAsync() {
        new Thread(new Runnable() {

            public void run() {
                loadConfig();
            }
        }).start();
    }

    /**
     * 加载本地配置项
     */
    private void loadConfig() {
        // The two files are read in separate try blocks, so a failure in newssdk_config.json does
        // not stop news_near_field.json from loading.
        try {
            String portalConfig = readConfigText("newssdk_config.json");
            // An empty or unreadable file skips this part silently.
            if (!TextUtils.isEmpty(portalConfig)) {
                JSONObject portalConfigObject = new JSONObject(portalConfig);
                if (portalConfigObject != null) {
                    JSONArray controlArray = portalConfigObject.optJSONArray("news_portal_control");
                    if (controlArray != null) {
                        List<JSONObject> controls = JsonHelper.JsonArrayToList(controlArray);
                        for (JSONObject controlObject : controls) {
                            // Missing numeric fields default to 0 through optInt and optLong.
                            int scene = controlObject.optInt("scene");
                            int sub_scene = controlObject.optInt("sub_scene");
                            long checkInterval = controlObject.optLong("check_interval");
                            long maxTimes = controlObject.optLong("max_times");
                            
                            SceneControl control = new SceneControl();
                            control.checkInterval = checkInterval;
                            control.maxTimes = maxTimes;
                            policyControls.put(SceneKeyUtil.getSceneId(scene, sub_scene), control);
                        }
                        
                    }

                    // 本地配置
                    JSONObject configInfo = portalConfigObject.optJSONObject("local_config_control");
                    if (configInfo != null) {
                        // Only keys present in local_config_control are put into the bundle, so
                        // absent settings are not sent to updateParams at all.
                        Bundle bundle = new Bundle();

                        //是否OpenSDK的运行模式
                        if (configInfo.has("opensdk_mode")){
                            // optBoolean reads true or the string "true" as true; other values
                            // give false.
                            boolean value = configInfo.optBoolean("opensdk_mode");
                            bundle.putBoolean("KEY_OPENSDK_MODE", value);
                        }

                        if (configInfo.has("app_id")) {
                            String value = configInfo.optString("app_id");
                            bundle.putString("KEY_APP_ID", value);
                        }
                        if (configInfo.has("app_key")) {
                            String value = configInfo.optString("app_key");
                            bundle.putString("KEY_APP_KEY", value);
                        }

                        if (configInfo.has("app_secret")) {
                            String value = configInfo.optString("app_secret");
                            bundle.putString("KEY_APP_SECRET", value);
                        }

                        if (configInfo.has("product")){
                            String value = configInfo.optString("product");
                            bundle.putString("KEY_PRODUCT", value);
                        }

                        if (configInfo.has("tt_partener")){
                            String value = configInfo.optString("tt_partener");
                            bundle.putString("KEY_TT_PARTENER", value);
                        }

                        if (configInfo.has("tt_secret_key")){
                            String value = configInfo.optString("tt_secret_key");
                            bundle.putString("KEY_TT_SECRET_KEY", value);
                        }

                        //	某样式下的AppInfo使用哪个scene+subscene的广告数据
                        if (configInfo.has("appinfo_scene")){
                            // optInt gives 0 for a present but non-numeric value, so a bad value
                            // is sent as 0 rather than skipped.
                            int value = configInfo.optInt("appinfo_scene");
                            bundle.putInt("KEY_APPINFO_SCENE", value);
                        }
                        if (configInfo.has("appinfo_subscene")){
                            int value = configInfo.optInt("appinfo_subscene");
                            bundle.putInt("KEY_APPINFO_SUBSCENE", value);
                        }

                        //	某样式下的VideoInfo使用哪个scene+subscene的新闻或广告数据
                        if (configInfo.has("videoinfo_scene")){
                            int value = configInfo.optInt("videoinfo_scene");
                            bundle.putInt("KEY_VIDEOINFO_SCENE", value);
                        }

                        if (configInfo.has("videoinfo_subscene_news")){
                            int value = configInfo.optInt("videoinfo_subscene_news");
                            bundle.putInt("KEY_VIDEOINFO_SUBSCENE_NEWS", value);
                        }
                        if (configInfo.has("videoinfo_subscene_ad")){
                            int value = configInfo.optInt("videoinfo_subscene_ad");
                            bundle.putInt("KEY_VIDEOINFO_SUBSCENE_AD", value);
                        }

                        //	某样式下的NewsInfo使用哪个scene+subscene的新闻或广告数据
                        if (configInfo.has("newsinfo_scene")){
                            int value = configInfo.optInt("newsinfo_scene");
                            bundle.putInt("KEY_NEWSINFO_SCENE", value);
                        }
                        if (configInfo.has("newsinfo_subscene_news")){
                            int value = configInfo.optInt("newsinfo_subscene_news");
                            bundle.putInt("KEY_NEWSINFO_SUBSCENE_NEWS", value);
                        }
                        if (configInfo.has("newsinfo_subscene_ad")){
                            int value = configInfo.optInt("newsinfo_subscene_ad");
                            bundle.putInt("KEY_NEWSINFO_SUBSCENE_AD", value);
                        }

                        //是否是调试模式
                        if (configInfo.has("is_debug")) {
                            boolean value = configInfo.optBoolean("is_debug");
                            bundle.putBoolean("KEY_IS_DEBUG", value);
                        }
                        
                        //是否是用测试地址
                        if (configInfo.has("is_test_env")) {
                            boolean value = configInfo.optBoolean("is_test_env");
                            bundle.putBoolean("KEY_IS_TEST_ENV", value);
                        }

                        //是否为演示模式
                        if (configInfo.has("is_demo_mode")) {
                            boolean value = configInfo.optBoolean("is_demo_mode");
                            bundle.putBoolean("KEY_IS_DEMO_MODE", value);
                        }
                        //是否支持在SDK内部打开页面
                        if (configInfo.has("is_support_nativeweb")) {
                            boolean value = configInfo.optBoolean("is_support_nativeweb");
                            bundle.putBoolean("KEY_IS_SUPPORT_NATIVEWEB", value);
                        }
                        // 是否支持自定义的方式下载广告
                        if (configInfo.has("is_support_custom_mvad_download")) {
                            boolean value = configInfo.optBoolean("is_support_custom_mvad_download");
                            bundle.putBoolean("KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD", value);
                        }
                        //是否禁用云端策略
                        if (configInfo.has("disable_cloud_policy")) {
                            boolean value = configInfo.optBoolean("disable_cloud_policy");
                            bundle.putBoolean("KEY_DISABLE_CLOUD_POLICY", value);
                        }
                        // 混排策略功能
                        if (configInfo.has("is_support_mix_ad_policy")){
                            boolean value = configInfo.optBoolean("is_support_mix_ad_policy");
                            bundle.putBoolean("KEY_IS_SUPPORT_MIX_AD_POLICY", value);
                        }
                        //是否请求测试环境的混排参数
                        if (configInfo.has("is_mix_ad_policy_test_env")){
                            boolean value = configInfo.optBoolean("is_mix_ad_policy_test_env");
                            bundle.putBoolean("KEY_MIX_AD_POLICY_TEST_ENV", value);
                        }

                        // Sent once per load with every collected key; not called when
                        // local_config_control is missing.
                        NewsSDK.updateParams(appContext, bundle);
                    }

                    // A missing policys key yields an empty string, handed as is to
                    // Policy.JsonStringToList; a null result or empty list sets nothing.
                    String policysString = portalConfigObject.optString("policys");
                    List<Policy> policylist = Policy.JsonStringToList(policysString);
                    if (policylist != null && policylist.size() > 0) {
                        for (Policy pol : policylist) {
                            if (pol != null) {
                                // Each policy is registered under its own scene, subscene, action
                                // and channel; null entries in the list are skipped.
                                NewsSDK.setLocalPolicy(pol.scene, pol.subscene, pol.action, pol.channel, pol);
                            }
                        }
                    }
                }
            }
        } catch (Throwable t) {
        }
        
        try {
            String config = readConfigText("news_near_field.json");
            if (!TextUtils.isEmpty(config)) {
                JSONObject configObject = new JSONObject(config);
                if (configObject != null) {
                    // Missing intervals are stored as 0 rather than left out.
                    int ruleInterval = configObject.optInt("request_rules_time_interval");
                    IntervalConfig icf = new IntervalConfig();
                    icf.interval = ruleInterval;
                    nearFieldIntervals.put("request_rules_time_interval", icf);
                    
                    int adInterval = configObject.optInt("request_ad_time_interval");
                    IntervalConfig aicf = new IntervalConfig();
                    aicf.interval = adInterval;
                    nearFieldIntervals.put("request_ad_time_interval", aicf);
                }
            }
        } catch (Throwable t) {
        }
    }
    
    private String readConfigText(String fileName) {
        // 获取本地时间戳
        long fileTime = TimestampReader.readTimestampFromFile(filesContext, fileName);
        long assetsTime = TimestampReader.readTimestampFromAssets(appContext, fileName);
        // Picks the newer copy: the files-directory file only when its timestamp is strictly
        // greater, so equal timestamps fall back to the asset. Example: file 200 and asset 100
        // read the file; 100 and 100 read the asset.
        return (fileTime > assetsTime) ? readFileText(new File(filesContext.getFilesDir(), fileName)) : readAssetText(fileName);
    }
    
    private String readAssetText(String fileName) {
        InputStream stream = null;
        String result = null;
        StringBuilder sb = new StringBuilder();
        // Decoded with the default charset through a reader, so multibyte characters stay whole.
        char[] buffer = new char[8 * 1024];
        try {
            // A missing asset throws here and the method returns null.
            stream = appContext.getAssets().open(fileName);
            Reader reader = new InputStreamReader(stream);
            int length;
            // The 8K char buffer is appended only up to length, so a short last read adds no stale
            // characters.
            while ((length = reader.read(buffer)) != -1) {
                
                sb.append(buffer, 0, length);
            }
                result = sb.toString();
        } catch (Exception e) {
        } finally {
            // Closed in finally so the asset stream is released even when reading fails; close
            // errors are ignored.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }
    
    private String readFileText(File file) {
        // 读取文本类文件，只读取文件大小64K以内
        if (file == null || file.length() > 64 * 1024) {
            return null;
        }
        
        InputStream stream = null;
        String result = null;
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[8 * 1024];
        try {
            // Same default-charset reader as readAssetText, so text decoding matches between the
            // asset and the downloaded copy.
            stream = new FileInputStream(file);
            Reader reader = new InputStreamReader(stream);
            int length;
            while ((length = reader.read(buffer)) != -1) {

                sb.append(buffer, 0, length);
            }
            result = sb.toString();
        } catch (Exception e) {
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception e) {
                }
            }
        }
        return result;
    }

    /**
     * Per-scene limits from news_portal_control: check_interval and max_times, stored as read
     * without unit conversion.
     */
    public static class SceneControl {
        public long checkInterval;
        
        public long maxTimes;
    }
    
    /**
     * One near-field interval value as read from news_near_field.json.
     */
    public static class IntervalConfig {
        public int interval;
        
    }
}
