/*
 * Registers two process-wide broadcast receivers on the first init call and keeps them in static
 * fields. GuardReceiver listens for the actions in Broadcast, registered through ReceiverHelper.
 * It turns each action into a SecurityAppManager or settings call on the stored context. A
 * separate anonymous receiver listens for the desk clock alarm broadcasts. It notifies
 * ScreenRegistry and briefly wakes the screen.
 */
package com.qihoo360.chargescreensdk.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import unnamed.SecurityAppManager;
import unnamed.ScreenRegistry;
import unnamed.ReceiverHelper;
import unnamed.Logger4;
import unnamed.ChargeScreenSettings;

public class GlobalManagerGuardService {
    
    private static BroadcastReceiver alarmReceiver;
    
    private static final String tag = GlobalManagerGuardService.class.getSimpleName();
    
    private static Context appContext;
    
    private static GuardReceiver receiver;
    
    /**
     * The filter is built from every Broadcast constant, so adding a constant is enough to
     * subscribe to its action.
     */
    private static void registerReceiver() {
        try {
            Logger4.logDebug(tag, "registerReceiver");
            IntentFilter intentFilter = new IntentFilter();
            Broadcast[] values = Broadcast.values();
            for (Broadcast broadcast : values) {
                intentFilter.addAction(broadcast.getName());
            }
            // GuardReceiver is registered only when ReceiverHelper returns an object for the
            // context; a null only logs, leaving the guard actions unheard.
            Object instance = ReceiverHelper.getLock(appContext);
            if(instance != null) {
                Logger4.logDebug(tag, "instance != null");
                ReceiverHelper.registerReceiver(instance, receiver, intentFilter);
            } else {
                Logger4.logDebug(tag, "instance == null");
            }
            
        } catch(Throwable e) {
            e.printStackTrace();
        }
        // This block is separate, so the alarm receiver registers even if the first registration
        // threw; its own failures are ignored.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.android.deskclock.ALARM_ALERT");
            intentFilter.addAction("com.android.deskclock.ALARM_DONE");
            appContext.registerReceiver(alarmReceiver, intentFilter);
        } catch(Throwable e) {
        }
    }
    
    /**
     * 辅助广播来源
     * 
     *
     */
    enum Broadcast {
        /**
         * Each constant pairs an action string with a number returned by getId; GuardReceiver
         * matches on the string alone.
         */
        BROADCAST_C_B_OPEN_SILENTLY("chargescreen_o_s", 1),
        BROADCAST_C_B_CLOSE_SILENTLY("chargescreen_c_s", 2),
        BROADCAST_C_B_TOOLBOX_REMOVE("com.qihoo360.mobilesafe.toolbox.remove", 3),
        BROADCAST_C_B_GUIDE_WINDOW("chargescreen_g_w", 4)
        ;
        
        private String name;
        private int id;
        
        private Broadcast(String name, int id) {
            this.name = name;
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public int getId() {
            return id;
        }
    }
    
    /**
     * Acts on the static appContext rather than the context passed in, so it relies on init having
     * stored one.
     */
    static class GuardReceiver extends BroadcastReceiver {
        
        private GuardReceiver() {
            
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                if(action != null) {
                    if(action.equals(Broadcast.BROADCAST_C_B_OPEN_SILENTLY.getName())) {
                        SecurityAppManager.handleUpdateCheck(appContext);
                    } else if(action.equals(Broadcast.BROADCAST_C_B_CLOSE_SILENTLY.getName())) {
                        SecurityAppManager.tryStartPrompt(appContext);
                    } else if(action.equals(Broadcast.BROADCAST_C_B_TOOLBOX_REMOVE.getName())) {
                        Logger4.logDebug(tag, Broadcast.BROADCAST_C_B_TOOLBOX_REMOVE.toString());
                        // The stored preferences are cleared only when the extra names this
                        // plugin; a missing extra or any other name is ignored.
                        String stringExtra = intent.getStringExtra("pluginName");
                        if(stringExtra != null && stringExtra.equals("chargescreen")) {
                            SecurityAppManager.clearSharedPrefs(appContext);
                        }
                    } else if(action.equals(Broadcast.BROADCAST_C_B_GUIDE_WINDOW.getName())) {
                        ChargeScreenSettings.setGuideWindowEnabled(appContext, true);
                    }
                }
            } catch(Throwable e) {
                
            }
        }
        
    }

    /**
     * Only the first call with no stored context does anything; later calls just log, so the
     * receivers are never registered twice.
     */
    public static void init(Context context) {
        Logger4.logDebug(tag, "init");
        if(appContext == null) {
            // Stored exactly as passed, unlike GlobalManagerLocal, which keeps the application
            // context.
            appContext = context;
            receiver = new GuardReceiver();
            
            //闹钟广播
            if(alarmReceiver == null) {
                // Built only once, so a repeated init keeps the first instance.
                alarmReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        try {
                            String action = intent.getAction();
                            if(action != null) {
                                if(action.equals("com.android.deskclock.ALARM_ALERT")) {
                                    ScreenRegistry.onAlarm();
                                    try {
                                        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                                        // ACQUIRE_CAUSES_WAKEUP turns the screen on at the
                                        // acquire; the immediate release leaves it to the normal
                                        // timeout. Any failure is only logged.
                                        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                                                | PowerManager.ACQUIRE_CAUSES_WAKEUP, "Tag");
                                        wakeLock.acquire();
                                        wakeLock.release();
                                    } catch(Throwable e) {
                                        Logger4.logDebug(tag, e.getMessage());
                                    }
                                } else if(action.equals("com.android.deskclock.ALARM_DONE")) {
                                    // An alarm that ends also notifies ScreenRegistry, but without
                                    // the wake lock.
                                    ScreenRegistry.onAlarm();
                                }
                            }
                        } catch(Throwable e) {
                        }
                    }
                };
            }
            registerReceiver();
        }

    }
}
