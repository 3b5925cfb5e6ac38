/*
 * Tracks which int positions are marked for a key made of a name and an id, plus a separate list
 * of seen values kept free of duplicates. markRange fills the marked list with -1 up to maxId on
 * first use, then stores each position's own index there to mark it, and isMarked reads that back.
 */
package unnamed;

import java.util.Vector;

class RangeTracker {
    Vector<Object> markedValues = new Vector();
    private int keyId;
    private String keyName;
    Vector<Object> seenValues = new Vector();

    public RangeTracker(String name, int id) {
        this.keyName = name;
        this.keyId = id;
    }

    public void markRange(int start, int end, int maxId) {
        int i;
        // An empty range, where end is below start, does nothing, not even sizing the list.
        if (end >= start) {
            // The list is sized only once, so later maxId values are ignored. For example,
            // markRange(2, 4, 9) creates 10 slots and sets slots 2 to 4 to 2, 3 and 4, and a later
            // position above 9 throws ArrayIndexOutOfBoundsException.
            if (this.markedValues.size() == 0) {
                for (i = 0; i <= maxId; i++) {
                    this.markedValues.add(-1);
                }
            }
            while (start <= end) {
                if (!isMarked(start)) {
                    this.markedValues.set(start, start);
                }
                start++;
            }
        }
    }

    public boolean matches(String name, int id) {
        return DownloadHelper.isEqual(name, this.keyName) && id == this.keyId;
    }

    public boolean isMarked(int index) {
        if (index >= this.markedValues.size()) {
            return false;
        }
        // Positions past the list, including any before the first markRange, count as unmarked.
        return ((Integer) this.markedValues.get(index)).intValue() != -1;
    }

    /**
     * Linear scan, so each addSeen costs time in proportion to the number of seen values.
     */
    public boolean containsSeen(int value) {
        int i;
        boolean found = false;
        for (i = 0; i < this.seenValues.size(); i++) {
            if (((Integer) this.seenValues.get(i)).intValue() == value) {
                found = true;
                break;
            }
        }
        return found;
    }

    public void addSeen(int value) {
        if (!containsSeen(value)) {
            this.seenValues.add(value);
        }
    }
}
