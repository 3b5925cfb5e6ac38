/*
 * Splits a total byte size into fixed 16384-byte blocks and into pieces whose length comes from
 * DownloadHelper.calcBlockSize, and converts between byte, block and piece indexes. setTotalSize
 * derives every count. Until it is called, or after reset, all values are zero, and the dividing
 * helpers return 0 instead of dividing by zero.
 */
package unnamed;

public class SizeLayout {
    private int blockCount;
    private int pieceLength;
    private long totalSize;
    private int blocksPerPiece;
    private int pieceBitfieldLength;
    private int blockBitfieldLength;
    private int pieceCount;

    public SizeLayout() {
        reset();
    }

    public void setTotalSize(long size) {
        totalSize = size;
        if (totalSize == 0) {
            // A zero size uses one block as the piece length and gives zero pieces and zero
            // blocks.
            pieceLength = 16384;
        } else {
            pieceLength = DownloadHelper.calcBlockSize(totalSize);
        }
        // Counts round up: 40000 bytes with 16384-byte pieces gives 3 pieces, 3 blocks and 1-byte
        // bitfields, since (3 + 7) / 8 = 1.
        pieceCount = (int) ((totalSize + pieceLength - 1) / pieceLength);
        // If pieceLength is not a multiple of 16384, integer division drops the remainder here.
        blocksPerPiece = pieceLength / 16384;
        blockCount = (int) ((totalSize + 16384 - 1) / 16384);
        pieceBitfieldLength = (pieceCount + 7) / 8;
        blockBitfieldLength = (blockCount + 7) / 8;
    }

    public void reset() {
        pieceLength = 0;
        blockCount = 0;
        totalSize = 0;
        pieceCount = 0;
        blocksPerPiece = 0;
        pieceBitfieldLength = 0;
        blockBitfieldLength = 0;
    }

    public int pieceStartBlock(int pieceIndex) {
        return blocksPerPiece * pieceIndex;
    }

    public int pieceEndBlock(int pieceIndex) {
        // The last piece may hold fewer blocks; clamping to blockCount keeps the end within range.
        return Math.min(pieceStartBlock(pieceIndex + 1), blockCount);
    }

    public int blockToPiece(int blockIndex) {
        if (blocksPerPiece == 0) return 0;
        return blockIndex / blocksPerPiece;
    }

    public int alignBlockToPiece(int blockIndex) {
        if (blocksPerPiece == 0) return 0;
        return blockIndex / blocksPerPiece * blocksPerPiece;
    }

    public int blockPieceEnd(int blockIndex) {
        return Math.min(alignBlockToPiece(blockIndex) + blocksPerPiece, blockCount);
    }

    /**
     * Rounds down, so a trailing partial block is not counted.
     */
    public int bytesToBlocks(long bytes) {
        return (int) (bytes / 16384);
    }

    public int bytesToPiece(long bytes) {
        if (pieceLength == 0) return 0;
        return (int) (bytes / pieceLength);
    }

    public int getBlockSize() {
        return 16384;
    }

    public int getBlockLength(int blockIndex) {
        // The last block holds the remainder: 40000 bytes gives 40000 - 2 * 16384 = 7232.
        if (blockIndex == blockCount - 1) {
            return (int) (totalSize - (long) blockIndex * 16384);
        }
        return 16384;
    }

    public int getPieceLength() {
        return pieceLength;
    }

    public int getPieceLengthAt(int pieceIndex) {
        // The last piece holds the remainder: with 32768-byte pieces, 40000 bytes gives 7232 for
        // piece 1.
        if (pieceIndex == pieceCount - 1) {
            return (int) (totalSize - (long) pieceLength * pieceIndex);
        }
        return pieceLength;
    }

    public int getPieceCount() {
        return pieceCount;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getBlocksPerPiece() {
        return blocksPerPiece;
    }

    public int getPieceLengthRaw() {
        return pieceLength;
    }

    public int getPieceBitfieldLength() {
        return pieceBitfieldLength;
    }

    public int getBlockBitfieldLength() {
        return blockBitfieldLength;
    }
}
