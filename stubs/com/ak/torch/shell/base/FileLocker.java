// Stand-in for the Torch ad SDK (com.ak.torch.shell.base.FileLocker): a cross-process lock on
// a file, so one process at a time sets up the core.
package com.ak.torch.shell.base;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileLocker {
    private final String path;
    private RandomAccessFile file;
    private FileLock lock;

    public FileLocker(String path) {
        this.path = path;
    }

    /** Tries every intervalMs until timeoutMs has passed; true once the lock is held. */
    public boolean tryLockTimeWait(long timeoutMs, long intervalMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            try {
                if (file == null) {
                    file = new RandomAccessFile(path, "rw");
                }
                lock = file.getChannel().tryLock();
                if (lock != null) {
                    return true;
                }
            } catch (Exception ignore) {
            }
            try {
                Thread.sleep(intervalMs);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public void unlock() {
        try {
            if (lock != null) {
                lock.release();
            }
            if (file != null) {
                file.close();
            }
        } catch (Exception ignore) {
        }
        lock = null;
        file = null;
    }
}
