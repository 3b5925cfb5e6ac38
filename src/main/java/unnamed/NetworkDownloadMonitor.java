/*
 * Keeps download tasks in step with network changes. The constructor registers a connectivity
 * receiver and starts a periodic message, and both paths end in onConnectionChanged on the
 * handler's thread. That method compares network type, task state and autoPaused, then pauses or
 * restarts tasks from TaskStore through DownloadManager2. onTaskEvent forwards explicit start,
 * pause, cancel and remove requests. stop saves all tasks, unregisters the receiver and clears
 * pending messages.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.newssdk.utils.NetUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

public class NetworkDownloadMonitor {
    private final Context context;
    private final MonitorHandler handler;
    private final DownloadManager2 downloadScheduler;
    private final TaskStore taskStore;
    private final ConnectivityReceiver connectivityReceiver;

    public NetworkDownloadMonitor(Context appContext) {
        // A Handler built without a Looper binds to the current thread's Looper. The monitor must
        // therefore be constructed on a Looper thread, and all message handling runs there.
        this.handler = new MonitorHandler(this);
        this.context = appContext;
        this.taskStore = new TaskStore(appContext);
        this.downloadScheduler = new DownloadManager2(appContext, this.taskStore);
        this.connectivityReceiver = new ConnectivityReceiver();

        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.setPriority(Integer.MAX_VALUE);
            this.context.registerReceiver(this.connectivityReceiver, filter, Context.RECEIVER_EXPORTED);
        } catch (Exception ignored) {
            ;
        }

        // Message 1 reposts itself, so this starts a 10 s periodic check that runs until stop() is
        // called or the monitor is collected.
        this.handler.sendEmptyMessageDelayed(1, 10000L);
    }

    public void stop() {
        if(this.downloadScheduler != null) {
            this.downloadScheduler.startNotifier();
        }

        if(this.taskStore != null) {
            this.taskStore.saveAll();
        }

        try {
            this.context.unregisterReceiver(this.connectivityReceiver);
        } catch (Exception ignored) {
            ;
        }

        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * Types 1, 2 and 3 pause tasks in state 2 or 3 that were recorded with netType 4 and are not
     * yet auto-paused. Type 4 restarts tasks in state 7, or in state 4 when auto-paused. Other
     * types change nothing.
     */
    public void onConnectionChanged() {
        Map<String, DownloadTaskInfo> tasks = this.taskStore.getTasks();
        if(tasks != null && tasks.size() > 0) {
            int netType = NetUtil.getConnectionType(this.context);

            Iterator<Map.Entry<String, DownloadTaskInfo>> iterator = tasks.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, DownloadTaskInfo> entry = iterator.next();
                DownloadTaskInfo task = entry.getValue();
                if(netType != 1 && netType != 2 && netType != 3) {
                    if(netType == 4) {
                        if(task.currentState == 7) {
                            task.autoPaused = 0;
                            // The counter goes up even when the task is not restarted. Example: a
                            // task in state 7 with 10 retries becomes 11 and is left alone, and
                            // every later check does the same.
                            ++task.autoRetryTimes;
                            if(task.autoRetryTimes <= 10) {
                                this.downloadScheduler.startTask(task.args.downloadId, task);
                            }
                        } else if(task.currentState == 4 && task.autoPaused == 1) {
                            task.autoPaused = 0;
                            ++task.autoRetryTimes;
                            if(task.autoRetryTimes <= 10) {
                                this.downloadScheduler.startTask(task.args.downloadId, task);
                            }
                        }
                    }
                } else if((task.currentState == 2 || task.currentState == 3) && task.netType == 4 && task.autoPaused == 0) {
                    task.autoPaused = 1;
                    this.downloadScheduler.pauseTask(task.args.downloadId, task);
                }
            }

        }
    }

    /**
     * Idle only if no task is in state 2, 3, 4 or 10 and every other task's state changed more
     * than 120 s from now, in either direction. Example: a state-5 task changed 60 s ago returns
     * false, while one changed 180 s ago is skipped. No tasks means idle.
     */
    public boolean isIdle() {
        long now = System.currentTimeMillis();
        Map<String, DownloadTaskInfo> tasks = this.taskStore.getTasks();
        if(tasks != null && tasks.size() > 0) {
            Iterator<Map.Entry<String, DownloadTaskInfo>> iterator = tasks.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry<String, DownloadTaskInfo> entry = iterator.next();
                DownloadTaskInfo task = entry.getValue();
                if(task.currentState != 2 && task.currentState != 3 && task.currentState != 4 && task.currentState != 10) {
                    if(Math.abs(task.currentStateTs - now) > 120000L) {
                        continue;
                    }
                    return false;
                }
                return false;
            }
        }
        return true;

    }

    public void onTaskEvent(int action, String key, DownloadInfo downloadInfo) {


        // TaskStore decides whether a task exists for this action, and a null result drops the
        // request.
        DownloadTaskInfo task = this.taskStore.getOrCreateTask(action, key, downloadInfo);
        if(task != null) {
            // Actions 1 to 4 map to start, pause, cancel and remove; other values do nothing.
            if(action == 1) {
                this.downloadScheduler.startTask(key, task);
            } else if(action == 2) {
                this.downloadScheduler.pauseTask(key, task);
            } else if(action == 3) {
                this.downloadScheduler.cancelTask(key, task);
            } else if(action == 4) {
                this.downloadScheduler.removeTask(key, task);
            }
        }
    }

    class ConnectivityReceiver extends BroadcastReceiver {
        private ConnectivityReceiver() {
        }
        public void onReceive(Context receiverContext, Intent intent) {
            if(intent != null) {
                String action = intent.getAction();
                if(!TextUtils.isEmpty(action) && action.equals("android.net.conn.CONNECTIVITY_CHANGE") &&
                        !intent.getBooleanExtra("noConnectivity", false)) {
                    NetworkDownloadMonitor.this.handler.sendEmptyMessageDelayed(0, 3000L);
                }
            }

        }
    }

    static class MonitorHandler extends Handler {

        /**
         * Weak, so pending messages do not keep the monitor alive. Once it is collected, messages
         * are dropped and the 10 s chain stops, because it is reposted only while the monitor
         * exists.
         */
        private final WeakReference<NetworkDownloadMonitor> monitorRef;

        public MonitorHandler(NetworkDownloadMonitor monitor) {
            this.monitorRef = new WeakReference<NetworkDownloadMonitor>(monitor);
        }
        public void handleMessage(Message mes) {
            NetworkDownloadMonitor monitor = this.monitorRef.get();
            if(monitor != null) {
                switch(mes.what) {
                    case 0:
                        monitor.onConnectionChanged();
                        break;
                    case 1:
                        monitor.onConnectionChanged();
                        this.sendEmptyMessageDelayed(1, 10000L);
                }
            }

        }
    }
}
