/*
 * Gives every file a size of 1 whatever its length, and passes the directory, config and maxSize
 * to the parent unchanged.
 */
package unnamed;

import java.io.File;

public class BoundedFileCache extends SizeLimitedCache {

    public BoundedFileCache(File dir, CacheConfig config, int maxSize) {
        super(dir, config, maxSize);
    }

    /**
     * 每个文件的大小计为1
     * @param file 文件
     * @return 1
     */
    @Override
    protected int sizeOf(File file) {
        return 1;
    }
}
