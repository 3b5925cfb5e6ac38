package unnamed;

/** Piece bitmap of a download, bit i = piece i (most significant bit first, as peers exchange it). */
public class BitVector {
    private byte[] data = new byte[0];

    public BitVector() {
    }

    public BitVector(byte[] bits, int length) {
        setData(bits, length);
    }

    public void setData(byte[] bits, int length) {
        data = new byte[length];
        System.arraycopy(bits, 0, data, 0, Math.min(length, bits.length));
    }

    /** Grows the bitmap to length bytes; set bits stay. */
    public void extend(int length) {
        if (length > data.length) {
            byte[] grown = new byte[length];
            System.arraycopy(data, 0, grown, 0, data.length);
            data = grown;
        }
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return data.length;
    }

    public boolean getBit(int i) {
        return i >= 0 && (i >> 3) < data.length && (data[i >> 3] & (0x80 >>> (i & 7))) != 0;
    }

    public boolean setBit(int i, boolean value) {
        if (i < 0 || (i >> 3) >= data.length) {
            return false;
        }
        if (value) {
            data[i >> 3] |= (byte) (0x80 >>> (i & 7));
        } else {
            data[i >> 3] &= (byte) ~(0x80 >>> (i & 7));
        }
        return true;
    }

    public int countBits() {
        int n = 0;
        for (byte b : data) {
            n += Integer.bitCount(b & 0xFF);
        }
        return n;
    }
}
