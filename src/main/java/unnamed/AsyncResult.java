package unnamed;

/**
 * Carries a background request's outcome: the data, a status flag, and the exception on failure.
 */
public class AsyncResult<T> {
    public T data = null;
    // 1: success, 0: error
    public int status = 1;
    public Exception exception = null;
}
