/*
 * Hands out int ids from one shared atomic counter. The ids start at 1 and cycle within
 * 1..16777215.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread-safe ID generator
 */
public class IdGenerator {
    private final static int MAX_VALUE = 0x00FFFFFF;
    private final static int MIN_VALUE = 1;

    private final static AtomicInteger sequence = new AtomicInteger(MIN_VALUE);

    /**
     * Returns the value before advancing. After 0xFFFFFF the stored value wraps to 1, and the
     * compare-and-set loop retries whenever another thread moved the counter in between.
     */
    public static int nextId() {
        int value;
        int nextValue;
        do {
            value = sequence.get();
            nextValue = value + 1;
            if (nextValue > MAX_VALUE) {
                nextValue = MIN_VALUE;
            }
        } while (!sequence.compareAndSet(value, nextValue));
        return value;
    }
}
