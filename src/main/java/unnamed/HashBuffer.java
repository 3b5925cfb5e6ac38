/*
 * Holds one 20-byte array, zero-filled when created.
 */
package unnamed;

class HashBuffer {
    byte[] hashBytes = new byte[20];
}
