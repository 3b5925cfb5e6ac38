package unnamed;

/**
 * 旧接口回调接口
 */
public interface LegacyAccountCallback {

    /**
     * 操作成功
     * 
     * @param uid 用户ID
     * @param q Q
     * @param t T
     */
    public void onSuccess(String uid, String q, String t);

    /**
     * 失败
     * 
     * @param type 错误类型
     * @param errno 错误码
     * @param errmsg 错误信息
     */
    public void onError(int type, int errno, String errmsg);
}
