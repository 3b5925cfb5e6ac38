/*
 * Holds a download task's status as volatile public fields, so each single read or write is seen
 * across threads, though updates spanning several fields are not atomic together.
 */
package unnamed;

public class TaskState {

    public volatile int state;

    public volatile int connections;

    public volatile int progress;

    public volatile long totalBytes;

    public volatile long startTime;

    public volatile long offset;

    public volatile long speed;

    public volatile long downloaded;

    public volatile long elapsed;

    public volatile int count;

    public volatile String path;

    public volatile int kind;

    public volatile long size;

    public volatile int retries;

    public volatile String fileName;

    public volatile long uploaded;

    public volatile long endTime;

    public volatile int errorCode;

    public volatile long lastUpdate;

    public volatile int taskPriority;

    public volatile int maxSpeed;

    public volatile int taskFlags;

    public volatile int index;

    /**
     * Volatile covers only this reference, not writes into the array's elements.
     */
    public volatile byte[] payloadBytes;

}
