package unnamed;

/**
 * Groups the fields of one download task; it holds data only, with no methods.
 */
class TaskInfo
{
    int id;
    int state;
    int priority;
    int threadCount;
    int fileIndex;
    String url;
    String localPath;

    HttpSocket extra;
    boolean paused;
    boolean finished;

    long offset;
    int retryCount;

}
