/*
 * Holds a block of bytes with a long position and an int index, and orders chunks by position.
 */
package unnamed;

class Chunk implements Comparable<Object> {
    public long position = 0;
    public byte[] data = null;
    public int index = 0;

    public Chunk(long s, byte[] d, int i) {
        this.position = s;
        this.data = d;
        this.index = i;
    }

    @Override
    public int compareTo(Object obj) {
        // Throws ClassCastException when obj is not a Chunk.
        Chunk other = (Chunk) obj;
        return this.comparePosition(other);
    }

    public int comparePosition(Chunk chk) {
        return (int) (this.position - chk.position);
    }
}
