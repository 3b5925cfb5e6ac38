/*
 * Runs a single worker loop that carries out download-task commands. Each public method packs its
 * arguments into a DownloadTask2 record and puts it on commandQueue. The TaskLoop thread takes
 * each record, routes it by its taskId field, which carries the command type, to a handler. That
 * handler finds the DownloadTask3 in tasks by the record's threadCount field, which carries the
 * task id. Records sent with paused set give the caller a semaphore to wait on until the loop has
 * handled them or the poll interval ends; the caller then reads the state field as the reply.
 * Between commands the loop runs each task's timer about once a second and records queue fill in
 * DownloadHelper.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.CTrackerAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class TaskManager {
    /**
     * Set by start and cleared by stop, so repeated calls to either one do nothing.
     */
    private boolean running = false;
    /**
     * Stays true once set, so a stop followed by start never submits a second TaskLoop.
     */
    private boolean loopStarted = false;
    /**
     * Id handed to the next task that openTask creates. It starts at 1 so that a reply of 0 can
     * mean the open failed.
     */
    private int nextTaskId = 1;
    private int queueCapacity = 1024;
    /**
     * Sized from queueCapacity at construction. getCacheUsagePercent divides by the same field, so
     * the two must agree.
     */
    final CommandQueue commandQueue = new CommandQueue(queueCapacity);
    /**
     * Tasks currently open. The handlers search it one entry at a time by id, save path or source
     * name.
     */
    private List<DownloadTask3> tasks = new ArrayList<>();
    /**
     * Created on the first msgType217 command and reused after that.
     */
    private CTrackerAgent tracker = null;
    /**
     * Both counters are read without locking through getRecvBytes and getSentBytes.
     */
    private volatile long recvBytes = 0;
    private volatile long sentBytes = 0;

    /**
     * Called on caller threads by writeTaskChunkBytes and writeTaskChunkPair with the byte count
     * they pass in.
     */
    private synchronized void addRecvBytes(int v) {
        recvBytes += v;
    }

    /**
     * Called from the writeTaskChunk and writeTaskRangeWithTime handlers, which run on the loop
     * thread, with the record's retryLimit value.
     */
    private void addSentBytes(int v) {
        sentBytes += v;
    }

    /**
     * Sends only the leading four values; every other field of the record stays 0 or null.
     */
    private int sendCommand(int threadCount, int taskId, boolean paused, int blockSize) {
        return sendCommandFull(threadCount, taskId, paused, blockSize, 0, null,
                null, null, null, 0, 0, 0, 0, null, null);
    }

    /**
     * Two extra values ride in startTime and endTime; handlers that need ints narrow them back
     * with a cast.
     */
    private int sendCommandWithLongs(int threadCount, int taskId, boolean paused, int blockSize,
                                     long startTime, long endTime) {
        return sendCommandFull(threadCount, taskId, paused, blockSize, 0, null, null, null,
                null, startTime, endTime, 0, 0, null, null);
    }

    /**
     * Two strings ride in fileName and savePath, which handlers such as openTask and parseSetting
     * read as a name pair or a key and value.
     */
    private int sendCommandWithStrings(int threadCount, int taskId, boolean paused, int blockSize,
                                       String fileName, String savePath) {
        return sendCommandFull(threadCount, taskId, paused, blockSize, 0, null, fileName,
                savePath, null, 0, 0, 0, 0, null, null);
    }

    /**
     * Copies every argument into a new record. Field names don't match their use: threadCount
     * holds the target task id and taskId holds the command type. The record's state field comes
     * back as the result.
     */
    private int sendCommandFull(int threadCount, int taskId, boolean paused, int blockSize,
                                int retryLimit, byte[] hash, String fileName, String savePath,
                                TaskState worker, long startTime, long endTime, long totalBytes,
                                int maxConnections, String[] urls, Object listener) {
        DownloadTask2 task = new DownloadTask2();
        task.threadCount = threadCount;
        task.taskId = taskId;
        task.blockSize = blockSize;
        task.retryLimit = retryLimit;
        task.hash = hash;
        task.fileName = fileName;
        task.savePath = savePath;
        task.listener = listener;
        task.maxConnections = maxConnections;
        task.urls = urls;
        task.paused = paused;
        task.worker = worker;
        task.startTime = startTime;
        task.endTime = endTime;
        task.totalBytes = totalBytes;
        // A semaphore with zero permits makes the caller block below until the dispatcher releases
        // it after the handler has run.
        if (paused) {
            task.semaphore = new Semaphore(0, true);
        }
        try {
            // These command types go in through putFirst and every other type through put, so they
            // can be taken before records already waiting.
            if (taskId == MessageTypes.msgType5 || taskId == MessageTypes.msgType304
                    || taskId == MessageTypes.msgType4 || taskId == MessageTypes.msgType2
                    || taskId == MessageTypes.msgType6 || taskId == MessageTypes.msgType18) {
                commandQueue.putFirst(task);
            } else {
                commandQueue.put(task);
            }
            // The wait is bounded by DownloadHelper.pollIntervalSeconds; for example, a setting of
            // 30 gives a 30000 ms wait. A timed-out wait is not reported, so the method returns
            // whatever state holds at that moment.
            if (paused) {
                task.semaphore.tryAcquire(DownloadHelper.pollIntervalSeconds * 1000,
                        TimeUnit.MILLISECONDS);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread still sees it; the method still
            // goes on to return state.
            Thread.currentThread().interrupt();
            if (DownloadHelper.debugMode) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                Logger3.log("sendmsg exception " + sw.toString());
            }
        }
        // For records without paused, this is read straight after enqueueing, before the loop has
        // handled the record.
        return task.state;
    }

    /**
     * Body of the one worker thread; the loop has no exit condition. Each pass handles at most one
     * command and then maybe runs a timer step.
     */
    class TaskLoop implements Runnable {
        @Override
        public void run() {
            long lastTime = System.currentTimeMillis();
            while (true) {
                try {
                    DownloadTask2 task;
                    // While tasks exist, the short poll timeout keeps the loop cycling so the
                    // timer step below keeps firing. With no tasks, it waits much longer for a
                    // command.
                    if (tasks.size() > 0) {
                        task = (DownloadTask2) commandQueue.poll(100);
                    } else {
                        task = (DownloadTask2) commandQueue.poll(10 * 60 * 1000);
                    }
                    if (task != null) {
                        // dispatchCommand runs handlers on this thread, so handlers never run in
                        // parallel with each other.
                        dispatchCommand(task);
                    }
                    // Written on every pass, whether or not a command arrived.
                    DownloadHelper.errorCode = getCacheUsagePercent();
                    long currentTime = System.currentTimeMillis();
                    // Runs the timer step at most once per second. The currentTime < lastTime test
                    // also fires it when the clock moves backwards, so the loop never waits for
                    // time to catch up.
                    if ((currentTime - lastTime > 1000) || currentTime < lastTime) {
                        // Records a stall only when more than 3000 ms have passed, a command was
                        // just handled, and the last recorded command is not msgType5.
                        if ((currentTime - lastTime > 1000 * 3
                                && DownloadHelper.endTime != MessageTypes.msgType5)
                                && (task != null)) {
                            // remember how long the loop stalled and on which command
                            DownloadHelper.startTime = currentTime - lastTime;
                            DownloadHelper.endTime = task.taskId;
                        }
                        updateTasks(currentTime);
                        lastTime = currentTime;
                    }
                } catch (Exception e) {
                    // Any exception from a handler or timer is logged in debug mode and the loop
                    // keeps going; a paused caller whose handler threw gets no release and waits
                    // out its interval.
                    if (DownloadHelper.debugMode) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Logger3.log("TaskMgr run exception!" + sw.toString());
                    }
                    continue;
                } catch (OutOfMemoryError e) {
                    // Only the first OutOfMemoryError while connectCount is 0 changes settings. It
                    // lowers maxFileSize to 3 * 1024 * 1024 = 3145728 and bufferBytes to 524288,
                    // and sets connectCount to 1 so the next timer step restarts every task.
                    if (DownloadHelper.connectCount == 0) {
                        DownloadHelper.connectCount = 1;
                        DownloadHelper.lastUpdateTime = System.currentTimeMillis();
                        DownloadHelper.maxFileSize = 3 * 1024 * 1024;
                        DownloadHelper.bufferBytes = 512 * 1024;
                    }
                }
            }
        }
    }

    /**
     * While connectCount is 1, every task is restarted instead of getting its timer tick. Setting
     * connectCount to 2 afterwards limits that restart to a single timer step.
     */
    private void updateTasks(long currentTime) {
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask3 task = tasks.get(i);
            if (DownloadHelper.connectCount == 1) {
                // Restart takes the place of onTimer for this step, so no task gets both in the
                // same pass.
                task.restartTask();
            } else {
                task.onTimer(currentTime);
            }
        }
        if (DownloadHelper.connectCount == 1) {
            DownloadHelper.connectCount = 2;
        }
    }

    /**
     * Chooses a sub-dispatcher by comparing the command type against three boundary constants,
     * which relies on each group's constants lying below the next boundary. A type with no
     * matching branch in its group is skipped, but its caller is still released.
     */
    private void dispatchCommand(DownloadTask2 task) {
        if (task.taskId < MessageTypes.msgType19) {
            dispatchSingleTask(task);
        } else if (task.taskId < MessageTypes.msgType110) {
            dispatchChunkCommand(task);
        } else if (task.taskId < MessageTypes.msgType218) {
            dispatchDataCommand(task);
        } else {
            dispatchMiscCommand(task);
        }
    }

    /**
     * Handler results are dropped here; the only replies a caller sees are the record's state
     * field and, for some commands, urls[0].
     */
    private void dispatchSingleTask(DownloadTask2 task) {
        if (task.taskId == MessageTypes.msgType0) {
            openTask(task);
        } else if (task.taskId == MessageTypes.msgType1) {
            queryTaskFlagB(task);
        } else if (task.taskId == MessageTypes.msgType2) {
            queryTaskFlagC(task);
        } else if (task.taskId == MessageTypes.msgType3) {
            doNothing(task);
        } else if (task.taskId == MessageTypes.msgType4) {
            closeTask(task);
        } else if (task.taskId == MessageTypes.msgType5) {
            startTask(task);
        } else if (task.taskId == MessageTypes.msgType6) {
            fetchTaskInfo(task);
        } else if (task.taskId == MessageTypes.msgType18) {
            fetchTaskStatus(task);
        } else if (task.taskId == MessageTypes.msgType7) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType9) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType10) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType11) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType12) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType13) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType14) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType15) {
            parseSetting(task);
        } else if (task.taskId == MessageTypes.msgType16) {
            applySetting(task);
        } else if (task.taskId == MessageTypes.msgType17) {
            updateTaskParams(task);
        } else if (task.taskId == MessageTypes.msgType8) {
            closeAllTasks();
        }
        // A waiting caller is woken only after the handler has written its reply. For
        // fire-and-forget records the payload fields are cleared so they don't keep strings,
        // arrays or the worker alive.
        if (task.paused) {
            task.semaphore.release();
        } else {
            task.hash = null;
            task.fileName = null;
            task.savePath = null;
            task.urls = null;
            task.worker = null;
        }
    }

    private void dispatchChunkCommand(DownloadTask2 task) {
        if (task.taskId == MessageTypes.msgType100) {
            setTaskUrls(task);
        } else if (task.taskId == MessageTypes.msgType101) {
            resumeTask(task);
        } else if (task.taskId == MessageTypes.msgType102) {
            setTaskLimit(task);
        } else if (task.taskId == MessageTypes.msgType103) {
            writeTaskChunk(task);
        } else if (task.taskId == MessageTypes.msgType104) {
            setTaskRange(task);
        } else if (task.taskId == MessageTypes.msgType105) {
            cancelTask(task);
        } else if (task.taskId == MessageTypes.msgType106) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType107) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType108) {
            // ignored
        } else if (task.taskId == MessageTypes.msgType109) {
            cancelTaskRange(task);
        }
        // Same release-or-clear ending as dispatchSingleTask; it runs even when no branch matched.
        if (task.paused) {
            task.semaphore.release();
        } else {
            task.hash = null;
            task.fileName = null;
            task.savePath = null;
            task.urls = null;
            task.worker = null;
        }
    }

    private void dispatchDataCommand(DownloadTask2 task) {
        if (task.taskId == MessageTypes.msgType200) {
            configureTask(task);
        } else if (task.taskId == MessageTypes.msgType201) {
            configureTaskByUrl(task);
        } else if (task.taskId == MessageTypes.msgType202) {
            setTaskPayload(task);
        } else if (task.taskId == MessageTypes.msgType203) {
            writeTaskBlock(task);
        } else if (task.taskId == MessageTypes.msgType204) {
            writeTaskRangeData(task);
        } else if (task.taskId == MessageTypes.msgType205) {
            pauseTask(task);
        } else if (task.taskId == MessageTypes.msgType206) {
            stopTask(task);
        } else if (task.taskId == MessageTypes.msgType207) {
            finishTask(task);
        } else if (task.taskId == MessageTypes.msgType208) {
            writeTaskRangeWithTime(task);
        } else if (task.taskId == MessageTypes.msgType209) {
            readTaskRange(task);
        } else if (task.taskId == MessageTypes.msgType210) {
            setTaskBlock(task);
        } else if (task.taskId == MessageTypes.msgType211) {
            queryTaskC(task);
        } else if (task.taskId == MessageTypes.msgType212) {
            queryTaskRange(task);
        } else if (task.taskId == MessageTypes.msgType213) {
            queryTaskRangeB(task);
        } else if (task.taskId == MessageTypes.msgType214) {
            queryTaskState(task);
        } else if (task.taskId == MessageTypes.msgType215) {
            refreshActiveTasks(task);
        } else if (task.taskId == MessageTypes.msgType217) {
            // The tracker agent is fetched from Engine on first use and kept for later msgType217
            // commands.
            if (tracker == null) {
                tracker = Engine.getTrackerInstance();
            }
            tracker.loginTracker();
        }
        // Same ending as the other dispatchers. A paused record keeps its fields because its
        // caller may read them after the release.
        if (task.paused) {
            task.semaphore.release();
        } else {
            task.hash = null;
            task.fileName = null;
            task.savePath = null;
            task.urls = null;
            task.worker = null;
        }
    }

    private void dispatchMiscCommand(DownloadTask2 task) {
        if (task.taskId == MessageTypes.msgType300) {
            reportTaskProgress(task);
        } else if (task.taskId == MessageTypes.msgType301) {
            setTaskRangeEnd(task);
        } else if (task.taskId == MessageTypes.msgType302) {
            setTaskRangeBounds(task);
        } else if (task.taskId == MessageTypes.msgType307) {
            checkTaskSpeed(task);
        } else if (task.taskId == MessageTypes.msgType303) {
            updateTaskRange(task);
        } else if (task.taskId == MessageTypes.msgType304) {
            setTaskSegment(task);
        } else if (task.taskId == MessageTypes.msgType305) {
            setTaskSegmentAlt(task);
        } else if (task.taskId == MessageTypes.msgType306) {
        }
        // Same ending as the other dispatchers, run after every command in this group.
        if (task.paused) {
            task.semaphore.release();
        } else {
            task.hash = null;
            task.fileName = null;
            task.savePath = null;
            task.urls = null;
            task.worker = null;
        }
    }

    /**
     * Needs both names. A second open with a save path already in the list replies 0 and creates
     * nothing. Otherwise it replies with the new id; on a fresh manager the first open replies 1
     * and leaves nextTaskId at 2. DownloadHelper.state goes up by one and closeTask takes it back
     * down.
     */
    private boolean openTask(DownloadTask2 task) {
        boolean result = false;
        if (task.fileName == null || task.savePath == null) {
            task.state = 0;
        } else {
            DownloadTask3 t = findTaskByUrl(task.savePath);
            if (t != null) {
                task.state = 0;
            } else {
                // The reply is set before the increment, so it equals the id passed to init.
                task.state = nextTaskId;
                // createTask appends to tasks before init runs, so the new entry is already in the
                // list while it is set up.
                t = createTask();
                t.init(nextTaskId, task.fileName, task.savePath);
                nextTaskId++;
                DownloadHelper.state++;
                result = true;
            }
        }
        return result;
    }

    /**
     * Reached through cancelTaskById; calls start on the task whose id is in threadCount, and does
     * nothing when no task has that id.
     */
    private boolean queryTaskFlagB(DownloadTask2 task) {// 1
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.start();
        }
        return result;
    }

    /**
     * Reached through pauseTaskById; calls stop on the task, and does nothing when the id is
     * unknown.
     */
    private boolean queryTaskFlagC(DownloadTask2 task) {// 2
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.stop();
        }
        return result;
    }

    private boolean doNothing(DownloadTask2 task) {
        return false;
    }

    /**
     * Reached through setTaskFlag, whose flag arrives as blockSize 1 or 0 and picks the argument
     * to delete. The order is delete, then uninit, then removal and the count drop. An exception
     * at any step returns false, and a failure in delete or uninit leaves the task in the list.
     */
    private boolean closeTask(DownloadTask2 task) {
        try {
            boolean result = false;
            DownloadTask3 t = findTaskById(task.threadCount);
            if (t != null) {
                result = true;
                t.delete(task.blockSize > 0);
                t.uninit();
                tasks.remove(t);
                DownloadHelper.state--;
            }
            return result;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Replies 1 whenever the task exists, whatever fillTaskInfo returns. submitTaskWithListener
     * turns that reply into true. worker is the TaskState the caller handed in.
     */
    private boolean startTask(DownloadTask2 task) {
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            task.state = 1;
            result = t.fillTaskInfo(task.worker);
        } else {
            task.state = 0;
        }
        return result;
    }

    /**
     * Writes the task's status string into the caller's urls[0], so the array from
     * queryTaskWithUrls must have at least one slot. The reply is the task's error code, or 0 when
     * the id is unknown.
     */
    private boolean fetchTaskInfo(DownloadTask2 task) {// 6
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            task.urls[0] = t.buildStatusString();
            task.state = t.getErrorCode();
            result = true;
        } else {
            task.state = 0;
        }
        return result;
    }

    /**
     * Like fetchTaskInfo but returns the location log in urls[0]; urls must be non-null with at
     * least one slot.
     */
    private boolean fetchTaskStatus(DownloadTask2 task) {// 18
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            task.state = t.getErrorCode();
            task.urls[0] = t.getLocationLog();
            result = true;
        } else {
            task.state = 0;
        }
        return result;
    }

    /**
     * Each task gets delete(false) then uninit before the list is emptied. nextTaskId is not
     * reset, so ids keep rising across flushes. An exception stops the pass before clear and still
     * returns true.
     */
    private boolean closeAllTasks() {// 8
        try {
            for (int i = 0; i < tasks.size(); i++) {
                DownloadTask3 t = tasks.get(i);
                if (t != null) {
                    t.delete(false);
                    t.uninit();
                }
            }
            tasks.clear();
            return true;
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * The key is in fileName and the value text in savePath. "timeout" sets the wait bound for
     * paused callers and "nat_model" sets retryTimes. An unknown key still returns true; text that
     * doesn't parse, or a null key, is caught and returns false with nothing changed.
     */
    private boolean parseSetting(DownloadTask2 task) {// 15
        boolean result = false;
        try {
            if (task.fileName.equals("timeout")) {
                DownloadHelper.pollIntervalSeconds = Integer.parseInt(task.savePath);
            } else if (task.fileName.equals("nat_model")) {
                DownloadHelper.retryTimes = Integer.parseInt(task.savePath);
            }
            result = true;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Same keys as parseSetting, but the value arrives already numeric in blockSize. A null key
     * throws out to the loop's exception handler.
     */
    private boolean applySetting(DownloadTask2 task) {// 16
        if (task.fileName.equals("timeout")) {
            DownloadHelper.pollIntervalSeconds = task.blockSize;
        } else if (task.fileName.equals("nat_model")) {
            DownloadHelper.retryTimes = task.blockSize;
        }
        return true;
    }

    /**
     * Forwards fileName, savePath and urls to setParam, and returns false in every case.
     */
    private boolean updateTaskParams(DownloadTask2 task) {// 17
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.setParam(task.fileName, task.savePath, task.urls);
        }
        return result;
    }

    /**
     * addTaskUrls puts its hash string in fileName and its length in maxConnections, which reach
     * onPieceInfo with the url array.
     */
    private boolean setTaskUrls(DownloadTask2 task) {// 100
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onPieceInfo(task.fileName, task.urls, task.maxConnections);
        }
        return result;
    }

    /**
     * Passes blockSize, the value from setTaskIntValue, to onHttpReady.
     */
    private boolean resumeTask(DownloadTask2 task) {// 101
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onHttpReady(task.blockSize);
        }
        return result;
    }

    /**
     * The second value travels in startTime and is narrowed to int here.
     */
    private boolean setTaskLimit(DownloadTask2 task) {// 102
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onLocationUrl(task.blockSize, (int) task.startTime);
        }
        return result;
    }

    /**
     * Counts retryLimit as sent bytes before the lookup, so the count grows even when the task is
     * gone. The sender passes the same count to addRecvBytes.
     */
    private boolean writeTaskChunk(DownloadTask2 task) {// 103
        addSentBytes(task.retryLimit);
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onHttpData(task.blockSize, task.startTime, task.retryLimit, task.hash);
        }
        return result;
    }

    /**
     * Forwards blockSize and the narrowed startTime to onHttpError.
     */
    private boolean setTaskRange(DownloadTask2 task) {// 104
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onHttpError(task.blockSize, (int) task.startTime);
        }
        return result;
    }

    /**
     * Forwards blockSize to onHttpClosed on the matching task.
     */
    private boolean cancelTask(DownloadTask2 task) {// 105
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onHttpClosed(task.blockSize);
        }
        return result;
    }

    /**
     * Forwards blockSize and the narrowed startTime to onPeerStatus.
     */
    private boolean cancelTaskRange(DownloadTask2 task) {// 109
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onPeerStatus(task.blockSize, (int) task.startTime);
        }
        return result;
    }

    /**
     * writeTaskPacket packs its three ints into startTime, endTime and totalBytes and its sequence
     * number into retryLimit; this handler narrows them back and always returns false.
     */
    private boolean configureTask(DownloadTask2 task) {// 200
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.onP2pPacket(task.retryLimit, task.hash, (int) task.startTime, (int) task.endTime,
                    (int) task.totalBytes);
        }
        return result;
    }

    /**
     * Looks the task up by source name in savePath. It returns true once a name matches, whatever
     * happens after.
     */
    private boolean configureTaskByUrl(DownloadTask2 task) {// 201
        boolean result = false;
        int threadCount = findTaskIdByName(task.savePath, task.savePath.length());
        if (threadCount != -1) {
            DownloadTask3 t = findTaskById(threadCount);
            if (t != null) {
                t.onP2pPacket(task.retryLimit, task.hash, 0, 0, 0);
            }
            result = true;
        }
        return result;
    }

    private boolean ignoreCommand(DownloadTask2 task) {
        return false;
    }

    /**
     * Tries the direct id first. Only records sent with id -1 and a non-null savePath go on to the
     * name lookup, as sendTaskPayload does. Any other miss returns ignoreCommand's false.
     */
    private boolean setTaskPayload(DownloadTask2 task) {// 202
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pMessage((PeerConnection) task.listener);
        } else {
            if (task.threadCount != -1) {
                result = ignoreCommand(task);
            } else if (task.savePath == null) {
                result = ignoreCommand(task);
            } else {
                int threadCount = findTaskIdByName(task.savePath, task.retryLimit);
                if (threadCount == -1) {
                    result = ignoreCommand(task);
                } else {
                    // The id came from a task in the list on this same thread, so the lookup finds
                    // it.
                    t = findTaskById(threadCount);
                    result = t.onP2pMessage((PeerConnection) task.listener);
                }
            }
        }
        return result;
    }

    /**
     * writeTaskData's start, count and data arrive in blockSize, retryLimit and hash.
     */
    private boolean writeTaskBlock(DownloadTask2 task) {// 203
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onPieceHave(task.blockSize, task.retryLimit, task.hash);
        }
        return result;
    }

    /**
     * setTaskRangeValues packs a, b and c into startTime, endTime and totalBytes.
     */
    private boolean writeTaskRangeData(DownloadTask2 task) {// 204
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pCancel(task.blockSize, (int) task.startTime, (int) task.endTime,
                    (int) task.totalBytes);
        }
        return result;
    }

    /**
     * Calls onP2pInterested with blockSize and always returns false.
     */
    private boolean pauseTask(DownloadTask2 task) {// 205
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.onP2pInterested(task.blockSize);
        }
        return result;
    }

    /**
     * Calls onP2pUnchoke with blockSize and always returns false.
     */
    private boolean stopTask(DownloadTask2 task) {// 206
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.onP2pUnchoke(task.blockSize);
        }
        return result;
    }

    /**
     * Calls sendPiece with blockSize and always returns false.
     */
    private boolean finishTask(DownloadTask2 task) {// 207
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.sendPiece(task.blockSize);
        }
        return result;
    }

    /**
     * Adds retryLimit to sentBytes, as writeTaskChunk does. writeTaskChunkPair's two long values
     * are narrowed to int here, so values above Integer.MAX_VALUE wrap.
     */
    private boolean writeTaskRangeWithTime(DownloadTask2 task) {// 208
        addSentBytes(task.retryLimit);
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pData(task.blockSize, (int) task.startTime, (int) task.endTime,
                    task.retryLimit, task.hash);
        }
        return result;
    }

    /**
     * setTaskWindow's a, b and c travel in startTime, endTime and totalBytes.
     */
    private boolean readTaskRange(DownloadTask2 task) {// 209
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pRequest(task.blockSize, (int) task.startTime, (int) task.endTime,
                    (int) task.totalBytes);
        }
        return result;
    }

    /**
     * writeTaskChunkAt's start, count and data feed onP2pMetaFile; the result is dropped and false
     * is returned.
     */
    private boolean setTaskBlock(DownloadTask2 task) {// 210
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.onP2pMetaFile(task.blockSize, task.retryLimit, task.hash);
        }
        return result;
    }

    /**
     * setTaskOffset's index travels in startTime but is not passed on; only blockSize reaches
     * onP2pBitfieldSend.
     */
    private boolean queryTaskC(DownloadTask2 task) {// 211
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pBitfieldSend(task.blockSize);
        }
        return result;
    }

    /**
     * setTaskInterestChange's value travels in startTime and is narrowed here.
     */
    private boolean queryTaskRange(DownloadTask2 task) {// 212
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pInterestChange(task.blockSize, (int) task.startTime);
        }
        return result;
    }

    /**
     * setTaskLength's value travels in startTime and is narrowed here.
     */
    private boolean queryTaskRangeB(DownloadTask2 task) {// 213
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pError(task.blockSize, (int) task.startTime);
        }
        return result;
    }

    /**
     * Sent by setTaskTimeout; only blockSize reaches onP2pRelease.
     */
    private boolean queryTaskState(DownloadTask2 task) {// 214
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onP2pRelease(task.blockSize);
        }
        return result;
    }

    /**
     * Every task whose support mode has bit 0x01 set is asked to log in again; a mode of 3
     * qualifies and 2 does not. The record's target id is ignored.
     */
    private boolean refreshActiveTasks(DownloadTask2 task) {// 215
        boolean result = false;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask3 t = tasks.get(i);
            if ((t.getSupportMode() & 0x01) != 0) {
                t.onP2pRelogin();
            }
        }
        return result;
    }

    /**
     * Sent by setTaskRangeWindow; both values arrive through startTime and endTime.
     */
    private boolean reportTaskProgress(DownloadTask2 task) {// 300
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onFileError((int) task.startTime, (int) task.endTime);
        }
        return result;
    }

    /**
     * Sent by updateTaskWindow; start comes in blockSize and a and b in startTime and endTime.
     */
    private boolean setTaskRangeEnd(DownloadTask2 task) {// 301
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onDiskWriteError(task.blockSize, (int) task.startTime, (int) task.endTime);
        }
        return result;
    }

    /**
     * Sent by resetTaskWindow with the same layout as setTaskRangeEnd.
     */
    private boolean setTaskRangeBounds(DownloadTask2 task) {// 302
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onDiskCheckOps(task.blockSize, (int) task.startTime, (int) task.endTime);
        }
        return result;
    }

    /**
     * Public, unlike the other handlers, so a direct call reads tasks on the caller's thread
     * rather than the loop thread.
     */
    public boolean checkTaskSpeed(DownloadTask2 task) {// 307
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            result = t.onDiskCheckStatus((int) task.startTime);
        }
        return result;
    }

    /**
     * Passes startTime unnarrowed, while endTime and totalBytes are narrowed to int.
     */
    private boolean updateTaskRange(DownloadTask2 task) {// 303
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.onDiskData(task.blockSize, task.startTime, task.retryLimit, task.hash,
                    (int) task.endTime, (int) task.totalBytes);
        }
        return result;
    }

    /**
     * Sent by setTaskSpeedLimit, one of the types placed at the head of the queue.
     */
    private boolean setTaskSegment(DownloadTask2 task) {// 304
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.onRenameDone((int) task.startTime, (int) task.endTime);
        }
        return result;
    }

    /**
     * Sent by setTaskPriority; the two values arrive in startTime and endTime.
     */
    private boolean setTaskSegmentAlt(DownloadTask2 task) {// 305
        boolean result = false;
        DownloadTask3 t = findTaskById(task.threadCount);
        if (t != null) {
            t.onHashDone((int) task.startTime, (int) task.endTime);
        }
        return result;
    }

    /**
     * Appends before returning, so callers must not add the task again.
     */
    private DownloadTask3 createTask() {
        DownloadTask3 task = new DownloadTask3();
        tasks.add(task);
        return task;
    }

    /**
     * Compares save paths exactly and with case; the first match wins.
     */
    private DownloadTask3 findTaskByUrl(String url) {
        DownloadTask3 result = null;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask3 t = tasks.get(i);
            if (t.getSavePath().equals(url)) {
                result = t;
                break;
            }
        }
        return result;
    }

    /**
     * Ids start at 1, so 0 and -1 match nothing unless a task reports such an id.
     */
    private DownloadTask3 findTaskById(int taskId) {
        DownloadTask3 result = null;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask3 t = tasks.get(i);
            if (taskId == t.getTaskId()) {
                result = t;
                break;
            }
        }
        return result;
    }

    /**
     * Only tasks with support bit 0x01 take part in the match. The first match on the source name,
     * ignoring case, wins, and -1 means no match. The length argument is not used in the
     * comparison.
     */
    private int findTaskIdByName(String name, int length) {
        int result = -1;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadTask3 t = tasks.get(i);
            if ((t.getSupportMode() & 0x01) == 0) {
                continue;
            }
            String s = t.getSourceName();
            if (s != null && s.equalsIgnoreCase(name)) {
                result = t.getTaskId();
                break;
            }
        }
        return result;
    }

    /**
     * Starts the loop at most once for this manager. The pool thread is never shut down here.
     * DownloadHelper.running is set to the opposite of this object's flag.
     */
    public int start() {
        int result = 0;
        if (!running) {
            running = true;
            DownloadHelper.running = false;
            // After a stop, a new start only sets the flags again; the first loop thread has kept
            // running the whole time.
            if (!loopStarted) {
                loopStarted = true;
                ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
                cachedThreadPool.submit(new TaskLoop());
            }
        }
        return result;
    }

    /**
     * Sets DownloadHelper.running to the reverse of this object's flag. flushQueue waits for the
     * loop to close all tasks or for the poll interval, so stop can block.
     */
    public int stop() {
        int result = 0;
        if (running) {
            running = false;
            DownloadHelper.running = true;
            flushQueue();
        }
        return result;
    }

    /**
     * Blocks until openTask has run. It returns the new task id, or 0 when a name is null or the
     * save path is already open.
     */
    public int addTask(String fileName, String saveName) {
        return sendCommandWithStrings(0, MessageTypes.msgType0, true, 0, fileName, saveName);
    }

    /**
     * Fire-and-forget; true even when the value text fails to parse on the loop thread.
     */
    public boolean setTaskString(String key, String value) {
        sendCommandWithStrings(0, MessageTypes.msgType15, false, 0, key, value);
        return true;
    }

    /**
     * The int value rides in blockSize and savePath stays null.
     */
    public boolean setTaskInt(String key, int value) {
        sendCommandWithStrings(0, MessageTypes.msgType16, false, value, key, null);
        return true;
    }

    /**
     * The long value rides in startTime, which updateTaskParams does not read.
     */
    public boolean setTaskStringLong(int taskId, String fileName, String saveName, long value) {
        sendCommandFull(taskId, MessageTypes.msgType17, false, 0, 0, null, fileName, saveName, null,
                value, 0, 0, 0, null, null);
        return true;
    }

    /**
     * Routed to queryTaskFlagB, which calls start on the task.
     */
    public boolean cancelTaskById(int taskId) {
        sendCommand(taskId, MessageTypes.msgType1, false, 0);
        return true;
    }

    /**
     * Routed to queryTaskFlagC, which calls stop on the task; it is one of the types placed at the
     * head of the queue.
     */
    public boolean pauseTaskById(int taskId) {
        sendCommand(taskId, MessageTypes.msgType2, false, 0);
        return true;
    }

    /**
     * Routed to closeTask; true becomes blockSize 1 and so delete(true).
     */
    public boolean setTaskFlag(int taskId, boolean value) {
        sendCommand(taskId, MessageTypes.msgType4, false, (value ? 1 : 0));
        return true;
    }

    /**
     * Blocks until startTask runs; true means the id was found, even if fillTaskInfo failed.
     */
    public boolean submitTaskWithListener(int taskId, TaskState listener) {
        int result = sendCommandFull(taskId, MessageTypes.msgType5, true, 0, 0, null, null, null,
                listener, 0, 0, 0, 0, null, null);
        return result > 0;
    }

    /**
     * Blocks; on return urls[0] holds the status string and the result is the task's error code,
     * or 0 for an unknown id.
     */
    public int queryTaskWithUrls(int taskId, String[] urls) {
        return sendCommandFull(taskId, MessageTypes.msgType6, true, 0, 0, null, null, null, null, 0,
                0, 0, 0, urls, null);
    }

    /**
     * Blocks while closeAllTasks runs on the loop thread.
     */
    public int flushQueue() {
        return sendCommandWithStrings(0, MessageTypes.msgType8, true, 0, null, null);
    }

    /**
     * The length goes into both startTime and maxConnections; setTaskUrls reads only
     * maxConnections.
     */
    public boolean addTaskUrls(int taskId, String hash, int length, String[] urls) {
        sendCommandFull(taskId, MessageTypes.msgType100, false, 0, 0, null, hash, null, null,
                length, 0, 0, length, urls, null);
        return true;
    }

    /**
     * The value rides in blockSize, which resumeTask passes to onHttpReady.
     */
    public boolean setTaskIntValue(int taskId, int value) {
        sendCommand(taskId, MessageTypes.msgType101, false, value);
        return true;
    }

    /**
     * a goes in blockSize and b in startTime, matching what setTaskLimit reads.
     */
    public boolean setTaskPairValue(int taskId, int a, int b) {
        sendCommandWithLongs(taskId, MessageTypes.msgType102, false, a, b, 0);
        return true;
    }

    /**
     * Counts count into recvBytes on the caller's thread; the long offset rides in startTime and
     * count in retryLimit.
     */
    public boolean writeTaskChunkBytes(int taskId, int start, long a, int count, byte[] data) {
        addRecvBytes(count);
        sendCommandFull(taskId, MessageTypes.msgType103, false, start, count, data, null, null,
                null, a, 0, 0, 0, null, null);
        return true;
    }

    /**
     * start rides in blockSize and size in startTime.
     */
    public boolean setTaskBlockSize(int taskId, int start, int size) {
        sendCommandFull(taskId, MessageTypes.msgType104, false, start, 0, null, null, null, null,
                size, 0, 0, 0, null, null);
        return true;
    }

    public boolean deleteTaskBlock(int taskId, int start, int size) {
        sendCommandFull(taskId, MessageTypes.msgType109, false, start, 0, null, null, null, null,
                size, 0, 0, 0, null, null);
        return true;
    }

    /**
     * seq goes in retryLimit and start, size and count in startTime, endTime and totalBytes.
     */
    public boolean writeTaskPacket(int taskId, int start, int size, int count, int seq,
                                   byte[] data) {
        sendCommandFull(taskId, MessageTypes.msgType200, false, 0, seq, data, null, null, null,
                start, size, count, 0, null, null);
        return true;
    }

    /**
     * The hash length rides in retryLimit, which setTaskPayload uses as the length for the name
     * lookup. Id -1 and the hash in hex as savePath make setTaskPayload look the task up by name.
     */
    public boolean sendTaskPayload(byte[] hash, PeerConnection listener) {
        sendCommandFull(-1, MessageTypes.msgType202, false, 0, hash.length, hash, null,
                DownloadHelper.bytesToHex(hash), null, 0, 0, 0, 0, null, listener);
        return true;
    }

    /**
     * start, count and data map to blockSize, retryLimit and hash for writeTaskBlock.
     */
    public boolean writeTaskData(int taskId, int start, int count, byte[] data) {
        sendCommandFull(taskId, MessageTypes.msgType203, false, start, count, data, null, null,
                null, 0, 0, 0, 0, null, null);
        return true;
    }

    /**
     * start goes in blockSize and a, b and c in startTime, endTime and totalBytes.
     */
    public boolean setTaskRangeValues(int taskId, int start, int a, int b, int c) {
        sendCommandFull(taskId, MessageTypes.msgType204, false, start, 0, null, null, null, null, a,
                b, c, 0, null, null);
        return true;
    }

    public boolean setTaskLimitValue(int taskId, int value) {
        sendCommand(taskId, MessageTypes.msgType205, false, value);
        return true;
    }

    public boolean removeTaskRange(int taskId, int value) {
        sendCommand(taskId, MessageTypes.msgType206, false, value);
        return true;
    }

    /**
     * index rides in startTime, which queryTaskC does not read.
     */
    public boolean setTaskOffset(int taskId, int start, int index) {
        sendCommandFull(taskId, MessageTypes.msgType211, false, start, 0, null, null, null, null,
                index, 0, 0, 0, null, null);
        return true;
    }

    public boolean setTaskRetryCount(int taskId, int value) {
        sendCommand(taskId, MessageTypes.msgType207, false, value);
        return true;
    }

    /**
     * Counts count into recvBytes here; both longs are narrowed to int when the loop handles the
     * record.
     */
    public boolean writeTaskChunkPair(int taskId, int start, long a, long b, int count,
                                      byte[] data) {
        addRecvBytes(count);
        sendCommandFull(taskId, MessageTypes.msgType208, false, start, count, data, null, null,
                null, a, b, 0, 0, null, null);
        return true;
    }

    public boolean setTaskWindow(int taskId, int start, int a, int b, int c) {
        sendCommandFull(taskId, MessageTypes.msgType209, false, start, 0, null, null, null, null, a,
                b, c, 0, null, null);
        return true;
    }

    /**
     * Routed to setTaskBlock, which ignores the result of onP2pMetaFile.
     */
    public boolean writeTaskChunkAt(int taskId, int start, int count, byte[] data) {
        sendCommandFull(taskId, MessageTypes.msgType210, false, start, count, data, null, null,
                null, 0, 0, 0, 0, null, null);
        return true;
    }

    /**
     * Routed to setTaskRangeBounds.
     */
    public boolean resetTaskWindow(int taskId, int start, int a, int b) {
        sendCommandFull(taskId, MessageTypes.msgType302, false, start, 0, null, null, null, null, a,
                b, 0, 0, null, null);
        return true;
    }

    /**
     * Routed to reportTaskProgress with a and b in startTime and endTime.
     */
    public boolean setTaskRangeWindow(int taskId, int a, int b) {
        sendCommandFull(taskId, MessageTypes.msgType300, false, 0, 0, null, null, null, null, a, b,
                0, 0, null, null);
        return true;
    }

    /**
     * Routed to checkTaskSpeed with the value in startTime.
     */
    public boolean setTaskSize(int taskId, int value) {
        sendCommandFull(taskId, MessageTypes.msgType307, false, 0, 0, null, null, null, null, value,
                0, 0, 0, null, null);
        return true;
    }

    /**
     * msgType304 is one of the types placed at the head of the queue.
     */
    public boolean setTaskSpeedLimit(int taskId, int a, int b) {
        sendCommandFull(taskId, MessageTypes.msgType304, false, 0, 0, null, null, null, null, a, b,
                0, 0, null, null);
        return true;
    }

    public boolean setTaskPriority(int taskId, int a, int b) {
        sendCommandFull(taskId, MessageTypes.msgType305, false, 0, 0, null, null, null, null, a, b,
                0, 0, null, null);
        return true;
    }

    /**
     * Routed to setTaskRangeEnd.
     */
    public boolean updateTaskWindow(int taskId, int start, int a, int b) {
        sendCommandFull(taskId, MessageTypes.msgType301, false, start, 0, null, null, null, null, a,
                b, 0, 0, null, null);
        return true;
    }

    /**
     * Routed to queryTaskState; the value rides in blockSize.
     */
    public boolean setTaskTimeout(int taskId, int value) {
        sendCommand(taskId, MessageTypes.msgType214, false, value);
        return true;
    }

    /**
     * Routed to queryTaskRange with value in startTime.
     */
    public boolean setTaskInterestChange(int taskId, int start, int value) {
        sendCommandFull(taskId, MessageTypes.msgType212, false, start, 0, null, null, null, null,
                value, 0, 0, 0, null, null);
        return true;
    }

    /**
     * Routed to queryTaskRangeB with value in startTime.
     */
    public boolean setTaskLength(int taskId, int start, int value) {
        sendCommandFull(taskId, MessageTypes.msgType213, false, start, 0, null, null, null, null,
                value, 0, 0, 0, null, null);
        return true;
    }

    /**
     * Fire-and-forget; the loop logs the tracker in on its own thread.
     */
    public boolean startAllTasks() {// 217
        sendCommandFull(0, MessageTypes.msgType217, false, 0, 0, null, null, null, null,
                0, 0, 0, 0, null, null);
        return true;
    }

    /**
     * Integer percent of capacity, truncated; 256 queued of 1024 gives 25, and 10 queued gives 0.
     * It also raises DownloadHelper.activeTasks to the largest queue length seen.
     */
    public int getCacheUsagePercent() {
        int length = commandQueue.size();
        if (length > DownloadHelper.activeTasks) {
            DownloadHelper.activeTasks = length;
        }
        return length * 100 / queueCapacity;
    }

    public long getRecvBytes() {
        return recvBytes;
    }

    public long getSentBytes() {
        return sentBytes;
    }
}
