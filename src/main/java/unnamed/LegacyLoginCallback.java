package unnamed;

/**
 * 登录回调接口
 */
@Deprecated
public interface LegacyLoginCallback {

    /**
     * 登录成功
     * 
     * @param tokenInfo 用户信息
     */
    public abstract void onSuccess(TokenInfo tokenInfo);

    /**
     * 登录错误
     * 
     * @param type 错误类型
     * @param errno 相应的错误码
     * @param errmsg 错误信息（可能为 null)
     * @param rawData 服务器返回串（可能为 null）
     */
    public abstract void onError(int type, int errno, String errmsg,
            String rawData);
}
