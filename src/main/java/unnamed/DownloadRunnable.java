package unnamed;

import android.content.Context;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs one DownloadRequest as a task of the download engine (Engine, which DownloadService
 * initialises) and reports its progress to the callback every half second. A paused request keeps
 * its engine task, so the next run resumes it; a canceled one deletes the task and its data. A
 * failed run is started again up to maxAttempts times unless setStopped(true).
 */
public class DownloadRunnable implements Runnable {
    private static final Pattern ERR_CODE = Pattern.compile("ErrCode\\|(-?\\d+)");
    private final Context context;
    private final DownloadRequest request;
    private final DownloadCallback2 callback;
    private final int maxAttempts;
    private volatile boolean stopped;

    public DownloadRunnable(Context context, DownloadRequest request, DownloadCallback2 callback, int maxAttempts) {
        this.context = context;
        this.request = request;
        this.callback = callback;
        this.maxAttempts = maxAttempts;
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    @Override
    public void run() {
        callback.onPrepare(request);
        Engine engine = Engine.getEngineInstance();
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            int code;
            try {
                code = runTask(engine);
            } catch (InterruptedException e) {
                code = 193;
            }
            request.setResultCode(code);
            callback.onFinished(request, true);
            if (code == 200 || code == 193 || code == 194 || stopped) {
                break;
            }
        }
        callback.onStop(request);
    }

    private int runTask(Engine engine) throws InterruptedException {
        int id = request.getTaskId();
        if (id == 0) {
            File dir = new File(callback.getDownloadDir(request));
            dir.mkdirs();
            id = engine.createTask(request.getUrl(), new File(dir, callback.getFileName(request)).getPath());
            if (id == 0) {
                return -20301;
            }
            request.setTaskId(id);
        }
        engine.startTask(id);
        callback.onStart(request);
        TaskState state = new TaskState();
        boolean sizeKnown = false;
        while (true) {
            Thread.sleep(500);
            if (!engine.queryTask(id, state)) {
                return -20301;
            }
            // TaskState as DownloadTask3.fillTaskInfo fills it: downloaded = file length,
            // totalBytes = bytes done, progress = rate, taskPriority = finish status, path = file.
            if (!sizeKnown && state.downloaded > 0) {
                sizeKnown = true;
                if (callback.onFileSize(request, request.getUrl(), state.downloaded)) {
                    return cancel(engine, id);
                }
            }
            request.setDownloadedSize(state.totalBytes);
            request.setSpeed(state.progress);
            if (state.taskPriority == 1) {
                request.setFilePath(state.path);
                callback.onProgress(request);
                callback.onDownloaded(request, state.path);
                return 200;
            } else if (state.taskPriority != 0) {
                return -errorCode(engine, id);
            }
            if (sizeKnown) {
                callback.onProgress(request);
            }
            if (request.getControlState() == 1) {
                engine.stopTask(id);
                return 193;
            } else if (request.getControlState() == 2) {
                return cancel(engine, id);
            }
        }
    }

    private int cancel(Engine engine, int id) {
        engine.deleteTask(id, true);
        request.setTaskId(0);
        return 194;
    }

    /** The engine reports a task's error code in its status line ("...,ErrCode|512,..."). */
    private static int errorCode(Engine engine, int id) {
        String[] info = new String[1];
        engine.getLogInfo(id, info);
        Matcher m = info[0] == null ? null : ERR_CODE.matcher(info[0]);
        int code = m != null && m.find() ? Integer.parseInt(m.group(1)) : 0;
        return code != 0 ? code : 20301;
    }
}
