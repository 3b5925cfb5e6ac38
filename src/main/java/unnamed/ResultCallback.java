package unnamed;

/**
 * 操作结果回调
 */
public interface ResultCallback {
    /**
     * Plain success or failure result for an operation that returns no data.
     */
    public void onSuccess();

    public void onError(int errorType, int errno, String errmsg);
}
