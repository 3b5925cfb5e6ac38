package unnamed;

/**
 * A memory reading sent with com.qihoo360.mobilesafe.api.MEM_CHANGE_EVENT (percent in use).
 */
public class MemoryInfo {
    public int mem;
}
