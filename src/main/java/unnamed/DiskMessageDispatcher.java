/*
 * Runs file operations for download tasks on one background thread. Public methods pack their
 * arguments into a DiskMessage and push it onto the ring buffer; MessageLoop polls it and routes
 * it by type to a handler, which looks up the matching DownloadFile by task ID. Create, rename,
 * stop and pause-all messages go through the urgent push, and all other types through the normal
 * push. Only writeData and stop block, each on its own semaphore that the loop releases after
 * handling or on an exception; the other calls return at once. The task list is read and changed
 * only on the loop thread, while the byte counters are shared statics.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class DiskMessageDispatcher {

    /**
     * Message type codes: dispatchMessage compares msg.type against them, and sendMessage uses
     * four of them to choose the urgent push.
     */
    private static int OP_CREATE = 0;
    private static int OP_NOOP = 1;
    private static int OP_IDLE = 2;
    private static int OP_WRITE = 3;
    private static int OP_READ = 4;
    private static int OP_SET_MODE = 5;
    private static int OP_STOP = 6;
    private static int OP_SET_LIMIT = 7;
    private static int OP_SET_PATH = 8;
    private static int OP_REMOVE = 9;
    private static int OP_SET_NAME = 10;
    private static int OP_RESERVED = 11;
    private static int OP_PAUSE_ALL = 12;

    /**
     * Static, so they are shared by every dispatcher instance. writeAt adds to totalBytesIn on the
     * caller's thread, and handleRead adds to totalBytesOut only when no task matches;
     * getQueueUsagePercent publishes their difference.
     */
    public static volatile long totalBytesIn = 0;
    public static volatile long totalBytesOut = 0;

    private boolean started = false;
    private boolean loopStarted = false;
    /**
     * Capacity given to the ring buffer and the divisor in getQueueUsagePercent, so 512 queued
     * messages report 50.
     */
    private int bufferSize = 1024;
    final CommandQueue ringBuffer = new CommandQueue(bufferSize);
    private List<DownloadFile> tasks = new ArrayList<DownloadFile>();

    /**
     * Runs forever on the executor thread; start() submits it only once.
     */
    class MessageLoop implements Runnable {
        @Override
        public void run() {
            // Time of the last tickTasks run; the baseline resets each time a tick happens.
            long currentTimeMillis = System.currentTimeMillis();
            boolean active = false;
            while (true) {
                DiskMessage msg = null;
                try {
                    // no wait while tasks still have pending work, a long wait when there are no tasks
                    int n = active ? 0 : ((tasks.size() > 0) ? 100 : 600000);
                    // A null result means no message arrived, and the pass still runs the activity
                    // check and the periodic tick.
                    msg = (DiskMessage) ringBuffer.poll(n);
                    if (msg != null) {
                        DiskMessageDispatcher.this.dispatchMessage(msg);
                        msg = null;
                    }
                    // The result sets the next poll wait, so a task that still reports work keeps
                    // getting driven on every pass with no wait.
                    active = DiskMessageDispatcher.this.hasActiveTask(10);
                    DownloadHelper.successCount = DiskMessageDispatcher.this.getQueueUsagePercent();
                    final long currentTimeMillis2 = System.currentTimeMillis();
                    // Example: last tick at 1000 and now 1101 gives 101 > 100, so tasks tick and
                    // the baseline becomes 1101. A clock that moved backwards (now 900) also
                    // ticks, which resets the baseline instead of stalling ticks until the clock
                    // passes the old value again.
                    if (currentTimeMillis2 - currentTimeMillis > 100L || currentTimeMillis2 < currentTimeMillis) {
                        DiskMessageDispatcher.this.tickTasks(currentTimeMillis2);
                        currentTimeMillis = currentTimeMillis2;
                    }
                } catch (Exception ex) {
                    // msg is set back to null after a successful dispatch, so it is non-null here
                    // only when dispatchMessage threw. A blocked sender is then released with -1
                    // instead of waiting out its timeout.
                    if (msg != null && msg.waitForResult) {
                        msg.result = -1;
                        msg.waitSemaphore.release();
                    }
                    if (DownloadHelper.debugMode) {
                        StringWriter writer = new StringWriter();
                        ex.printStackTrace(new PrintWriter(writer));
                        Logger3.logError("DiskMsg run exception!" + writer.toString());
                    }
                    // No exception ends the loop; it goes straight back to polling.
                    continue;
                } catch (OutOfMemoryError outOfMemoryError) {
                    // Only the first OutOfMemoryError, while connectCount is still 0, overwrites
                    // these DownloadHelper values; later ones are ignored and the loop carries on.
                    if (DownloadHelper.connectCount == 0) {
                        DownloadHelper.connectCount = 1;
                        DownloadHelper.lastUpdateTime = System.currentTimeMillis();
                        DownloadHelper.maxFileSize = 3145728;
                        DownloadHelper.bufferBytes = 524288;
                    }
                    continue;
                }
            }
        }
    }
  
    /**
     * Calls verifyNextHashes on every task with no early exit, so each task gets its turn on each
     * pass. Returns true if any task reported true; an empty list gives false, which lets the loop
     * wait.
     */
    private boolean hasActiveTask(int maxDuration) {
        boolean result = false;
        for (int size = this.tasks.size(), i = 0; i < size; ++i) {
            result |= this.tasks.get(i).verifyNextHashes(maxDuration);
        }
        return result;
    }
    
    
    /**
     * Builds and queues one message. With copyData the first length bytes of data are copied;
     * otherwise the caller's array is passed as is and is read later on the loop thread. With
     * waitForResult the caller blocks for at most pollIntervalSeconds seconds and then returns
     * whatever msg.result holds at that moment. An interrupt returns -1.
     */
    private int sendMessage(int taskId, int type, boolean waitForResult, int intArg, long offset, byte[] data, int length, String text, boolean flagArg, boolean copyData) {
        DiskMessage msg = new DiskMessage();
        msg.taskId = taskId;
        msg.intArg = intArg;
        msg.type = type;
        msg.length = length;
        msg.flagArg = flagArg;
        if (!copyData) {
            msg.data = data;
        } 
        else {
        	msg.data = new byte[length];
            System.arraycopy(data, 0, msg.data, 0, length);
        }
        msg.offset = offset;
        msg.waitForResult = waitForResult;
        msg.text = text;
        if (waitForResult) {
            // Created with zero permits, so tryAcquire succeeds only after the loop releases it.
            msg.waitSemaphore = new Semaphore(0, true);
        }
        try {
            if (type != OP_SET_NAME && type != OP_PAUSE_ALL && type != OP_CREATE && type != OP_STOP) {
                ringBuffer.push(msg);
            } 
            else {
                ringBuffer.pushUrgent(msg);
            }
            if (waitForResult) {
                // Example: a pollIntervalSeconds of 5 gives a wait of up to 5000 ms.
                msg.waitSemaphore.tryAcquire(1000 * DownloadHelper.pollIntervalSeconds, TimeUnit.MILLISECONDS);
            }
        } 
        catch (InterruptedException e) {
        	if (DownloadHelper.debugMode) {
	            StringWriter errors = new StringWriter();
	            e.printStackTrace(new PrintWriter(errors));
	            Logger3.logError("sendmsg exception " + errors.toString());
        	}
            // Catching InterruptedException clears the thread's interrupt flag, so this sets it
            // again for callers further up the stack.
            Thread.currentThread().interrupt();
            return -1;
        }
        return msg.result;
    }


    /**
     * Handler return values are ignored. After handling, a waiting sender is released; for
     * fire-and-forget messages the references to data and text are dropped instead.
     */
    private void dispatchMessage(DiskMessage msg) {
        if (msg.type == OP_CREATE) {
            handleCreate(msg);
        } 
        else {
            if (msg.type == OP_NOOP || msg.type == OP_IDLE) {
                // nothing to do for these types
            } 
            else if (msg.type == OP_WRITE) {
                handleWrite(msg);
            } 
            else if (msg.type == OP_READ) {
                handleRead(msg);
            } 
            else if (msg.type == OP_SET_MODE) {
                handleSetMode(msg);
            } 
            else if (msg.type == OP_STOP) {
                handleStop(msg);
            } 
            else if (msg.type == OP_SET_LIMIT) {
                handleSetRange(msg);
            } 
            else if (msg.type == OP_SET_PATH) {
                handleSetPath(msg);
            } 
            else if (msg.type == OP_REMOVE) {
                handleRemove(msg);
            } 
            else if (msg.type == OP_SET_NAME) {
                handleSetName(msg);
            } 
            else if (msg.type == OP_PAUSE_ALL) {
                handlePauseAll(msg);
            }
        }
        // Releasing after the handler means a blocked writeData or stop resumes only once its
        // operation has run.
        if (msg.waitForResult) {
            msg.waitSemaphore.release();
        } 
        else {
            msg.data = null;
            msg.text = null;
        }
    }

    /**
     * Gives every task the same timestamp for its periodic work.
     */
    private void tickTasks(long now) {
        for (int i = 0; i < this.tasks.size(); i++) {
            this.tasks.get(i).tick(now);
        }
    }

    /**
     * Linear search in which the first match wins. It returns null when no task matches, and each
     * handler then skips the message.
     */
    private DownloadFile findTask(int taskId) {
        int count = this.tasks.size();
        for (int i = 0; i < count; ++i) {
            DownloadFile dt = this.tasks.get(i);
            if (dt.getTaskId() == taskId) {
                return dt;
            }
        }
        return null;
    }
    
    private void addTask(DownloadFile task) {
        this.tasks.add(task);
    }

    /**
     * Closes the file, passing deleteContent through, before taking the task out of the list. The
     * break is needed because removal shifts later indices and makes count stale.
     */
    private void removeTask(int taskId, boolean deleteContent) {
        for (int count = this.tasks.size(), i = 0; i < count; ++i) {
            DownloadFile task = this.tasks.get(i);
            if (task.getTaskId() == taskId) {
                task.closeFile(deleteContent);
                this.tasks.remove(i);
                break;
            }
        }
    }
    
    /**
     * A create for an existing task ID changes nothing, and its arguments are ignored. From
     * writeData, offset holds the file size, intArg > 0 the first flag, flagArg isRemove and text
     * the path.
     */
    private boolean handleCreate(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task == null) {
            task = new DownloadFile(diskMessage.taskId, diskMessage.offset, diskMessage.data, diskMessage.intArg > 0, diskMessage.flagArg);
            task.openFile(diskMessage.text, diskMessage.offset);
            this.addTask(task);
        }
        return true;
    }

    private boolean handleWrite(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task != null) {
        	task.setFileHashes(diskMessage.data, diskMessage.length);
        }
        return false;
    }

    /**
     * Carries the data from writeAt. With no matching task the bytes are added to totalBytesOut,
     * so they drop out of the in-minus-out figure.
     */
    private boolean handleRead(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task != null) {
            task.queueWrite(diskMessage.offset, diskMessage.data, diskMessage.length);
        } else {
            totalBytesOut += diskMessage.length;
        }
        return true;
    }

    private boolean handleSetRange(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task != null) {
        	task.hookFill(diskMessage.intArg, diskMessage.offset, diskMessage.length);
        }
        return true;
    }

    private boolean handleSetMode(DiskMessage diskMessage) {
        DownloadFile task = this.findTask(diskMessage.taskId);
        if (task != null) {
        	task.hookBlock(diskMessage.intArg);
        }
        return true;
    }

    private boolean handleStop(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task != null) {
        	task.reportCheckResult();
        }
        return true;
    }

    /**
     * Sent by setPaused; its flag arrives as intArg and becomes removeTask's deleteContent
     * argument.
     */
    private boolean handleRemove(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task != null) {
            removeTask(diskMessage.taskId, diskMessage.intArg > 0);
        }
        return false;
    }

    private boolean handleSetName(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task != null) {
        	task.completeFile(diskMessage.text);
        }
        return true;
    }

    private boolean handleSetPath(DiskMessage diskMessage) {
        DownloadFile task = findTask(diskMessage.taskId);
        if (task != null) {
        	task.setExpectedHash(diskMessage.text);
        }
        return false;
    }

    /**
     * Closes every task's file with the same delete flag taken from intArg (stop sends 0), but
     * leaves every task in the list.
     */
    private boolean handlePauseAll(DiskMessage diskMessage) {
        for (int i = 0; i < this.tasks.size(); i++) {
        	DownloadFile task = this.tasks.get(i);
        	task.closeFile(diskMessage.intArg > 0);
        }
        return true;
    }

    /**
     * The loop is submitted at most once per instance: loopStarted stays true after stop, so a
     * later start only sets started again.
     */
    public boolean start() {
        if (!this.started) {
            this.started = true;
            if (!this.loopStarted) {
                this.loopStarted = true;
                ExecutorService es = Executors.newCachedThreadPool();
                es.submit(new MessageLoop());
            }
        }
        return true;
    }

    /**
     * Blocks until the loop has closed all task files or the wait times out, then clears started;
     * the loop thread keeps running.
     */
    public boolean stop() {
        sendMessage(0, OP_PAUSE_ALL, true, 0, 0, null, 0, null, false, false);
        this.started = false;
        return true;
    }

    /**
     * Blocking create. It returns true only when result is 0, so a handler exception (-1) gives
     * false.
     */
    public boolean writeData(int fileID, String filePath, long fileSize, byte[] fileData, int length, boolean first, boolean isRemove)
    {
        return this.sendMessage(fileID, OP_CREATE, true, first ? 1 : 0, fileSize, fileData, length, filePath, isRemove, false) == 0;
    }

    public boolean writeBytes(int taskId, byte[] data, int length) {
        return sendMessage(taskId, OP_WRITE, false, 0, 0, data, length, null, false, false) == 0;
    }

    /**
     * Counted on the caller's thread before the message is queued.
     */
    public boolean writeAt(int taskId, long offset, byte[] data, int length) {
        totalBytesIn += length;
        return sendMessage(taskId, OP_READ, false, 0, offset, data, length, null, false, false) == 0;
    }

    /**
     * Handled by handleSetRange, which passes limit, offset and length to hookFill.
     */
    public boolean setSpeedLimit(int taskId, int limit, long offset, int length) {
        return sendMessage(taskId, OP_SET_LIMIT, false, limit, offset, null, length, null, false, false) == 0;
    }

    public boolean setPaused(int taskId, boolean paused) {
        return sendMessage(taskId, OP_REMOVE, false, paused ? 1 : 0, 0, null, 0, null, false, false) == 0;
    }

    public boolean closeTask(int taskId) {
        return sendMessage(taskId, OP_STOP, false, 0, 0, null, 0, null, false, false) == 0;
    }

    public boolean setName(int taskId, String name) {
        return sendMessage(taskId, OP_SET_NAME, false, 0, 0, null, 0, name, false, false) == 0;
    }

    public boolean setPath(int taskId, String path) {
        return sendMessage(taskId, OP_SET_PATH, false, 0, 0, null, 0, path, false, false) == 0;
    }

    /**
     * Also updates DownloadHelper: downloadedBytes gets in minus out, lastOffset keeps the highest
     * such value seen, and failedTasks the largest queue size seen. Integer division rounds down:
     * 5 of 1024 gives 0 and 1023 gives 99.
     */
    public int getQueueUsagePercent() {
         DownloadHelper.downloadedBytes = totalBytesIn - totalBytesOut;
        if ( DownloadHelper.downloadedBytes >  DownloadHelper.lastOffset) {
        	 DownloadHelper.lastOffset =  DownloadHelper.downloadedBytes;
        }
        int size = ringBuffer.size();
        if (size >  DownloadHelper.failedTasks) {
        	 DownloadHelper.failedTasks = size;
        }
        return size * 100 / bufferSize;
    }

    public long getTotalBytesIn() {
        return totalBytesIn;
    }

    public long getTotalBytesOut() {
        return totalBytesOut;
    }
    
}
