/*
 * Hands out ids for flags 1 or 2 by scanning upward for a key not yet in slots. Ids 0 and -1 are
 * reserved at construction, and release never removes them. Any other flags value returns -1 and
 * allocates nothing.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class IdAllocator {
    private static int firstId = 0, nullId = -1, startId = 1;
    Map<Integer, Integer> slots = new HashMap();
    private int nextId = startId;

    public IdAllocator() {
        slots.put(firstId, 3);
        slots.put(nullId, 3);
    }

    public int allocate(int flags) {
        int id = nullId;
        if (flags == 1 || flags == 2) {
            while (slots.get(nextId) != null) {
                nextId++;
            }
            slots.put(nextId, flags);
            id = nextId++;
        }
        return id;
    }

    public void release(int id) {
        if (id != firstId && id != nullId) {
            slots.remove(id);
        }
    }
}
