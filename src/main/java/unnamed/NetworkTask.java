/*
 * Holds one asynchronous network operation: message type, socket handler, bytes to send and their
 * length, resolved addresses, a completion semaphore, and a sync flag that defaults to false.
 */
package unnamed;

import com.qihoo.pdown.taskmgr.eAsyncNetworkMsg;

import java.net.InetAddress;
import java.util.concurrent.Semaphore;

/**
 * 异步网络任务封装
 */
class NetworkTask {
    eAsyncNetworkMsg type;      // 消息类型
    SocketHandler task;       // 网络句柄
    byte[] data;              // 发送数据
    int length;                  // 数据长度
    InetAddress[] addresses;     // DNS解析结果
    Semaphore done;              // 完成信号量
    Object payload;
    boolean sync = false;
}
