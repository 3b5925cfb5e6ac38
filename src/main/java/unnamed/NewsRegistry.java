/*
 * Listens for a custom memory-change broadcast, keeps the last reported memory value in a static
 * MemoryInfo and forwards changes to MemoryDispatcher. Registration goes through ReceiverHelper,
 * using the object getLock returns for the application context, rather than through
 * Context.registerReceiver. addListener replays the stored value; unInit unregisters and clears
 * the dispatcher's listeners.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

/**
 * 内存状态监听模块
 */
public class NewsRegistry {
    private static final String TAG = NewsRegistry.class.getSimpleName();

    private static Context appContext;
    private static MemoryInfo memoryData;

    public static void init(Context context) {
        Logger4.logDebug(TAG, "init");
        if (appContext == null) {
            appContext = context.getApplicationContext();
            // appContext is set before registering, so if getLock returns null or registration
            // throws, later init calls will not retry until unInit runs.
            registerReceiver();
        }
    }

    public static void unInit() {
        if (appContext != null) {
            unregisterReceiver();
            appContext = null;
            MemoryDispatcher.clearListeners();
        }
    }

    private static void registerReceiver() {
        Logger4.logDebug(TAG, "registerBroadcast");
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.qihoo360.mobilesafe.api.MEM_CHANGE_EVENT");
            Object instance = ReceiverHelper.getLock(appContext);
            if (instance != null) {
                Logger4.logDebug(TAG,"instance != null");
                ReceiverHelper.registerReceiver(instance,receiver,filter);
            } else {
                Logger4.logDebug(TAG,"instance == null");
            }
        } catch (Throwable ignored) {

        }
    }

    private static void unregisterReceiver() {
        try {
            if (receiver != null){
                // The same getLock lookup is repeated here; when it returns null, nothing is
                // unregistered.
                Object instance = ReceiverHelper.getLock(appContext);
                if (instance != null){
                    ReceiverHelper.unregisterReceiver(instance,receiver);
                }
            }
        } catch (Throwable ignore) {

        }

    }

    private static final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equals("com.qihoo360.mobilesafe.api.MEM_CHANGE_EVENT")) {
                Logger4.logDebug(TAG, "com.qihoo360.mobilesafe.api.MEM_CHANGE_EVENT");

                // 接收内存信息广播
                Logger4.logDebug(TAG, "content --> " + intent.toString());
                Logger4.logDebug(TAG, "content --> " + String.valueOf(intent.getExtras()));
                if (intent.hasExtra("mem")) {
                    int mem = intent.getIntExtra("mem", 50);
                    // Notifies only on a new value: readings of 62 then 62 produce one
                    // notification, 62 then 70 produce two.
                    if (memoryData == null || memoryData.mem != mem) {
                        if (memoryData == null) {
                            memoryData = new MemoryInfo();
                        }
                        // The single MemoryInfo object is updated in place, so any listener
                        // holding it sees the new value even before its callback runs.
                        memoryData.mem = mem;
                        // 通知内存变化
                        MemoryDispatcher.notifyMemoryChanged(memoryData);
                    }
                }
            }
        }
    };

    // 添加内存信息监听
    public static void addListener(MessageListener listener) {
        MemoryDispatcher.addListener(listener);
        // The replay goes through notifyMemoryChanged and so reaches every registered listener,
        // not only the one just added.
        if (memoryData != null) {
            // 存在内存消息,同步分发;
            MemoryDispatcher.notifyMemoryChanged(memoryData);
        }
    }
}
