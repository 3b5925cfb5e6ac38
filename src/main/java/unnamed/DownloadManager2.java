/*
 * Runs downloads and the installs that follow, tracking each one by its file URL. startTask,
 * pauseTask, cancelTask and removeTask look up a DownloadState and then start a DownloadRunnable
 * thread, change the request's control state, or hand the file to ApkInstaller. Worker events come
 * in through CallbackAdapter and installer events through NotifierCallback. Both end in
 * updateStatus, which stamps the state, persists it in TaskStore and broadcasts it. States 2 and 3
 * are running, 4 to 7 come from finished runs, 8 is downloaded, and 9, 10 and 12 come from the
 * installer.
 */
package unnamed;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager2 {

    public DownloadManager2(Context ctx, TaskStore store) {
        context = ctx;
        this.store = store;
        notifier = new ApkInstaller(context, new NotifierCallback());
    }

    public void startNotifier() {
        notifier.release();
    }

    /**
     * A new URL either goes straight to install, when the file on disk passes the size and MD5
     * check, or starts a worker thread. Either way, the state is registered first so later
     * callbacks find it. For a known URL the action depends on the state: 2 or 3 unstops the
     * worker, 4 to 7 start a new worker on the same request, 8 or 9 re-run the install, 10 and 12
     * only rebroadcast, and anything else does nothing.
     */
    public void startTask(String uri, DownloadTaskInfo task) {
        DownloadState ds = tasks.get(task.args.fileUrl);
        if (ds == null) {
            if (DownloadFileChecker.isFileComplete(task.fileSavePath, task.args.size, task.args.fileMd5)) {
                DownloadRequest request = new DownloadRequest(task.args.fileUrl);
                request.setFileName(task.fileSaveName);
                request.setDownloadDir(StorageUtils2.getSdcardDownloadPath());
                // Control state 0 is set before the worker runs. pauseTask and cancelTask later
                // set 1 or 2 on this same request object.
                request.setControlState(0);
                CallbackAdapter listener = new CallbackAdapter();
                DownloadRunnable worker = new DownloadRunnable(context, request, listener, 4);
                DownloadState state = new DownloadState();
                state.task = task;
                state.request = request;
                state.listener = listener;
                state.worker = worker;
                tasks.put(task.args.fileUrl, state);
                notifier.install(state.task);
                updateStatus(9, state.task);
            } else {
                DownloadRequest request = new DownloadRequest(task.args.fileUrl);
                request.setFileName(task.fileSaveName);
                request.setDownloadDir(StorageUtils2.getSdcardDownloadPath());
                request.setControlState(0);
                CallbackAdapter listener = new CallbackAdapter();
                DownloadRunnable worker = new DownloadRunnable(context, request, listener, 4);
                DownloadState state = new DownloadState();
                state.task = task;
                state.request = request;
                state.listener = listener;
                state.worker = worker;
                tasks.put(task.args.fileUrl, state);
                updateStatus(2, state.task);
                new Thread(worker).start();
            }
        } else {
            if (ds.task.currentState == 2 || ds.task.currentState == 3) {
                ds.worker.setStopped(false);
                updateStatus(2, ds.task);
            } else if (ds.task.currentState == 4 || ds.task.currentState == 5
                    || ds.task.currentState == 6 || ds.task.currentState == 7) {
                ds.worker.setStopped(false);
                // The control state must go back to 0, because a pause or cancel left it at 1 or 2
                // on the reused request.
                ds.request.setControlState(0);
                DownloadRunnable worker = new DownloadRunnable(context, ds.request, ds.listener, 4);
                ds.worker = worker;
                updateStatus(2, ds.task);
                new Thread(worker).start();
            } else if (ds.task.currentState == 8 || ds.task.currentState == 9) {
                notifier.install(ds.task);
                updateStatus(9, ds.task);
            } else if (ds.task.currentState == 10) {
                updateStatus(10, ds.task);
            } else if (ds.task.currentState == 12) {
                updateStatus(12, ds.task);
            }
        }
    }

    /**
     * Only a running task (state 2 or 3) is affected. No status is saved here; any change comes
     * later through the worker's callbacks.
     */
    public void pauseTask(String uri, DownloadTaskInfo task) {
        DownloadState ds = tasks.get(task.args.fileUrl);
        if (ds == null) {
            return;
        }
        if (ds.task.currentState == 2 || ds.task.currentState == 3) {
            ds.request.setControlState(1);
        }
    }

    /**
     * A running task only gets control state 2 and keeps its status until the worker reports. A
     * task in state 4 is moved to 5 at once.
     */
    public void cancelTask(String uri, DownloadTaskInfo task) {
        DownloadState ds = tasks.get(task.args.fileUrl);
        if (ds == null) {
            return;
        }
        if (ds.task.currentState == 2 || ds.task.currentState == 3) {
            ds.request.setControlState(2);
        } else if (ds.task.currentState == 4) {
            ds.request.setControlState(2);
            updateStatus(5, ds.task);
        }
    }

    public void removeTask(String uri, DownloadTaskInfo task) {
        DownloadState ds = tasks.get(task.args.fileUrl);
        if (ds == null) {
            return;
        }
        if (ds.task.currentState == 2 || ds.task.currentState == 3) {
            ds.request.setControlState(2);
        } else if (ds.task.currentState == 4) {
            ds.request.setControlState(2);
            updateStatus(5, ds.task);
        }
        // The entry is removed in every state, so later callbacks for this URL find nothing and
        // return.
        tasks.remove(task.args.fileUrl);
    }

    /**
     * The state and timestamps are set before saving, so the stored copy and the broadcast carry
     * the same values. State 8 also stamps downloadedTs, and state 12 stamps installedTs.
     */
    private void updateStatus(int status, DownloadTaskInfo task) {
        task.currentState = status;
        task.currentStateTs = System.currentTimeMillis();
        if (status == 8) {
            task.downloadedTs = System.currentTimeMillis();
        } else if (status == 12) {
            task.installedTs = System.currentTimeMillis();
        }
        store.saveTask(task);
        DownloadBroadcaster.dispatchEvent(context, task);
    }

    private void handleResult(DownloadRequest request, boolean result) {
        String uri = request.getUrl();
        DownloadState ds = tasks.get(uri);
        if (ds == null) {
            return;
        }
        boolean isFinish = false;
        boolean needReset = false;
        // Result 200 changes nothing here, because state 8 comes from onTaskDownloaded. Results
        // 193 and 194 set states 4 and 5 without counting a failure.
        if (result && request.getResultCode() == 200) {
        } else if (result && request.getResultCode() == 193) {
            updateStatus(4, ds.task);
        } else if (result && request.getResultCode() == 194) {
            updateStatus(5, ds.task);
        } else if (result && request.getResultCode() == -20301) {
            ds.task.downloadFailTimes++;
            updateStatus(7, ds.task);
            needReset = true;
        } else if (result && request.getResultCode() == -504) {
            ds.task.downloadFailTimes++;
            updateStatus(7, ds.task);
            needReset = true;
        } else if (result && request.getResultCode() == -512) {
            ds.task.downloadFailTimes++;
            updateStatus(7, ds.task);
            needReset = true;
        } else if (result && request.getResultCode() == 195) {
            isFinish = true;
            updateStatus(6, ds.task);
        } else if (result && request.getResultCode() == -410) {
            ds.task.downloadFailTimes++;
            updateStatus(7, ds.task);
            isFinish = true;
        } else {
            ds.task.downloadFailTimes++;
            updateStatus(7, ds.task);
        }
        // give up after three failures or a final result, otherwise retry where asked
        if (ds.task.downloadFailTimes >= 3 || isFinish) {
            if (ds.worker != null) {
                ds.worker.setStopped(true);
            }
            ds.task.downloadFailTimes = 0;
        } else {
            if (needReset && ds.worker != null) {
                ds.worker.setStopped(false);
            }
        }
    }

    private void onTaskInfo(DownloadRequest request) {
        String uri = request.getUrl();
        DownloadState ds = tasks.get(uri);
        if (ds == null) {
            return;
        }

        // This runs on every progress callback, so each update persists the task and broadcasts
        // state 3.
        ds.task.fileSize = request.getFileSize();
        ds.task.downloadFileSize = request.getDownloadedSize();
        ds.task.downloadSpeed = request.getSpeed();

        updateStatus(3, ds.task);
    }


    private void onTaskDownloaded(DownloadRequest request) {
        String uri = request.getUrl();
        DownloadState ds = tasks.get(uri);
        if (ds == null) {
            return;
        }
        // The path is set before state 8 is persisted, so the stored record points at the file the
        // install then uses.
        ds.task.fileSavePath = request.getFilePath();
        updateStatus(8, ds.task);

        notifier.install(ds.task);
    }

    /**
     * Keyed by file URL, which the callbacks recover through request.getUrl(). The map is
     * concurrent because worker threads and callers use it at the same time.
     */
    private Map<String, DownloadState> tasks = new ConcurrentHashMap<>();
    private final Context context;
    private final TaskStore store;
    private final ApkInstaller notifier;

    static class DownloadState {
        public DownloadRequest request;
        public DownloadTaskInfo task;
        public CallbackAdapter listener;
        public DownloadRunnable worker;
    }

    class CallbackAdapter implements DownloadCallback2 {
        private CallbackAdapter() {
        }

        @Override
        public void onPrepare(DownloadRequest request) {
        }

        @Override
        public void onStart(DownloadRequest request) {
        }

        @Override
        public int onProgress(DownloadRequest request) {
            onTaskInfo(request);
            return 0;
        }

        @Override
        public void onDownloaded(DownloadRequest request, String filepath) {
            onTaskDownloaded(request);
        }

        @Override
        public void onStop(DownloadRequest request) {
        }

        @Override
        public void onFinished(DownloadRequest request, boolean state) {
            handleResult(request, state);
        }

        @Override
        public boolean onFileSize(DownloadRequest request, String uri, long size) {
            request.setTotalSize(size);
            return false;
        }

        @Override
        public String resolveFileName(DownloadRequest request, String fileName) {
            return null;
        }

        @Override
        public String getFileName(DownloadRequest request) {
            return request.getFileName();
        }

        @Override
        public String getDownloadDir(DownloadRequest request) {
            return request.getDownloadDir();
        }
    }

    class NotifierCallback implements ApkInstaller.ApkInstallListener {
        private NotifierCallback() {
        }

        @Override
        public void onInstallLaunched(DownloadTaskInfo task) {
            updateStatus(9, task);
        }

        @Override
        public void onInstallStarting(DownloadTaskInfo task) {
            updateStatus(10, task);
        }

        @Override
        public void onInstallCompleted(DownloadTaskInfo task) {
            updateStatus(12, task);
        }
    }
}
