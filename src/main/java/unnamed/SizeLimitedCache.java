/*
 * File cache that keeps the total size of its files under maxSize by deleting the file with the
 * oldest access time first. currentSize holds the running total in sizeOf units, and
 * lastModifiedMap holds the last access time of each file. Both are filled for existing files by a
 * background scan started in the constructor, so they can be incomplete just after construction.
 */
package unnamed;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class SizeLimitedCache extends FileCache {
    /**
     * Iterating over this synchronized map requires holding its lock, as evictOldest does.
     */
    private final Map<File, Long> lastModifiedMap = Collections.synchronizedMap
            (new HashMap<File, Long>());
    private final AtomicInteger currentSize;
    private final int maxSize;

    public SizeLimitedCache(File paramFile, CacheConfig paramCacheConfig, int paramInt) {
        super(paramFile, paramCacheConfig);
        this.maxSize = paramInt;
        this.currentSize = new AtomicInteger();
        scanExistingFiles();
    }

    private void scanExistingFiles() {
        new Thread(new Runnable() {
            public void run() {
                int i = 0;
                // Sizes are summed locally and added in one step. A null listing, as for a missing
                // directory, adds nothing.
                File[] arrayOfFile = cacheDir.listFiles();
                if (arrayOfFile != null) {
                    int j = arrayOfFile.length;
                    int k = 0;
                    while (k < j) {
                        File localFile = arrayOfFile[k];
                        i += sizeOf(localFile);
                        lastModifiedMap.put(localFile, Long.valueOf(localFile.lastModified()));
                        k++;
                    }
                    currentSize.addAndGet(i);
                }
            }
        }).start();
    }

    @Override
    public void save(String paramString, File paramFile) {
        int i = 0;
        int j = sizeOf(paramFile);
        int k = this.currentSize.get();
        // Evicts until the new file fits. Example: with maxSize 100, current 90 and a new file of
        // 30, the total of 120 exceeds 100. Evicting a 25-unit file leaves 65, and 65 + 30 fits,
        // so the total ends at 95. If nothing is left to evict, the file is still counted, so the
        // total can pass maxSize.
        if (k + j > this.maxSize) {
            do {
                i = evictOldest();
                if (i == -1) {
                    break;
                }
                k = this.currentSize.addAndGet(-i);

            } while (k + j > this.maxSize);
        }
        this.currentSize.addAndGet(j);
        // The file's mtime and its map entry get the same time, which makes it the newest and last
        // in eviction order.
        Long localLong = Long.valueOf(System.currentTimeMillis());
        paramFile.setLastModified(localLong.longValue());
        this.lastModifiedMap.put(paramFile, localLong);
    }

    @Override
    public File get(String paramString) {
        // Reading refreshes the file's time, so it is evicted later.
        File localFile = super.get(paramString);
        Long localLong = Long.valueOf(System.currentTimeMillis());
        localFile.setLastModified(localLong.longValue());
        this.lastModifiedMap.put(localFile, localLong);
        return localFile;
    }

    /**
     * Returns the freed size of the file with the oldest time. It returns 0 when that file was
     * already gone or could not be deleted, and -1 when no file is tracked. The entry is dropped
     * in every case except -1, so the save loop always moves on.
     */
    private int evictOldest() {
        int i = 0;
        if (this.lastModifiedMap.isEmpty()) {
            return -1;
        }
        Set localSet = this.lastModifiedMap.entrySet();
        File localFile = null;
        Long localLong1 = null;
        synchronized (lastModifiedMap) {
            Iterator localIterator2 = localSet.iterator();
            while (localIterator2.hasNext()) {
                Map.Entry localEntry = (Map.Entry) localIterator2.next();
                if (localFile == null) {
                    localLong1 = (Long) localEntry.getValue();
                    localFile = (File) localEntry.getKey();
                } else {
                    Long localLong2 = (Long) localEntry.getValue();
                    if (localLong2.longValue() < localLong1.longValue()) {
                        localFile = (File) localEntry.getKey();
                        localLong1 = localLong2;
                    }
                }
            }
        }
        if (localFile != null) {
            if (localFile.exists()) {
                i = sizeOf(localFile);
                if (!localFile.delete()) {
                    i = 0;
                }
                this.lastModifiedMap.remove(localFile);
            } else {
                this.lastModifiedMap.remove(localFile);
            }
        }
        return i;
    }

    protected abstract int sizeOf(File paramFile);
}
