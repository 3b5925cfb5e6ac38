package unnamed;

import com.qihoo360.accounts.api.auth.p.model.RpcResponseInfo;

/**
 * Both outcomes carry the RpcResponseInfo; on error it sits beside the error type and number.
 */
public interface RpcCallback {

    /**
     * @param errorType 错误类型
     * @param errno 错误码
     * @param errmsg 错误信息（可能为 null)
     * @param info 返回信息
     */
    public void onRpcError(int errorType, int errno, String errmsg,
            RpcResponseInfo info);

    public void onRpcSuccess(RpcResponseInfo info);
}
