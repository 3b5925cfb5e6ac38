package unnamed;

import java.util.concurrent.Semaphore;

/**
 * One queued disk command; which fields are used depends on type.
 */
class DiskMessage
{
    /**
     * 消息类型
     */
    int type;
    /**
     * 任务ID
     */
    int taskId;
    /**
     * int 类型的辅助参数
     */
    int intArg;
    /**
     * 偏移量或文件大小
     */
    long offset;
    /**
     * data的长度
     */
    int length;
    /**
     * 数据
     */
    byte[] data;
    /**
     * 是否等待处理完成
     */
    boolean waitForResult;
    /**
     * boolean型辅助参数
     */
    boolean flagArg;
    /**
     * String型的辅助参数
     */
    String text;
    /**
     * 等待处理完成时使用的信号量
     */
    Semaphore waitSemaphore;
    /**
     * 发送结果，0 表示成功
     */
    int result;
}
