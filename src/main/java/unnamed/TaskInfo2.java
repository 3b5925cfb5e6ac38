/*
 * Holds one task's size, progress, state, timing, retry count, paths, rate control and socket
 * reference.
 */
package unnamed;

class TaskInfo2 {
    RateControl source;
    long totalSize;
    long downloaded;
    int state;
    int errorCode;
    int priority;
    String url;
    int retries;
    long createdTime;
    long startTime;
    long endTime;
    int speed;
    boolean finished;
    boolean paused;
    String savePath;
    HttpSocket fileInfo;
}
