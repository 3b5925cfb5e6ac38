/*
 * Callback handed the response entity; it may throw IOException while reading it.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * 请求后处理响应数据
 */
public interface ReceiveCallback {
    void onReceive(HttpEntity entity) throws IOException;
}
