package unnamed;

// ===== 单个Peer连接统计 =====
class PeerCounter {
    int totalBytes;     // 总传输
    int sentBytes;      // 上传流量
    int recvBytes;      // 下载流量
    int startTime;      // 统计开始时间
    /**
     * All counters are int, so byte totals and times share a 32-bit range.
     */
    int lastTime;       // 最后传输时间
}
