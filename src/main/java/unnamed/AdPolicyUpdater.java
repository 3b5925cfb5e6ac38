/*
 * Keeps the in-memory cloud ad-stub config in step with the newest ad_cloud_config.json, whether
 * it is in assets or in app files. register installs a receiver for two update broadcasts only
 * once, then schedules a load on every call. Each load runs on a new thread and holds the class
 * lock. It compares the newer of the two file timestamps with the last one handled, and only if it
 * is newer reads the file, passes the text to AdStubManager and reinitialises the two Torch id
 * sets. lastCloudVersion is the state shared across loads.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;

/**
 *  更新广告策略
 */
public class AdPolicyUpdater {

    private static final String ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED = "ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED";

    private static final String ACTION_AD_POLICY_DOWNLOADED = "ACTION_AD_POLICY_DOWNLOADED";

    private static final String AD_CLOUD_CONFIG = "ad_cloud_config.json";

    private static final String TAG = "MS_AD_PLUGIN";

    /**
     * Volatile, together with the double-checked locking in getInstance, so other threads see a
     * fully built instance.
     */
    private static volatile AdPolicyUpdater instance = null;

    /**
     * Non-null once register has run, which stops the receiver being registered twice.
     */
    private BroadcastReceiver receiver = null;

    /**
     * Timestamp of the last config handled. The start value -1 makes any nonzero timestamp count
     * as newer.
     */
    private long lastCloudVersion = -1;

    private AdPolicyUpdater() {

    }

    public static AdPolicyUpdater getInstance() {
        if (instance == null) {
            synchronized (AdPolicyUpdater.class) {
                if (instance == null) {
                    instance = new AdPolicyUpdater();
                }
            }
        }
        return instance;
    }

    /**
     * AdSdkManager.appContext must be set before this is called. Repeat calls skip registration
     * but still schedule a load without stats.
     */
    public void register() {
        if (receiver == null){
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        if (intent != null) {
                            String action = intent.getAction();
                            if (AdSdkManager.debugMode) {
                                Logger2.debug("receive broadcast of " + action);
                            }
                            // Both actions reload with stats reporting; only the second also logs
                            // the qconf update event.
                            if (ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED.equals(action)) {
                                loadConfig(true);
                            } else if (ACTION_AD_POLICY_DOWNLOADED.equals(action)) {
                                loadConfig(true);
                                ExternalLogger.log("msadsdk_update_by_qconf");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_SILENCE_UPDATE_ON_FILE_DOWNLOADED);
            intentFilter.addAction(ACTION_AD_POLICY_DOWNLOADED);
            // Because of this package-specific permission, only senders that hold it can deliver
            // these broadcasts to the receiver.
            String permission = AdSdkManager.appContext.getPackageName() + ".permission.receive_ACTION_V5_UPDATE";
            // RECEIVER_EXPORTED lets broadcasts from other apps reach the receiver, still subject
            // to the permission above.
            AdSdkManager.appContext.registerReceiver(receiver, intentFilter, permission, null, Context.RECEIVER_EXPORTED);
        }
        // Runs on every call, so the current config is loaded even if no broadcast ever arrives.
        loadConfig(false);
    }

    private long getCloudVersion() {
        // Takes the newer of the asset and file copies. For example, an asset at 100 and a file at
        // 250 give 250.
        return Math.max(ConfigStreams.getAssetTimestamp(AdSdkManager.appContext, AD_CLOUD_CONFIG), ConfigStreams.getFileTimestamp(AdSdkManager.appContext, AD_CLOUD_CONFIG));
    }

    private boolean hasNewerConfig() {
        long config = getCloudVersion();
        // A version of zero counts as no config. With lastCloudVersion at 250, a version of 250 is
        // skipped and 300 loads.
        return config != 0L && config > lastCloudVersion;
    }

    private void loadConfig(final boolean reportStats) {
        (new Thread(new Runnable() {
            public void run() {
                // The class lock serialises the threads started by loadConfig, so two of them
                // cannot both pass the version check and load the same file.
                synchronized (AdPolicyUpdater.class) {
                    if (hasNewerConfig()) {
                        // The version is recorded before reading. A read that fails or returns
                        // empty text is therefore not retried until the timestamp grows.
                        lastCloudVersion = getCloudVersion();
                        InputStream is = null;
                        try {
                            is = ConfigStreams.openStream(AdSdkManager.appContext, AD_CLOUD_CONFIG);
                            if (is != null) {
                                String content = IoUtils4.readString(is);
                                if (!TextUtils.isEmpty(content)) {
                                    if (reportStats) {
                                        ExternalLogger.log("ad_stubs_cloud_update");
                                    }
                                    // The Torch id sets are reinitialised only after the new
                                    // config has been applied.
                                    AdStubManager.updateCloudConfig(content);
                                    AdSourceRegistry.TorchNativeAdIds.initTorch();
                                    AdSourceRegistry.TorchIconAdIds.initTorch();
                                }
                            }
                        } catch (Throwable e) {
                            // Failures are logged only in debug mode; otherwise they are silently
                            // dropped.
                            if (AdSdkManager.debugMode) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                        } finally {
                            IoUtils4.closeQuietly(is);
                        }
                    }
                }
            }
        }, "ad_stubs_cloud_load")).start();
    }

}
