/*
 * Plain holder for a data block with its index, begin, offset, length and completion flag.
 */
package unnamed;

class PieceBuffer {
    int index;
    int begin;
    long offset;
    int length;
    byte[] data;
    boolean complete;
}
