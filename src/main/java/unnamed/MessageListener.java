package unnamed;

/**
 * Receives the memory readings of NewsRegistry.
 */
public interface MessageListener {
    void onMemoryChanged(MemoryInfo memoryInfo);
}
