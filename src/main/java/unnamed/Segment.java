/*
 * A range with ordering fields, sorted by the static sortMode shared by every instance. Mode 0
 * puts longer ranges first, mode 1 orders by group and then by order, and any other mode treats
 * all segments as equal.
 */
package unnamed;

class Segment implements Comparable<Object> {
    public int start = 0;
    public int end = 0;
    public boolean selected = false;
    public long order = 0;
    public long weight = 0;
    public int group = 0;
    public int id = 0;
    public static int sortMode = 0;

    public Segment() {
    }

    public int length() {
        return Math.abs(end - start);
    }

    @Override
    public int compareTo(Object object) {
        Segment seg2 = (Segment) object;
        return this.compareWith(seg2);
    }

    public int compareWith(Segment seg2) {
        if (sortMode == 0) {
            // For lengths 10 and 4, this gives 4 - 10 = -6 for the 10-long segment, so it sorts
            // first.
            return (seg2.length() - this.length());
        } else if (sortMode == 1) {
            if (this.group != seg2.group) {
                return (this.group - seg2.group);
            }
            // Orders are compared as long values.
            return Long.compare(this.order, seg2.order);
        }
        return 0;
    }
}
