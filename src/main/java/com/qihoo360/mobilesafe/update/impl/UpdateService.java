/*
 * Runs update requests in a background Service: each start intent becomes an UpdateManager call
 * that starts or stops a session. From creation, a handler asks the manager every 30 seconds
 * whether it is idle. Once it is idle, the service stops itself and the whole process exits two
 * seconds later. onBind returns null, so the service can only be started, not bound.
 */
package com.qihoo360.mobilesafe.update.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.UpdateManager;

public class UpdateService extends Service {
    private final UpdateHandler handler = new UpdateHandler(this);

    /**
     * Holds the service through a weak reference so queued delayed messages do not keep a
     * destroyed service alive; a message that arrives after the service is collected is dropped.
     */
    static class UpdateHandler extends Handler {
        final WeakReference<UpdateService> serviceRef;

        public UpdateHandler(UpdateService service) {
            serviceRef = new WeakReference<UpdateService>(service);
        }

        // 1: periodic idle check, 2: terminate the process after stopping
        @Override
        public void handleMessage(Message msg) {
            UpdateService service = serviceRef.get();
            if (service != null) {
                switch (msg.what) {
                    case 1:
                        if (service.updateManager != null) {
                            if (service.updateManager.isIdle()) {
                                service.stopSelf();
                                // Message 2 ends the process with System.exit after the stop, so
                                // everything else running in this process ends too.
                                sendEmptyMessageDelayed(2, 2000);
                            } else {
                                // Still busy, so check again in 30 seconds; the loop continues
                                // until the manager reports idle.
                                sendEmptyMessageDelayed(1, 30000);
                            }
                        } else {
                            service.stopSelf();
                            sendEmptyMessageDelayed(2, 2000);
                        }
                        break;
                    case 2:
                        System.exit(0);
                        break;
                }
            }
        }
    }

    private UpdateManager updateManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        updateManager = new UpdateManager(this);
        // Starts the idle loop; the first check runs 30 seconds after creation even if no intent
        // ever arrives.
        this.handler.sendEmptyMessageDelayed(1, 30000L);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        handleIntent(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (updateManager != null) {
            updateManager.release();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Maps the intent action to a task type: update is 1, check is 2, download is 3, and any other
     * non-null action also falls back to 1. The stop action only stops the session named by the id
     * extra and reads nothing else. Intents without an action are ignored.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String id = intent.getStringExtra("update_session_id_tag");
            if (action != null) {
                int type;
                if (action.equals("update_action_type_update")) {
                    type = 1;
                } else if (action.equals("update_action_type_check")) {
                    type = 2;
                } else if (action.equals("update_action_type_download")) {
                    type = 3;
                } else if (action.equals("update_action_type_stop")) {
                    updateManager.stop(id);
                    return;
                } else {
                    type = 1;
                }
                // The update type defaults to 0 when the extra is absent; the file list and the
                // extra parameter may be null and are passed on as they are.
                int updateType = intent.getIntExtra("update_update_type_tag", 0);
                ArrayList<String> fileList = intent.getStringArrayListExtra("update_file_list_tag");
                String extParam = intent.getStringExtra("update_ext_param_tag");
                // Only config extras present on the intent go into the map, so a missing extra
                // leaves its key out rather than mapping it to null.
                HashMap<String, String> cfgMap = new HashMap<String, String>();
                String productID = intent.getStringExtra("cloud_hdr_product_id_tag");
                if (productID != null)
                    cfgMap.put("CLOUD_HDR_PRODUCT_ID", productID);
                String optNetTrafficType = intent.getStringExtra("opt_net_traffic_type_tag");
                if (optNetTrafficType != null)
                    cfgMap.put("OPT_NET_TRAFFIC_TYPE", optNetTrafficType);
                String optNetTrafficSubType = intent.getStringExtra("opt_net_traffic_subtype_tag");
                if (optNetTrafficSubType != null)
                    cfgMap.put("OPT_NET_TRAFFIC_SUBTYPE", optNetTrafficSubType);
                String optV5Server = intent.getStringExtra("opt_v5_server_tag");
                if (optV5Server != null)
                    cfgMap.put("OPT_V5_SERVER", optV5Server);
                String updateScene = intent.getStringExtra("update_scene_tag");
                if (updateScene != null)
                    cfgMap.put("UPDATE_SCENE", updateScene);
                String forceFullUpdate = intent.getStringExtra("force_apk_update_full_tag");
                if (forceFullUpdate != null)
                    cfgMap.put("FORCE_APK_UPDATE_FULL", forceFullUpdate);
                updateManager.start(id, type, updateType, fileList, cfgMap, extParam);
            }
        }
    }
}
