/*
 * Bridges an in-app refresh-success broadcast to the screen message bus, and keeps static state
 * between init and uninit. init registers a LocalReceiver with LocalBroadcastManager on the
 * application context. Each accepted broadcast becomes message 2 carrying the action, size and
 * scene values, posted through ScreenMessageBus. uninit unregisters the receiver, clears the
 * context so that a later init registers again, and resets the bus. postMessage and postEvent pass
 * straight through to the bus.
 */
package com.qihoo360.chargescreensdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import unnamed.StatisticsReporter;
import unnamed.ScreenStateListener;
import unnamed.ScreenMessageBus;
import unnamed.Logger4;
import unnamed.ChargeCondition;

public class GlobalManagerLocal {
    
    private static Context appContext;
    
    private static LocalReceiver receiver;
    
    private static final String tag = GlobalManagerLocal.class.getSimpleName();

    /**
     * Time of the last accepted broadcast; dropped ones do not update it, so the window counts
     * from the last one let through.
     */
    private static long lastRefreshTime = 0;

    private static void registerReceiver() {
        try {
            Logger4.logDebug(tag, "registerReceiver");
            IntentFilter intentFilter = new IntentFilter();
            Broadcast[] values = Broadcast.values();
            for (Broadcast broadcast : values) {
                intentFilter.addAction(broadcast.getName());
            }
            LocalBroadcastManager.getInstance(appContext).registerReceiver(receiver, intentFilter);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before uninit clears appContext, because the manager instance is looked up from it.
     */
    private static void unregisterReceiver() {
        Logger4.logDebug(tag, "unregisterReceiver");
        try {
            Context context = appContext;
            if(receiver != null) {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            }
        } catch(Throwable e) {
            //ignore
        }
    }
    
    /**
     * 内部消息来源
     * 
     *
     */
    enum Broadcast {
        REFRESH_SUCCESS("com.qihoo360.newssdk.REFRESH_SUCCESS"),
        ;
        
        private String name;
        
        private Broadcast(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
    
    static class LocalReceiver extends BroadcastReceiver {
        
        private LocalReceiver() {
            
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if(action != null) {
                    if (action.equals(Broadcast.REFRESH_SUCCESS.getName())) {
                        // Example: with the last accepted broadcast at 10000 ms, one at 11000 is
                        // dropped (gap 1000) and one at 11600 is accepted (gap 1600).
                        long now = System.currentTimeMillis();
                        if(Math.abs(now - lastRefreshTime) < 1500) {
                            // ignore refresh broadcasts arriving within 1.5 s of the last one
                            return;
                        }
                        lastRefreshTime = now;
                        // Missing extras default to 0; arg1 carries the action and arg2 the size.
                        int size = intent.getIntExtra("size", 0);
                        int refreshAction = intent.getIntExtra("action", 0);
                        Message msg = new Message();
                        msg.what = 2;
                        msg.arg1 = refreshAction;
                        msg.arg2 = size;
                        int scene = intent.getIntExtra("scene", 0);
                        int subscene = intent.getIntExtra("subscene", 0);
                        Logger4.logDebug(tag, "REFRESH_SUCCESS");
                        Logger4.logDebug(tag, "REFRESH_SUCCESS --> " + size);
                        Logger4.logDebug(tag, "REFRESH_SUCCESS --> " + refreshAction);
                        Logger4.logDebug(tag, "REFRESH_SUCCESS --> " + scene);
                        Logger4.logDebug(tag, "REFRESH_SUCCESS --> " + subscene);
                        // The bundle key is "subScene", while the intent extra is "subscene";
                        // readers of the message must use the bundle's spelling.
                        Bundle bundle = new Bundle();
                        bundle.putInt("scene", scene);
                        bundle.putInt("subScene", subscene);
                        msg.obj = bundle;
                        postMessage(msg);
                        // Only scene 15 with subscene 10 or 11 reports event 302 and sets netMask
                        // to 2; the message above is posted in every case.
                        if((scene == 15) && (subscene == 10 || subscene == 11)) {
                        	StatisticsReporter.reportEvent(302, 1);
                        	ChargeCondition.netMask = 2;
                        }
                    }
                }
            } catch(Throwable e) {
                
            }
        }
        
    }

    public static void init(Context context) {
        Logger4.logDebug(tag, "init");
        if(appContext == null) {
            // The application context is kept rather than the caller, so an activity passed in is
            // not retained.
            appContext = context.getApplicationContext();
            receiver = new LocalReceiver();
            registerReceiver();
        }
    }
    
    /**
     * A second call only resets the bus, because appContext is already null.
     */
    public static void uninit() {
    	Logger4.logDebug(tag, "unInit");
        if(appContext != null) {
            unregisterReceiver();
            appContext = null;
        }
        ScreenMessageBus.reset();
    }
    
    public static void postEvent(final ScreenStateListener listener) {
        ScreenMessageBus.postEvent(listener);
    }
    
    public static void postMessage(Message msg) {
        ScreenMessageBus.postMessage(msg);
    }
}
