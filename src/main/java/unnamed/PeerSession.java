package unnamed;

/**
 * Peer连接会话信息
 * 记录单个Peer连接的完整状态
 */
class PeerSession {
    /** 连接开始时间 */
    public long startTime;

    /** 响应时间 */
    public long responseTime;

    /** 数据传输时间 */
    public long dataTime;

    /** Peer信息 */
    PeerInfo peer;

    /** 速率控制器 */
    RateControl rateTracker;

    /** 连接对象 */
    PeerConnection connection;
}
