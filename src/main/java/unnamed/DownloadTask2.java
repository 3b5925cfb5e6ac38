/*
 * Plain record for one download request: file name, save path, size, fallback URLs, expected hash,
 * block size, thread, connection and retry limits, plus runtime state, semaphore, pause flag and
 * timings.
 */
package unnamed;

import java.util.concurrent.Semaphore;

/**
 * 用户下载请求
 */
class DownloadTask2 {
    int taskId;              // 任务ID
    String fileName;                 // 文件名
    String savePath;                 // 保存路径
    long totalBytes;                 // 文件总大小
    String[] urls;                   // 备用URL列表
    byte[] hash;                     // 文件Hash
    int blockSize;                   // 切块大小
    int threadCount;                 // 线程数
    int maxConnections;              // 最大并发连接数
    int retryLimit;                  // 重试次数上限
    Object listener;
    TaskState worker;
    int state;
    Semaphore semaphore;
    boolean paused;
    long startTime;
    long endTime;
}
