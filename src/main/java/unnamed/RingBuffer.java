/*
 * Maps int indexes onto a power-of-two array by masking, so index 17 with 16 slots lands in slot
 * 1. Capacity starts at 16 and grows through ensureCapacity and rehash.
 */
package unnamed;

class RingBuffer {
    Object[] slots = null;
    int mask = 0xF;

    RingBuffer() {
        slots = new Object[mask + 1];
    }

    Object getSlot(int i) {
        assert slots != null;
        return slots != null ? slots[mask & i] : null;
    }

    void putSlot(int i, Object o) {
        assert slots != null;
        slots[mask & i] = o;
    }

    /**
     * Doubles the length until end fits, so 16 slots and end 40 give 64. It then copies the old
     * mask + 1 entries read at start - end + i into the new array under the new mask.
     */
    void rehash(int start, int end) {
        int oldLen = mask + 1;
        int newLen = oldLen * 2;
        while (end >= newLen) {
            newLen *= 2;
        }

        final int newMask = newLen - 1;
        Object[] newslots = new Object[newLen];
        for (int i = 0; i <= mask; i++) {
            int j = start - end + i;
            newslots[j & newMask] = getSlot(j);
        }

        /* Commit the new set of slots */
        mask = newMask;
        slots = newslots;
    }

    void ensureCapacity(int start, int end) {
        // Grows only when end exceeds mask, the current highest slot index.
        if (end > mask) {
            rehash(start, end);
        }
    }

    int capacity() {
        return mask + 1;
    }
}
