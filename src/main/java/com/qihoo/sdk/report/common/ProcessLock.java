package com.qihoo.sdk.report.common;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A named lock held across threads and processes: a lock per name inside the process, and a file
 * lock between processes.
 */
public class ProcessLock {
    private static final Map<String, ReentrantLock> LOCKS = new HashMap<String, ReentrantLock>();

    private final ReentrantLock threadLock;
    private final File file;
    private RandomAccessFile raf;
    private FileLock fileLock;

    private ProcessLock(ReentrantLock threadLock, File file) {
        this.threadLock = threadLock;
        this.file = file;
    }

    public static ProcessLock obtain(Context context, String name) {
        ReentrantLock lock;
        synchronized (LOCKS) {
            lock = LOCKS.get(name);
            if (lock == null) {
                lock = new ReentrantLock();
                LOCKS.put(name, lock);
            }
        }
        return new ProcessLock(lock, SdkConfig.getFile(context, name + ".lock"));
    }

    public void lock() throws Exception {
        threadLock.lock();
        try {
            fileLock = channel().lock();
        } catch (Exception e) {
            threadLock.unlock();
            throw e;
        }
    }

    public boolean tryLock() {
        if (!threadLock.tryLock()) {
            return false;
        }
        try {
            fileLock = channel().tryLock();
        } catch (Exception e) {
            fileLock = null;
        }
        if (fileLock == null) {
            threadLock.unlock();
            return false;
        }
        return true;
    }

    public void unlock() {
        if (fileLock == null) {
            return;
        }
        try {
            fileLock.release();
        } catch (Exception e) {
        }
        fileLock = null;
        threadLock.unlock();
    }

    public void close() {
        try {
            if (raf != null) {
                raf.close();
            }
        } catch (Exception e) {
        }
        raf = null;
    }

    private FileChannel channel() throws Exception {
        if (raf == null) {
            raf = new RandomAccessFile(file, "rw");
        }
        return raf.getChannel();
    }
}
