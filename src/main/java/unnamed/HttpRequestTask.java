/*
 * Declares a request that runs through execute, reports its encoding, and passes the response to a
 * ReceiveCallback.
 */
package unnamed;

import com.qihoo360.accounts.api.http.HttpRequestException;

/**
 * 网络请求通用接口
 */
public interface HttpRequestTask {
    void execute() throws HttpRequestException;
    String getEncoding();
    void setReceiver(ReceiveCallback receiver);
}
