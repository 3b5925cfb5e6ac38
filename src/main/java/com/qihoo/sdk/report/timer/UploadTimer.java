/*
 * Singleton that schedules periodic uploads of queued data and stops itself after a set number of
 * ticks. start schedules onTick at a fixed rate on a single-thread scheduler. Each tick rereads
 * the upload interval, rescheduling if it changed, then calls triggerUpload, which runs one upload
 * at a time on a separate executor under a cross-process file lock. stop cancels the schedule,
 * shuts down both executors and notifies the StopListener at most once per run; in multi-process
 * mode a "tick" file shares the last upload time between processes.
 */
package com.qihoo.sdk.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.common.DataSender;
import com.qihoo.sdk.report.common.FileUtils;
import com.qihoo.sdk.report.common.ProcessLock;
import com.qihoo.sdk.report.common.SdkConfig;
import com.qihoo.sdk.report.common.StateMonitor;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.db.ReportDatabase;
import com.qihoo.sdk.report.network.NetworkReporter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class UploadTimer {

    private static UploadTimer instance;
    private ScheduledExecutorService timerExecutor;
    private ScheduledFuture timerTask;
    private ExecutorService uploadExecutor;

    private Future<?> uploadTask;

    private long interval;
    /**
     * Seconds: the longest first delay scheduleTimer accepts before it stops instead; the
     * constructor replaces it with the configured value.
     */
    private long tolerance = 30;
    /**
     * Counts ticks and direct triggerUpload calls alike, including ones skipped because an upload
     * is running.
     */
    private long tickCount = 0;
    /**
     * Ticks allowed per run: 1 in multi-process mode, otherwise the value passed to start.
     */
    private long tickLimit = 0;
    private long lastTickTime;//上次发送时间
    private final Context appContext;
    private boolean stopped = true;
    private StopListener stopListener;
    /**
     * True until the first upload attempt that gets the lock; that attempt sends even off Wi-Fi.
     */
    private boolean needsFullUpload = true;
    private final int maxRetry = 3;
    /**
     * Extra Wi-Fi send rounds used; only reset clears it, so the three rounds are shared across
     * ticks.
     */
    private int retryCount = 0;

    private UploadTimer(Context context) {
        this.appContext = context.getApplicationContext();
        StateMonitor.register(appContext, new StateMonitor.Listener() {
            @Override
            public void onConnectivityChanged(boolean isWifi, int networkType) {
            }

            @Override
            public void onForeground(boolean isWifi, int networkType) {
            }

            @Override
            public void onBackground(boolean isWifi, int networkType) {
                // Going to the background stops the timer one second later unless background
                // upload is enabled.
                if (!QHConfig.isEnabledBackgroundUpload()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1000);
                                UploadTimer.this.stop();
                            } catch (Throwable t) {
                            }
                        }
                    }).start();
                }
            }
        });
        tolerance = SdkConfig.getTolerance(context);
    }

    /**
     * Later calls ignore their context and return the first instance.
     */
    public static synchronized UploadTimer getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTimer(context);
        }
        return instance;
    }

    /**
     * Called on each service start command, so the next run gets a full tick budget and retry
     * allowance.
     */
    public void reset() {
        tickCount = 0;
        retryCount = 0;
    }

    /**
     * A non-positive interval shuts down both executors instead of rescheduling; start recreates
     * the timer executor, and ensureUploadExecutor recreates the upload executor.
     */
    private void updateInterval(long newInterval) {
        Utils.log("Timer", "上报间隔已由" + interval + "变更为：" + newInterval + "秒");
        this.interval = newInterval;
        // cancel(false) lets a running tick finish, which matters because onTick calls this method
        // from inside that tick.
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(false);
        }
        if (newInterval > 0) {
            scheduleTimer(newInterval);
        } else {
            if (timerExecutor != null) {
                timerExecutor.shutdown();
            }
            if (uploadExecutor != null) {
                uploadExecutor.shutdown();
            }
            stop();
        }
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    public synchronized void start(long newInterval) {
        // A running timer ignores start, so repeated connectivity callbacks do not reschedule it.
        if (stopped) {
            stopped = false;
            this.tickCount = 0;
            // Reads the argument before the L5 upload interval replaces it below.
            this.tickLimit = QHConfig.isMultiProcessMode() ? 1 : newInterval;
            if (timerExecutor == null || timerExecutor.isShutdown()) {
                timerExecutor = Executors.newSingleThreadScheduledExecutor();
            }
            newInterval = Utils.getUploadInterval(appContext, QHStatAgent.DataUploadLevel.L5);
            updateInterval(newInterval);
        }
    }

    /**
     * Cancels with interruption and shuts both executors; the listener fires only when a running
     * timer stops, so a second stop is quiet.
     */
    public synchronized void stop() {
        if (timerTask != null && !timerTask.isCancelled()) {
            timerTask.cancel(true);
        }
        if (timerExecutor != null) {
            timerExecutor.shutdown();
        }
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
        }
        if (stopListener != null && !stopped) {//正常运行中的，才处理
            stopListener.onStopped();
        }
        stopped = true;
        Utils.log("Timer", "stoped");
    }

    /**
     * Single-process mode returns the in-memory time. In multi-process mode the tick file is
     * reread only when the in-memory time already gives a delay within tolerance, so a newer
     * upload by another process can push the wait past tolerance.
     */
    private long getLastTickTime(long frequency) {
        if (!QHConfig.isMultiProcessMode()) {
            return lastTickTime;
        }
        long currentTime = System.currentTimeMillis();
        long span = (Math.abs((currentTime - lastTickTime)) / 1000);
        long nextDelay = frequency > span ? frequency - span : 0;
        if (nextDelay <= tolerance) {
            try {
                //更新数据
                String lastTick = FileUtils.readString(SdkConfig.getFile(appContext, "tick"), 20);
                Utils.log("Timer", "get lastTickTime:" + lastTick);
                if (!TextUtils.isEmpty(lastTick)) {
                    lastTickTime = Long.parseLong(lastTick);
                }
            } catch (Throwable t) {
                Utils.logError("Timer", "", t);
            }
        }
        return lastTickTime;
    }

    private void scheduleTimer(long frequency) {
        long currentTime = System.currentTimeMillis();
        long last = getLastTickTime(frequency);
        long span = (Math.abs((currentTime - last)) / 1000);
        // Delay until a full interval has passed since the last tick, at least 0; e.g. frequency
        // 300 with the last tick 290 s ago gives 10, and 100 s ago gives 200.
        long firstTime = frequency > span ? frequency - span : 0;
        Utils.log("Timer", "ConnectionTimer interval:" + frequency + ",FirstTime:" + firstTime + ",span:" + span + ",last:" + last);
        long maxTime = tolerance;
        // With tolerance 30, the 200-second case stops the timer and the 10-second case fires
        // after 10 s, then every 300 s; a lastTickTime still at 0 gives a huge span and an
        // immediate first tick.
        if (firstTime > maxTime) {
            stop();
        } else {
            timerTask = timerExecutor.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    onTick();
                }
            }, firstTime, frequency, TimeUnit.SECONDS);
        }
    }

    void ensureUploadExecutor() {
        if (uploadExecutor == null || uploadExecutor.isShutdown()) {
            uploadExecutor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void triggerUpload() {
        ++tickCount;
        // A request made while an upload is in flight is dropped, though still counted.
        if (uploadTask != null && !uploadTask.isDone()) {
            return;
        }
        ensureUploadExecutor();
        uploadTask = uploadExecutor.submit(new ReportTask(true) {
            @Override
            public void doTask() {
                // 数据库忙时不发送
                if (ReportDatabase.isBusy(appContext)) {
                    return;
                }
                ProcessLock flock = null;
                try {
                    flock = ProcessLock.obtain(appContext, "report");
                    // The file lock keeps uploads in different processes from overlapping; a held
                    // lock skips this round.
                    if (!flock.tryLock()) {
                        Utils.log("Timer", "locked");
                        return;
                    }
                    Utils.log("Timer", "upload");
                    lastTickTime = System.currentTimeMillis();
                    Utils.log("Timer", "update lastTickTime:" + lastTickTime);
                    // Written before sending so other processes see this attempt in
                    // getLastTickTime.
                    FileUtils.writeString(SdkConfig.getFile(appContext, "tick"), String.valueOf(lastTickTime));
                    try {
                        // Off Wi-Fi, only the first attempt sends; later ones just refresh the
                        // tick time.
                        if (Utils.isWifi(appContext) || needsFullUpload) {
                            DataSender.send(appContext);
                            ReportDatabase.upload(appContext);
                            NetworkReporter.retrySend();
                            //only wifi, try send anymore
                            while (retryCount < maxRetry
                                    && DataSender.hasPending(appContext)
                                    && Utils.isWifi(appContext)) {
                                ++retryCount;
                                DataSender.send(appContext);
                                ReportDatabase.upload(appContext);
                                NetworkReporter.retrySend();
                            }
                        }
                    } catch (Throwable t) {
                        Utils.logError("Timer", "", t);
                    } finally {
                        needsFullUpload = false;
                    }
                } catch (Throwable t) {
                    Utils.logError("Timer", "", t);
                } finally {
                    if (flock != null) {
                        try {
                            flock.unlock();
                            flock.close();
                        } catch (Throwable t) {
                        }
                    }
                }
            }
        });
    }

    void onTick() {
        try {
            long newInterval = Utils.getUploadInterval(appContext, QHStatAgent.DataUploadLevel.L5);
            Utils.log("Timer", "当前网络上报间隔为:" + interval + ",应为:" + newInterval);
            if (newInterval != interval) {
                updateInterval(newInterval);
            }
        } catch (Throwable t) {
            Utils.logError("Timer", "", t);
        }
        Utils.log("Timer", "tick");
        triggerUpload();
        // Stops once the tick budget is spent; in multi-process mode that is after one tick.
        if (tickCount >= tickLimit) {
            stop();
        }
    }

    public interface StopListener {
        void onStopped();
    }
}
