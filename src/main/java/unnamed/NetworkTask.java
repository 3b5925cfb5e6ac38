package unnamed;

import com.qihoo.pdown.taskmgr.eAsyncNetworkMsg;

import java.net.InetAddress;
import java.util.concurrent.Semaphore;

/**
 * 异步网络任务封装
 */
class NetworkTask {
    eAsyncNetworkMsg message;      // 消息类型
    SocketHandler channel;       // 网络句柄
    byte[] payload;              // 发送数据
    int retries;                 // 已重试次数
    InetAddress[] addresses;     // DNS解析结果
    Semaphore semaphore;         // 完成信号量
    Object lock;
    boolean closed = false;
}
