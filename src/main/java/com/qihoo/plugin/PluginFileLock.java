package com.qihoo.plugin;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

/**
 * A lock on a file in the app's files folder, so that only one process at a time works on what it
 * guards (e.g. the injected plug-in's files).
 */
public class PluginFileLock {
    private final File file;
    private RandomAccessFile raf;
    private FileLock fileLock;

    public PluginFileLock(Context context, String name) {
        this.file = new File(context.getFilesDir(), name);
    }

    /**
     * Blocks until no other process holds the lock.
     */
    public void lock() throws IOException {
        raf = new RandomAccessFile(file, "rw");
        fileLock = raf.getChannel().lock();
    }

    public void unlock() {
        try {
            if (fileLock != null) {
                fileLock.release();
            }
            if (raf != null) {
                raf.close();
            }
        } catch (IOException e) {
            // the lock goes with the closed file
        }
        fileLock = null;
        raf = null;
    }
}
